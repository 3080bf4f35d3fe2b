// Stand-in for the JPush SDK (not on Maven Central): a notification as the push service hands it to the app.
package cn.jpush.android.api;

/** One notification: its id, title, text and the JSON extras the sender attached. */
public class NotificationMessage {

    public String msgId;
    public String notificationTitle;
    public String notificationContent;
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId=" + msgId + ", title=" + notificationTitle + ", extras=" + notificationExtras + "}";
    }
}
