/*
 * Reads the root shell's output line by line on its own thread until stopReading clears the flag
 * or the stream ends. The flag is only checked between reads, so a readLine that is blocked must
 * return first. An IOException releases the whole shell.
 */
package cn.seltavex.framework.shell;

import java.io.IOException;

final class ShellReaderThread extends Thread {
	private boolean running = false;
	final RootShell shell;
	
	ShellReaderThread( RootShell shell ) {
		super();
		this.shell = shell;
	}
	
	final void stopReading() {
		this.running = false;
	}

	@Override
	public final void run() {
		try {
			while ( running && shell.reader.readLine() != null ) {
				
				for ( int i = shell.callbacks.size() - 1; i >= 0; -- i ) {
					shell.callbacks.get( i );
				}
				
			}
		} catch ( IOException e ) {
			e.printStackTrace();
			
			for ( int i = shell.callbacks.size() - 1; i >= 0; -- i ) {
				shell.callbacks.get( i );
			}
			
			shell.release();
		}
	}
	
	@Override
	public final synchronized void start() {
		// Set first, so that the loop already sees it when the thread runs.
		this.running = true;
		super.start();
	}
}
