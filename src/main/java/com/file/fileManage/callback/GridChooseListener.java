package com.file.fileManage.callback;

import android.widget.BaseAdapter;

/**
 * Feeds a GridChooseDialog its adapter and takes the chosen position.
 */
public interface GridChooseListener {
    void onItemClick(int position);

    BaseAdapter getAdapter();
}
