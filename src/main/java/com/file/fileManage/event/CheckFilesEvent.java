package com.file.fileManage.event;

import com.file.fileManage.fileHelper.FileInfo;

import java.util.List;

/**
 * The selection handed to PastFileViewActivity. type: 1 move, 2 copy, 3 choose the compress folder.
 */
public class CheckFilesEvent {
    private final int type;
    private final List<FileInfo> fileInfos;

    public CheckFilesEvent(int type, List<FileInfo> fileInfos) {
        this.type = type;
        this.fileInfos = fileInfos;
    }

    public int getType() {
        return type;
    }

    public List<FileInfo> getFileInfos() {
        return fileInfos;
    }
}
