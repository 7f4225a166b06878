package com.file.fileManage.event;

/**
 * Asks the open file lists to reload their folder.
 */
public class RefreshFileViewEvent {
}
