package com.file.fileManage.callback;

import java.util.List;

/**
 * Told of the paths a file operation changed, and of its end.
 */
public interface FileOperationListener {
    void onFileChanged(List<String> paths);

    void onFinish();
}
