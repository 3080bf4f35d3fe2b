/*
 * Groups web bridge helpers: cached asset text loading, conversion of wildcard-style URL rules
 * into Java regexes and matching against them, choice of web view fragment name, and comparison of
 * page titles with URLs. toRegex underlies matchesRule, splitRules and matchesWhiteList, so any
 * change to its rewriting alters every rule check.
 */
package app.bridge2

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.util.LruCache
import android.util.Pair
import lib.util.ConfigUtils
import app.logging.Logger
import app.storage.StorageManager
import com.zendemex.library.router.impl.application.DGModuleManager
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.URLDecoder
import java.util.regex.Pattern

object WebHelper {

    /**
     * Assets 文件内容缓存
     */
    @JvmField
    val assetCache = LruCache<String, String>(2 * 1024 * 1024)

    /**
     * 读取 Assets 文件内容
     */
    @JvmStatic
    fun readAssetText(context: Context, fileName: String?): String? {
        // A cached empty string is ignored and the file is read again; a null fileName skips the
        // cache, fails at the !! below and yields null.
        fileName?.let { assetCache[it] }?.takeIf { it.isNotEmpty() }?.apply {
            return this
        }
        var inputStream: InputStream? = null
        return try {
            inputStream = context.assets.open(fileName!!)
            val br = BufferedReader(InputStreamReader(inputStream))
            val sb = StringBuilder()
            var line: String?
            while (br.readLine().also { line = it } != null) {
                // Whole-line // comments are dropped, and the remaining lines keep their line
                // breaks, so a trailing // comment ends with its line.
                if (line?.matches("^\\s*//.*".toRegex()) == true) continue
                // readLine strips line endings, so each kept line gets '\n' back and a non-empty
                // result ends with a newline.
                sb.append(line).append('\n')
            }
            br.close()
            inputStream.close()
            sb.toString().apply {
                assetCache.put(fileName, this)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun matchesRule(regex: String?, target: CharSequence?): Boolean {
        if (regex.isNullOrEmpty() || target.isNullOrEmpty()) {
            return false
        }
        try {
            return if (regex.startsWith("@@")) {
                val resultRegex = toRegex(regex.substring(2))
                !Pattern.matches(resultRegex, target)

            } else {
                val resultRegex = toRegex(regex)
                Pattern.matches(resultRegex, target)
            }
        } catch (e: java.lang.Exception) {
            // 规则不合法时视为不匹配
        }
        return false
    }

    @JvmStatic
    fun matchesWhiteList(list: List<String>?, target: CharSequence?): Boolean {
        if (list.isNullOrEmpty() || target.isNullOrEmpty()) {
            return false
        }
        // Deny rules are tried first, so a target matching both lists is rejected and one matching
        // neither also gets false. A rule that fails to compile ends the loop, skipping later
        // rules, and the result is false.
        splitRules(list)?.apply {
            try {
                if (!first.isNullOrEmpty()) {
                    for (cellRegex in first) {
                        if (cellRegex != null && Pattern.matches(cellRegex, target)) {
                            return false
                        }
                    }
                }
                if (!second.isNullOrEmpty()) {
                    for (cellRegex in second) {
                        if (cellRegex != null && Pattern.matches(cellRegex, target)) {
                            return true
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                Log.d("DGBridgeHelper", "----->\u5339\u914d\u540d\u5355\u51fa\u9519")
            }
        }
        return false
    }

    /**
     * 黑白名单正则规则切割(转化)
     * @param list 规则表
     * @return 黑名单,白名单
     */
    @JvmStatic
    fun splitRules(list: List<String>?): Pair<List<String>, List<String>>? {
        if (list.isNullOrEmpty()) return null
        val disallows = ArrayList<String>()
        val allows = ArrayList<String>()
        list.forEach {
            // A whitespace-only entry trims to "" and goes into the allow list as a pattern that
            // matches no non-empty target.
            if (it.isNullOrEmpty()) return@forEach
            val temp1 = it.trim { it <= ' ' }
            if (temp1.startsWith("@@")) {
                temp1.substring(2).apply {
                    toRegex(this).run {
                        disallows.add(this)
                    }
                }
            } else {
                allows.add(toRegex(temp1))
            }
        }
        return Pair(disallows, allows)
    }

    @JvmStatic
    fun toRegex(regex: String?): String {
        if (regex.isNullOrEmpty()) {
            return ""
        }
        var resultReg = regex.trim { it <= ' ' }
        //第一步：去除起始的"*"符号，java regex本身不支持这种结构
        if (resultReg.startsWith("*")) {
            resultReg = resultReg.substring(1)
        }
        //第二步：去除末尾的"*"符号，java regex本身不支持这种结构
        if (resultReg.endsWith("*") && !resultReg.endsWith(".*")) {
            resultReg = resultReg.substring(0, resultReg.length - 1)
        }
        //第三步：正则表达式替换，为了使得生成出来的正则表达式结构正确。
        if (resultReg.startsWith(".") && !resultReg.startsWith(".*")) {
            resultReg = ".*[.]" + resultReg.substring(1)

        } else if (resultReg.startsWith("|")) {
            resultReg = "^" + resultReg.substring(1)
        } else if (!resultReg.startsWith(".*")) {
            resultReg = ".*$resultReg"
        }
        if (resultReg.endsWith("|")) {
            resultReg = resultReg.substring(0, resultReg.length - 1) + "$"
        } else if (resultReg.endsWith(".")) {
            resultReg = "$resultReg[.].*"
        } else if (!resultReg.endsWith(".*")) {
            resultReg = "$resultReg.*"
        }
        return resultReg
    }


    /**
     * The X5 fragment name is used only when the X5 flag is on and the "bridge-x5" module is
     * registered.
     */
    fun getWebViewFragmentName(): String {
        return if (isX5WebKitEnabled() && isX5Registered()) {
            "fragment_x5_web_view"
        } else {
            "fragment_def_web_view"
        }
    }


    /**
     * 解码 url，失败时返回原值
     * @param url url
     */
    fun decodeUrlSafely(url: String?): String? {
        // URLDecoder turns "+" into a space and throws on a malformed escape, so "100%" is logged
        // and returned unchanged.
        if (url.isNullOrEmpty()) return url
        return try {
            URLDecoder.decode(url, "UTF-8")
        } catch (e: java.lang.Exception) {
            Logger.info("decodeUrl failed$url")
            url
        }
    }


    /**
     * title 与 url 相同时返回 null，否则返回 title
     * @param title   需要判断的 Title
     * @param url     WebView Url
     */
    fun getTitleIfDifferent(title: String?, url: String): String? {
        // Empty title yields "", while null below means the title equals the URL, so callers can
        // tell the cases apart.
        if (title.isNullOrEmpty()) {
            return ""
        }
        var cleanUrl = url
        if (cleanUrl.startsWith("https://")) {
            cleanUrl = cleanUrl.substring(8)
        }
        if (cleanUrl.startsWith("http://")) {
            cleanUrl = cleanUrl.substring(7)
        }
        if (cleanUrl.startsWith("file:///")) {
            cleanUrl = cleanUrl.substring(8)
        }
        if (title == url) {
            return null
        }
        try {
            if (!TextUtils.isEmpty(title)) {
                val shortDecode = decodeUrlSafely(title)
                if (shortDecode == decodeUrlSafely(cleanUrl) || shortDecode == decodeUrlSafely(url)) {
                    Logger.info("匹配到标题与URL相同：", title)
                    return null
                }
            }
        } catch (e: Exception) {
            Logger.error(e, "匹配title错误")
        }
        return title
    }

    fun isX5Registered(): Boolean {
        return DGModuleManager.getInstance().isRegistered("bridge-x5")
    }


    /**
     * 是否开启x5内核
     */
    fun isX5WebKitEnabled(): Boolean {
        // A missing config value or "x5" in any case gives true, any other value false; the result
        // is the default passed for the stored "dev_app_use_x5_webkit" flag.
        val isDefault =
            ConfigUtils.getString("BRIDGE_WEB_KIT_TYPE")?.let {
                "x5".equals(it, true)
            } ?: true
        return StorageManager.storage.getBoolean(
            "dev_app_use_x5_webkit",
            isDefault
        )
    }
}
