/*
 * Displays image files grouped into sections, fed by a sticky ImageEvent posted on EventBus. The
 * main-thread event handler forwards the file list to MyHandler, which runs on its own
 * HandlerThread. Grouping with PictureUtils.pickGroup happens on that thread, and the result is
 * appended to fileInfoList on the UI thread. Delete events show a progress dialog and travel
 * through the same handler to deleteFile, which removes the matching rows on the UI thread.
 * Because register delivers a pending sticky event at once, init creates the handler and adapter
 * before registering.
 */
package com.file.fileManage.ui;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.file.fileManage.adapter.CateSectionAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.event.ImageEvent;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.utils.CompressMessageEvent;
import com.file.fileManage.utils.PictureUtils;
import com.file.fileManage.weight.SimpleToolbar;
import com.yydd.rar.R;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageActivity extends BaseActivity implements OnMenuClickedListener {

    /**
     * These are the what codes MyHandler switches on; any other value is ignored.
     */
    private static final int EVENT_DATA = 1;
    private static final int EVENT_DELETE_FILE = 2;

    View rootView;

    RecyclerView rv;

    SimpleToolbar toolbar;

    private FileViewInteractionHub fileViewInteractionHub;

    private CateSectionAdapter mAdapter;

    private MyHandler mHandler;

    /**
     * This is the adapter's backing list. It is changed inside runOnUiThread blocks or in
     * onResume, which runs on the main thread.
     */
    private List<FileInfoSection> fileInfoList = new ArrayList<>();

    /**
     * Built lazily on first use and then reused for every later delete.
     */
    private AlertDialog mDeleteFileDialog;

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onImageEvent(ImageEvent event) {
        // Removing the sticky event keeps a later registration from receiving the same list again.
        EventBus.getDefault().removeStickyEvent(event);
        // The message targets mHandler, so the list is handled on the background looper, in
        // arrival order with delete messages.
        Message message = mHandler.obtainMessage();
        message.what = EVENT_DATA;
        message.obj = event.getFileInfoList();
        mHandler.sendMessage(message);
    }

    /**
     * Grouping runs on this background thread. Changes to the adapter's list and the adapter
     * updates are posted back with runOnUiThread.
     */
    private void initHandler() {
        HandlerThread handlerThread = new HandlerThread("");
        handlerThread.start();
        // Binding MyHandler to this looper makes handleMessage run off the main thread, one
        // message at a time.
        mHandler = new MyHandler(handlerThread.getLooper());
    }

    @Override
    public void init() {

        initHandler();

        rootView = findViewById(R.id.rootView);
        rv = findViewById(R.id.rv);
        toolbar = findViewById(R.id.toolBar);
        setupTool();
        rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CateSectionAdapter(fileInfoList);
        rv.setAdapter(mAdapter);
        fileViewInteractionHub = new FileViewInteractionHub(this,this);
        fileViewInteractionHub.setAdapter(mAdapter);

        // A pending sticky ImageEvent is delivered during this call, so mHandler and mAdapter must
        // already exist here.
        EventBus.getDefault().register(this);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_music;
    }

    private void setupTool() {
        toolbar.setMainTitle("图片");
        toolbar.setMenuLeft(0, this);
        toolbar.setBackClickListener(this);
        setSupportActionBar(toolbar);
    }


    @Override
    public void onClick(View view) {

        int view_id = view.getId();
        if (view_id == R.id.btnBack) {
            finish();
        } else if (view_id == R.id.imgTitleMenuLeft || view_id == R.id.llEdit) {
            mAdapter.setEdit(true);
            fileViewInteractionHub.setEditStatus(true);
        }

    }


    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (this.mHandler != null) {
            // Drops queued data and delete messages so none run after the activity is destroyed,
            // and ends the grouping thread.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.getLooper().quit();
        }
        super.onDestroy();
    }

    @Override
    public View getViewById(int id) {
        // The lookup is limited to rootView, so ids outside it return null.
        return rootView.findViewById(id);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While editing, back leaves edit mode through the hub and consumes the key instead of
            // closing the activity.
            if (!fileViewInteractionHub.isEdit()) {
                return super.onKeyDown(keyCode, event);
            } else {
                fileViewInteractionHub.setEditStatus(false);
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void notifyPathChanged(String newPath) {

    }


    @Override
    public void onResume() {
        super.onResume();
        int clickPos = fileViewInteractionHub.getClickPos();
        // clickPos comes from the hub and is used only when it indexes an item row. For example,
        // with 5 rows, clickPos 3 whose file no longer exists removes that row and leaves 4.
        if (clickPos >= 0 && clickPos < fileInfoList.size()) {
            FileInfoSection fileInfoSection = fileInfoList.get(clickPos);
            if (!fileInfoSection.isHeader) {
                File file = new File(fileInfoSection.t.getFilePath());
                if (!file.exists()) {
                    fileInfoList.remove(clickPos);
                    mAdapter.notifyDataSetChanged();
                }
            }

        }

        // The adapter is refreshed on every resume, whether or not a row was removed.
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processDeleteFileEvent(CompressMessageEvent.DeleteFileMessageEvent event) {
        List<FileInfoSection> fileList = event.fileList;
        // A null or empty selection is ignored, and no dialog is shown.
        if (fileList == null || fileList.isEmpty()) {
            return;
        }
        //删除文件
        showDeleteFileDialog();

        // The dialog is shown before the work is queued. deleteFile dismisses it after removing
        // the rows.
        Message msg = mHandler.obtainMessage();
        msg.what = EVENT_DELETE_FILE;
        msg.obj = fileList;
        mHandler.sendMessage(msg);
    }

    private void showDeleteFileDialog() {
        if (mDeleteFileDialog == null) {
            mDeleteFileDialog = new SpotsDialog.Builder().setContext(this).setMessage("文件删除中...").setCancelable(false).build();
        }
        // Repeated delete events reuse one visible dialog, and none is shown while the activity is
        // finishing.
        if (!isFinishing() && !mDeleteFileDialog.isShowing()) {
            mDeleteFileDialog.show();
        }
    }

    private void dismissDeleteDialog() {
        if (null != mDeleteFileDialog
                && !isFinishing()
                && mDeleteFileDialog.isShowing()) {
            mDeleteFileDialog.dismiss();
        }
    }

    /**
     * Removes rows from fileInfoList on the main thread and deletes no file. For each selected
     * file, it removes just the first non-header row with the same path. Header rows are never
     * matched.
     */
    private void deleteFile(final List<FileInfoSection> fileList) {
        // The rows, the selection and the dialog belong to the UI, so they change on the main thread.
        this.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 for (int i = 0; i < fileList.size(); i++) {
                     FileInfoSection fileInfoSection = fileList.get(i);
                     FileInfo fileInfo = fileInfoSection.t;
                     // The scan uses live indices and stops at the first match. For example,
                     // removing A then B from [header, A, B] leaves [header].
                     for (int j = 0; j < fileInfoList.size(); j++) {
                         FileInfoSection fileInfoListSection = fileInfoList.get(j);
                         if (!fileInfoListSection.isHeader) {
                             FileInfo tmpFileInfo = fileInfoListSection.t;
                             if (fileInfo.getFilePath().equals(tmpFileInfo.getFilePath())) {
                                 fileInfoList.remove(j);
                                 break;
                             }
                         }
                     }
                 }
                 mAdapter.notifyDataSetChanged();
                 // The hub's selection is cleared only after the rows are gone and the adapter is
                 // refreshed.
                 fileViewInteractionHub.clearSelection();
                 dismissDeleteDialog();
             }
         });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void processFinishActivityEvent(CompressMessageEvent.FinishActivityMessageEvent event) {
        finish();
    }


    private void handleImageData(final List<FileInfo> list) {
        // Grouping runs on the calling background thread. The groups are appended rather than
        // replacing the list, so a second ImageEvent adds sections after the existing ones.
        final List<FileInfoSection> groups = PictureUtils.pickGroup(list);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fileInfoList.addAll(groups);
                mAdapter.setList(fileInfoList);
            }
        });
    }



    /**
     * Non-static, so it can call the activity's methods. The casts below rely on each sender
     * putting the matching list type in obj.
     */
    private class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_DATA:
                    List<FileInfo> list = (List<FileInfo>) (msg.obj);
                    handleImageData(list);
                    break;

                case EVENT_DELETE_FILE:
                    List<FileInfoSection> fileList = (List<FileInfoSection>)msg.obj;
                    deleteFile(fileList);
                    break;
                default:
                    break;
            }
        }
    }

}
