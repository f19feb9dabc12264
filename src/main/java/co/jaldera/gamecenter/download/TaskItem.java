package co.jaldera.gamecenter.download;

import co.jaldera.framework.utils.download.DownloadTask;

/**
 * 界面上显示一个下载任务的条目
 *
 */
public interface TaskItem {
    /**
     * Takes the task's new state.
     */
    void update( DownloadTask downloadTask );

    /**
     * Whether this item shows the given task.
     */
    boolean matches( DownloadTask downloadTask );
}
