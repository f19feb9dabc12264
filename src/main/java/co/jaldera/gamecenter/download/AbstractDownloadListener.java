/*
 * Routes each download event to the TaskItem that matches the task and tells its holder to redraw.
 * Each constructor sets only its own holder, so a listener serves either a list or a single item.
 * findHandler picks the matching item, dispatchTo passes the task to it through update, and every
 * event method then refreshes the holder. Events for tasks that no item matches are ignored.
 * register and unregister attach the listener to DownloadManager and detach it again.
 */
package co.jaldera.gamecenter.download;

import co.jaldera.framework.utils.download.DownloadInfo;
import co.jaldera.framework.utils.download.DownloadListener;
import co.jaldera.framework.utils.download.DownloadManager;
import co.jaldera.framework.utils.download.DownloadTask;
import co.jaldera.gamecenter.GCApplication;

import java.util.List;

/**
 * dispatches download events to the item that matches the task
 * and asks its holder to refresh
 * 
 */
public abstract class AbstractDownloadListener implements DownloadListener {
    /**
     * At most one of these two holders is non-null, because only the constructors assign them.
     */
    private ItemListHolder listHolder = null;
    private SingleItemHolder itemHolder = null;
    
    /**
     * DownloadManager is initialized with the application instance before the listener is added,
     * and again before it is removed in unregister.
     */
    public final void register() {
        DownloadManager.init( GCApplication.instance );
        DownloadManager.addListener( this );
    }
    public final void unregister() {
        DownloadManager.init( GCApplication.instance );
        DownloadManager.removeListener( this );
    }

    /**
     * Builds a listener over a list; each event goes to the first matching item in it.
     */
    public AbstractDownloadListener( ItemListHolder listHolder ) {
        this.listHolder = listHolder;
    }
    
    /*
     * hand the task to the handler;
     * returns whether it was handled
     */
    private static boolean dispatchTo( TaskItem handler , DownloadTask downloadTask ) {
        // Returns true exactly when handler is non-null, after the item has taken the task through
        // update.
        boolean dispatched = false;
        if ( handler != null ) {
            handler.update( downloadTask );
            dispatched = true;
        }
        return dispatched;
    }
    
    private TaskItem findHandler( DownloadTask downloadTask ) {
        TaskItem handler = null;
        // A null task, or a listener with no holder, gives null without looking at any item.
        if ( downloadTask != null && ( listHolder != null || itemHolder != null ) ) {
            if ( itemHolder != null ) {
                // The holder's item must be a TaskItem or this cast throws ClassCastException. A
                // matching item is returned at once; otherwise the search moves on to the list
                // holder, if there is one.
                handler = ( TaskItem ) itemHolder.getItem();
                if ( handler == null || !handler.matches( downloadTask ) ) {
                    handler = null;
                } else {
                    return handler;
                }
            }
            if ( listHolder != null ) {
                List< TaskItem > handlers = listHolder.getItems();
                // An empty or missing list leaves handler null.
                if ( handlers == null || handlers.size() <= 0 ) {
                    handler = null;
                } else {
                    // Takes the first matching item in list order; e.g. with items A and B that
                    // both match, A gets the event and B is not updated.
                    for ( TaskItem item : handlers ) {
                        if ( !item.matches( downloadTask ) ) {
                            continue;
                        } else {
                            handler = item;
                            break;
                        }
                    }
                }
            }
        }
        return handler;
    }
    
    // subclasses may refresh the whole list instead of a single item
    protected boolean shouldSkip( DownloadInfo downloadInfo ) {
        return false;
    }
    
