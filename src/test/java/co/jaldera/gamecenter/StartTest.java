/*
 * Checks that the application started from the manifest is GCApplication.instance and targets SDK
 * 23. Its listener posts a start notification until onTerminate; after that, a delete event leaves
 * no tracker count.
 */
package co.jaldera.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;

import co.jaldera.framework.utils.download.DownloadTask;

import org.junit.Test;

public class StartTest extends AppTestCase {
    @Test
    public void manifestStartsTheAppWhoseListenerHearsDownloadsUntilItTerminates() throws Exception {
        assertSame( app , GCApplication.instance );
        assertEquals( 23 , app.getApplicationInfo().targetSdkVersion );

        dispatcher.onStart( new DownloadTask( 11 , "com.example.start" , "/sdcard/start.apk" ) );
        await( "the task's notification" , () -> "com.example.start".equals( notificationTitle( 11 ) ) );

        // onTerminate unregisters the app's listener, so task 12's delete goes unheard.
        app.onTerminate();
        dispatcher.onDelete( new DownloadTask( 12 , "com.example.start" , "/sdcard/start.apk" ) );
        assertFalse( app.getSharedPreferences( "download_tracker" , Context.MODE_PRIVATE ).contains( "12" ) );
    }
}
