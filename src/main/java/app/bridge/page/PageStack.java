/*
 * Keeps per-page state keyed by an integer index: one PageConfig and one extras map per index.
 * currentIndex picks which entry the current-page accessors read and write. setPageInfo fixes the
 * config at index 0 and keeps pageInfo as the template for configs created later at other indices.
 * It also builds the URL of the bundled error page. Parcelling keeps only currentIndex and
 * pageInfo, so a restored instance starts with empty config and extras arrays.
 */
package app.bridge.page;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zendemex.module.model.bridge.BridgePageInfoBean;

import app.bridge2.StringRes;
import app.logging.Logger;
import com.blankj.utilcode.util.StringUtils;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PageStack implements Parcelable {
    /**
     * 当前加载的PC集合key
     */
    public int currentIndex;
    /**
     * PageConfig集合
     */
    public SparseArray<PageConfig> pageConfigs = new SparseArray<>();
    /**
     * Extras集合
     */
    public SparseArray<Map<String, Object>> extras = new SparseArray<>();

    /**
     * Template whose fields are copied into each config that getOrCreatePageConfig creates.
     */
    public BridgePageInfoBean pageInfo;

    public PageConfig getCurrentPageConfig() {
        return getOrCreatePageConfig(currentIndex);
    }

    public SparseArray<PageConfig> getPageConfigs() {
        return pageConfigs;
    }

    public void setPageInfo(BridgePageInfoBean pageInfo) {
        this.pageInfo = pageInfo;
        PageConfig config = new PageConfig(pageInfo);
        // Replaces any existing config at index 0 with one built directly from the given info.
        pageConfigs.put(0, config);
    }

    /**
     * 根据当前key生成错误页面的完整url
     *
     * @param errMsg     错误信息
     * @param errcode    错误码
     * @param url        出错页面的url
     * @param isHomePage 是否首页
     */
    public String buildErrorPageUrl(String errMsg, int errcode, String url, boolean isHomePage) {
        // Query parameters are appended to this bundled asset URL.
        String errorPageUrl = "file:///android_asset/fwz/html/bridge_error_page.html";
        try {
            String encodedUrl = URLEncoder.encode(url, StandardCharsets.UTF_8.name());
            // A 401 on the home page shows a fixed localized unauthorized message with errcode -1
            // and ignores errMsg.
            if (errcode == HttpURLConnection.HTTP_UNAUTHORIZED && isHomePage) {
                String params = String.format("?errmsg=%s&errcode=%s&errurl=%s", URLEncoder.encode(StringUtils.getString(StringRes.unauthorizedMessage), StandardCharsets.UTF_8.name()), -1, encodedUrl);
                errorPageUrl += params;
            } else {
                // Messages starting with "net::" are replaced by a network-error text that ends
                // with the code.
                errMsg = (errMsg == null || !errMsg.startsWith("net::")) ? errMsg : ("网络异常，请检查网络:" + errcode);
                // Only 401 is passed through as errcode; any other code, e.g. 404, is sent as -1.
                String params = String.format("?errcode=%s&errurl=%s", errcode == HttpURLConnection.HTTP_UNAUTHORIZED ? errcode : -1, encodedUrl);
                errorPageUrl += params;
                // 错误码为-2、-6、-5时不附带错误信息
                if (!TextUtils.isEmpty(errMsg)
                        && errcode != -2
                        && errcode != -6
                        && errcode != -5) {
                    errorPageUrl += "&errmsg=" + URLEncoder.encode(errMsg, StandardCharsets.UTF_8.toString());
                }
            }
        } catch (Exception exception) {
            Logger.INSTANCE.debug(exception.getMessage());
            // If encoding throws, e.g. on a null url, the raw url is appended without encoding.
            errorPageUrl += "?errurl=" + url;
        }

        return errorPageUrl;
    }

    /**
     * 往当前PC对应的extras中存放数据
     *
     * @param key     数据的key
     * @param extra 数据
     */
    public void putExtra(String key, Object extra) {
        // The extras map for the current index is created on first put.
        Map<String, Object> extras = this.extras.get(currentIndex);
        if (extras == null) {
            extras = new HashMap<>();
            this.extras.put(currentIndex, extras);
        }
        extras.put(key, extra);
    }

    /**
     * 获取当前PC对应extras中存放的数据
     *
     * @param key   数据的key
     * @return 数据
     */
    public Object getExtra(String key) {
        Map<String, Object> extras = this.extras.get(currentIndex);
        if (extras == null) {
            return null;
        }
        return extras.get(key);
    }

    /**
     * 获取当前PC对应extras中存放的数据
     *
     * @param key   数据的key
     * @param clazz 数据的Class
     * @param <T>   泛型
     * @return key对应的值
     */
    public <T> T getExtraAs(String key, Class<T> clazz) {
        Map<String, Object> extras = this.extras.get(currentIndex);
        if (extras == null) {
            return null;
        }
        Object extra = extras.get(key);
        // A value of another type, or a null class, gives null instead of a ClassCastException.
        if (clazz != null && clazz.isInstance(extra)) {
            return clazz.cast(extra);
        }
        return null;
    }

    /**
     * 指定Key获取一个PageConfig,如果PageStack中还没有,则创建一个新的
     *
     * @return PageConfig
     */
    public PageConfig getOrCreatePageConfig(int key) {
        PageConfig pageConfig = pageConfigs.get(key);
        if (pageConfig == null) {
            // With no pageInfo set, the new config keeps the defaults of an empty bean.
            BridgePageInfoBean bridgePageInfoBean = new BridgePageInfoBean();
            if (pageInfo != null) {
                bridgePageInfoBean.setFirstPageUrl(pageInfo.getFirstPageUrl());
                bridgePageInfoBean.setShowStatusBar(pageInfo.isShowStatusBar());
                bridgePageInfoBean.setNavBarHidden(pageInfo.isNavBarHidden());
                bridgePageInfoBean.setTitleText(pageInfo.getTitleText());
                // The close button is shown only above the first page: key 0 gives false and key 2
                // gives true.
                bridgePageInfoBean.setShowClose(key > 0);
                bridgePageInfoBean.setPageId(pageInfo.getPageId());
            }
            pageConfig = new PageConfig(bridgePageInfoBean);
            pageConfigs.put(key, pageConfig);
        }
        return pageConfig;
    }

    /**
     * 移除key对应的extras
     *
     * @param key key
     */
    public void removeExtras(int key) {
        if (extras != null) {
            // Removal runs only when an entry is stored at that key.
            if (extras.indexOfKey(key) >= 0) {
                extras.remove(key);
            }
        }
    }

    /**
     * 移除key对应的PageConfig
     *
     * @param key key
     */
    public void removePageConfig(int key) {
        if (pageConfigs != null) {
            // Same rule as removeExtras: only a stored key is removed.
            if (pageConfigs.indexOfKey(key) >= 0) {
                pageConfigs.remove(key);
            }
        }
    }

    /**
     * 在当前index放进一个PageConfig对象
     *
     * @param pageModel pageModel
     */
    public void putPageConfig(PageConfig pageModel) {
        // Overwrites whatever config the current index held.
        pageConfigs.put(currentIndex, pageModel);
    }

    /**
     * 设置当前index
     *
     * @param currentIndex index
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * 设置PageConfigs
     *
     * @param pageConfigs pageConfigs
     */
    public void setPageConfigs(SparseArray<PageConfig> pageConfigs) {
        // Replaces the whole array, including the config at index 0 that setPageInfo stored.
        this.pageConfigs = pageConfigs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these two fields are parcelled; pageConfigs and extras are not written.
        dest.writeInt(this.currentIndex);
        dest.writeParcelable(this.pageInfo, flags);
    }

    public PageStack() {
    }

    public PageStack(Parcel in) {
        // The field initializers still run here, so the restored arrays start empty; later reads
        // rebuild configs from pageInfo.
        this.currentIndex = in.readInt();
        this.pageInfo = in.readParcelable(BridgePageInfoBean.class.getClassLoader());
    }

    /**
     * Android uses this Creator to rebuild PageStack objects from a Parcel.
     */
    public static final Creator<PageStack> CREATOR = new Creator<PageStack>() {
        @Override
        public PageStack createFromParcel(Parcel source) {
            return new PageStack(source);
        }

        @Override
        public PageStack[] newArray(int size) {
            return new PageStack[size];
        }
    };
}
