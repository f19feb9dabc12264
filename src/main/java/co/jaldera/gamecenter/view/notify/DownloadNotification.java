/*
 * Posts and removes download notifications through the system NotificationManager, which the
 * constructor looks up once from the given context. Each notification has only the download icon
 * and a title, and the int id links show to cancel.
 */
package co.jaldera.gamecenter.view.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * 下载通知
 *
 */
public final class DownloadNotification {
    private final Context context;
    private final NotificationManager manager;

    public DownloadNotification( Context context ) {
        this.context = context;
        this.manager = ( NotificationManager ) context.getSystemService( Context.NOTIFICATION_SERVICE );
    }

    /**
     * Shows the notification under notifyId, or replaces the one already there.
     */
    public final void show( int notifyId , String title ) {
        Notification notification = new Notification.Builder( context )
                .setSmallIcon( android.R.drawable.stat_sys_download )
                .setContentTitle( title )
                .build();
        manager.notify( notifyId , notification );
    }

    /**
     * Removes whatever show posted under the same id. If nothing is shown under that id, nothing
     * changes.
     */
    public final void cancel( int notifyId ) {
        manager.cancel( notifyId );
    }
}
