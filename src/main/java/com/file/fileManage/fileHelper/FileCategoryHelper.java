/*
 * Counts files per category from MediaStore and classifies single file names by extension.
 * refreshCategoryInfo first resets every category in sCategories to zero. It then queries the
 * audio, video and image tables unfiltered, and the general files table with a LIKE filter for
 * Doc, Zip and Apk, storing each count in mCategoryInfo. getCategoryInfos returns that same map,
 * not a copy. The queries and file existence checks run on the calling thread. getFileCategory
 * works on the name alone and does not query MediaStore.
 */
package com.file.fileManage.fileHelper;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class FileCategoryHelper {
    private final String LOG_TAG = "FileCategoryHelper";
    /**
     * The categories that a refresh resets. Txt through Html are not listed and never get an
     * entry, and Other is reset but never queried, so it stays zero.
     */
    public static FileCategory[] sCategories = new FileCategory[]{
            FileCategory.Music, FileCategory.Video, FileCategory.Picture, FileCategory.Doc,
            FileCategory.Zip, FileCategory.Apk, FileCategory.Other
    };

    private Activity mContext;
    private HashMap<FileCategory, CategoryInfo> mCategoryInfo = new HashMap<>();

    public enum FileCategory {
        Music(1), Video(2), Picture(3), Doc(4), Zip(5), Apk(6),
        Txt(7), Pdf(8), Xls(9), Ppt(10), Epub(11), Html(12), Other(13);
        private int value;

        FileCategory(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public FileCategoryHelper(Activity context) {
        mContext = context;
    }

    /**
     * Only count is filled from the queries; size is always written as 0.
     */
    public class CategoryInfo {
        public long count;
        public long size;
    }

    private void setCategoryInfo(FileCategory category, long counter, long size) {
        // Entries are made on first use, and both fields are overwritten on each call.
        CategoryInfo cat = mCategoryInfo.get(category);
        if (cat == null) {
            cat = new CategoryInfo();
            mCategoryInfo.put(category, cat);
        }
        cat.count = counter;
        cat.size = size;
    }

    public void refreshCategoryInfo() {
        for (FileCategory category : sCategories) {
            // Resetting first means a failed or empty query leaves 0 instead of a stale count.
            setCategoryInfo(category, 0, 0);
        }

        refreshMediaCategory(FileCategory.Music, MediaStore.Audio.Media.getContentUri("external"));
        refreshMediaCategory(FileCategory.Video, MediaStore.Video.Media.getContentUri("external"));
        refreshMediaCategory(FileCategory.Picture, MediaStore.Images.Media.getContentUri("external"));

        Uri uri = MediaStore.Files.getContentUri("external");
        refreshMediaCategory(FileCategory.Doc, uri);
        refreshMediaCategory(FileCategory.Zip, uri);
        refreshMediaCategory(FileCategory.Apk, uri);
    }

    private boolean refreshMediaCategory(FileCategory category, Uri uri) {
        // Music, Video and Picture get a null selection and so count every row of their table.
        Cursor cursor = mContext.getContentResolver().query(uri, new String[] {
                MediaStore.Files.FileColumns.DATA
        }, buildSelectionByCategory(category), null, null);
        if (cursor == null) {
            Log.e(LOG_TAG, "fail to query uri:" + uri);
            return false;
        }
        long number = 0;
        if (cursor.moveToFirst()) {
            do {
                String data = cursor.getString(0);
                // Rows whose path no longer exists on disk are not counted.
                if (new File(data).exists()) {
                    number++;
                }
            } while (cursor.moveToNext());
        } else {
            // An empty result closes the cursor and returns false, leaving the reset count of 0.
            cursor.close();
            return false;
        }
        setCategoryInfo(category, number, 0);
        cursor.close();
        return true;
    }

    // 获取本地分类信息
    public HashMap<FileCategory, CategoryInfo> getCategoryInfos() {
        return mCategoryInfo;
    }

    private String buildSelectionByCategory(FileCategory category) {
        switch (category) {
            case Doc:
                return buildDocSelection();
            case Zip:
                // One OR chain over the path column for the three endings. tar is not matched
                // here, though getFileCategory puts it under Zip.
                return MediaStore.Files.FileColumns.DATA + " LIKE '%.zip' or "
                        + MediaStore.Files.FileColumns.DATA + " LIKE '%.7z' or "
                        + MediaStore.Files.FileColumns.DATA + " LIKE '%.rar'";
            case Apk:
                return MediaStore.Files.FileColumns.DATA + " LIKE '%.apk'";
        }
        return null;
    }

    private String buildDocSelection() {
        // With extensions doc and pdf this builds "(_data LIKE '%doc' or _data LIKE '%pdf') and
        // _data not LIKE '%.plugin.%'". The parentheses make the exclusion apply to every
        // extension, since AND binds tighter than OR. Extensions are appended as given, with no
        // dot added.
        StringBuilder selection = new StringBuilder();
        Iterator<String> iterator = FileUtil.docFileExtName.iterator();
        selection.append("(");
        while (iterator.hasNext()) {
            String ext = iterator.next();
            StringBuilder exp = new StringBuilder();
            exp.append(MediaStore.Files.FileColumns.DATA).append(" LIKE '%").append(ext);
            if (iterator.hasNext()) {
                exp.append("' or ");
            } else {
                exp.append("'");
            }
            selection.append(exp.toString());
        }
        selection.append(") and ");
        selection.append(MediaStore.Files.FileColumns.DATA).append(" not LIKE '%")
                .append(".plugin.").append("%'");
        return selection.toString();
    }

    public static FileCategory getFileCategory(String fileName) {
        // Takes the text after the last dot, lower-cased: "Song.MP3" gives "mp3" and Music, and
        // "README" gives "readme" and Other. A name made only of dots splits to nothing, so the
        // whole name is matched and gives Other.
        int cnt = fileName.split("\\.").length;
        String fileEnds = fileName;
        if (cnt > 0) {
            fileEnds = fileName.split("\\.")[fileName.split("\\.").length - 1].toLowerCase();
        }
        switch (fileEnds) {
            case "zip":
            case "tar":
            case "7z":
            case "rar":
                return FileCategory.Zip;
            case "doc":
            case "docx":
                return FileCategory.Doc;
            case "html":
                return FileCategory.Html;
            case "xls":
            case "xlsx":
                return FileCategory.Xls;
            case "pdf":
                return FileCategory.Pdf;
            case "epub":
                return FileCategory.Epub;
            case "ppt":
            case "pptx":
                return FileCategory.Ppt;
            case "txt":
                return FileCategory.Txt;
            case "apk":
                return FileCategory.Apk;
            case "mp4":
            case "avi":
            case "rmvb":
                return FileCategory.Video;
            case "mp3":
                return FileCategory.Music;
            case "png":
            case "jpg":
            case "jpeg":
                return FileCategory.Picture;
            default:
                return FileCategory.Other;

        }
    }

}
