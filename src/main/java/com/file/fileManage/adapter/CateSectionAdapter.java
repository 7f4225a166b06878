package com.file.fileManage.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yydd.rar.R;
import com.file.fileManage.fileHelper.FileInfoSection;

import java.util.List;

/**
 * The category lists (music, archives, APKs, documents, pictures, WeChat/QQ files), grouped by
 * day.
 */
public class CateSectionAdapter extends EditSectionAdapter {

    public CateSectionAdapter(List<FileInfoSection> data) {
        super(R.layout.item_file, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, FileInfoSection item) {
        bindFile(holder, item.t);
        bindCheck(holder, item.t);
    }
}
