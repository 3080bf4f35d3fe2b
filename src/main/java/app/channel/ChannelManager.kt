/*
 * Works out the app's distribution channel from an argument or manifest meta-data, and keeps a
 * first-install channel in persistent storage. initChannel must run first, because it fills the
 * in-memory fields that the getters return and it marks the first launch in storage. On that first
 * launch, if no first-install channel is stored yet, it schedules a clipboard read one second
 * later. The clipboard reader decodes a prefixed Base64 JSON payload and keeps its channel if
 * recent, otherwise the resolved channel, saving either through saveFirstInstallChannel.
 */
package app.channel

import android.text.TextUtils
import android.util.Base64
import android.util.Log
import app.logging.Logger
import app.storage.StorageManager
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.MetaDataUtils
import f.f.threadpool.TaskExecutor
import org.json.JSONObject

object ChannelManager {
    private var channel: String? = null
    private var firstInstallChannel: String? = null
    private var firstLaunch = false

    fun initChannel(channel: String? = null) {
        // An explicit argument wins over the FWZ_APP_CHANNEL meta-data; if both are null or empty
        // the channel falls back to "fir" below.
        this.channel = channel ?: MetaDataUtils.getMetaDataInApp("FWZ_APP_CHANNEL")
        if (TextUtils.isEmpty(this.channel)) {
            this.channel = "fir"
            if (!AppUtils.isAppDebug()) {
                Logger.debug("dg channel is null so set channel default fir")
            }
        }
        firstInstallChannel = StorageManager.storage.getString("channel_first_install_channel", "")
        val storage = StorageManager.storage
        val keyFirstLaunch = "channel_first_launch"
        // Only the key's presence marks a launch as seen, so writing it here leaves firstLaunch
        // false on every later initChannel call.
        if (!storage.contains(keyFirstLaunch)) {
            firstLaunch = true
            storage.putBoolean(keyFirstLaunch, false)
            if (TextUtils.isEmpty(firstInstallChannel)) {
                // The clipboard read runs only on first launch with no stored first-install
                // channel, delayed 1000 ms on the task executor.
                TaskExecutor.executeDelayed(1000L, Runnable { readChannelFromClipboard() })
            }
        }
    }

    fun getChannel(): String? {
        return channel
    }

    fun getFirstInstallChannel(): String? {
        return firstInstallChannel
    }

    fun isFirstLaunch(): Boolean {
        return firstLaunch
    }

    fun saveFirstInstallChannel(channel: String?) {
        // Null or empty input is ignored, leaving both the field and the stored value as they
        // were.
        if (!channel.isNullOrEmpty()) {
            firstInstallChannel = channel
            val prefsKey = "channel_first_install_channel"
            StorageManager.storage.putString(prefsKey, channel)
        }
    }

    /**
     * 读取剪切板 解析渠道号
     */
    private fun readChannelFromClipboard() {
        val clipboard = ClipboardUtils.getText()
        val customSchemeString = "88"
        val customScheme = "yytxdata"
        if (customSchemeString.isEmpty() || customScheme.isEmpty()) {
            saveFirstInstallChannel(channel)
            return
        }
        val clipboardData = clipboard?.toString() ?: ""
        // 判断配置的scheme是否有匹配到
        if (!TextUtils.isEmpty(clipboardData) && clipboardData.startsWith(customSchemeString) && clipboardData.contains(
                "$customScheme://"
            )
        ) {
            try {
                // 从字符串中提取后面一串的Base64数据
                val base64Data = clipboardData.substring(customSchemeString.length).trim {it <= ' '}.substring("$customScheme://".length)
                Log.d("DGChannelManager", "剪切版Base64Data:" + base64Data)

                val decodedBytes = Base64.decode(base64Data, Base64.NO_WRAP)
                val decodedString = String(decodedBytes, Charsets.UTF_8)
                val channelJson = JSONObject(decodedString)
                Log.d("DGChannelManager", "推广渠道信息" + channelJson.toString())
                val channelValue = channelJson.optString("channel")
                val timestamp = channelJson.optLong("timestamp")
                val currentTimestamp = System.currentTimeMillis() / 1000
                // The timestamp is compared in seconds and must be positive and under 3600 s old;
                // e.g. timestamp 1000 with now 4000 gives 3000 and is accepted, while now 4600
                // gives 3600 and is rejected.
                if (timestamp > 0 && currentTimestamp - timestamp < 3600 && !TextUtils.isEmpty(
                        channelValue
                    )
                ) {
                    saveFirstInstallChannel(channelValue)
                    // The clipboard is cleared only after a payload channel has been accepted.
                    ClipboardUtils.clear()
                } else {
                    saveFirstInstallChannel(channel)
                }
            } catch (e: Exception) {
                Log.d("DGChannelManager", "推广渠道不存在")
                saveFirstInstallChannel(channel)
            }
        } else {
            saveFirstInstallChannel(channel)
        }
    }
}
