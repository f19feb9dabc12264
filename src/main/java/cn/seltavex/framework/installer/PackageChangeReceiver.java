/*
 * Collects the names of newly added or replaced packages: for those two broadcasts it takes the
 * package name from the intent's data and adds it to the items of the AppInstaller it was built
 * with. Any other action is ignored.
 */
package cn.seltavex.framework.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听应用安装和替换的广播
 *
 */
final class PackageChangeReceiver extends BroadcastReceiver {
    private final AppInstaller installer;

    PackageChangeReceiver( AppInstaller installer ) {
        this.installer = installer;
    }

    @Override
    public final void onReceive( Context context , Intent intent ) {
        String action = intent.getAction();
        // The data is a package: URI; its scheme-specific part is the package name.
        if ( Intent.ACTION_PACKAGE_ADDED.equals( action ) || Intent.ACTION_PACKAGE_REPLACED.equals( action ) ) {
            installer.items.add( intent.getData().getSchemeSpecificPart() );
        }
    }
}
