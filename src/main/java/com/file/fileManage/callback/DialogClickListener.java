package com.file.fileManage.callback;

/**
 * Answer of an input or confirm dialog: the confirmed text, or a cancel.
 */
public interface DialogClickListener {
    void onConfirmClicked(String text);

    void onCancelClicked();
}
