package co.jaldera.framework.utils.download;

import android.content.Context;

/**
 * 下载管理器
 *
 */
public final class DownloadManager {
    private static DownloadDispatcher dispatcher = null;

    private DownloadManager() {}

    /**
     * Must be called before a listener is added or removed. Later calls keep the same dispatcher.
     */
    public static void init( Context context ) {
        if ( dispatcher == null ) {
            dispatcher = DownloadDispatcher.getInstance();
        }
    }

    public static void addListener( DownloadListener listener ) {
        dispatcher.addListener( listener );
    }

    public static void removeListener( DownloadListener listener ) {
        dispatcher.removeListener( listener );
    }
}
