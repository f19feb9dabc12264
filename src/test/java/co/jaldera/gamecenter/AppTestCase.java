/*
 * Base class for the app's Robolectric tests. Before each test it takes the application started
 * from the manifest, so GCApplication.onCreate has already run, and the dispatcher's fan-out
 * listener, which tests call to fire events as a downloader would. A proxy recorder turns each
 * callback into an entry in events. Tests register the recorder themselves; after every test it is
 * removed and two singletons are cleared.
 */
package co.jaldera.gamecenter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import cn.seltavex.framework.installer.AppInstaller;

import co.jaldera.framework.utils.download.DownloadDispatcher;
import co.jaldera.framework.utils.download.DownloadListener;
import co.jaldera.framework.utils.download.DownloadManager;
import co.jaldera.framework.utils.download.DownloadTask;
import co.jaldera.framework.utils.tracker.DownloadTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The app as the manifest starts it, with helpers that read what its downloads and installs leave behind.
 */
@RunWith( RobolectricTestRunner.class )
public abstract class AppTestCase {
    protected GCApplication app;
    /**
     * Calling this fires an event to every listener registered with the dispatcher.
     */
    protected DownloadListener dispatcher;

    /**
     * Each event a recorder hears, as "onComplete 7".
     */
    protected final List< String > events = new CopyOnWriteArrayList< String >();
    /**
     * A dynamic proxy for the whole listener interface. Its handler receives every call, including
     * the Object methods.
     */
    protected final DownloadListener recorder = ( DownloadListener ) Proxy.newProxyInstance(
            DownloadListener.class.getClassLoader() , new Class< ? >[] { DownloadListener.class } ,
            ( proxy , method , args ) -> {
                // equals and hashCode go by identity, so the dispatcher's addIfAbsent and remove
                // find the same recorder. Without these two cases, such calls would reach the task
                // branch below and fail on their arguments.
                if ( method.getName().equals( "equals" ) ) {
                    return proxy == args[ 0 ];
                }
                if ( method.getName().equals( "hashCode" ) ) {
                    return System.identityHashCode( proxy );
                }
                // Any other call is a callback whose first argument is the task. For example,
                // onComplete for task 7 adds "onComplete 7".
                events.add( method.getName() + " " + ( ( DownloadTask ) args[ 0 ] ).getId() );
                return null;
            } );

    @Before
    public final void startApp() {
        app = ( GCApplication ) RuntimeEnvironment.getApplication();
        dispatcher = DownloadDispatcher.getInstance().getListener();
    }

    @After
    public final void stopRecording() throws Exception {
        // Has no effect in tests that never registered the recorder.
        DownloadManager.removeListener( recorder );
        forgetSingletons();
    }

    /**
     * The singletons keep the context of the application they were built on; the next test has a
     * new one.
     */
    protected static void forgetSingletons() throws Exception {
        // Clears each static instance field by reflection, so the next getInstance builds on the
        // current application. DownloadDispatcher and GameSettings are left as they are.
        for ( Class< ? > type : new Class< ? >[] { AppInstaller.class , DownloadTracker.class } ) {
            Field field = type.getDeclaredField( "instance" );
            field.setAccessible( true );
            field.set( null , null );
        }
    }

    protected static void await( String what , BooleanSupplier condition ) throws InterruptedException {
        // Polls every 10 ms and fails once more than 10 seconds pass with the condition still
        // false. If the condition is true at the start, it returns without sleeping.
        for ( long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep( 10 ) ) {
            if ( System.currentTimeMillis() > end ) {
                fail( "timed out waiting for " + what );
            }
        }
    }

    /**
     * The title of the notification shown under id, or null when none is.
     */
    protected final String notificationTitle( int id ) {
        NotificationManager manager = ( NotificationManager ) app.getSystemService( Context.NOTIFICATION_SERVICE );
        Notification notification = shadowOf( manager ).getNotification( id );
        // The content title set on the builder is kept in the notification's extras under
        // EXTRA_TITLE.
        return notification == null ? null : notification.extras.getString( Notification.EXTRA_TITLE );
    }

    /**
     * Plays the device's package registry.
     */
    protected final void install( String packageName ) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Only the shadow package manager learns of the package; nothing is written to disk.
        shadowOf( app.getPackageManager() ).installPackage( info );
    }

    protected final File apk( String name ) throws IOException {
        File file = new File( app.getFilesDir() , name );
        try ( FileOutputStream out = new FileOutputStream( file ) ) {
            // Writes two bytes so the file exists. A file of the same name from earlier is
            // overwritten.
            out.write( "PK".getBytes() );
        }
        return file;
    }

    /**
     * The paths that stubs/pm was asked to install, across the whole run.
     */
    protected static List< String > pmRecord() throws IOException {
        // The file's path comes from the PM_RECORD environment variable. If the file doesn't
        // exist, pm was never asked and the list is empty. The record lasts across tests, so each
        // test checks for an APK name of its own.
        File record = new File( System.getenv( "PM_RECORD" ) );
        return record.exists() ? Files.readAllLines( record.toPath() ) : Collections.< String >emptyList();
    }
}
