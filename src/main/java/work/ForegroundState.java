/*
 * Pairs a notification with its id. ForegroundUpdateTask posts the notification under that id,
 * tagged with the work id.
 */
package work;

import android.app.Notification;

/** The notification that expedited work shows. */
public final class ForegroundState {
    public final int notificationId;
    public final Notification notification;

    public ForegroundState(int notificationId, Notification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
    }
}
