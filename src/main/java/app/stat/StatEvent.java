/*
 * Builds one analytics event on top of an EventLog from the dispatcher, then either uploads it now
 * or saves it for later. Callers chain putExtra calls, which collect custom fields into a single
 * "kv" map, and finish with upload, uploadNow or save. Each of these first checks
 * StatManager.isDisabled and, if logging is enabled, adds the common, environment and device
 * fields before handing the record on. Common fields are computed once and cached in a static map.
 */
package app.stat;

import android.os.Build;

import com.blankj.utilcode.util.RomUtils;

import app.base.utils.common.DeviceInfo;
import lib.util.LocaleUtils;
import app.logging2.EventLog;
import app.storage.MemoryUsage;

import java.util.HashMap;
import java.util.Map;

public final class StatEvent {

    public static final String osVersion = ("Android " + Build.VERSION.RELEASE);
    public static Map<String, Object> commonParams;

    /**
     * Values are read on first use only, so later changes to the channel, session id or upload key
     * in StatManager do not show up. getUploadKey needs StatManager's config, which is guaranteed
     * here because this is only reached after isDisabled returned false.
     */
    public static Map<String, Object> getCommonParams() {
        if (commonParams == null) {
            synchronized(StatEvent.class) {
                if (commonParams == null) {
                    commonParams = new HashMap<>();
                    String deviceUuid = DeviceInfo.getUniqueDeviceId();
                    commonParams.put("ky", StatManager.getInstance().getUploadKey());
                    commonParams.put("pf", "app");
                    commonParams.put("id", deviceUuid);
                    commonParams.put("ui", deviceUuid);
                    commonParams.put("imei", deviceUuid);
                    commonParams.put("brand", Build.BRAND);
                    commonParams.put("model", Build.MODEL);
                    commonParams.put("rom", RomUtils.getRomInfo().getName());
                    commonParams.put("os", osVersion);
                    commonParams.put("channel", StatManager.getInstance().getChannel());
                    commonParams.put("install_channel", StatManager.getInstance().getInstallChannel());
                    commonParams.put("promotion_channel", StatManager.getInstance().getPromotionChannel());
                    commonParams.put("si", StatManager.getInstance().getSessionId());
                }
            }
        }
        return commonParams;
    }

    // 组装事件实例，包括更新时间、公共属性和埋点属性组装
    public final EventLog recorder;

    public static StatEvent create(String eventId) {
        return new StatEvent(eventId);
    }

    public StatEvent(String eventId) {
        this(eventId, "1000");
    }

    public StatEvent(String eventId, String eventType) {
        // createEvent throws IllegalArgumentException on an empty id and needs StatManager.init to
        // have created the dispatcher, even when logging is disabled.
        recorder = StatManager.getInstance().createEvent(eventId);
        recorder.setAttr("ei", eventId).setAttr("et", eventType);
    }

    public final StatEvent addDeviceInfo() {
        recorder.setAttr("cui", StatManager.getInstance().getSessionKey());
        // The timestamp marks when the payload was finished, not when the event was created.
        recorder.setAttr("ts", System.currentTimeMillis());
        recorder.setAttr("ip", StatManager.getInstance().getIpv4());
        recorder.setAttr("ipv6", StatManager.getInstance().getIpv6());
        // Memory in megabytes, with the fraction truncated by the int cast.
        recorder.setAttr("mem", (int)MemoryUsage.INSTANCE.getTotalPssMb());
        return this;
    }

    public final StatEvent addCommonParams() {
        Map<String, Object> params = getCommonParams();
        if (params != null) {
            for (String key : params.keySet()) {
                recorder.setAttr(key, params.get(key));
            }
        }
        return this;
    }

    public final StatEvent addEnvParams() {
        Map<String, Object> envParams = new HashMap<>();
        // Environment fields are nested under a single "ev" map that is rebuilt on each call, so
        // the network type reflects the moment the event is sent.
        envParams.put("cn", StatManager.getInstance().getNetworkType());
        envParams.put("lg", LocaleUtils.getLanguage());
        envParams.put("sr", StatManager.getInstance().getScreenSize());
        envParams.put("tz", StatManager.getInstance().getTimezoneOffset());
        envParams.put("os", osVersion);
        envParams.put("av", StatManager.getInstance().getAppVersion());
        recorder.setAttr("ev", envParams);
        return this;
    }

    public final void finishPayload() {
        // Running this again only overwrites the same keys with fresh values.
        addCommonParams().addEnvParams().addDeviceInfo();
    }

    /**
     * 立即上报日志
     */
    public void uploadNow() {
        if (StatManager.getInstance().isDisabled()) return;
        finishPayload();
        recorder.submit();
    }

    /**
     * 只将日志保存到数据库中，在合适的时机进行上报
     */
    public void save() {
        if (StatManager.getInstance().isDisabled()) return;
        finishPayload();
        recorder.save();
    }

    /**
     * 根据参数类型, 选择立即上报或保存到本地数据库
     */
    public void upload(boolean uploadImmediately) {
        if (StatManager.getInstance().isDisabled()) return;
        if (uploadImmediately) {
            uploadNow();
        } else {
            save();
        }
    }

    /**
     * 添加扩展信息，例如：extra1：key, extra2：value
     */
    public StatEvent putExtra(final String key, final Object value) {
        // A null key or value is ignored. The kv map is created on the first accepted call and
        // reused after that, and a repeated key keeps its last value. Example:
        // putExtra("scenes","switch") followed by putExtra("scenes","push") leaves kv =
        // {scenes=push}.
        if (key != null && value != null) {
            Object object = recorder.getAttr("kv");
            Map<String, Object> extras;
            // If "kv" holds something other than a Map, it is replaced with a new empty map.
            if (object instanceof Map) {
                extras = (Map<String, Object>) object;
            } else {
                extras = new HashMap<>();
                recorder.setAttr("kv", extras);
            }
            extras.put(key, value);
        }
        return this;
    }
}
