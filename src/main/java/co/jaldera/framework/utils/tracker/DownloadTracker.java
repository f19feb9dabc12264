/*
 * Keeps a count per download task in a private preferences file named download_tracker, one int
 * per task id, keyed by the id's decimal string. getInstance builds the one instance on the
 * application context.
 */
package co.jaldera.framework.utils.tracker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记录下载任务的删除和出错
 *
 */
public final class DownloadTracker {
    private static DownloadTracker instance = null;
    public static synchronized DownloadTracker getInstance( Context context ) {
        if ( instance == null ) {
            instance = new DownloadTracker( context.getApplicationContext() );
        }
        return instance;
    }

    private final SharedPreferences preferences;

    private DownloadTracker( Context context ) {
        this.preferences = context.getSharedPreferences( "download_tracker" , Context.MODE_PRIVATE );
    }

    /**
     * Counts, under the task id, how often the task was tracked. The count outlives the process.
     */
    public final synchronized void track( int taskId ) {
        String key = String.valueOf( taskId );
        // Reading, adding one and committing happen inside one synchronized call, so two track
        // calls in this process can't lose a count. For example, the first track(32) stores "32"
        // as 1 and the next stores 2.
        preferences.edit().putInt( key , preferences.getInt( key , 0 ) + 1 ).commit();
    }
}
