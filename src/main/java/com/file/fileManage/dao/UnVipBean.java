package com.file.fileManage.dao;

import org.litepal.crud.LitePalSupport;

/**
 * Trial use of an account without the ZIP right: whether it has compressed once and how many
 * archives it has previewed.
 */
public class UnVipBean extends LitePalSupport {
    /**
     * Previews allowed before the purchase screen opens instead.
     */
    public static final int PREVIEW_LIMIT_COUNT = 3;

    private String userID;
    private boolean hasCompress;
    private int previewCount;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public boolean isHasCompress() {
        return hasCompress;
    }

    public void setHasCompress(boolean hasCompress) {
        this.hasCompress = hasCompress;
    }

    public int getPreviewCount() {
        return previewCount;
    }

    public void setPreviewCount(int previewCount) {
        this.previewCount = previewCount;
    }
}
