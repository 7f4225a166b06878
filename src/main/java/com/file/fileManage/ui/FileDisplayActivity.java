/*
 * Shows a document inside this activity through TbsReaderView. The file path comes from the "path"
 * extra that show sets. init creates the reader, adds it to the container and passes it the file
 * path and a temp folder in the app cache. It opens the file only if preOpen accepts the
 * extension. onDestroy stops the reader whenever one was created.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.weight.SimpleToolbar;
import com.tencent.smtt.sdk.TbsReaderView;
import com.yydd.rar.R;

import java.io.File;

/*
文档预览：txt、doc(x)、xls(x)、ppt(x)、epub交给X5内核的TbsReaderView
 */
public class FileDisplayActivity extends BaseActivity implements TbsReaderView.ReaderCallback {

    /**
     * Stays null when the reader could not be created, which is why onDestroy checks it.
     */
    private TbsReaderView readerView;

    public static void show(Context context, String path) {
        context.startActivity(new Intent(context, FileDisplayActivity.class).putExtra("path", path));
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_file_display;
    }

    @Override
    public void init() {
        // Requires the "path" extra; new File(null) would throw NullPointerException, so start the
        // activity through show.
        File file = new File(getIntent().getStringExtra("path"));
        SimpleToolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setMainTitle(file.getName());
        toolbar.setBackClickListener(this);
        setSupportActionBar(toolbar);
        try {
            readerView = new TbsReaderView(this, this);
        } catch (RuntimeException | IllegalAccessError e) {
            // X5内核不可用或不支持阅读器
            Log.e("FileDisplayActivity", "TbsReaderView: " + e);
            showToast("无法打开文件");
            // Returning here leaves the container empty, while the activity stays open with its
            // toolbar.
            return;
        }
        ((FrameLayout) findViewById(R.id.readerContainer)).addView(readerView);
        // mkdirs creates the cache subfolder on first use and simply returns false when it already
        // exists.
        File temp = new File(getCacheDir(), "TbsReaderTemp");
        temp.mkdirs();
        Bundle bundle = new Bundle();
        bundle.putString(TbsReaderView.KEY_FILE_PATH, file.getAbsolutePath());
        bundle.putString(TbsReaderView.KEY_TEMP_PATH, temp.getAbsolutePath());
        // The reader is asked with the lower-case extension, so "Report.DOCX" is checked as
        // "docx".
        if (readerView.preOpen(FileUtil.getExtFromFilename(file.getName()).toLowerCase(), false)) {
            readerView.openFile(bundle);
        } else {
            // When preOpen rejects the extension, the file is never opened and only the toast is
            // shown.
            showToast("无法打开文件");
        }
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (readerView != null) {
            // Stops the reader created in init, ending the file it opened.
            readerView.onStop();
        }
    }
}
