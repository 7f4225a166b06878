package com.file.fileManage.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yydd.rar.R;
import com.file.fileManage.fileHelper.FileInfoSection;

import java.util.List;

/**
 * Pictures as a grid of thumbnails, grouped by day; the headers span the grid's width.
 */
public class PictureAdapter extends EditSectionAdapter {

    public PictureAdapter(List<FileInfoSection> data) {
        super(R.layout.item_picture, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, FileInfoSection item) {
        loadThumb(holder.getView(R.id.ivThumb), item.t.getFilePath());
        bindCheck(holder, item.t);
    }
}
