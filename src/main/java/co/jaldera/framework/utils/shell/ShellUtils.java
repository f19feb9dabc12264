package co.jaldera.framework.utils.shell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * root Shell工具：一个su会话，命令写入其标准输入，输出可逐行读取
 *
 */
public final class ShellUtils {
    private static boolean started = false;
    private static OutputStream writer = null;
    private static BufferedReader reader = null;

    private ShellUtils() {}

    /**
     * Starts su once. Only the first output line with "uid=" decides: uid=0 keeps the streams;
     * anything else, no such line or no su leaves the session without root for good.
     */
    private static synchronized void start() {
        if ( started ) {
            return;
        }
        started = true;
        try {
            Process process = Runtime.getRuntime().exec( "su" );
            OutputStream out = process.getOutputStream();
            out.write( "id\n".getBytes() );
            out.flush();
            BufferedReader in = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
            String line;
            while ( ( line = in.readLine() ) != null && !line.contains( "uid=" ) ) {
            }
            if ( line != null && line.contains( "uid=0" ) ) {
                writer = out;
                reader = in;
            } else {
                // A session without root is ended, which also closes its streams.
                process.destroy();
            }
        } catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    public static boolean isRootAvailable() {
        start();
        return writer != null;
    }

    /**
     * Writes the text as it is: each command must end with \n. Nothing is written without root.
     */
    public static synchronized void execute( String command ) {
        if ( isRootAvailable() ) {
            try {
                writer.write( command.getBytes() );
                writer.flush();
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Blocks for the next line of the shell's output. Null without root or once the output ends.
     */
    public static String readLine() {
        String line = null;
        if ( isRootAvailable() ) {
            try {
                line = reader.readLine();
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
        return line;
    }
}
