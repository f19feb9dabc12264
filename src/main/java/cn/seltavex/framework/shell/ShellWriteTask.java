package cn.seltavex.framework.shell;

import java.io.BufferedOutputStream;
import java.io.IOException;

final class ShellWriteTask implements Runnable {
	private final String command;
	final RootShell shell;
	
	ShellWriteTask( RootShell shell , String command ) {
		this.shell = shell;
		this.command = command;
	}

	@Override
	public final void run() {
		try {
			// Writes the bytes as they are, adding no newline, so callers must end each command
			// with \n. A failed write releases the whole shell. A shell released meanwhile drops
			// the command, as execute() does.
			BufferedOutputStream writer = shell.writer;
			if ( writer == null ) {
				return;
			}
			writer.write( command.getBytes() );
			writer.flush();
		} catch ( IOException e ) {
			e.printStackTrace();
			for ( int i = shell.callbacks.size() - 1; i >= 0; -- i ) {
				shell.callbacks.get( i );
			}
			shell.release();
		}
	}
}
