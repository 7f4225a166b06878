package com.file.fileManage.dao;

import org.litepal.crud.LitePalSupport;

/**
 * A file received by a transfer; type "wifi" for the FTP import.
 */
public class TransferFileBean extends LitePalSupport {
    private String filePath;
    private String type;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setType(String type) {
        this.type = type;
    }
}
