/*
 * Android helpers. readAsset loads an asset file as text, stripping whole-line // comments, and
 * caches the result per path. getMetaData and isDebuggable read the app's own package info.
 * isSameClass and isSameClassName compare a reflective Type with a class or a class name, using a
 * text fallback below Android P.
 */
package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public final class AndroidUtils {
    /**
     * LruCache counts each entry as size 1 unless sizeOf is overridden, which it is not here, so
     * this limit caps the number of cached files, not their bytes.
     */
    public final static LruCache<String, String> cache = new LruCache<>(2 * 1024 * 1024);
    public static final String TAG = AndroidUtils.class.getSimpleName();

    /**
     * 读取{@link android.content.res.AssetManager}中的内容
     *
     * @param context 上下文获取{@link Context#getAssets()}
     * @param url     文件相对路径 如：index.html
     * @return 读取到的内容
     */
    public static String readAsset(Context context, String url) {
        if (TextUtils.isEmpty(url)) return null;
        String js = cache.get(url);
        // An empty cached value counts as a miss, so an asset whose text strips to nothing is read
        // again on every call.
        if (!TextUtils.isEmpty(js)) return js;
        InputStream is = null;
        try {
            is = context.getAssets().open(url);
            // InputStreamReader without a charset decodes with the platform default charset.
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line = null;
            do {
                line = bufReader.readLine();
                // Lines starting with // after optional whitespace are dropped, and the rest keep
                // their newlines, so a trailing // comment ends with its line.
                if (line != null && !line.matches("^\\s*//.*")) {
                    sb.append(line).append('\n');
                }
            } while (line != null);
            bufReader.close();
            is.close();
            js = sb.toString();
            // Only successful reads are cached. The key is the exact url string, so the same file
            // under a differently spelled path gets its own entry.
            cache.put(url, js);
            return js;
        } catch (Exception e) {
            Log.e(TAG, "加载JS文件出错");
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getMetaData(Context context, String key) {
        // Stays the empty string when the key is absent, when the app has no meta-data bundle, or
        // when the package lookup fails.
        String value = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (null != metaData && metaData.containsKey(key)) {
                value = metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean isDebuggable(Context context) {
        try {
            ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            // Tests the FLAG_DEBUGGABLE bit of the app's flags. A failed lookup of the app's own
            // package gives false.
            return (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isSameClass(Class<?> type, Type target) {
        if (target == null || type == null) return false;
        // Class targets are compared by fully qualified name, so String.class against the class of
        // a String matches.
        if (target instanceof Class) {
            return TextUtils.equals(((Class) target).getName(), type.getName());
        }
        // Type.getTypeName is only available from Android P (API 28), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return TextUtils.equals(target.getTypeName(), type.getName());
        }

        // Below P the Type's text is matched by suffix against the class name, not by equality.
        return target.toString().endsWith(type.getName());
    }

    public static boolean isSameClassName(String className, Type target) {
        // A null target, or a null or empty name, is never a match.
        if (target == null || TextUtils.isEmpty(className)) return false;
        if (target instanceof Class) {
            return TextUtils.equals(((Class) target).getName(), className);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return TextUtils.equals(target.getTypeName(), className);
        }
        // GenericTypeResolver calls this with type-variable names such as K, compared by suffix
        // below P.
        return target.toString().endsWith(className);
    }
}
