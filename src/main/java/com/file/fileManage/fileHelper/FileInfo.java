/*
 * A mutable value built by FileUtil.getFileInfo and bound to rows by the adapters. FileSortHelper
 * orders entries by the folder flag, size, date and name, and edit mode reads selected for each
 * row's check mark.
 */
package com.file.fileManage.fileHelper;

/**
 * One file or folder as the lists show it. count is the number of shown children of a folder.
 */
public class FileInfo {
    private String fileName;
    private String filePath;
    /**
     * FileUtil.getFileInfo sets this only for files; a folder keeps 0, so sorting by size ranks
     * folders among themselves by name.
     */
    private long fileSize;
    private boolean isDir;
    private int count;
    /**
     * Milliseconds since the epoch, as File.lastModified gives; a history entry may carry its
     * visit time instead.
     */
    private long modifiedDate;
    private boolean selected;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public boolean isDir() {
        return isDir;
    }

    public void setDir(boolean dir) {
        isDir = dir;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return filePath;
    }
}
