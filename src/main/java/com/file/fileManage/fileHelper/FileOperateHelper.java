package com.file.fileManage.fileHelper;

import com.file.fileManage.callback.FileOperationListener;
import com.file.fileManage.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Renames, deletes and moves files on the calling thread, then tells the listener which paths
 * changed.
 */
public class FileOperateHelper {
    private final FileOperationListener listener;

    public FileOperateHelper(FileOperationListener listener) {
        this.listener = listener;
    }

    /**
     * Renames in place and updates fileInfo to the new name and path.
     */
    public boolean rename(FileInfo fileInfo, String newName) {
        File file = new File(fileInfo.getFilePath());
        File newFile = new File(file.getParent(), newName);
        if (!file.renameTo(newFile)) {
            return false;
        }
        List<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        paths.add(newFile.getAbsolutePath());
        fileInfo.setFileName(newName);
        fileInfo.setFilePath(newFile.getAbsolutePath());
        report(paths);
        return true;
    }

    /**
     * Deletes the files and folders (with their contents). True when all are gone.
     */
    public boolean delete(List<FileInfo> files) {
        boolean result = true;
        List<String> paths = new ArrayList<>();
        for (FileInfo info : files) {
            File file = new File(info.getFilePath());
            FileUtils.delDir(file.getAbsolutePath(), true);
            if (file.exists()) {
                result = false;
            } else {
                paths.add(file.getAbsolutePath());
            }
        }
        report(paths);
        return result;
    }

    /**
     * Moves the files and folders into destDir, keeping their names; one already there is left
     * as it is, as is a folder moved into itself or below it. A rename is tried first, a copy and
     * delete where that fails (another volume).
     * True when all were moved.
     */
    public boolean move(List<FileInfo> files, String destDir) {
        boolean result = true;
        List<String> paths = new ArrayList<>();
        for (FileInfo info : files) {
            File file = new File(info.getFilePath());
            File dest = new File(destDir, file.getName());
            if (dest.exists() || (new File(destDir).getAbsolutePath() + File.separator)
                    .startsWith(file.getAbsolutePath() + File.separator)) {
                result = false;
                continue;
            }
            if (!file.renameTo(dest)) {
                FileUtils.copy(file.getAbsolutePath(), destDir);
                if (dest.exists()) {
                    FileUtils.delDir(file.getAbsolutePath(), true);
                } else {
                    result = false;
                    continue;
                }
            }
            paths.add(file.getAbsolutePath());
            paths.add(dest.getAbsolutePath());
        }
        report(paths);
        return result;
    }

    private void report(List<String> paths) {
        if (listener != null) {
            if (!paths.isEmpty()) {
                listener.onFileChanged(paths);
            }
            listener.onFinish();
        }
    }
}
