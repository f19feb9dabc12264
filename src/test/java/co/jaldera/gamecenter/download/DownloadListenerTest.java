/*
 * Tests AbstractDownloadListener against a fake screen that is both an ItemListHolder and a
 * SingleItemHolder and logs each redraw into the shared events list. In list mode, an event
 * updates and redraws only the item whose id matches the task. When shouldSkip returns true,
 * delete and complete redraw the whole list instead. In single mode, the holder's one item is
 * updated and refreshed only for its own task.
 */
package co.jaldera.gamecenter.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import co.jaldera.framework.utils.download.DownloadInfo;
import co.jaldera.framework.utils.download.DownloadManager;
import co.jaldera.framework.utils.download.DownloadTask;
import co.jaldera.gamecenter.AppTestCase;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadListenerTest extends AppTestCase {
    /**
     * A screen item that shows the task with its id.
     */
    private static final class Item implements TaskItem {
        final long id;
        final List< DownloadTask > updates = new ArrayList< DownloadTask >();
        Item( long id ) {
            this.id = id;
        }
        @Override
        public void update( DownloadTask downloadTask ) {
            updates.add( downloadTask );
        }
        @Override
        public boolean matches( DownloadTask downloadTask ) {
            // Matches by id alone, so a new DownloadTask with the same id still matches.
            return downloadTask.getId() == id;
        }
    }

    /**
     * A screen that logs what it is asked to redraw.
     */
    private final class Screen implements ItemListHolder , SingleItemHolder {
        final List< Item > items = new ArrayList< Item >();
        @Override
        public List< TaskItem > getItems() {
            // Returns a new list on each call, so the listener can't change the screen's own list.
            return new ArrayList< TaskItem >( items );
        }
        @Override
        public void onItemUpdated( TaskItem item ) {
            // Logs into the same list as the recorder, so one list shows redraws and dispatched
            // events in the order they happened.
            events.add( "item " + ( ( Item ) item ).id );
        }
        @Override
        public void refreshAll() {
            events.add( "all" );
        }
        @Override
        public Object getItem() {
            // Always the first item, so single mode reacts only to task 1.
            return items.get( 0 );
        }
        @Override
        public void refresh() {
            events.add( "refresh" );
        }
    }

    private final Screen screen = new Screen();
    private final Item first = new Item( 1 );
    private final Item second = new Item( 2 );

    private static DownloadTask task( long id ) {
        // Package and path are built from the id. For example, task(2) is com.example.game2 at
        // /sdcard/game2.apk.
        return new DownloadTask( id , "com.example.game" + id , "/sdcard/game" + id + ".apk" );
    }

    @Before
    public final void showItems() {
        // The app's own listener would install what completes.
        PreferenceManager.getDefaultSharedPreferences( app ).edit().putBoolean( "auto_install" , false ).commit();
        screen.items.addAll( Arrays.asList( first , second ) );
    }

    @Test
    public void eachRegisteredListenerHearsAnEventOnceUntilRemoved() {
        // The empty braces make an anonymous subclass with every hook left at its default.
        AbstractDownloadListener listener = new AbstractDownloadListener( ( ItemListHolder ) screen ) {};
        listener.register();
        DownloadManager.addListener( recorder );
        // This second add is ignored.
        DownloadManager.addListener( recorder );
        dispatcher.onError( task( 1 ) );
        // The item redraw comes first because the listener was registered before the recorder.
        assertEquals( Arrays.asList( "item 1" , "onError 1" ) , events );

        listener.unregister();
        DownloadManager.removeListener( recorder );
        dispatcher.onError( task( 1 ) );
        // Nothing more is logged once both are removed.
        assertEquals( 2 , events.size() );
    }

    @Test
    public void listModeUpdatesOnlyTheMatchingItem() {
        new AbstractDownloadListener( ( ItemListHolder ) screen ) {}.register();
        DownloadTask task = task( 2 );
        dispatcher.onProgress( task , 0 , 10 , 10 , "1KB/s" , "wifi" );
        dispatcher.onComplete( task );
        // Task 3 matches no item, so nothing is updated or logged.
        dispatcher.onStart( task( 3 ) );

        // The same task object reaches item 2 for both progress and completion.
        assertEquals( Arrays.asList( task , task ) , second.updates );
        assertTrue( first.updates.isEmpty() );
        assertEquals( Arrays.asList( "item 2" , "item 2" ) , events );
    }

    @Test
    public void skippedDeleteAndCompleteRefreshTheWholeList() {
        new AbstractDownloadListener( ( ItemListHolder ) screen ) {
            @Override
            protected boolean shouldSkip( DownloadInfo downloadInfo ) {
                return true;
            }
        }.register();
        dispatcher.onDelete( task( 1 ) );
        dispatcher.onComplete( task( 2 ) );
        // Pause still redraws only item 2, even though shouldSkip returns true.
        dispatcher.onPause( task( 2 ) );

        assertEquals( Arrays.asList( "all" , "all" , "item 2" ) , events );
    }

    @Test
    public void singleModeUpdatesTheHoldersItem() {
        new AbstractDownloadListener( ( SingleItemHolder ) screen ) {}.register();
        dispatcher.onInstallSuccess( task( 1 ) );
        dispatcher.onInstallSuccess( task( 2 ) );

        assertEquals( 1 , first.updates.size() );
        assertTrue( second.updates.isEmpty() );
        // Only one refresh, because task 2 doesn't match the shown item.
        assertEquals( Arrays.asList( "refresh" ) , events );
    }
}
