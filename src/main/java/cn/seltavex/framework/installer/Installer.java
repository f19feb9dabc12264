package cn.seltavex.framework.installer;

import android.content.Intent;

/**
 * 应用程序安装器
 *
 */
public interface Installer {

    /**
     * 安装指定路径的APK
     */
    void installApk( String apkPath );

    /**
     * 通过root Shell静默安装指定路径的APK
     */
    void installSilently( String apkPath );

    /**
     * 获取指定包名的应用的启动Intent
     */
    Intent getLaunchIntent( String packageName );

    /**
     * 判断指定包名的应用是否已经被安装
     */
    boolean isInstalled( String packageName );
}
