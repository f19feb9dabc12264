/*
 * Keeps one su process open and feeds it commands through a single background thread. Construction
 * runs init, which starts su, writes id and accepts the shell as root only when the first line
 * containing uid= also contains uid=0. The streams are then kept and a ShellReaderThread starts
 * reading output. release stops the reader, closes both streams, clears the callbacks and clears
 * the static instance, so the next getInstance call starts a fresh su process.
 */
package cn.seltavex.framework.shell;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 以root权限执行Shell命令
 *  
 */
public final class RootShell implements ShellExecutor {
	private static ShellExecutor instance = null;
	public static ShellExecutor getInstance() {
		if ( instance == null ) {
			instance = new RootShell();
		}
		return instance;
	}
	
	private boolean rooted = false;
	private boolean initializing = false;
	private boolean releasing = false;
	private ShellReaderThread readerThread;
	BufferedOutputStream writer;
	BufferedReader reader;
	List callbacks = new CopyOnWriteArrayList();
	/**
	 * There is one worker thread, so commands passed to execute are written in the order they were
	 * submitted.
	 */
	private Executor executor = Executors.newSingleThreadExecutor();
	
	private RootShell() {
		init();
	}
	
	private synchronized void init() {
		initializing = true;
		// Releasing first drops any earlier streams and reader. It also clears the static
		// instance, which getInstance sets again once the constructor returns.
		release();
		Process process = null;
		try {
			process = Runtime.getRuntime().exec( "su" );
			BufferedOutputStream writer = new BufferedOutputStream( process.getOutputStream() );
			writer.write( "id\n".getBytes() );
			writer.flush();
			BufferedReader reader = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
			String line;
			// Reads lines until one mentions uid=; if the stream ends first, rooted stays false
			// and the finally block destroys the process.
			while ( ( line = reader.readLine() ) != null ) {
				if ( line.contains( "uid=" ) ) {
					if ( line.contains( "uid=0" ) ) {
						this.writer = writer;
						this.reader = reader;
						rooted = true;
						readerThread = new ShellReaderThread( this );
						readerThread.start();
					}
					break;
				}
			}
		} catch ( IOException e ) {
			e.printStackTrace();
			release();
		} finally {
			// A shell left without root is ended, which also closes its streams.
			if ( !rooted && process != null ) {
				process.destroy();
			}
			initializing = false;
		}
	}
	
	/**
	 * 释放资源
	 */
	final void release() {
		releasing = true;
		instance = null;
		try {
			rooted = false;
			if ( readerThread != null ) {
				readerThread.stopReading();
				readerThread = null;
			}
			if ( reader != null ) {
				try {
					reader.close();
				} catch ( IOException e ) {} finally {
					reader = null;
				}
			}
			if ( writer != null ) {
				try {
					writer.close();
				} catch ( IOException e ) {} finally {
					writer = null;
				}
			}
			callbacks.clear();
		} finally {
			releasing = false;
		}
	}

	@Override
	public final void execute( String command ) {
		if ( isAvailable() ) {
			executor.execute( new ShellWriteTask( this , command ) );
		}
	}

	@Override
	public final boolean isAvailable() {
		boolean available = rooted;
		// Reports false while init or release is running, even if rooted is already set.
		if ( releasing || initializing ) {
			available = false;
		}
		return available;
	}
}
