package com.file.fileManage.adapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yydd.rar.R;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;

import java.util.List;

/**
 * The browser's list: a folder shows how many items it holds and an arrow; a file its size.
 */
public class FileAdapter extends EditSectionAdapter {

    private boolean hideFileNum;
    private boolean hideDirView;

    public FileAdapter(List<FileInfoSection> data) {
        super(R.layout.item_file, data);
    }

    /** Leaves out a folder's item count. */
    public void hideFileNum(boolean hide) {
        hideFileNum = hide;
    }

    /** Leaves out the arrow that marks a folder. */
    public void setHideDirView(boolean hide) {
        hideDirView = hide;
    }

    @Override
    protected void convert(BaseViewHolder holder, FileInfoSection item) {
        FileInfo info = item.t;
        bindFile(holder, info);
        if (info.isDir()) {
            String date = FileUtil.formatDateString(getContext(), info.getModifiedDate());
            holder.setText(R.id.tvInfo, hideFileNum ? date : info.getCount() + "项  " + date);
        }
        holder.setGone(R.id.tvArrow, !info.isDir() || hideDirView || isEdit());
        bindCheck(holder, info);
    }
}
