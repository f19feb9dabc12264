package co.jaldera.gamecenter;

import co.jaldera.framework.utils.download.DownloadTask;
import co.jaldera.gamecenter.view.notify.DownloadNotification;

/**
 * 显示或更新下载任务的通知
 *
 */
final class DownloadTaskRunnable implements Runnable {
    private final DownloadTask downloadTask;

    DownloadTaskRunnable( GameDownloadListener listener , DownloadTask downloadTask ) {
        this.downloadTask = downloadTask;
    }

    @Override
    public final void run() {
        // The id is the task id cast to int, the one that onComplete cancels.
        new DownloadNotification( GCApplication.instance ).show( ( int ) downloadTask.getId() ,
                downloadTask.getPackageName() );
    }
}
