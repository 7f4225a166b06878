/*
 * Lists the files waiting to be compressed and lets the user add or remove entries while keeping
 * CompressSettingActivity.srcFiles in step. Paths arrive in the "checkPath" extra, and more come
 * back from AddCompressFileActivity under "addScr". fileList is the screen's own list. Every
 * change updates fileList first, then hands the adapter a copy through setList. Additions go into
 * srcFiles before their rows are built. delete removes paths from srcFiles and fileList, then
 * leaves edit mode.
 */
package com.file.fileManage.ui;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.file.fileManage.adapter.FileAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.weight.SimpleToolbar;
import com.yydd.rar.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The files waiting to be compressed (CompressSettingActivity.srcFiles). Deleting drops paths from
 * that list, not from disk; the add menu picks more files in AddCompressFileActivity.
 */
public class WaitCompressActivity extends BaseActivity implements OnMenuClickedListener {
    /**
     * Request code that onActivityResult matches, so it ignores other results.
     */
    private static final int REQUEST_ADD = 200;

    /**
     * Backing rows, one per path that could be read.
     */
    private final ArrayList<FileInfoSection> fileList = new ArrayList<>(0);
    private FileAdapter mAdapter;
    private FileViewInteractionHub fileViewInteractionHub;
    private LinearLayout rootView;

    @Override
    public int getLayoutID() {
        return R.layout.activity_wait_compress;
    }

    @Override
    public void init() {
        rootView = findViewById(R.id.rootView);
        SimpleToolbar toolBar = findViewById(R.id.toolBar);
        toolBar.setMainTitle("待压缩文件");
        toolBar.setBackClickListener(this);
        toolBar.setMenuLeft(0, this);
        toolBar.setMenuRight(R.drawable.archive_ic_add, this);

        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts on fileList itself, but each later refresh replaces its contents
        // through setList.
        rv.setAdapter(mAdapter = new FileAdapter(fileList));
        fileViewInteractionHub = new FileViewInteractionHub(this, this);
        fileViewInteractionHub.setAdapter(mAdapter);

        // When the extra is absent, addFiles is not called and the list starts with no rows.
        ArrayList<String> paths = getIntent().getStringArrayListExtra("checkPath");
        if (paths != null) {
            addFiles(paths);
        }
    }

    private void addFiles(List<String> paths) {
        for (String path : paths) {
            // A path that yields no FileInfo (null) gets no row and is skipped without notice.
            FileInfo fileInfo = FileUtil.getFileInfo(new File(path), true);
            if (fileInfo != null) {
                fileList.add(new FileInfoSection(fileInfo));
            }
        }
        // A fresh copy is passed, so later edits of fileList reach the adapter only through
        // another setList.
        mAdapter.setList(new ArrayList<>(fileList));
        if (fileList.isEmpty()) {
            mAdapter.setEmptyView(R.layout.no_file);
        }
    }

    /**
     * Drops the paths from the list waiting to be compressed and from the screen; the files stay.
     */
    public void delete(String[] paths) {
        // Wraps the array as a list so removeAll and contains can use it.
        List<String> removed = Arrays.asList(paths);
        // If srcFiles is null, only the rows on screen are removed.
        if (CompressSettingActivity.srcFiles != null) {
            CompressSettingActivity.srcFiles.removeAll(removed);
        }
        // Walks backwards, so removing index i leaves indices 0..i-1, which are still to be
        // checked, where they were.
        for (int i = fileList.size() - 1; i >= 0; i--) {
            // Rows are matched by file path. With paths {"/a"}, only the row whose path is "/a"
            // goes.
            if (removed.contains(fileList.get(i).t.getFilePath())) {
                fileList.remove(i);
            }
        }
        // Ends edit mode after the deletion.
        fileViewInteractionHub.setEditStatus(false);
        mAdapter.setList(new ArrayList<>(fileList));
        if (fileList.isEmpty()) {
            mAdapter.setEmptyView(R.layout.no_file);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, a cancelled pick and a missing result intent.
        if (requestCode != REQUEST_ADD || resultCode != RESULT_OK || data == null) {
            return;
        }
        String[] added = data.getStringArrayExtra("addScr");
        if (added == null) {
            return;
        }
        List<String> newPaths = new ArrayList<>();
        // A path repeated in added is also caught: the first copy is put into srcFiles, so the
        // contains check rejects the second.
        for (String path : added) {
            // A file already waiting is not added twice.
            if (CompressSettingActivity.srcFiles != null && !CompressSettingActivity.srcFiles.contains(path)) {
                CompressSettingActivity.srcFiles.add(path);
                newPaths.add(path);
            }
        }
        // Runs even when nothing is new. With no new paths it only refreshes the adapter, and sets
        // the empty view if no rows remain.
        addFiles(newPaths);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.imgTitleMenuLeft:
                // The left menu keeps its default icon, because it was set with 0, and puts both
                // the adapter and the hub into edit mode.
                mAdapter.setEdit(true);
                fileViewInteractionHub.setEditStatus(true);
                break;
            case R.id.imgTitleMenuRight:
                startActivityForResult(new Intent(this, AddCompressFileActivity.class), REQUEST_ADD);
                break;
        }
    }

    @Override
    public View getViewById(int id) {
        // Looks up views inside this screen's root layout for the interaction hub.
        return rootView.findViewById(id);
    }

    /**
     * The list is flat: a folder waiting to be compressed is not entered.
     */
    @Override
    public void notifyPathChanged(String path) {
    }
}
