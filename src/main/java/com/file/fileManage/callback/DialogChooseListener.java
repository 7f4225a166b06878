package com.file.fileManage.callback;

/**
 * Choice made in the open-file chooser: preview, uncompress or another app.
 */
public interface DialogChooseListener {
    void onPreviewClick();

    void onUncompressClick();

    void onOtherClick();
}
