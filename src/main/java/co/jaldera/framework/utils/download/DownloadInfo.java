/*
 * Immutable record of one download: its id, the package it delivers and the APK path. Only code in
 * this package can build one, as DownloadTask does.
 */
package co.jaldera.framework.utils.download;

/**
 * 下载任务的记录
 *
 */
public final class DownloadInfo {
    public final long id;
    public final String packageName;
    /**
     * Where the downloaded APK is written.
     */
    public final String filePath;

    DownloadInfo( long id , String packageName , String filePath ) {
        this.id = id;
        this.packageName = packageName;
        this.filePath = filePath;
    }
}
