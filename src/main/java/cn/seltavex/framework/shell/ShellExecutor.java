package cn.seltavex.framework.shell;

/**
 * Shell脚本执行器
 *
 */
public interface ShellExecutor {
	/**
	 * 执行Shell命令
	 */
	void execute( String command );
	
	/**
	 * Shell脚本执行器是否可用
	 */
	boolean isAvailable();
}
