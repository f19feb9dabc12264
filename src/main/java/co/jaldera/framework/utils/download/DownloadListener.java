package co.jaldera.framework.utils.download;

/**
 * 下载事件监听器
 *
 */
public interface DownloadListener {

    void onStart( DownloadTask downloadTask );

    /**
     * The task has advanced to endPosition; percent, speed and netType are as the downloader
     * reports them.
     */
    void onProgress( DownloadTask downloadTask , long startPosition , long endPosition ,
            int percent , String speed , String netType );

    void onDelete( DownloadTask downloadTask );

    void onComplete( DownloadTask downloadTask );

    void onPause( DownloadTask downloadTask );

    void onError( DownloadTask downloadTask );

    void onInstallStart( DownloadTask downloadTask );

    void onInstallFailed( DownloadTask downloadTask );

    void onInstallSuccess( DownloadTask downloadTask );
}
