package com.file.fileManage.event;

import com.file.fileManage.fileHelper.FileInfo;

import java.util.List;

/**
 * The pictures of one album, handed (sticky) to ImageActivity.
 */
public class ImageEvent {
    private final List<FileInfo> fileInfoList;

    public ImageEvent(List<FileInfo> fileInfoList) {
        this.fileInfoList = fileInfoList;
    }

    public List<FileInfo> getFileInfoList() {
        return fileInfoList;
    }
}
