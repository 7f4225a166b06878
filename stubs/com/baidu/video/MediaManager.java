// Stand-in for the video player (com.baidu.video): hands the video to a viewer app (ACTION_VIEW, video/*).
package com.baidu.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class MediaManager {

    public static void play(String filePath, Activity activity) {
        Uri uri = FileProvider.getUriForFile(activity, "com.yydd.rar.fileprovider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可以播放视频的应用", Toast.LENGTH_SHORT).show();
        }
    }
}
