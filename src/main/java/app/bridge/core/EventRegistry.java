/*
 * Holds the page's event subscriptions, each an event name plus the page-side id to call back, and
 * pushes matching events to the page through the host's event sender. On and off messages add and
 * remove subscriptions. Dispatch either delivers to this registry's own listeners or, when
 * crossing, dispatches again through every controller that a BridgeFragment host holds.
 */
package app.bridge.core;

import android.text.TextUtils;
import android.util.SparseArray;

import app.api.BridgeSource;
import app.api.EventController;
import app.api.EventMessage;
import app.api.EventSender;
import app.bridge.BridgeFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件系统
 */
public class EventRegistry implements EventController {
    /**
     * Copy-on-write, so dispatch iterates a snapshot while listeners are added or removed.
     */
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();
    public final BridgeSource bridgeSource;

    public EventRegistry(BridgeSource mBridgeSource) {
        bridgeSource = mBridgeSource;
    }

    @Override
    public void dispatch(BridgeSource host, String eventName, Object data, boolean crossDispatch) {
        // Cross dispatch reaches only a BridgeFragment host's controllers, each called with
        // crossDispatch false so the fan-out runs just once; for any other host nothing is sent.
        if (crossDispatch) {
            if (host instanceof BridgeFragment) {
                BridgeFragment fragment = (BridgeFragment) host;
                SparseArray<EventController> eventControllerList = fragment.mEventController;
                for (int i = 0; i < eventControllerList.size(); i++) {
                    EventController eventController = eventControllerList
                            .get(eventControllerList.keyAt(i));
                    eventController.dispatch(host, eventName, data, false);
                }
            }
        } else {
            // Each listener with a matching name gets the data under its own id; once-listeners
            // are removed after the loop, so they fire for this event only.
            Iterator<Listener> iterator = listeners.iterator();
            List<Listener> deleteArray = new ArrayList<>();
            while (iterator.hasNext()) {
                Listener listener = iterator.next();
                if (listener != null && TextUtils.equals(eventName, listener.eventName)) {
                    // The sender comes from the host argument, not from bridgeSource.
                    EventSender eventSender = host.eventSender();
                    eventSender.send(listener.eventId, data);
                    if (listener.isOnce) {
                        deleteArray.add(listener);
                    }
                }
            }
            listeners.removeAll(deleteArray);
        }
    }

    @Override
    public void onMessage(EventMessage.EventParams<?> event) {
        handleAction(event.action, event.callbackId,
                event.name, event.once);
    }

    @Override
    public void dispatchLocal(BridgeSource host, String eventName, Object data) {
        dispatch(host, eventName, data, false);
    }

    public void handleAction(String action, String eventId, String eventName, boolean once) {
        // Actions other than on and off are ignored.
        if ("on".equals(action)) {
            addListener(eventName, eventId, once);
        } else if ("off".equals(action)) {
            removeListener(eventName, eventId);
        }
    }

    public void removeListener(String eventName, String eventId) {
        Iterator<Listener> iterator = listeners.iterator();
        List<Listener> deleteArray = new ArrayList<>();
        while (iterator.hasNext()) {
            Listener listener = iterator.next();
            if (listener != null && TextUtils.equals(eventName, listener.eventName)) {
                // An empty id on either side acts as a wildcard: off without an id removes every
                // listener of that name.
                if (TextUtils.isEmpty(listener.eventId) || TextUtils.isEmpty(eventId) || TextUtils.equals(listener.eventId, eventId)) {
                    deleteArray.add(listener);
                }
            }
        }
        listeners.removeAll(deleteArray);
    }

    public void addListener(String eventName, String eventId, boolean once) {
        // There is no duplicate check, so the same name and id added twice fire twice.
        Listener listener = new Listener(eventName, eventId, once);
        listeners.add(listener);
    }

    public static final class Listener {
        public final String eventName;
        public final String eventId;
        public final boolean isOnce;

        public Listener(String eventName, String eventId, boolean isOnce) {
            this.eventName = eventName;
            this.eventId = eventId;
            this.isOnce = isOnce;
        }
    }
}
