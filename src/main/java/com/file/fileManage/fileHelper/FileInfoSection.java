package com.file.fileManage.fileHelper;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * A row of a section list: either a header with its text, or a FileInfo.
 */
public class FileInfoSection implements SectionEntity {
    public boolean isHeader;
    public FileInfo t;
    public String header;

    public FileInfoSection(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public FileInfoSection(FileInfo t) {
        this.isHeader = false;
        this.t = t;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }

    @Override
    public int getItemType() {
        return isHeader ? SectionEntity.HEADER_TYPE : SectionEntity.NORMAL_TYPE;
    }
}
