// Stand-in for the JPush SDK (not on Maven Central): a notification as the push service hands it to the app.
package cn.jpush.android.api;

/** One notification: the JSON extras the sender attached. */
public class NotificationMessage {

    /**
     * This stub has only the extras. JPush's class also carries the title, content and message id.
     */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{extras=" + notificationExtras + "}";
    }
}
