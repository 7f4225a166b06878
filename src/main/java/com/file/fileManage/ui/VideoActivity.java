/*
 * init sets up the list and an edit hub bound to its adapter, then waits for the permission
 * dialog: a grant starts initData, and a refusal shows the empty view. initData shows a loading
 * view, runs getVideos on an io thread, and passes the grouped result to the adapter on the main
 * thread. The title menu turns edit mode on, and the back key turns it off before it can close the
 * screen.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.file.fileManage.adapter.VideoAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.utils.PictureUtils;
import com.file.fileManage.weight.SimpleToolbar;
import com.yydd.rar.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The home video category: every video of the media index, grouped by day. The home music button
 * goes through goMusic to the category list of MusicActivity.
 */
public class VideoActivity extends BaseActivity implements OnMenuClickedListener {

    View rootView;
    RecyclerView rv;
    SimpleToolbar toolbar;
    private VideoAdapter mAdapter;
    private List<FileInfoSection> fileInfoList = new ArrayList<>();
    private FileViewInteractionHub fileViewInteractionHub;

    public static void goVideo(Context context) {
        context.startActivity(new Intent(context, VideoActivity.class));
    }

    public static void goMusic(Context context) {
        context.startActivity(new Intent(context, MusicActivity.class).putExtra("music_activity_extra", 100));
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_music;
    }

    @Override
    public void init() {
        rootView = findViewById(R.id.rootView);
        rv = findViewById(R.id.rv);
        toolbar = findViewById(R.id.toolBar);
        toolbar.setMainTitle("视频");
        toolbar.setMenuLeft(0, this);
        toolbar.setBackClickListener(this);
        setSupportActionBar(toolbar);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(mAdapter = new VideoAdapter(fileInfoList));
        fileViewInteractionHub = new FileViewInteractionHub(this, this);
        fileViewInteractionHub.setAdapter(mAdapter);
        showPermissionTipDialog(granted -> {
            if (granted) {
                initData();
            } else {
                mAdapter.setEmptyView(R.layout.no_file);
            }
        });
    }

    private void initData() {
        // The loading view stays until the query returns or fails.
        mAdapter.setEmptyView(R.layout.loading);
        // An error from the query replaces the loading view with the empty view.
        Observable.fromCallable(this::getVideos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // A result that arrives after the screen has closed is dropped.
                    if (hasDestroyed) return;
                    mAdapter.setList(list);
                    if (list.isEmpty()) {
                        mAdapter.setEmptyView(R.layout.no_file);
                    }
                }, e -> mAdapter.setEmptyView(R.layout.no_file));
    }

    private List<FileInfoSection> getVideos() {
        List<FileInfo> files = new ArrayList<>();
        // Only the DATA column, the file path, is read, with no filter and no order, so every
        // indexed video comes back and the grouping is left to pickGroup.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.getContentUri("external"),
                new String[]{MediaStore.Video.Media.DATA}, null, null, null);
        // A null cursor gives an empty list and so the no_file view.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Rows for which getFileInfo returns null are skipped.
                FileInfo fileInfo = FileUtil.getFileInfo(cursor.getString(0));
                if (fileInfo != null) {
                    files.add(fileInfo);
                }
            }
            cursor.close();
        }
        return PictureUtils.pickGroup(files);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnBack) {
            finish();
        } else if (id == R.id.imgTitleMenuLeft) {
            // The title menu puts the list into edit mode through both the adapter and the hub.
            mAdapter.setEdit(true);
            fileViewInteractionHub.setEditStatus(true);
        }
    }

    @Override
    public View getViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void notifyPathChanged(String path) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press ends edit mode, and a later one closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && fileViewInteractionHub.isEdit()) {
            fileViewInteractionHub.setEditStatus(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
