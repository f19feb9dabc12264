package co.jaldera.gamecenter.download;

/**
 * 只显示一个下载条目的界面
 *
 */
public interface SingleItemHolder {
    /**
     * The shown item, a TaskItem.
     */
    Object getItem();

    void refresh();
}
