/*
 * Public handle for one download. The constructor wraps its three values in a DownloadInfo, and
 * the getters read through to that record, which getInfo also hands out directly.
 */
package co.jaldera.framework.utils.download;

/**
 * 下载任务
 *
 */
public final class DownloadTask {
    private final DownloadInfo info;

    public DownloadTask( long id , String packageName , String filePath ) {
        this.info = new DownloadInfo( id , packageName , filePath );
    }

    /**
     * Kept as a long here, while the tracker takes an int id.
     */
    public final long getId() {
        return info.id;
    }

    public final String getPackageName() {
        return info.packageName;
    }

    public final String getFilePath() {
        return info.filePath;
    }

    public final DownloadInfo getInfo() {
        return info;
    }
}
