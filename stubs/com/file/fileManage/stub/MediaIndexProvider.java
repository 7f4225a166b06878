// Stand-in for the device's media index (the MediaStore provider, authority "media"): answers the app's
// MediaStore queries (Files, Images, Audio, Video; "external") from the files under external storage.
// Each query walks the storage, loads the rows into an in-memory SQLite table and runs the caller's
// projection, selection (with bound arguments) and sort order there. Registered by the start and the tests,
// e.g. Robolectric.setupContentProvider(MediaIndexProvider.class, MediaIndexProvider.AUTHORITY).
package com.file.fileManage.stub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaIndexProvider extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final int NONE = 0, IMAGE = 1, AUDIO = 2, VIDEO = 3;
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic");
    private static final List<String> AUDIOS = Arrays.asList("mp3", "wav", "ogg", "aac", "flac", "m4a", "amr", "wma", "mid", "midi");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "m4v", "3gp", "mkv", "avi", "mov", "wmv", "flv", "webm", "mpg", "mpeg");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://media/external/file, .../images/media, .../audio/media, .../video/media
        List<String> segments = uri.getPathSegments();
        String table = segments.size() > 1 ? segments.get(1) : "file";
        int wanted = table.equals("images") ? IMAGE : table.equals("audio") ? AUDIO : table.equals("video") ? VIDEO : -1;

        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            // Only these five columns exist, far fewer than MediaStore has, so a projection,
            // selection or sort order naming any other column makes rawQuery throw an
            // SQLiteException. The _id values are numbered afresh, in walk order, on each query.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _size INTEGER,"
                    + " date_modified INTEGER)");
            // Storage is walked again on every query, whereas MediaStore answers from the index it
            // keeps.
            index(db, Environment.getExternalStorageDirectory(), wanted);
            String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM files"
                    + (TextUtils.isEmpty(selection) ? "" : " WHERE (" + selection + ")")
                    + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
            try (Cursor rows = db.rawQuery(sql, selectionArgs)) {
                MatrixCursor result = new MatrixCursor(rows.getColumnNames());
                while (rows.moveToNext()) {
                    Object[] row = new Object[rows.getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        switch (rows.getType(i)) {
                            case Cursor.FIELD_TYPE_INTEGER: row[i] = rows.getLong(i); break;
                            case Cursor.FIELD_TYPE_FLOAT: row[i] = rows.getDouble(i); break;
                            case Cursor.FIELD_TYPE_STRING: row[i] = rows.getString(i); break;
                            default: row[i] = null;
                        }
                    }
                    result.addRow(row);
                }
                return result;
            }
        } finally {
            db.close();
        }
    }

    /** Adds the files under dir (folders too for the Files table) whose media type is wanted (-1: all). */
    private static void index(SQLiteDatabase db, File dir, int wanted) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            if (Files.isSymbolicLink(file.toPath())) {
                continue;
            }
            boolean isDir = file.isDirectory();
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String ext = isDir || dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
            int type = IMAGES.contains(ext) ? IMAGE : AUDIOS.contains(ext) ? AUDIO : VIDEOS.contains(ext) ? VIDEO : NONE;
            if (wanted == -1 || !isDir && type == wanted) {
                ContentValues row = new ContentValues();
                row.put("_data", file.getAbsolutePath());
                row.put("title", isDir || dot <= 0 ? name : name.substring(0, dot));
                row.put("_size", isDir ? 0 : file.length());
                row.put("date_modified", file.lastModified() / 1000);
                db.insert("files", null, row);
            }
            if (isDir) {
                index(db, file, wanted);
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes change nothing here: insert gives null, and delete and update report 0 rows,
        // whereas MediaStore changes its index.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
