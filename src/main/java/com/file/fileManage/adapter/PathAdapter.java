package com.file.fileManage.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yydd.rar.R;
import com.file.fileManage.fileHelper.PathBean;

import java.io.File;

/**
 * The breadcrumbs of a folder browser: each shows the last name of its path.
 */
public class PathAdapter extends BaseQuickAdapter<PathBean, BaseViewHolder> {

    public PathAdapter() {
        super(R.layout.item_path);
    }

    @Override
    protected void convert(BaseViewHolder holder, PathBean item) {
        holder.setText(R.id.tvPath, new File(item.getPathName()).getName());
    }
}
