package com.file.fileManage.callback;

import android.view.View;

/**
 * The screen that hosts a FileViewInteractionHub: finds its views and follows folder changes.
 */
public interface OnMenuClickedListener {
    View getViewById(int id);

    void notifyPathChanged(String path);
}
