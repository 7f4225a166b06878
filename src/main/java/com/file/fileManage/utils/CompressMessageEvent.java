package com.file.fileManage.utils;

import com.file.fileManage.fileHelper.FileInfoSection;

import java.util.List;

/**
 * EventBus messages of the picture screens.
 */
public class CompressMessageEvent {

    /**
     * Files deleted elsewhere whose rows go from the list.
     */
    public static class DeleteFileMessageEvent {
        public List<FileInfoSection> fileList;
    }

    /**
     * Asks the picture screen to close.
     */
    public static class FinishActivityMessageEvent {
    }
}
