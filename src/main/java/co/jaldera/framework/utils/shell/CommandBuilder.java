/*
 * Gathers shell command lines in a buffer. build returns all appended text and leaves the buffer
 * as it is, so calling it twice gives the same string.
 */
package co.jaldera.framework.utils.shell;

import android.content.Context;
import android.text.TextUtils;

import cn.seltavex.framework.installer.AppInstaller;

import java.io.File;

/**
 * Shell命令构建器
 */
public final class CommandBuilder {
    private StringBuilder buffer = new StringBuilder();
    
    /**
     * 拼接Shell命令
     */
    public CommandBuilder() {
        
    }
    
    /**
     * 构造Shell命令行并返回
     */
    public final String build() {
        return buffer.toString();
    }
    
    /**
     * 构造APK安装命令
     * 
     * @param packageName APK包名
     * @param apkPath 安装包路径
     * @param echo 安装命令执行后输出到标准输出流的字符串
     */
    public final void appendInstall( Context context , String packageName , String apkPath , String echo ) {
        // Appends nothing when the context, package name or path is missing, when the file does
        // not exist, or when the package is already installed; build then returns an empty string
        // if nothing else was added.
        if ( context == null || 
                TextUtils.isEmpty( packageName ) || 
                TextUtils.isEmpty( apkPath ) ) {
            return;
        }
        File file = new File( apkPath );
        if ( !file.exists() ) {
            return;
        }
        if ( AppInstaller.getInstance( context ).isInstalled( packageName ) ) {
            return;
        }
        // 参数用单引号包裹，避免被Shell解释
        buffer.append( String.format( "pm install '%s'\n" , apkPath.replace( "'" , "'\\''" ) ) );
        // The echo line follows the install line, so its text is printed only after pm has
        // finished; e.g. the echo text done appends echo 'done' followed by a newline.
        if ( !TextUtils.isEmpty( echo ) ) {
            buffer.append( String.format( "echo '%s'\n" , echo.replace( "'" , "'\\''" ) ) );
        }
    }
}
