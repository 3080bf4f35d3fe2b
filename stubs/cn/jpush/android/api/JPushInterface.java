// Stand-in for the JPush SDK (not on Maven Central): keeps the registration id, alias, tags and badge on this device and answers through the app's JPushMessageService.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import cn.jpush.android.service.JPushMessageService;

/**
 * The push SDK's entry points. There is no push server here: the registration id is made once and
 * kept, alias and tags are kept in the app's preferences, and every alias or tag call is answered
 * (error code 0) through the JPushMessageService subclass that the manifest declares.
 */
public class JPushInterface {

    private static final String PREFS = "jpush_stand_in";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile String registrationId;

    /**
     * Empty body in this stub, whereas the JPush SDK turns its debug logging on or off here.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            // Unlike JPush, whose server assigns the registration id, this stub makes one locally
            // from the first 20 hex digits of a random UUID and keeps it across launches.
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            prefs.edit().putString("registration_id", id).apply();
        }
        registrationId = id;
        final String registered = id;
        deliver(context, service -> service.onRegister(context, registered));
    }

    /** The registration id, or "" before {@link #init}. */
    public static String getRegistrationID(Context context) {
        return registrationId == null ? "" : registrationId;
    }

    public static void setBadgeNumber(Context context, int number) {
        // This stub only stores the number, with negatives clamped to 0, whereas the JPush SDK
        // sets the launcher badge on supported devices.
        prefs(context).edit().putInt("badge", Math.max(number, 0)).apply();
    }

    /**
     * Empty body in this stub, whereas JPush reports the opened notification to its server.
     */
    public static void reportNotificationOpened(Context context, String msgId, byte romType) {
    }

    public static void clearLocalNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    public static void setMobileNumber(Context context, int sequence, String mobileNumber) {
        prefs(context).edit().putString("mobile", mobileNumber).apply();
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        answerAlias(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        answerAlias(context, sequence, null);
    }

    public static void getAlias(Context context, int sequence) {
        answerAlias(context, sequence, prefs(context).getString("alias", null));
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        saveTags(context, new LinkedHashSet<>(tags));
        answerTags(context, sequence, tags);
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        all.addAll(tags);
        saveTags(context, all);
        answerTags(context, sequence, tags);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = tags(context);
        all.removeAll(tags);
        saveTags(context, all);
        answerTags(context, sequence, tags);
    }

    public static void cleanTags(Context context, int sequence) {
        saveTags(context, new LinkedHashSet<>());
        answerTags(context, sequence, Collections.emptySet());
    }

    public static void getAllTags(Context context, int sequence) {
        answerTags(context, sequence, tags(context));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Set<String> tags(Context context) {
        return new LinkedHashSet<>(prefs(context).getStringSet("tags", Collections.emptySet()));
    }

    private static void saveTags(Context context, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", tags).apply();
    }

    private static void answerAlias(Context context, int sequence, String alias) {
        JPushMessage message = new JPushMessage(sequence, 0, alias, null);
        deliver(context, service -> service.onAliasOperatorResult(context, message));
    }

    private static void answerTags(Context context, int sequence, Set<String> tags) {
        JPushMessage message = new JPushMessage(sequence, 0, null, new LinkedHashSet<>(tags));
        deliver(context, service -> service.onTagOperatorResult(context, message));
    }

    private interface Delivery {
        void to(JPushMessageService service);
    }

    /** Runs the answer on the main thread on the manifest's JPushMessageService, if it declares one. */
    private static void deliver(Context context, Delivery delivery) {
        Intent intent = new Intent(JPushMessageService.ACTION).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(intent, 0);
        if (found == null || found.isEmpty()) {
            return;
        }
        String className = found.get(0).serviceInfo.name;
        MAIN.post(() -> {
            try {
                delivery.to((JPushMessageService) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
