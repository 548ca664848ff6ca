package workutils;

import android.app.NotificationManager;
import android.content.Context;

import futures.ResultFuture;
import work.ForegroundState;

import java.util.UUID;

/** Posts a work's notification, tagged with its id; then completes the future, or fails it. */
public final class ForegroundUpdateTask implements Runnable {
    private final ResultFuture future;
    private final UUID id;
    private final ForegroundState state;
    private final Context context;

    /** kind 0 (the only one): the notification update; updater runs it. */
    public ForegroundUpdateTask(ForegroundUpdaterImpl updater, ResultFuture future, UUID id, ForegroundState state, Context context, int kind) {
        // updater and kind are not kept.
        this.future = future;
        this.id = id;
        this.state = state;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            // Tagged with the work id, so two works sharing a notificationId do not replace each
            // other, while the same work does.
            context.getSystemService(NotificationManager.class).notify(id.toString(), state.notificationId, state.notification);
            future.set(null);
        } catch (RuntimeException e) {
            future.setException(e);
        }
    }
}
