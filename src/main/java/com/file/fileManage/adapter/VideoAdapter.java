/*
 * Binds each video row as a file row, then sets its icon to the file's thumbnail.
 */
package com.file.fileManage.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yydd.rar.R;
import com.file.fileManage.fileHelper.FileInfoSection;

import java.util.List;

/**
 * The video list, grouped by day; each row shows the video's thumbnail.
 */
public class VideoAdapter extends EditSectionAdapter {

    public VideoAdapter(List<FileInfoSection> data) {
        super(R.layout.item_file, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, FileInfoSection item) {
        bindFile(holder, item.t);
        // Overrides the icon bindFile set, so videos outside bindFile's media list still get a
        // thumbnail.
        loadThumb(holder.getView(R.id.ivIcon), item.t.getFilePath());
        bindCheck(holder, item.t);
    }
}
