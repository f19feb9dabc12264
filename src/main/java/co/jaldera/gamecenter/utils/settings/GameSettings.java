/*
 * Reads the two install switches from the app's default shared preferences. Each is a boolean and
 * is true when it was never set. The single instance holds no state: every call fetches the
 * preferences through GCApplication.instance, so the application must already be created.
 */
package co.jaldera.gamecenter.utils.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.jaldera.gamecenter.GCApplication;

/**
 * 游戏中心设置
 *
 */
public final class GameSettings {
    private static GameSettings instance = null;
    public static synchronized GameSettings getInstance() {
        if ( instance == null ) {
            instance = new GameSettings();
        }
        return instance;
    }

    private GameSettings() {}

    /**
     * Read anew on each call, so a change takes effect at the next download.
     */
    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences( GCApplication.instance );
    }

    /**
     * 下载完成后自动安装，默认开启
     */
    public final boolean isAutoInstallEnabled() {
        return getPreferences().getBoolean( "auto_install" , true );
    }

    /**
     * 有root权限时静默安装，默认开启
     */
    public final boolean isSilentInstallEnabled() {
        return getPreferences().getBoolean( "silent_install" , true );
    }
}
