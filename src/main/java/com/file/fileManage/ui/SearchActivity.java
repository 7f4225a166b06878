/*
 * Searches shared storage by file title as the user types and lists the matching files. Each text
 * change goes through afterTextChanged. That method either searches at once or, when keys come
 * less than a second apart, raises cancelTask to stop a running scan and schedules a delayed
 * search on MHandler. search runs a MediaStore query on an io thread, turns each row's path into a
 * FileInfo and hands the list to the adapter on the main thread, disposing the search before it.
 * Tapping a result opens it, long-pressing shows its details, and an UnzipEvent replaces this
 * screen with a folder view.
 */
package com.file.fileManage.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.file.fileManage.adapter.SearchFileAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.DialogClickListener;
import com.file.fileManage.event.UnzipEvent;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.weight.FileInfoDialog;
import com.yydd.rar.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements TextWatcher, OnItemClickListener, OnItemLongClickListener {

    RecyclerView rv;
    EditText etSearch;

    public SearchFileAdapter mAdapter;


    /**
     * 标志任务是否被取消
     */
    public volatile boolean cancelTask;

    /**
     * 标志Activity是否销毁
     */
    public boolean hasDestroyed;

    /**
     * 记录上次搜索的时间
     */
    private long lastTime;

    /**
     * The search last started; a newer one disposes it, so its late result is not shown.
     */
    private Disposable lastSearch;

    /**
     * Carries message 100, the deferred search that afterTextChanged schedules one second after a
     * quick keystroke.
     */
    private MHandler handler;

    /**
     * Runs on the main thread when an extraction finishes. This screen closes and FileViewActivity
     * opens at the event's location path, passed as the extra named path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnzipEvent(UnzipEvent unzipEvent) {
        finish();
        startActivity(new Intent(this, FileViewActivity.class)
                .putExtra("path", unzipEvent.getLocationPath()));
    }

    @Override
    public void init() {
        rv = findViewById(R.id.rv);
        etSearch = findViewById(R.id.etSearch);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnDelete).setOnClickListener(this);
        // Registered here and unregistered in onDestroy, so onUnzipEvent is delivered only while
        // this activity exists.
        EventBus.getDefault().register(this);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(mAdapter = new SearchFileAdapter());
        etSearch.addTextChangedListener(this);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        handler = new MHandler(this);
    }

    @Override
    public void onDestroy() {
        // Set before the superclass teardown so that a search still in flight sees in onNext that
        // the screen is gone.
        hasDestroyed = true;
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btnDelete:
                // Removes one character from the end, so "abc" becomes "ab". setText fires
                // afterTextChanged, which searches again, and setSelection keeps the cursor at the
                // end. Empty text is left alone, which also keeps substring from getting a
                // negative end.
                String key = etSearch.getText().toString();
                if (!TextUtils.isEmpty(key)) {
                    key = key.substring(0, key.length() - 1);
                    etSearch.setText(key);
                    etSearch.setSelection(key.length());
                }
                break;
        }
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter position indexes straight into the list last passed to setList.
        FileInfo fileInfo = mAdapter.getData().get(position);
        showFileInfo(fileInfo);
        return true;
    }


    /**
     * 展示文件信息
     */
    private void showFileInfo(FileInfo fileInfo) {
        long size = fileInfo.getFileSize();
        // A directory reports its total size from FileUtil.getDirSize, computed here on the main
        // thread before the dialog shows; a file uses its own size.
        if (fileInfo.isDir()) {
            size = FileUtil.getDirSize(fileInfo.getFilePath());
        }
        FileInfoDialog.newDialog(true, fileInfo.getFileName(), fileInfo.getFilePath(), FileUtil.formatDateString(this, fileInfo.getModifiedDate()), FileUtil.convertStorage(size))
                .show(this, getSupportFragmentManager(), new DialogClickListener() {
                    @Override
                    public void onConfirmClicked(String content) {
                        // Confirming opens the file's parent folder in FileViewActivity.
                        FileViewActivity.gotoFileViewBackFinish(SearchActivity.this, new File(fileInfo.getFilePath()).getParent());
                    }

                    @Override
                    public void onCancelClicked() {
                    }
                });
    }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        openFile(mAdapter.getData().get(position).getFilePath());
    }


    private void openFile(String filePath) {
        FileViewInteractionHub.openFile(this, filePath);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        // Surrounding spaces are dropped, so " pdf " searches for pdf.
        String searchStr = s.toString().trim();
        long currentTime = System.currentTimeMillis();
        // lastTime starts at 0, so the first keystroke always searches at once. Example: keys come
        // at 0 ms and 300 ms. The first searches at once; the second is within a second, so it
        // cancels any scan and waits for the timer.
        if (currentTime - lastTime > 1000) {
            //大于1秒，立即执行搜索
            cancelTask = false;
            search(searchStr);
        } else {
            //输入过快，延迟1秒后再搜索
            cancelTask = true;
            // Removing the pending message first restarts the one-second wait, so a burst of quick
            // keys ends in a single search on the text present when it fires.
            handler.removeMessages(100);
            handler.sendEmptyMessageDelayed(100, 1000);
        }
        // Stored on both branches, so the gap is always measured from the previous keystroke, not
        // the previous search.
        lastTime = currentTime;
    }

    public void search(String keyword) {
        // The query runs only after showPermissionTipDialog reports access granted; when refused,
        // the list shows the no_file view instead.
        showPermissionTipDialog(granted -> {
            if (granted) {
                mAdapter.setEmptyView(R.layout.loading);
                Observable.create(new ObservableOnSubscribe<List<FileInfo>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<FileInfo>> e) throws Exception {
                        List<FileInfo> list = new ArrayList<>();
                        // An empty keyword skips the query and emits an empty list, which shows
                        // no_file.
                        if (!TextUtils.isEmpty(keyword)) {
                            // Matches any file whose TITLE contains the keyword, and LIKE treats a
                            // % or _ typed by the user as a wildcard. Only column 1, the DATA
                            // path, is read from each row.
                            Cursor c = getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED},
                                    MediaStore.Files.FileColumns.TITLE + " LIKE ?", new String[]{"%" + keyword + "%"}, null);
                            if (c != null) try {
                                FileInfo fileInfo;
                                while (c.moveToNext()) {
                                    // cancelTask is volatile because afterTextChanged sets it on
                                    // the main thread while this loop reads it on the io thread. A
                                    // set flag ends the scan early, and the rows read so far are
                                    // still emitted.
                                    if (cancelTask) {
                                        break;
                                    }
                                    if (c != null && c.getCount() != 0) {
                                        // FileUtil.getFileInfo builds the entry from the path; a
                                        // null result is dropped below.
                                        fileInfo = FileUtil.getFileInfo(c.getString(1));
                                    } else {
                                        fileInfo = null;
                                    }
                                    // Directories are left out, so only files appear in results.
                                    if (fileInfo != null && !fileInfo.isDir()) {
                                        list.add(fileInfo);
                                    }
                                }
                            } finally {
                                // Closed in finally, so the cursor is released even when a row
                                // throws or the loop breaks on cancellation.
                                c.close();
                            }
                        }
                        // Only onNext is ever emitted. A query exception goes to onError, which
                        // shows no_file in place of the loading view.
                        e.onNext(list);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<FileInfo>>() {

                            private Disposable disposable;

                            @Override
                            public void onSubscribe(Disposable d) {
                                // Each new subscription disposes the one recorded before it and
                                // takes its place, so a slower older query cannot overwrite the
                                // list with stale results.
                                disposable = d;
                                if (lastSearch != null) {
                                    lastSearch.dispose();
                                }
                                lastSearch = d;

                            }

                            @Override
                            public void onNext(List<FileInfo> fileInfos) {
                                if (hasDestroyed || cancelTask) {
                                    disposable.dispose();
                                }
                                mAdapter.setList(fileInfos);
                                // An empty result swaps the loading view for no_file.
                                if (fileInfos.isEmpty()) {
                                    mAdapter.setEmptyView(R.layout.no_file);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                mAdapter.setEmptyView(R.layout.no_file);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } else {
                mAdapter.setEmptyView(R.layout.no_file);
            }
        });

    }

    /**
     * Holds the activity through a WeakReference so a queued delayed message does not keep a
     * closed screen in memory; a cleared reference makes the message do nothing.
     */
    static class MHandler extends Handler {

        private WeakReference<SearchActivity> activity;

        public MHandler(SearchActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                SearchActivity searchActivity = activity.get();
                if (searchActivity != null) {
                    searchActivity.cancelTask = false;
                    // cancelTask is cleared before the search so the new scan is not stopped at
                    // once. The text is read when the message fires, untrimmed, so it holds every
                    // key typed during the wait.
                    searchActivity.search(searchActivity.etSearch.getText().toString());
                }
            }

        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_search;
    }

}
