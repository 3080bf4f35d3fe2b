/*
 * A publish and subscribe bus that pages share through one singleton instance. Pages subscribe
 * with the action on, publish with trigger and drop subscriptions with off, and handle answers at
 * once with the request JSON. Subscriptions are keyed weakly by page, then by event name, and each
 * holds a callback entry to notify. A trigger from any page reaches matching subscribers of every
 * page, and entries marked once are removed after their first delivery.
 */
package app.jsapi.device;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.api.BridgeResponse;
import app.api.BridgeSource;
import app.api.EventMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Description: 事件总线处理器
 */
public final class EventBusModule extends EventMessage<JSONObject> {

  /**
   * Maps page to event name to callback list. The weak keys let a page's entries drop out once
   * nothing else references the page.
   */
  public final WeakHashMap<BridgeSource, ConcurrentHashMap<String, List<EventParams<JSONObject>>>>
      eventSubscribers;

  public EventBusModule() {
    super();
    eventSubscribers = new WeakHashMap<>();
  }

  public static class InstanceHolder {

    public static final EventBusModule instance = new EventBusModule();

    public static EventBusModule getInstance() {
      return instance;
    }
  }

  public static EventBusModule getInstance() {
    return InstanceHolder.getInstance();
  }

  @Override
  public String getName() {
    return "eventBus";
  }

  /**
   * 只做事件的讲发布与订阅 立即返回
   *
   * @param source Scope
   * @param params 参数
   * @return BridgeResponse
   */
  @Override
  public BridgeResponse handle(@NonNull BridgeSource source,
      EventParams<JSONObject> params) {
    // A missing name or action gets error code 10001, and an unknown action gets 10004.
    if (TextUtils.isEmpty(params.name)) {
      return BridgeResponse.error(10001, "name不可为空");
    }
    if (TextUtils.isEmpty(params.action)) {
      return BridgeResponse.error(10001, "action不可为空");
    }
    switch (params.action) {
      case "on":
        subscribe(source, params.name, params);
        break;
      case "trigger":
        dispatchEvent(params.name, params.data);
        break;
      case "off":
        unsubscribe(source, params.name);
        break;
      default:
        return BridgeResponse.error(10004, "不支持action:" + params.action);
    }
    //立即返回实现方式
    return BridgeResponse.success(params.json);
  }

  /**
   * Walks every page in the table, sends the wrapped payload to each callback id registered for
   * the name, then prunes. Example: two subscribers to login, one with once set; after a trigger
   * both receive it and one remains.
   */
  public void dispatchEvent(String name, Object post) {
    Set<BridgeSource> scopes = eventSubscribers.keySet();
    if (scopes.isEmpty()) {
      return;
    }
    Iterator<BridgeSource> scopeIt = scopes.iterator();
    while (scopeIt.hasNext()) {
      BridgeSource scope = scopeIt.next();
      ConcurrentHashMap<String, List<EventParams<JSONObject>>> events
          = eventSubscribers.get(scope);
      if (events == null || !events.containsKey(name)) {
        continue;
      }
      List<EventParams<JSONObject>> eventParams = events.get(name);
      if (eventParams == null || eventParams.isEmpty()) {
        continue;
      }
      Iterator<EventParams<JSONObject>> paramIt = eventParams.iterator();
      // 替代迭代器内删除  保证线程安全
      List<EventParams<JSONObject>> tmp = new ArrayList<>();
      while (paramIt.hasNext()) {
        EventParams<JSONObject> param = paramIt.next();
        scope.eventSender().send(param.callbackId, wrap(post));
        if (param.once) {
          tmp.add(param);
        }
      }
      // 删除 只触发一次的回调
      eventParams.removeAll(tmp);
      // Empty name lists are dropped first, then pages left with no events, so a page whose last
      // subscription was once-only leaves the table.
      if (eventParams.isEmpty()) {
        events.remove(name);
      }
      // remove current activity frag
      if (events.isEmpty()) {
        scopeIt.remove();
        eventSubscribers.remove(scope);
      }
    }
  }


  public final void subscribe(final BridgeSource source, String name,
      EventParams<JSONObject> params) {
    if (TextUtils.isEmpty(name)) {
      return;
    }

    ConcurrentHashMap<String, List<EventParams<JSONObject>>> map
        = eventSubscribers.get(source);
    if (map == null) {
      map = new ConcurrentHashMap<>();
    }
    List<EventParams<JSONObject>> eventParams = map.get(name);
    if (eventParams == null) {
      eventParams = new CopyOnWriteArrayList<>();
    }
    // Each call for the same name adds another entry, so one callback subscribed twice is notified
    // twice per trigger.
    eventParams.add(params);
    map.put(name, eventParams);
    eventSubscribers.put(source, map);
  }


  public void unsubscribe(final BridgeSource source, String name) {
    ConcurrentHashMap<String, List<EventParams<JSONObject>>> map
        = eventSubscribers.get(source);
    if (map == null) {
      return;
    }
    // Removes all of this page's callbacks for the name at once, not a single subscription.
    map.remove(name);
    if (map.isEmpty()) {
      eventSubscribers.remove(source);
    }
  }
}
