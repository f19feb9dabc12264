/*
 * Reacts to DownloadManager events for the game center. When a download completes and auto install
 * is on, it installs the APK if the package is absent. It installs silently through a root shell
 * when that setting is on and root is available, and otherwise opens the system installer screen;
 * either way it then cancels the download's notification. The silent path reports install start
 * and then success or failure to the dispatcher's listener, judging success from the package
 * manager after a marker line echoed by the shell. Delete and error events send the task id to the
 * tracker.
 */
package co.jaldera.gamecenter;

import cn.seltavex.framework.installer.AppInstaller;

import co.jaldera.framework.utils.download.DownloadDispatcher;
import co.jaldera.framework.utils.download.DownloadListener;
import co.jaldera.framework.utils.download.DownloadManager;
import co.jaldera.framework.utils.download.DownloadTask;
import co.jaldera.framework.utils.shell.CommandBuilder;
import co.jaldera.framework.utils.shell.ShellUtils;
import co.jaldera.framework.utils.tracker.DownloadTracker;
import co.jaldera.gamecenter.utils.settings.GameSettings;
import co.jaldera.gamecenter.view.notify.DownloadNotification;

/**
 * 下载事件监听器
 * 
 */
final class GameDownloadListener implements DownloadListener {
    private final GameSettings settings = GameSettings.getInstance();
    private final DownloadTracker tracker = DownloadTracker.getInstance( GCApplication.instance );
    GameDownloadListener() {}
    
    /**
     * Each call creates a new thread, so every event routed here, including every progress update,
     * starts one more thread running a DownloadTaskRunnable for the task.
     */
    private void startTask( DownloadTask downloadTask ) {
        new Thread( new DownloadTaskRunnable( this , downloadTask ) ).start();
    }
    
    final void register() {
        DownloadManager.init( GCApplication.instance );
        DownloadManager.addListener( this );
    }
    
    @Override
    public final void onStart( DownloadTask downloadTask ) {
        startTask( downloadTask );
    }

    @Override
    public final void onProgress( DownloadTask downloadTask , long startPosition , long endPosition ,
            int percent, String speed, String netType) {
        startTask( downloadTask );
    }

    final void unregister() {
        DownloadManager.init( GCApplication.instance );
        DownloadManager.removeListener( this );
    }

    @Override
    public final void onDelete( DownloadTask downloadTask ) {
        // The long task id is narrowed to int for the tracker; the notification id in onComplete
        // is narrowed the same way.
        tracker.track( ( int ) downloadTask.getId() );
    }
    
    // 下载完成后安装应用
    @Override
    // 下载完毕
    public final void onComplete( DownloadTask downloadTask ) {
        if ( settings.isAutoInstallEnabled() ) {
            // 尚未安装
            if ( !AppInstaller.getInstance( GCApplication.instance ).isInstalled(
                    downloadTask.getPackageName() ) ) {
                // shell
                if ( settings.isSilentInstallEnabled() && ShellUtils.isRootAvailable() ) {
                    GCApplication context = GCApplication.instance;
                    // 1. 安装
                    // 2. 执行命令 echo 'gamecenter:package <包名> install complete'
                    if ( downloadTask != null ) {
                        boolean isSuccess = false;
                        
                        // Install start is announced before any command is sent, and exactly one
                        // success or failure call follows at the end of this block.
                        DownloadDispatcher.getInstance().getListener().onInstallStart( downloadTask );
                        
                        String packageName = downloadTask.getPackageName();
                        String apkPath = downloadTask.getFilePath();
                        if ( ShellUtils.isRootAvailable() ) {
                            CommandBuilder command = new CommandBuilder();
                            // For package x.y the marker is gamecenter:package x.y install
                            // complete. The echo appended after pm install prints it once pm has
                            // finished.
                            String marker = String.format( "gamecenter:package %s install complete" , packageName );
                            command.appendInstall( context ,
                                    packageName , 
                                    apkPath , 
                                    marker );
                            // The command goes to the root shell, and the loop below then reads
                            // lines from ShellUtils until the marker appears.
                            ShellUtils.execute( command.build() );
                            
                            // 循环读取stdout输出行，等待终端完成输出以判断安装是否成功
                            String line = null;
                            // Reads shell output until a line contains the marker or the stream
                            // ends. Lines from other commands are skipped. Nothing is read when
                            // nothing was appended (e.g. the APK is missing): no marker would come.
                            if ( !command.build().isEmpty() ) {
                                do {
                                    line = ShellUtils.readLine();
                                    if ( line == null ) {
                                        break;
                                    }
                                } while ( !line.contains( marker ) );
                            }
                            
                            // A null line means nothing was sent or the stream ended before the
                            // marker, so the result stays a failure. The marker is echoed even when
                            // pm fails, so success is judged by checking the package afterwards.
                            if ( line != null ) {
                                isSuccess = AppInstaller.getInstance( context ).isInstalled( packageName );
                            }
                        }
                        
                        // 通知安装结果
                        if ( isSuccess ) {
                            DownloadDispatcher.getInstance().getListener().onInstallSuccess( downloadTask );
                        } else {
                            DownloadDispatcher.getInstance().getListener().onInstallFailed( downloadTask );
                        }
                    }
                }
                // 普通安装
                else {
                    // Without silent install the system installer screen opens and nothing waits
                    // for its result, so no install callbacks are sent on this path.
                    AppInstaller.getInstance( GCApplication.instance ).installApk( downloadTask.getFilePath() );
                }
            }
            
            // Runs whether or not an install was attempted, including when the package was already
            // installed; any failure while cancelling is ignored.
            try {    
                DownloadNotification notification = new DownloadNotification( GCApplication.instance );
                int notifyId = ( int ) downloadTask.getId();
                notification.cancel( notifyId );
            } catch ( Exception e ) {
            }
        } else {
            // With auto install off, completion is handled like the other events: a new thread is
            // started for the task.
            startTask( downloadTask );
        }
    }

    @Override
    public final void onPause( DownloadTask downloadTask ) {
        startTask( downloadTask );
    }

    @Override
    public final void onError( DownloadTask downloadTask ) {
        tracker.track( ( int ) downloadTask.getId() );
    }

    @Override
    public final void onInstallStart( DownloadTask downloadTask ) {
        startTask( downloadTask );
    }

    @Override
    public final void onInstallFailed( DownloadTask downloadTask ) {
        startTask( downloadTask );
    }

    @Override
    public final void onInstallSuccess( DownloadTask downloadTask ) {
        startTask( downloadTask );
    }

}
