package com.file.fileManage.fileHelper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Intents that hand files to other apps, through the app's FileProvider.
 */
public class IntentBuilder {
    private static final String AUTHORITY = "com.yydd.rar.fileprovider";

    /**
     * Opens the file in another app chosen by its extension's MIME type.
     */
    public static void viewFile(Context context, String filePath) {
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUri(context, file), getMimeType(file.getName()));
        // The receiving app can read the content URI only because of this flag; without it the
        // open would be refused.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTION_SEND for one file, ACTION_SEND_MULTIPLE for more; null when there is none.
     */
    public static Intent buildSendFile(Context context, List<FileInfo> files) {
        // Callers must check for null before starting the result.
        if (files == null || files.isEmpty()) {
            return null;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (FileInfo info : files) {
            uris.add(getUri(context, new File(info.getFilePath())));
        }
        Intent intent;
        if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType(getMimeType(files.get(0).getFileName()));
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static Uri getUri(Context context, File file) {
        // FileProvider throws IllegalArgumentException when the file lies outside the paths the
        // provider with this authority is configured to share.
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }

    private static String getMimeType(String fileName) {
        // Lower-casing lets an upper-case extension such as "JPG" match the map's lower-case
        // entries.
        String ext = FileUtil.getExtFromFilename(fileName).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type != null ? type : "*/*";
    }
}
