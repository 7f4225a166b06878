/*
 * Lists music, archive or APK files found through MediaStore, chosen by the int extra
 * "music_activity_extra" (100, 101 or 102), which also sets the toolbar title. Once permission is
 * granted, initData runs the matching query on an io thread. It groups the FileInfo results with
 * PictureUtils.pickGroup into sections and hands them to the CateSectionAdapter on the main
 * thread. FileViewInteractionHub works on the same adapter for edit mode, which the toolbar turns
 * on and the back key turns off. While registered on EventBus, an UnzipEvent closes this screen
 * and opens FileViewActivity at the extracted location.
 */
package com.file.fileManage.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.file.fileManage.adapter.CateSectionAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.event.UnzipEvent;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.utils.CompressUtils;
import com.file.fileManage.utils.LogUtils;
import com.file.fileManage.utils.PictureUtils;
import com.file.fileManage.weight.SimpleToolbar;
import com.yydd.rar.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicActivity extends BaseActivity implements OnMenuClickedListener {

    /**
     * Delivered on the main thread; the "path" extra sent to FileViewActivity is the event's
     * location path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnzipEvent(UnzipEvent event) {
        finish();
        startActivity(new Intent(this, FileViewActivity.class).putExtra("path", event.getLocationPath()));
    }


    SimpleToolbar toolbar;
    public CateSectionAdapter mAdapter;
    RecyclerView rv;
    View rootView;
    /**
     * 100 is music, 101 archives, 102 APKs. Any other value, including the default 0, leaves the
     * title unset, and the query emits an empty list, which shows no_file.
     */
    public int activityExtra;
    /**
     * The same list instance is handed to the adapter in init.
     */
    public List<FileInfoSection> fileInfoList = new ArrayList<>();
    private final String LOG_TAG = "MusicActivity";
    private FileViewInteractionHub fileViewInteractionHub;

    @Override
    public int getLayoutID() {
        return R.layout.activity_music;
    }

    @Override
    public void init() {
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        EventBus.getDefault().register(this);
        activityExtra = getIntent().getIntExtra("music_activity_extra", 0);
        rootView = findViewById(R.id.rootView);
        rv = findViewById(R.id.rv);
        toolbar = findViewById(R.id.toolBar);
        setupTool();
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(mAdapter = new CateSectionAdapter(fileInfoList));
        // The hub gets this activity twice, once as the activity and once as the
        // OnMenuClickedListener, whose getViewById and notifyPathChanged are implemented below.
        fileViewInteractionHub = new FileViewInteractionHub(this, this);
        fileViewInteractionHub.setAdapter(mAdapter);
        // If permission is denied, no query runs and only the no_file view is shown.
        showPermissionTipDialog(state -> {
            if (state) {
                initData();
            } else {
                mAdapter.setEmptyView(R.layout.no_file);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        // The loading view stays until onNext or onError swaps in the result or no_file.
        mAdapter.setEmptyView(R.layout.loading);
        Observable.create(new ObservableOnSubscribe<List<FileInfoSection>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FileInfoSection>> emitter) throws Exception {
                List<FileInfoSection> data = new ArrayList<>();
                // The query runs on an io thread, and the result is delivered once on the main
                // thread. If the query throws, onError shows no_file in place of the loading view.
                switch (activityExtra) {
                    case 100:
                        data.addAll(getMusic());
                        break;
                    case 101:
                        data.addAll(getZip());
                        break;
                    case 102:
                        data.addAll(getApk());
                        break;
                }
                // Emits one list and never calls onComplete. A null from a getter makes addAll
                // throw, which reaches onError and shows no_file.
                emitter.onNext(data);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<FileInfoSection>>() {
                    // Kept from onSubscribe so the callbacks can dispose the stream once the
                    // activity reports hasDestroyed.
                    Disposable d;

                    @Override
                    public void onError(Throwable e) {
                        if (hasDestroyed) {
                            d.dispose();
                        }
                        mAdapter.setEmptyView(R.layout.no_file);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.d = d;
                    }

                    @Override
                    public void onNext(List<FileInfoSection> fileList) {
                        if (hasDestroyed) {
                            d.dispose();
                        }
                        mAdapter.setList(fileList);
                        // An empty result swaps the loading view for no_file.
                        if (fileList.isEmpty()) {
                            mAdapter.setEmptyView(R.layout.no_file);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    public List<FileInfoSection> getApk() {
        // SQL LIKE with % matches any DATA path ending in ".apk" or ".apk.1".
        List<FileInfo> fileList = getCategoryFiles(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + " LIKE '%.apk'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.apk.1'");
        // getCategoryFiles returns null only for a null Uri, which does not happen with this fixed
        // content Uri.
        if (fileList == null) return null;
        return PictureUtils.pickGroup(fileList);
    }

    /**
     * Returns null for a null Uri and an empty list when no rows match or the query gives no
     * cursor. Rows whose path gives no FileInfo are skipped.
     */
    private List<FileInfo> getCategoryFiles(Uri uri, String selection) {
        List<FileInfo> allFiles = new ArrayList<>();
        if (null == uri) {
            LogUtils.e(LOG_TAG, "invalid uri, category:apk");
            return null;
        }
        // The projection has _ID, DATA, SIZE and DATE_MODIFIED at indexes 0 to 3, but only index
        // 1, the file path, is read. No selection args and no sort order are passed.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED}, selection, null, null);
        if (cursor == null) {
            return allFiles;
        }
        // moveToFirst is false for an empty cursor, so no rows are read and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                FileInfo fileInfo = null;
                if (cursor != null && cursor.getCount() != 0) {
                    fileInfo = FileUtil.getFileInfo(cursor.getString(1));
                }
                if (fileInfo != null) {
                    allFiles.add(fileInfo);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return allFiles;
    }

    public List<FileInfoSection> getZip() {
        // Matches DATA paths ending in .zip, .7z or .rar.
        List<FileInfo> fileList = getCategoryFiles(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + " LIKE '%.zip'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.7z'" + " or " + MediaStore.Files.FileColumns.DATA + " LIKE '%.rar'");
        if (fileList == null) return null;
        return PictureUtils.pickGroup(fileList);
    }

    /**
     * Walks the tree depth-first and adds every file whose name passes checkCompressFileName. A
     * directory whose listFiles returns null is skipped.
     */
    private void getZip2(String path, List<FileInfo> allFiles) {
        File f = new File(path);
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                getZip2(files[i].getPath(), allFiles);
            }
        } else {
            if (CompressUtils.checkCompressFileName(f.getName())) {
                allFiles.add(FileUtil.getFileInfo(path));
            }
        }
    }

    private void setupTool() {
        // The titles read "Music", "Archives" and "Installation packages"; other extra values keep
        // the toolbar's own title.
        switch (activityExtra) {
            case 100:
                toolbar.setMainTitle("音乐");
                break;
            case 101:
                toolbar.setMainTitle("压缩包");
                break;
            case 102:
                toolbar.setMainTitle("安装包");
                break;
        }
        toolbar.setMenuLeft(0, this);
        // The back button's clicks reach onClick below as R.id.btnBack.
        toolbar.setBackClickListener(this);
        setSupportActionBar(toolbar);
    }

    public List<FileInfoSection> getMusic() {
        // A null selection returns every row of the external audio table.
        List<FileInfo> fileList = getCategoryFiles(MediaStore.Audio.Media.getContentUri("external"), null);
        if (fileList == null) return null;
        return PictureUtils.pickGroup(fileList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.imgTitleMenuLeft:
            // Both ids turn on edit mode in the adapter and the hub together, so the two stay in
            // step.
            case R.id.llEdit:
                mAdapter.setEdit(true);
                fileViewInteractionHub.setEditStatus(true);
                break;
        }
    }

    @Override
    public View getViewById(int id) {
        // Searches only under rootView, the layout's root found in init.
        return rootView.findViewById(id);
    }

    @Override
    public void notifyPathChanged(String internalOrExternalPath) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // In edit mode, back only leaves edit mode and consumes the key. Otherwise the
                // case falls through to default and the normal back handling runs.
                if (fileViewInteractionHub.isEdit()) {
                    fileViewInteractionHub.setEditStatus(false);
                    return true;
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
