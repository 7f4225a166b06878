package com.file.fileManage.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.yydd.rar.R;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;

import java.io.File;
import java.util.List;

/**
 * The part the section lists share: the day header, and the edit mode in which each item shows a
 * check mark that follows the item's selected state.
 */
public abstract class EditSectionAdapter extends BaseSectionQuickAdapter<FileInfoSection, BaseViewHolder> {

    private static final String[] MEDIA_EXTS = {"png", "jpg", "jpeg", "gif", "bmp", "webp", "mp4", "3gp", "mkv", "avi", "mov"};

    private boolean edit;

    EditSectionAdapter(int layoutResId, List<FileInfoSection> data) {
        super(R.layout.item_section_header, layoutResId, data);
    }

    public boolean isEdit() {
        return edit;
    }

    /** Redraws every item, so the check marks show or go at once. */
    public void setEdit(boolean edit) {
        this.edit = edit;
        notifyDataSetChanged();
    }

    @Override
    protected void convertHeader(BaseViewHolder holder, FileInfoSection item) {
        holder.setText(R.id.tvHeader, item.header);
    }

    void bindCheck(BaseViewHolder holder, FileInfo info) {
        View check = holder.getView(R.id.ivCheck);
        check.setVisibility(edit ? View.VISIBLE : View.GONE);
        check.setSelected(info.isSelected());
    }

    /** Name, then size and date; a picture or video gets its thumbnail, anything else a type icon. */
    static void bindFile(BaseViewHolder holder, FileInfo info) {
        holder.setText(R.id.tvName, info.getFileName());
        holder.setText(R.id.tvInfo, FileUtil.convertStorage(info.getFileSize()) + "  "
                + FileUtil.formatDateString(holder.itemView.getContext(), info.getModifiedDate()));
        ImageView icon = holder.getView(R.id.ivIcon);
        if (!info.isDir() && isMedia(info.getFileName())) {
            loadThumb(icon, info.getFilePath());
        } else {
            Glide.with(icon).clear(icon);
            icon.setImageResource(info.isDir() ? R.drawable.views_ic_folder : R.drawable.views_ic_file);
        }
    }

    static void loadThumb(ImageView view, String path) {
        Glide.with(view).load(new File(path)).placeholder(R.drawable.views_ic_file).centerCrop().into(view);
    }

    private static boolean isMedia(String name) {
        String ext = FileUtil.getExtFromFilename(name).toLowerCase();
        for (String media : MEDIA_EXTS) {
            if (media.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
