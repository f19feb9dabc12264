package co.jaldera.gamecenter.download;

import java.util.List;

/**
 * 持有下载条目列表的界面
 *
 */
public interface ItemListHolder {
    List< TaskItem > getItems();

    /**
     * Redraws one item after it took a new task state.
     */
    void onItemUpdated( TaskItem item );

    /**
     * Redraws the whole list.
     */
    void refreshAll();
}
