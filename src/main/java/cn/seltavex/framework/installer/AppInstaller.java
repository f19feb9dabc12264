/*
 * Installs APKs either through the system package installer screen or through a root shell, and
 * asks the package manager for launch intents and installed packages. getInstance keeps one
 * instance built on the application context, and its constructor registers a receiver for package
 * added and replaced broadcasts on the package data scheme. installSilently hands a quoted pm
 * install command to the RootShell singleton and returns at once, without waiting for a result;
 * when root is unavailable it does nothing.
 */
package cn.seltavex.framework.installer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import cn.seltavex.framework.shell.RootShell;
import cn.seltavex.framework.shell.ShellExecutor;

import java.util.LinkedList;
import java.util.List;

/**
 * 应用程序安装器
 * 
 */
public final class AppInstaller implements Installer {
    private static Installer instance = null;
    /**
     * Creates the single instance on first use; the static field holds the application context
     * rather than whatever activity or service the caller passed in.
     */
    public static Installer getInstance( Context context ) {
        if ( instance == null ) {
            instance = new AppInstaller( context.getApplicationContext() );
        }
        return instance;
    }
    
    private final Context context;
    private AppInstaller( Context context ) {
        this.context = context;
        
        if ( receiver != null ) {
            this.context.unregisterReceiver( receiver );
            receiver = null;
        }
        
        if ( receiver == null ) {
            receiver = new PackageChangeReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction( Intent.ACTION_PACKAGE_ADDED );
            intentFilter.addAction( Intent.ACTION_PACKAGE_REPLACED );
            intentFilter.addDataScheme( "package" );
            this.context.registerReceiver( receiver , intentFilter );
        }
    }
    
    private BroadcastReceiver receiver;

    List items = new LinkedList();

    private synchronized void launchInstaller( Context context , String apkPath ) {
        Intent intent = new Intent( Intent.ACTION_VIEW );
        intent.setDataAndType( Uri.parse( "file://" + apkPath ),
                "application/vnd.android.package-archive" );
        // NEW_TASK is needed because the stored context is the application context, not an
        // activity.
        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION );
        context.startActivity( intent );
    }

    @Override
    public final void installApk( String apkPath ) {
        launchInstaller( this.context, apkPath );
    }

    @Override
    public final void installSilently( String apkPath ) {
        ShellExecutor executor = RootShell.getInstance();
        // The command is only queued when the root shell reports it is available, and it is
        // written later on the shell's executor thread. Each ' in the path becomes '\'' so that
        // a'b.apk is sent as 'a'\''b.apk' and stays one word. A null path becomes the text null.
        if ( executor.isAvailable() ) {
            // 路径用单引号包裹，避免被Shell解释
            executor.execute( "pm install -r '" + String.valueOf( apkPath ).replace( "'" , "'\\''" ) + "'\n" );
        }
    }

    @Override
    public final Intent getLaunchIntent( String packageName ) {
        Intent intent = null; 
        Intent resolveIntent = new Intent();
        resolveIntent.setPackage( packageName );
        resolveIntent.setAction( Intent.ACTION_MAIN );
        resolveIntent.addCategory( Intent.CATEGORY_LAUNCHER );
        PackageManager pm = context.getPackageManager();
        // Resolves the activities in this package that handle MAIN with the LAUNCHER category;
        // when several match the first is used, and when none match the method returns null.
        List<ResolveInfo> apps = pm.queryIntentActivities( resolveIntent, 0 );
        if ( apps.size() > 0 ) {
            intent = new Intent();
            intent.setComponent( new ComponentName( packageName,
                    apps.get( 0 ).activityInfo.name ) );
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
        }
        return intent;
    }

    @Override
    public final boolean isInstalled( String packageName ) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages( 0 );
        // Compares every installed package name with the given one, ignoring case, and stops at
        // the first match; the result is false when none match.
        for ( PackageInfo packageInfo : packages ) {
            if ( packageInfo.packageName.equalsIgnoreCase( packageName ) ) {
                installed = true;
                break;
            }
        }
        return installed;
    }

}
