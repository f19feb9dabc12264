/*
 * Checks how the app's listener handles notifications and tracking. A start or progress event
 * posts a notification titled with the package name under the task id, and completion cancels only
 * that task's notification. Each delete or error event adds one to the task's count in the
 * download_tracker preferences, and a new tracker instance carries on from that count.
 */
package co.jaldera.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import co.jaldera.framework.utils.download.DownloadTask;
import co.jaldera.framework.utils.tracker.DownloadTracker;

import org.junit.Test;

public class NotificationTrackingTest extends AppTestCase {
    @Test
    public void startAndProgressShowTheTaskNotificationThatCompletionCancels() throws Exception {
        // Already installed, so completion installs nothing and only cancels.
        install( "com.example.shown" );
        DownloadTask shown = new DownloadTask( 21 , "com.example.shown" , "/sdcard/shown.apk" );
        dispatcher.onStart( shown );
        await( "the started task's notification" , () -> "com.example.shown".equals( notificationTitle( 21 ) ) );
        dispatcher.onProgress( new DownloadTask( 22 , "com.example.going" , "/sdcard/going.apk" ) ,
                0 , 512 , 50 , "1KB/s" , "wifi" );
        await( "the running task's notification" , () -> "com.example.going".equals( notificationTitle( 22 ) ) );

        // Cancellation is by id, so task 22's notification must stay.
        dispatcher.onComplete( shown );
        assertNull( notificationTitle( 21 ) );
        assertEquals( "com.example.going" , notificationTitle( 22 ) );
    }

    @Test
    public void deletedAndFailedTasksStayTracked() throws Exception {
        dispatcher.onDelete( new DownloadTask( 31 , "com.example.deleted" , "/sdcard/deleted.apk" ) );
        dispatcher.onError( new DownloadTask( 32 , "com.example.failed" , "/sdcard/failed.apk" ) );
        SharedPreferences record = app.getSharedPreferences( "download_tracker" , Context.MODE_PRIVATE );
        assertEquals( 1 , record.getInt( "31" , 0 ) );
        assertEquals( 1 , record.getInt( "32" , 0 ) );

        // With the singleton dropped, the count still goes from 1 to 2, because it lives in the
        // preferences file and not in memory.
        forgetSingletons();
        DownloadTracker.getInstance( app ).track( 32 );
        assertEquals( 2 , record.getInt( "32" , 0 ) );
    }
}
