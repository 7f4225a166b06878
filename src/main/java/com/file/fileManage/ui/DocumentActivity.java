/*
 * Shows the media index's documents in six tabs, each a DocumentFragment built with the category
 * value at the same index of TAB_TYPES. The public get* methods each turn extensions into SQL LIKE
 * patterns on the file path, and getFiles runs one query for all of them. getFiles keeps only rows
 * that become a non-directory FileInfo, then hands them to PictureUtils.pickGroup for sectioning.
 * The query runs on whatever thread calls these methods.
 */
package com.file.fileManage.ui;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.file.fileManage.fileHelper.FileCategoryHelper.FileCategory;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fragment.DocumentFragment;
import com.file.fileManage.utils.PictureUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The home document category, in tabs: all documents, then doc, xls, ppt, pdf and txt files of the
 * media index, each grouped by day.
 */
public class DocumentActivity extends TabFileActivity {

    /**
     * Indexes line up with getTabNames, so 0 is the "all" tab and the rest follow the DOC to TXT
     * order.
     */
    private static final int[] TAB_TYPES = {0, FileCategory.Doc.getValue(), FileCategory.Xls.getValue(),
            FileCategory.Ppt.getValue(), FileCategory.Pdf.getValue(), FileCategory.Txt.getValue()};

    @Override
    protected String getTitleText() {
        return "文档";
    }

    @Override
    protected String[] getTabNames() {
        return new String[]{"全部", "DOC", "XLS", "PPT", "PDF", "TXT"};
    }

    @Override
    protected Fragment newTab(int index) {
        // index must be 0 to 5, the length of both TAB_TYPES and the tab-name array.
        return DocumentFragment.newInstance(TAB_TYPES[index]);
    }

    /**
     * The same extensions the home tab counts as documents.
     */
    public List<FileInfoSection> getAllDocs() {
        List<String> patterns = new ArrayList<>();
        for (String ext : FileUtil.docFileExtName) {
            // A leading "%" turns each extension into a suffix pattern, so a path matches when it
            // ends with that text.
            patterns.add("%" + ext);
        }
        return getFiles(patterns.toArray(new String[0]));
    }

    public List<FileInfoSection> getDocs() {
        return getFiles("%.doc", "%.docx");
    }

    public List<FileInfoSection> getExcels() {
        return getFiles("%.xls", "%.xlsx");
    }

    public List<FileInfoSection> getPpts() {
        return getFiles("%.ppt", "%.pptx");
    }

    public List<FileInfoSection> getPdfs() {
        return getFiles("%.pdf");
    }

    public List<FileInfoSection> getTxts() {
        return getFiles("%.txt");
    }

    /**
     * Files of the media index whose path matches one of the LIKE patterns.
     */
    private List<FileInfoSection> getFiles(String... patterns) {
        List<FileInfo> files = new ArrayList<>();
        String[] likes = new String[patterns.length];
        for (int i = 0; i < likes.length; i++) {
            // One placeholder per pattern, joined with " or ", so a row matches any pattern.
            // getDocs, for example, yields "_data LIKE ? or _data LIKE ?" with the arguments
            // "%.doc" and "%.docx". Passing the patterns as selection arguments keeps them out of
            // the SQL text.
            likes[i] = MediaStore.Files.FileColumns.DATA + " LIKE ?";
        }
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA}, TextUtils.join(" or ", likes), patterns, null);
        // A null cursor leaves the list empty, and pickGroup still receives it.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Rows that FileUtil cannot turn into a FileInfo come back as null and are dropped
                // here, as are directories.
                FileInfo fileInfo = FileUtil.getFileInfo(cursor.getString(0));
                if (fileInfo != null && !fileInfo.isDir()) {
                    files.add(fileInfo);
                }
            }
            cursor.close();
        }
        return PictureUtils.pickGroup(files);
    }
}
