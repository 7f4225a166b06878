/*
 * Fills the tabs of TabFileActivity: newTab makes a WXFileFragment for each index, and the five
 * public getters return the list for each tab in the order of getTabNames. getFiles scans the
 * folders chosen by the "wx_activity_extra" value once and caches the result. Each getter filters
 * that cache by the category of the file name and groups the result with PictureUtils.pickGroup.
 */
package com.file.fileManage.ui;

import androidx.fragment.app.Fragment;

import com.file.fileManage.fileHelper.FileCategoryHelper;
import com.file.fileManage.fileHelper.FileCategoryHelper.FileCategory;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fragment.WXFileFragment;
import com.file.fileManage.utils.PictureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The files received through WeChat (103), QQ (104) or Baidu netdisk (105), read from the same
 * folders the home tab counts, in tabs: all, pictures, videos, documents, others.
 */
public class WXFileActivity extends TabFileActivity {

    /**
     * The document tab's categories, which getOthers also excludes.
     */
    private static final List<FileCategory> DOCS = Arrays.asList(FileCategory.Doc, FileCategory.Txt,
            FileCategory.Pdf, FileCategory.Xls, FileCategory.Ppt, FileCategory.Epub);

    private List<FileInfo> files;

    private int getExtra() {
        // Defaults to 103 when the extra is missing.
        return getIntent().getIntExtra("wx_activity_extra", 103);
    }

    @Override
    protected String getTitleText() {
        // Any value other than 104 or 105 gets the WeChat title, while getFiles collects nothing
        // for values outside 103 to 105.
        switch (getExtra()) {
            case 104:
                return "QQ文件";
            case 105:
                return "百度网盘";
            default:
                return "微信文件";
        }
    }

    @Override
    protected String[] getTabNames() {
        return new String[]{"全部", "图片", "视频", "文档", "其他"};
    }

    @Override
    protected Fragment newTab(int index) {
        return WXFileFragment.newInstance(index);
    }

    public List<FileInfoSection> getFileList() {
        // Passes a copy, so whatever pickGroup does to its list leaves the cached files alone.
        return PictureUtils.pickGroup(new ArrayList<>(getFiles()));
    }

    public List<FileInfoSection> getPics() {
        return pick(Arrays.asList(FileCategory.Picture), true);
    }

    public List<FileInfoSection> getVideos() {
        return pick(Arrays.asList(FileCategory.Video), true);
    }

    public List<FileInfoSection> getDocs() {
        return pick(DOCS, true);
    }

    public List<FileInfoSection> getOthers() {
        // Others are the complement: every file whose category is not a document, a picture or a
        // video.
        List<FileCategory> known = new ArrayList<>(DOCS);
        known.add(FileCategory.Picture);
        known.add(FileCategory.Video);
        return pick(known, false);
    }

    /**
     * The files whose category is (inside true) or is not (inside false) among the given ones.
     */
    private List<FileInfoSection> pick(List<FileCategory> categories, boolean inside) {
        List<FileInfo> list = new ArrayList<>();
        for (FileInfo info : getFiles()) {
            // Comparing with inside turns the one membership test into either include or exclude.
            if (categories.contains(FileCategoryHelper.getFileCategory(info.getFileName())) == inside) {
                list.add(info);
            }
        }
        return PictureUtils.pickGroup(list);
    }

    /**
     * The folders are read once, when the first tab asks.
     */
    private List<FileInfo> getFiles() {
        // Filled on the first call, and every later call, from any tab, reuses it. Files that
        // arrive afterwards do not show until the screen is opened again.
        if (files == null) {
            files = new ArrayList<>();
            String sd = FileUtil.getSdDirectory();
            switch (getExtra()) {
                case 103:
                    collect(new File(sd + "/Tencent/MicroMsg/Download"));
                    collect(new File(sd + "/Tencent/MicroMsg/WeiXin"));
                    break;
                case 104:
                    collect(new File(sd + "/Tencent/QQfile_recv"));
                    collect(new File(sd + "/Tencent/QQ_Images"));
                    break;
                case 105:
                    collect(new File(sd + "/BaiduNetdisk"));
                    break;
            }
        }
        return files;
    }

    private void collect(File dir) {
        File[] children = dir.listFiles();
        // A missing or unreadable folder gives null, and it is skipped.
        if (children == null) return;
        for (File child : children) {
            String path = child.getAbsolutePath();
            if (FileUtil.isNormalFile(path) && FileUtil.shouldShowFile(path)) {
                FileInfo info = FileUtil.getFileInfo(child, false);
                if (info == null) continue;
                // Subfolders are searched recursively, but only files are listed, in one flat
                // list.
                if (info.isDir()) {
                    collect(child);
                } else {
                    files.add(info);
                }
            }
        }
    }
}
