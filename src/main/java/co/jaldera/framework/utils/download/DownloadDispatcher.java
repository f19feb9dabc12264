/*
 * Fans download events out to every registered listener. Code that produces events calls the one
 * listener that getListener returns, and each of its nine callbacks loops over the registered
 * list, passing on the same arguments. There is one instance per process, from getInstance. The
 * list is copy-on-write, so a dispatch loops over the listeners registered when it began: adding
 * or removing a listener during a dispatch doesn't disturb that loop. A listener that throws ends
 * the loop, so listeners after it miss that event.
 */
package co.jaldera.framework.utils.download;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载事件分发器
 *
 */
public final class DownloadDispatcher {
    private static DownloadDispatcher instance = null;
    /**
     * Creates the instance on first use. Synchronized, so two threads calling at the same time
     * can't each build one.
     */
    public static synchronized DownloadDispatcher getInstance() {
        if ( instance == null ) {
            instance = new DownloadDispatcher();
        }
        return instance;
    }

    /**
     * A listener added twice still hears each event once.
     */
    private final CopyOnWriteArrayList< DownloadListener > listeners = new CopyOnWriteArrayList< DownloadListener >();

    private DownloadDispatcher() {}

    /**
     * Package-private, so code in other packages registers through DownloadManager.
     */
    final void addListener( DownloadListener listener ) {
        listeners.addIfAbsent( listener );
    }

    /**
     * Matches by equals. Removing a listener that was never added changes nothing.
     */
    final void removeListener( DownloadListener listener ) {
        listeners.remove( listener );
    }

    /**
     * Each event goes, on the caller's thread, to every listener registered at that moment.
     */
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public final void onStart( DownloadTask downloadTask ) {
            for ( DownloadListener l : listeners ) {
                l.onStart( downloadTask );
            }
        }

        @Override
        public final void onProgress( DownloadTask downloadTask , long startPosition , long endPosition ,
                int percent , String speed , String netType ) {
            for ( DownloadListener l : listeners ) {
                l.onProgress( downloadTask , startPosition , endPosition , percent , speed , netType );
            }
        }

        @Override
        public final void onDelete( DownloadTask downloadTask ) {
            for ( DownloadListener l : listeners ) {
                l.onDelete( downloadTask );
            }
        }

        @Override
        public final void onComplete( DownloadTask downloadTask ) {
            for ( DownloadListener l : listeners ) {
                l.onComplete( downloadTask );
            }
        }

        @Override
        public final void onPause( DownloadTask downloadTask ) {
            for ( DownloadListener l : listeners ) {
                l.onPause( downloadTask );
            }
        }

        @Override
        public final void onError( DownloadTask downloadTask ) {
            for ( DownloadListener l : listeners ) {
                l.onError( downloadTask );
            }
        }

        @Override
        public final void onInstallStart( DownloadTask downloadTask ) {
            for ( DownloadListener l : listeners ) {
                l.onInstallStart( downloadTask );
            }
        }

        @Override
        public final void onInstallFailed( DownloadTask downloadTask ) {
            for ( DownloadListener l : listeners ) {
                l.onInstallFailed( downloadTask );
            }
        }

        @Override
        public final void onInstallSuccess( DownloadTask downloadTask ) {
            for ( DownloadListener l : listeners ) {
                l.onInstallSuccess( downloadTask );
            }
        }
    };

    /**
     * Always the same object, built with the dispatcher. Whatever produces download events should
     * call this one.
     */
    public final DownloadListener getListener() {
        return listener;
    }
}
