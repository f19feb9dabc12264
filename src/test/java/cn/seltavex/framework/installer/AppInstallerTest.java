/*
 * Robolectric tests of the installer that AppInstaller.getInstance returns. They check that it
 * opens the system installer for an APK path, that isInstalled ignores case, that the launch
 * intent picks the first launcher activity, that a quoted APK path reaches pm through the root
 * shell, and that added-package broadcasts are collected.
 */
package cn.seltavex.framework.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import cn.seltavex.framework.shell.RootShell;

import co.jaldera.gamecenter.AppTestCase;

import org.junit.Test;

import java.io.File;

public class AppInstallerTest extends AppTestCase {
    /**
     * Asks the singleton on every call. AppTestCase clears it after each test, so it is rebuilt on
     * the current test's application.
     */
    private Installer installer() {
        return AppInstaller.getInstance( app );
    }

    @Test
    public void installApkOpensTheSystemInstaller() {
        installer().installApk( "/sdcard/game.apk" );

        Intent intent = shadowOf( app ).getNextStartedActivity();
        assertEquals( Intent.ACTION_VIEW , intent.getAction() );
        // The plain path has become a file: URI.
        assertEquals( Uri.parse( "file:///sdcard/game.apk" ) , intent.getData() );
        assertEquals( "application/vnd.android.package-archive" , intent.getType() );
        assertTrue( ( intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK ) != 0 );
    }

    @Test
    public void isInstalledIgnoresCase() {
        install( "com.Example.Game" );
        assertTrue( installer().isInstalled( "com.example.game" ) );
        assertFalse( installer().isInstalled( "com.example.missing" ) );
    }

    @Test
    public void launchIntentOpensTheFirstLauncherActivity() {
        Intent launcher = new Intent( Intent.ACTION_MAIN ).addCategory( Intent.CATEGORY_LAUNCHER ).setPackage( "com.example.game" );
        shadowOf( app.getPackageManager() ).addResolveInfoForIntent( launcher , activity( "com.example.game.Main" ) );
        // Both activities resolve for the same launcher query, in this order, and the intent must
        // name the first.
        shadowOf( app.getPackageManager() ).addResolveInfoForIntent( launcher , activity( "com.example.game.Other" ) );

        Intent intent = installer().getLaunchIntent( "com.example.game" );
        assertEquals( "com.example.game.Main" , intent.getComponent().getClassName() );
        assertEquals( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED , intent.getFlags() );
        // A package with no launcher activity gives null.
        assertNull( installer().getLaunchIntent( "com.example.none" ) );
    }

    private static ResolveInfo activity( String name ) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.game";
        info.activityInfo.name = name;
        return info;
    }

    @Test
    public void installSilentlySendsTheQuotedPathToTheRootShell() throws Exception {
        // The install goes through the root shell, so the test needs one here.
        assertTrue( RootShell.getInstance().isAvailable() );
        // The apostrophe in the name checks that the path survives shell quoting.
        File apk = apk( "root's.apk" );
        installer().installSilently( apk.getPath() );

        // Polled, because the path reaches the pm record only after the shell has run the command.
        await( "pm to be asked" , () -> {
            try {
                return pmRecord().contains( apk.getPath() );
            } catch ( Exception e ) {
                throw new AssertionError( e );
            }
        } );
    }

    @Test
    public void addedPackagesAreCollected() {
        AppInstaller installer = ( AppInstaller ) installer();
        app.sendBroadcast( new Intent( Intent.ACTION_PACKAGE_ADDED , Uri.parse( "package:com.example.added" ) ) );
        // The receiver gets the broadcast on the main looper, and idling the looper delivers it
        // before the check.
        shadowOf( Looper.getMainLooper() ).idle();

        assertTrue( installer.items.contains( "com.example.added" ) );
    }
}
