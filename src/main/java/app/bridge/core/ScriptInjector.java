/*
 * Prepares a page for the bridge. On each accept it sends an ordered list of scripts through the
 * subscription's sink, then passes control down the filter chain. The list defines the runtime
 * object the page uses to reach native, adds the API extensions, defines the bridge library
 * object, publishes the registered function names, and calls the bridge's init. Scripts come from
 * asset paths in the source's config, with built-in fallbacks for the runtime and the bridge
 * library. They are cached in scripts until the config object or the function list changes.
 */
package app.bridge.core;

import android.content.Context;

import app.api.BridgeSource;
import app.bridge.BridgeConfig;
import bridge.Filter;
import bridge.MessageSink;
import util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * 脚本注入器
 * 负责向 JavaScript 层注入必要的脚本以支持 Bridge 通信
 */
public class ScriptInjector implements Filter {
    /**
     * Filled on the first accept and then reused, so every later subscription with the same config
     * and function list replays the same scripts without reading assets again. The order matters:
     * runtime object, API extensions, bridge library, function list, then init. A source with
     * another config or function list gets the list built again for it.
     */
    public final List<String> scripts = new ArrayList<>();
    /**
     * Compared by identity, so a different config object rebuilds the scripts even when its values
     * are equal.
     */
    private BridgeConfig scriptsConfig;
    /**
     * The function-name JSON the cache was built with.
     */
    private String scriptsFunctions;

