package co.jaldera.gamecenter;

import android.app.Application;

/**
 * 游戏中心应用
 *
 */
public final class GCApplication extends Application {
    public static GCApplication instance;

    private GameDownloadListener downloadListener;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Set first: the listener reads it while it is built and registered.
        instance = this;
        downloadListener = new GameDownloadListener();
        downloadListener.register();
    }

    @Override
    public final void onTerminate() {
        downloadListener.unregister();
        super.onTerminate();
    }
}
