package com.file.fileManage.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yydd.rar.R;
import com.file.fileManage.fileHelper.FileInfo;

/**
 * Search results: each row shows the file's name and where it lies.
 */
public class SearchFileAdapter extends BaseQuickAdapter<FileInfo, BaseViewHolder> {

    public SearchFileAdapter() {
        super(R.layout.item_file);
    }

    @Override
    protected void convert(BaseViewHolder holder, FileInfo item) {
        EditSectionAdapter.bindFile(holder, item);
        holder.setText(R.id.tvInfo, item.getFilePath());
    }
}
