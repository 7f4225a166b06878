package com.file.fileManage.dao;

import org.litepal.crud.LitePalSupport;

/**
 * One history record: a file compressed, uncompressed or visited ("compress", "uncompress",
 * "visit"), with the time it happened.
 */
public class HistoryFileBean extends LitePalSupport {
    private String filePath;
    private String type;
    private long visitTime;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getVisitTime() {
        return visitTime;
    }

    public void setVisitTime(long visitTime) {
        this.visitTime = visitTime;
    }
}
