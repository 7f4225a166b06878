/*
 * Shows the image file named by the "path" extra full screen through Glide, and any tap on the
 * image closes the screen.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.file.fileManage.base.BaseActivity;
import com.yydd.rar.R;

import java.io.File;

/*
图片全屏查看，点击关闭
 */
public class PhotoVIewActivity extends BaseActivity {

    /**
     * The path goes in as a string extra, and init wraps it in a File for Glide, so it must be a
     * file path rather than a URI.
     */
    public static void show(Context context, String path) {
        context.startActivity(new Intent(context, PhotoVIewActivity.class).putExtra("path", path));
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_photo_view;
    }

    @Override
    public void init() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImageView imageView = findViewById(R.id.ivPhoto);
        // The activity is the image's click listener, so onClick, which only finishes, runs for a
        // tap anywhere on the picture.
        imageView.setOnClickListener(this);
        Glide.with(this).load(new File(getIntent().getStringExtra("path"))).into(imageView);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
