/*
 * Drives the app's handling of completed downloads through the dispatcher and checks which install
 * path it takes. With silent install on, it goes through the root shell, and success depends on
 * the package being registered by the time the shell prints its marker. With silent install off,
 * the system installer opens. With auto install off, only a notification is posted. A package
 * already present is not installed again. The last test checks the lines that CommandBuilder
 * produces.
 */
package co.jaldera.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import co.jaldera.framework.utils.download.DownloadManager;
import co.jaldera.framework.utils.download.DownloadTask;
import co.jaldera.framework.utils.shell.CommandBuilder;
import co.jaldera.framework.utils.shell.ShellUtils;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class InstallTest extends AppTestCase {
    /**
     * Registers the recorder before the task is handled, so the events of its handling are logged.
     */
    private DownloadTask completed( long id , String packageName , File apk ) {
        DownloadManager.addListener( recorder );
        return new DownloadTask( id , packageName , apk.getPath() );
    }

    private void turnOff( String setting ) {
        // commit writes at once, so GameSettings sees the change on its next read.
        PreferenceManager.getDefaultSharedPreferences( app ).edit().putBoolean( setting , false ).commit();
    }

    @Test
    public void silentInstallSucceedsWhenThePackageIsThereAfterTheMarker() throws Exception {
        File apk = apk( "silent.apk" );
        DownloadTask task = completed( 41 , "com.example.silent" , apk );
        // The root shell waits for the gate, so the package can be registered between the command
        // being sent and the check after the marker.
        File gate = new File( app.getFilesDir() , "gate" );
        // Queued before the install, so the shell stays in this loop until the gate file appears.
        // The single quotes keep the path as one word.
        ShellUtils.execute( "while [ ! -e '" + gate + "' ]; do sleep 0.05; done\n" );
        // Completion runs on its own thread because it blocks while reading the shell's output.
        Thread download = new Thread( () -> dispatcher.onComplete( task ) );
        download.start();
        // The commands have been sent once the thread's stack shows it blocked in
        // ShellUtils.readLine.
        await( "the commands to be sent" ,
                () -> Arrays.toString( download.getStackTrace() ).contains( "ShellUtils.readLine" ) );
        // Registered before the gate opens, so the check after the marker finds the package.
        install( "com.example.silent" );
        gate.createNewFile();
        // The wait is bounded; if handling hangs, the event assertion below fails.
        download.join( 10000 );

        // The install events come nested inside the handling of onComplete, ahead of the
        // recorder's own onComplete.
        assertEquals( Arrays.asList( "onInstallStart 41" , "onInstallSuccess 41" , "onComplete 41" ) , events );
        // The path really reached pm, not just the events.
        assertTrue( pmRecord().contains( apk.getPath() ) );
    }

    @Test
    public void silentInstallFailsWhenThePackageIsNotThereOrTheApkIsMissing() throws Exception {
        File apk = apk( "it's.apk" );
        // Task 42 runs on the test thread. The shell is asked, but the package never appears, so
        // the install fails.
        dispatcher.onComplete( completed( 42 , "com.example.refused" , apk ) );
        // Nothing is sent for a missing APK, so no marker can come.
        Thread download = new Thread( () -> dispatcher.onComplete(
                new DownloadTask( 46 , "com.example.lost" , new File( app.getFilesDir() , "lost.apk" ).getPath() ) ) );
        download.start();
        // Run on a thread and joined with a time limit, so a hang shows up as missing events.
        download.join( 10000 );

        assertEquals( Arrays.asList( "onInstallStart 42" , "onInstallFailed 42" , "onComplete 42" ,
                "onInstallStart 46" , "onInstallFailed 46" , "onComplete 46" ) , events );
        // The refused APK still reached pm; only the check afterwards failed.
        assertTrue( pmRecord().contains( apk.getPath() ) );
    }

    @Test
    public void withoutSilentInstallTheSystemInstallerOpens() throws Exception {
        turnOff( "silent_install" );
        File apk = apk( "shown.apk" );
        dispatcher.onComplete( completed( 43 , "com.example.shown" , apk ) );

        Intent intent = shadowOf( app ).getNextStartedActivity();
        assertEquals( Intent.ACTION_VIEW , intent.getAction() );
        assertEquals( "file://" + apk.getPath() , intent.getDataString() );
        assertEquals( "application/vnd.android.package-archive" , intent.getType() );
        // No install events are fired on this path.
        assertEquals( Arrays.asList( "onComplete 43" ) , events );
    }

    @Test
    public void withoutAutoInstallOnlyTheNotificationIsUpdated() throws Exception {
        turnOff( "auto_install" );
        File apk = apk( "kept.apk" );
        dispatcher.onComplete( completed( 44 , "com.example.kept" , apk ) );

        // Polled, since the notification may be posted after onComplete returns.
        await( "the task's notification" , () -> "com.example.kept".equals( notificationTitle( 44 ) ) );
        assertNull( shadowOf( app ).getNextStartedActivity() );
        assertEquals( Arrays.asList( "onComplete 44" ) , events );
        // Nothing reached pm for this APK.
        assertFalse( pmRecord().contains( apk.getPath() ) );
    }

    @Test
    public void anInstalledPackageIsNotInstalledAgain() throws Exception {
        install( "com.example.there" );
        File apk = apk( "there.apk" );
        dispatcher.onComplete( completed( 45 , "com.example.there" , apk ) );

        // Neither installer ran and no install events fired for a package that is already present.
        assertNull( shadowOf( app ).getNextStartedActivity() );
        assertEquals( Arrays.asList( "onComplete 45" ) , events );
        assertFalse( pmRecord().contains( apk.getPath() ) );
    }

    @Test
    public void commandBuilderQuotesTheInstallAndSkipsWhatCannotBeInstalled() throws Exception {
        // The apostrophe in the file name checks path quoting.
        String apk = apk( "a'b.apk" ).getPath();
        install( "com.example.there" );
        CommandBuilder command = new CommandBuilder();
        command.appendInstall( app , "com.example.new" , apk , "it's done" );
        // This call and the four after it must add nothing: an installed package, a path with no
        // file, a null context, an empty package name and an empty path.
        command.appendInstall( app , "com.example.there" , apk( "there.apk" ).getPath() , "there" );
        command.appendInstall( app , "com.example.lost" , "/sdcard/lost.apk" , "lost" );
        command.appendInstall( null , "com.example.new" , apk , "no context" );
        command.appendInstall( app , "" , apk , "no name" );
        command.appendInstall( app , "com.example.new" , "" , "no path" );

        // Inside single quotes each ' becomes '\''. So a'b.apk is written as 'a'\''b.apk', and the
        // label "it's done" is echoed as 'it'\''s done'.
        assertEquals( "pm install '" + apk.replace( "'" , "'\\''" ) + "'\necho 'it'\\''s done'\n" , command.build() );
    }
}