    @Override
    public final void onStart( DownloadTask downloadTask ) {
        TaskItem handler = findHandler( downloadTask );
        // The item is updated before the holders are told, so they redraw the new state. The list
        // holder receives the changed item, while the single holder simply refreshes itself.
        if ( handler != null && dispatchTo( handler , downloadTask ) ) {
            if ( listHolder != null ) {
                listHolder.onItemUpdated( handler );
            }
            if ( itemHolder != null ) {
                itemHolder.refresh();
            }
        }
    }
    @Override
    public final void onProgress( DownloadTask downloadTask , long startPosition, long endPosition
            , int percent, String speed, String netType ) {
        TaskItem handler = findHandler( downloadTask );
        if ( handler != null && dispatchTo( handler , downloadTask ) ) {
            if ( listHolder != null ) {
                listHolder.onItemUpdated( handler );
            }
            if ( itemHolder != null ) {
                itemHolder.refresh();
            }
        }
    }
    @Override
    public final void onDelete( DownloadTask downloadTask ) {
        TaskItem handler = findHandler( downloadTask );
        if ( handler != null && dispatchTo( handler , downloadTask ) ) {
            if ( listHolder != null ) {
                // shouldSkip sees the task's DownloadInfo; when it returns true, refreshAll takes
                // the place of the per-item update, although the matched item has already been
                // updated through dispatchTo.
                if ( !shouldSkip( downloadTask.getInfo() ) ) {
                    listHolder.onItemUpdated( handler );
                } else {
                    listHolder.refreshAll();
                }
            }
            if ( itemHolder != null ) {
                itemHolder.refresh();
            }
        }
    }
    @Override
    public final void onComplete( DownloadTask downloadTask ) {
        TaskItem handler = findHandler( downloadTask );
        if ( handler != null && dispatchTo( handler , downloadTask ) ) {
            if ( listHolder != null ) {
                // Same choice as in onDelete: a subclass can make completion redraw the whole
                // list.
                if ( !shouldSkip( downloadTask.getInfo() ) ) {
                    listHolder.onItemUpdated( handler );
                } else {
                    listHolder.refreshAll();
                }
            }
            if ( itemHolder != null ) {
                itemHolder.refresh();
            }
        }
    }
    @Override
    public final void onPause( DownloadTask downloadTask ) {
        TaskItem handler = findHandler( downloadTask );
        if ( handler != null && dispatchTo( handler , downloadTask ) ) {
            if ( listHolder != null ) {
                listHolder.onItemUpdated( handler );
            }
            if ( itemHolder != null ) {
                itemHolder.refresh();
            }
        }
    }
    @Override
    public final void onError( DownloadTask downloadTask ) {
        TaskItem handler = findHandler( downloadTask );
        if ( handler != null && dispatchTo( handler , downloadTask ) ) {
            if ( listHolder != null ) {
                listHolder.onItemUpdated( handler );
            }
            if ( itemHolder != null ) {
                itemHolder.refresh();
            }
        }
    }
    @Override
    public final void onInstallStart( DownloadTask downloadTask ) {
        TaskItem handler = findHandler( downloadTask );
        if ( handler != null && dispatchTo( handler , downloadTask ) ) {
            if ( listHolder != null ) {
                listHolder.onItemUpdated( handler );
            }
            if ( itemHolder != null ) {
                itemHolder.refresh();
            }
        }
    }
    @Override
    public final void onInstallFailed( DownloadTask downloadTask ) {
        TaskItem handler = findHandler( downloadTask );
        if ( handler != null && dispatchTo( handler , downloadTask ) ) {
            if ( listHolder != null ) {
                listHolder.onItemUpdated( handler );
            }
            if ( itemHolder != null ) {
                itemHolder.refresh();
            }
        }
    }
    @Override
    public final void onInstallSuccess( DownloadTask downloadTask ) {
        TaskItem handler = findHandler( downloadTask );
        if ( handler != null && dispatchTo( handler , downloadTask ) ) {
            if ( listHolder != null ) {
                listHolder.onItemUpdated( handler );
            }
            if ( itemHolder != null ) {
                itemHolder.refresh();
            }
        }
    }
    /**
     * Builds a listener for a single item view; findHandler then only ever checks that one item.
     */
    public AbstractDownloadListener( SingleItemHolder itemHolder ) {
        this.itemHolder = itemHolder;
    }
}
