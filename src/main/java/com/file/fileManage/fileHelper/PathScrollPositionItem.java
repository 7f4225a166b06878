package com.file.fileManage.fileHelper;

/**
 * The first visible row of a folder list, kept to restore it on the way back.
 */
public class PathScrollPositionItem {
    private final String path;
    private int pos;

    public PathScrollPositionItem(String path, int pos) {
        this.path = path;
        this.pos = pos;
    }

    public String getPath() {
        return path;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