    /**
     * Runs once per subscription that passes through the chain; every subscription this instance
     * serves shares the one cached list.
     */
    @Override
    public boolean accept(Subscription subscription) {
        // The sink that the previous chain link stored before it called this filter.
        MessageSink evaluator = subscription.getSink();
        Context context = subscription.getSource().context();
        // Config is resolved per source, so an injector serving sources with different config
        // objects rebuilds each time it switches between them.
        BridgeConfig config = BridgeConfigManager.getInstance().getConfig(subscription.getSource());
        // Recomputed on each accept, so registering a new function changes this string and forces
        // a rebuild.
        String functions = functionsJson(subscription.getSource());

        // An empty list, or one built for another config or function list, triggers the build. The
        // check and the adds are not synchronized, so two threads entering together could both
        // build and add duplicate entries.
        if (scripts.isEmpty() || config != scriptsConfig || !functions.equals(scriptsFunctions)) {
            // Cleared first so a rebuild replaces the old scripts rather than appending to them.
            scripts.clear();
            scriptsConfig = config;
            scriptsFunctions = functions;
            // bridgeName names the page-facing object; runtimeName names the lower object the
            // bridge library calls to reach native.
            String bridgeName = config.bridgeObjectName;
            String runtimeName = config.runtimeName;
            // A readable runtime asset is used as read, with no formatting; a null result selects
            // the fallback.
            String windowScript =
                    AndroidUtils.readAsset(context, config.runtimeAssetsPath);
            if (windowScript == null) {
                // The fallback defines window.<runtimeName> with invoke, subscribeEvent and
                // nativeEvent, each passing its argument as JSON text to window.android. invoke
                // goes to bridgeInvoke, and the other two go to methods of the same name, so calls
                // reach native only where the page has window.android.
                windowScript =
                        "window.%s = window.%s || function() {\n" +
                        "    return {\n" +
                        "        invoke: function(data) { window.android.bridgeInvoke(JSON.stringify(data)); },\n" +
                        "        subscribeEvent: function(data) { window.android.subscribeEvent(JSON.stringify(data)); },\n" +
                        "        nativeEvent: function(data) { window.android.nativeEvent(JSON.stringify(data));}\n" +
                        "    }\n" +
                        "}();";
                // Both placeholders take the runtime name, so with runtime name rt the script
                // starts window.rt = window.rt || ...; the || keeps an existing object, so a
                // second injection leaves it in place.
                windowScript = String.format(windowScript, runtimeName, runtimeName);
            }
            // First in order, because the bridge library calls window[runtimeName].
            scripts.add(windowScript);

            // The API extensions asset has no built-in fallback.
            String bridgeExtensions =
                    AndroidUtils.readAsset(context, config.apiAssetsPath);
            // Extension scripts run with the runtime object already defined but before the bridge
            // object, which is added next.
            scripts.add(bridgeExtensions);

            String bridgeLibJs =
                    AndroidUtils.readAsset(context, config.bridgeAssetsPath);
            // If the bridge library asset is missing, the built-in library below is used.
            if (bridgeLibJs == null) {
                // The built-in library defines window[bridgeName] only if it is absent. invoke
                // sends {action, param, callbackKey} through window[runtimeName].invoke. A
                // function passed as the data or as the third argument is stored in callbackPool
                // under cbk_ plus a random part plus a counter, and __callback runs it once and
                // deletes it. invokeSync instead calls window.prompt with the bridge name plus
                // Call plus the action, sends {param} as text, and parses the reply, treating an
                // empty reply as {}.
                bridgeLibJs =
                                ";(function() {\n" +
                                "var bridgeName = '%s';\n" +
                                "var runtimeName = '%s';\n" +
                                "if (window[bridgeName]) return;\n" +
                                "window[bridgeName] = function() {\n" +
                                "  console.log(bridgeName + ' init......');\n" +
                                "  const _MSGHANDLER_PREFFIX_ = bridgeName + 'Call';\n" +
                                "  var loaded = false;\n" +
                                "  var callbackPool = {};\n" +
                                "  var ack_no = 1;\n" +
                                "  var reqs = {};\n" +
                                "  var eventIdCount = 1;\n" +
                                "  var nativeEventList = {};\n" +
                                "  var subscribeEventList = {};\n" +
                                "\n" +
                                "  var isEmpty = function (obj){\n" +
                                "    if(typeof obj == \"undefined\" || obj == null || obj === \"\"){\n" +
                                "      return true;\n" +
                                "    }else{\n" +
                                "      return false;\n" +
                                "    }\n" +
                                "  };\n" +
                                "\n" +
                                "  var S4 = function() {\n" +
                                "    return (((1+Math.random())*0x10000)|0).toString(16).substring(1);\n" +
                                "  };\n" +
                                "\n" +
                                "  var guid = function() {\n" + // 生产唯一性id
                                "    return S4()+S4()+'-';\n" +
                                "  };\n" +
                                "\n" +
                                "  var createEventObj = function(eventName, _param, _callback, once) {\n" +
                                "    if (isEmpty(eventName)) { return; };\n" +
                                "    var func = null;\n" +
                                "    var eventObj = {\n" +
                                "      id: 'e_' + guid() + eventIdCount++,\n" +
                                "      name: eventName,\n" +
                                "      once: once,\n" +
                                "    };\n" +
                                "    if (typeof _param == \"function\") {\n" +
                                "      eventObj.callback = _param;\n" +
                                "    } else {\n" +
                                "      if (_param) {\n" +
                                "        eventObj.param = _param;\n" +
                                "      }\n" +
                                "      if (typeof _callback == \"function\") {\n" +
                                "        eventObj.callback = _callback;\n" +
                                "      }\n" +
                                "    }\n" +
                                "    if (typeof eventObj.callback != \"function\") { return; };\n" +
                                "    return eventObj;\n" +
                                "  };\n" +
                                "\n" +
                                "  var removeEvent = function(event, _callback, eventList) {\n" +
                                "    var postdata = {\n" +  //传递给native的数据(手动注销用)
                                "      'action': 'off',\n" +
                                "    };\n" +
                                "    var eventId = event + \"\";\n" +
                                "    var eventObj = eventList[eventId];\n" +
                                "    if (eventObj) {\n" +
                                "      postdata.id = eventId;\n" +
                                "      delete eventList[eventId];\n" +
                                "    } else {\n" +
                                "      postdata.name = eventId;\n" +
                                "      var keys = Object.keys(eventList);\n" +
                                "      keys.forEach(function (key, index) {\n" +
                                "        if (eventList[key].name === eventId) {\n" +
                                "          delete eventList[key];\n" +
                                "        }\n" +
                                "      });\n" +
                                "    }\n" +
                                "    if (typeof _callback == \"function\") {\n" +
                                "      _callback(postdata);\n" +  //反馈给手动注销的执行回调数据
                                "    }\n" +
                                "    return postdata;\n" +          //返回的数据是对native事件监听的移除通知。
                                "  };\n" +
                                "\n" +
                                "  return {\n" +
                                "    version: \"1.1.0\",\n" +
                                "    info: { supportFunctions: [] },\n" +
                                "    init: function() {\n" +
                                "      if (loaded) return;\n" +
                                "      console.log(bridgeName + ' Ready.....');\n" +
                                "      var bridgeReadyEvent = new Event(bridgeName + \"Ready\");\n" + // 创建一个名为 bridgeName + "Ready" 的事件
                                "      document.dispatchEvent(bridgeReadyEvent);\n" +
                                "      loaded = true;\n" +
                                "    },\n" +
                                "    invokeSync: function(_action, _data) {\n" +
                                "      var param = {\n" +
                                "        param: _data === undefined ? null : _data\n" +
                                "      };\n" +
                                "      param = JSON.stringify(param);\n" +
                                "      var ret = window.prompt(_MSGHANDLER_PREFFIX_ + _action, param);\n" +
                                "      return JSON.parse(ret || '{}');\n" +
                                "    },\n" +
                                "    invoke: function(_action, _data, _callback) {\n" +
                                "      var fullParam = {\n" +
                                "        action: _action,\n" +
                                "        param: _data\n" +
                                "      };\n" +
                                "      var func = null;\n" +
                                "      if (typeof _data == \"function\") {\n" +
                                "        func = _data;\n" +
                                "        delete fullParam.param;\n" +
                                "      } else if (typeof _callback == \"function\") {\n" +
                                "        func = _callback;\n" +
                                "      }\n" +
                                "      if (func) { /* 如果有回调函数。 */\n" +
                                "        var rndKey = 'cbk_' + guid() + ack_no++;\n" +
                                "        fullParam.callbackKey = rndKey;\n" +
                                "        callbackPool[rndKey] = func;\n" +
                                "      }\n" +
                                "      window[runtimeName].invoke(fullParam);\n" +
                                "    },\n" +
                                "    nativeEvent: {\n" + //native事件监听...--
                                "      on: function(eventName, _param, _callback) {\n" +
                                "        var eventObj = createEventObj(eventName, _param, _callback);\n" +
                                "        if(typeof eventObj == \"undefined\" || eventObj == null || eventObj === \"\"){return;}\n" +
                                "        nativeEventList[eventObj.id] = eventObj;\n" +
                                "        window[runtimeName].nativeEvent({\n" +
                                "          'action': 'on',\n" +
                                "          'id': eventObj.id,\n" +
                                "          'name': eventObj.name,\n" +
                                "          'param': eventObj.param,\n" +
                                "        });\n" +
                                "        return eventObj.id;\n" +
                                "      },\n" +
                                "      once: function(eventName, _param, _callback) {\n" +
                                "        var eventObj = createEventObj(eventName, _param, _callback, '1');\n" +
                                "        if(typeof eventObj == \"undefined\" || eventObj == null || eventObj === \"\"){return;}\n" +
                                "        nativeEventList[eventObj.id] = eventObj;\n" +
                                "        window[runtimeName].nativeEvent({\n" +
                                "          'action': 'on',\n" +
                                "          'id': eventObj.id,\n" +
                                "          'name': eventObj.name,\n" +
                                "          'param': eventObj.param,\n" +
                                "          'once': eventObj.once,\n" +
                                "        });\n" +
                                "        return eventObj.id;\n" +
                                "      },\n" +
                                "      off: function(event, _callback) {\n" +
                                "        var postdata = removeEvent(event, _callback, nativeEventList);\n" +
                                "        window[runtimeName].nativeEvent(postdata);\n" +  //通知native注销事件。
                                "      },\n" +
                                "    },\n" +
                                "    subscribeEvent: {\n" + //事件订阅监听...--
                                "      on: function(eventName, _param, _callback) {\n" +
                                "        var eventObj = createEventObj(eventName, _param, _callback);\n" +
                                "        if(typeof eventObj == \"undefined\" || eventObj == null || eventObj === \"\"){return;}\n" +
                                "        subscribeEventList[eventObj.id] = eventObj;\n" +
                                "        window[runtimeName].subscribeEvent({\n" +
                                "          'action': 'on',\n" +
                                "          'id': eventObj.id,\n" +
                                "          'name': eventObj.name,\n" +
                                "          'param': eventObj.param,\n" +
                                "        });\n" +
                                "        return eventObj.id;\n" +
                                "      },\n" +
                                "      once: function(eventName, _param, _callback) {\n" +
                                "        var eventObj = createEventObj(eventName, _param, _callback, '1');\n" +
                                "        if(typeof eventObj == \"undefined\" || eventObj == null || eventObj === \"\"){return;}\n" +
                                "        subscribeEventList[eventObj.id] = eventObj;\n" +
                                "        window[runtimeName].subscribeEvent({\n" +
                                "          'action': 'on',\n" +
                                "          'id': eventObj.id,\n" +
                                "          'name': eventObj.name,\n" +
                                "          'param': eventObj.param,\n" +
                                "          'once': eventObj.once,\n" +
                                "        });\n" +
                                "        return eventObj.id;\n" +
                                "      },\n" +
                                "      off: function(event, _callback) {\n" +
                                "        var postdata = removeEvent(event, _callback, subscribeEventList);\n" +
                                "        window[runtimeName].subscribeEvent(postdata);\n" +  //通知native取消订阅事件。
                                "      },\n" +
                                "      trigger: function(eventName, _postdata) {\n" +
                                "        if (isEmpty(eventName)) { return; };\n" +
                                "        window[runtimeName].subscribeEvent({\n" +
                                "          'action': 'trigger',\n" +
                                "          'name': eventName,\n" +
                                "          'post': _postdata,\n" +
                                "        });\n" +
                                "      },\n" +
                                "    },\n" +
                                "    on: function(_action, _callback) {\n" +
                                "      reqs[_action + \"\"] = _callback;\n" +
                                "    },\n" +
                                "    off: function(_action) {\n" +
                                "      var eventId = _action + \"\";\n" +
                                "      if (!(typeof eventId === 'string' || eventId instanceof String)) { return; }\n" +
                                "      if (reqs.hasOwnProperty(eventId)) {\n" +
                                "        delete reqs[eventId];\n" +
                                "      }\n" +
                                "    },\n" +
                                "    __fire: function(_action, _data) {\n" +
                                "      var eventId = _action + \"\";\n" +
                                "      var isN2JS = false;\n" +
                                "      var n2jsPrefix = eventId;\n" +
                                "      for (var key in reqs) {\n" +
                                "        if (!reqs.hasOwnProperty(key)) { continue; }\n" +
                                "        if (!(typeof key === 'string' || key instanceof String)) { continue; }\n" +
                                "        if (!key.startsWith(n2jsPrefix)) { continue; }\n" +
                                "        var func = reqs[key];\n" +
                                "        if (typeof func == 'function') {\n" +
                                "          isN2JS = true;\n" +
                                "          var respCallback = null;\n" +
                                "          var callBackId = _data['cbk'];\n" +
                                "          if (typeof callBackId != \"undefined\") {\n" +
                                "            respCallback = function(data) {\n" +
                                "              var fullParam = {\n" +
                                "                action: callBackId,\n" +
                                "                param: data\n" +
                                "              };\n" +
                                "              window[runtimeName].invoke(fullParam);\n" +
                                "            };\n" +
                                "          }\n" +
                                "          if (!respCallback) {\n" +
                                "            respCallback = function(data) {};\n" +
                                "          }\n" +
                                "          func(_data, respCallback);\n" +
                                "        }\n" +
                                "      }\n" +
                                "      if (isN2JS) {\n" +
                                "        return;\n" +
                                "      }\n" +
                                "      var eventObj = nativeEventList[eventId];\n" + //通过事件id获取元数据
                                "      if (eventObj) {\n" +
                                "        if (eventObj.once === '1') {\n" +
                                "          delete nativeEventList[eventId];\n" +
                                "        }\n" +
                                "        eventObj.callback({\n" +
                                "          'id': eventObj.id,\n" +
                                "          'name': eventObj.name,\n" +
                                "          'once': eventObj.once,\n" +
                                "          'eventParam': eventObj.param,\n" +
                                "          'eventData': _data['eventData'],\n" +
                                "          'extraData': _data['eventData'],\n" +
                                "        });\n" +
                                "        return;\n" +
                                "      }\n" +
                                "      var eventObj = subscribeEventList[eventId];\n" + //通过事件id获取元数据
                                "      if (eventObj) {\n" +
                                "        if (eventObj.once === '1') {\n" +
                                "          delete subscribeEventList[eventId];\n" +
                                "        }\n" +
                                "        eventObj.callback({\n" +
                                "          'id': eventObj.id,\n" +
                                "          'name': eventObj.name,\n" +
                                "          'once': eventObj.once,\n" +
                                "          'eventParam': eventObj.param,\n" +
                                "          'eventData': _data['eventData'],\n" +
                                "          'extraData': _data['eventData'],\n" +
                                "        });\n" +
                                "        return;\n" +
                                "      }\n" +
                                "    },\n" +
                                "    __callback: function(_callbackKey, _param) {\n" +
                                "      var func = callbackPool[_callbackKey];\n" +
                                "      if (typeof func == 'function') {\n" +
                                "        func(_param);\n" +
                                "        delete callbackPool[_callbackKey];\n" +  // 一次性
                                "      }\n" +
                                "    },\n" +
                                "  };\n" +
                                "}();\n" +
                                "if (document.readyState === 'complete') {\n" +
                                "  window[bridgeName].init();\n" +
                                "} else if (document.addEventListener) {\n" +
                                "  document.addEventListener( \"DOMContentLoaded\", window[bridgeName].init);\n" +
                                "  window.addEventListener( \"load\", window[bridgeName].init);\n" +
                                "}\n" +
                                "})();";
                // The placeholders take bridgeName then runtimeName, in the order of the two var
                // lines at the top of the script. In the library, nativeEvent and subscribeEvent
                // accept either (name, callback) or (name, param, callback); with no callback they
                // register nothing and return undefined. Otherwise they store the callback under
                // an id of e_ plus a random part plus a counter, and send {action:'on', id, name,
                // param} to native, adding once '1' for once. off by id removes that entry and
                // sends its id; off by name removes every local entry of that name and sends only
                // the name.
                bridgeLibJs = String.format(bridgeLibJs, bridgeName, runtimeName);
            }
            // Third in order. When native calls __fire, handlers added with on whose key starts
            // with the fired id run first, and each receives a reply function that invokes the
            // runtime with the data's cbk as the action. Only if none ran is the id looked up in
            // the native event list, then in the subscription list. The callback receives the
            // data's eventData as both eventData and extraData, and once entries are deleted
            // before the call.
            scripts.add(bridgeLibJs);

            // Example: bridge jsb with functions ["mediaPlay"] gives if(window.jsb)
            // {window.jsb.info.supportFunctions = ["mediaPlay"];}, replacing the empty list the
            // built-in library starts with.
            String configJs_SupportFunctions = String.format(
                    "if(window.%s) {"
                    + "window.%s.info.supportFunctions = %s;"
                    + "}"
                    , bridgeName, bridgeName, functions);
            // Fourth in order: it needs the bridge object, and its guard makes it do nothing when
            // no bridge object was defined.
            scripts.add(configJs_SupportFunctions);

            // init dispatches a document event named bridgeName plus Ready once per page, guarded
            // by the loaded flag. The built-in library also calls it on DOMContentLoaded or load,
            // or at once if the document is complete, so this call does nothing if one of those
            // already ran.
            String configJs_Init = String.format(
                    "if(window.%s) {"
                    + "window.%s.init();"
                    + "}"
                    , bridgeName, bridgeName);
            // Last, after the function list is set, so Ready listeners can read
            // info.supportFunctions.
            scripts.add(configJs_Init);
        }

        // Every accept sends the whole list, cached or fresh, in list order, so a later script can
        // use what earlier ones defined as long as the sink runs them in the order received.
        for (String script : scripts) {
            evaluator.send(script);
        }

        // This filter's result is that of the rest of the chain; when this is the last filter, it
        // is false.
        return subscription.proceed(evaluator);
    }

    /**
     * Returns the registry's function names as a JSON array such as ["mediaPlay","mediaStop"], in
     * the key set's iteration order. findInstance never creates a registry, so a source without
     * one, or any exception here, yields [].
     */
    public final String functionsJson(BridgeSource bridgeSource) {
        BridgeFunctionRegistry registry = BridgeFunctionRegistry.findInstance(bridgeSource);
        try {
            Set<String> fns = registry == null ? null : registry.getFunctionNames();
            if (fns != null) {
                // Each name becomes a string element of the array.
                JSONArray array = new JSONArray(fns);
                return array.toString();
            }
        } catch (Exception e) {
            // ignore this!!so we do nothing here..
        }
        return new JSONArray().toString();
    }
}
