/*
 * Browses storage from the SD directory so files can be chosen through FileViewInteractionHub.
 * init wires the breadcrumb row and file list, sorts by name and starts the first listing;
 * onRefreshFileList loads a directory on an IO thread, shows it on the main thread and asks
 * computeScrollPosition where to scroll. Folder taps arrive through notifyPathChanged and add a
 * crumb, while back, crumb taps and the root button trim them. When the hub reports changed files,
 * the screen returns result 100 and opens FileViewActivity at the current path.
 */
package com.file.fileManage.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.file.fileManage.adapter.FileAdapter;
import com.file.fileManage.adapter.PathAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.FileOperationListener;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileOperateHelper;
import com.file.fileManage.fileHelper.FileSortHelper;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.fileHelper.PathBean;
import com.file.fileManage.fileHelper.PathScrollPositionItem;
import com.file.fileManage.weight.SimpleToolbar;
import com.yydd.rar.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddCompressFileActivity extends BaseActivity implements
        OnMenuClickedListener, FileOperationListener {
    LinearLayout copyTitleView;
    TextView btnPaste;

    LinearLayout rootView;
    RecyclerView rv;
    private FileAdapter mAdapter;
    /**
     * Initial backing list handed to FileAdapter; later listings replace the adapter's data
     * through setList rather than filling this list.
     */
    private ArrayList<FileInfoSection> fileList = new ArrayList<>(0);
    /**
     * Stack of ancestor paths with the first visible row each had when the user went deeper;
     * computeScrollPosition pushes and pops it.
     */
    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<>(0);

    /**
     * 文件操作句柄
     */
    private FileOperateHelper fileOperateHelper;

    private SimpleToolbar toolBar;
    /**
     * Path of the last listing passed to computeScrollPosition; null until the first load.
     */
    private String mPreviousPath;

    private FileViewInteractionHub fileViewInteractionHub;
    private FileSortHelper sortType;

    private View loadingView;

    //路径标签
    public PathAdapter pathAdapter;
    RecyclerView pathRv;
    /**
     * Breadcrumbs below the SD directory, one per entered folder; empty at the root, which has its
     * own button.
     */
    public List<PathBean> pathBeans = new ArrayList<>(0);
    public String currentPath;

    @Override
    public void init() {
        loadingView = findViewById(R.id.loadingView);
        copyTitleView = findViewById(R.id.copyTitleView);
        pathRv = findViewById(R.id.pathRv);
        rootView = findViewById(R.id.rootView);
        btnPaste = findViewById(R.id.btnPaste);
        toolBar = findViewById(R.id.toolBar);
        toolBar.setMainTitle("添加文件");
        toolBar.setBackClickListener(this);
        toolBar.setMenuLeft(0, this);

        btnPaste.setOnClickListener(this);
        findViewById(R.id.btnRootPath).setOnClickListener(this);

        rv = findViewById(R.id.rv);
        setupRv();

        // Set before the first load because the worker thread reads this helper's comparator.
        sortType = new FileSortHelper();
        sortType.setSortMethod(FileSortHelper.SortMethod.name);

        currentPath = FileUtil.getSdDirectory();
        onRefreshFileList(currentPath);

        // Created after the first listing has started, so that call finds the hub null and skips
        // the edit-mode check.
        fileViewInteractionHub = new FileViewInteractionHub(this,
                this);
        fileViewInteractionHub.setAdapter(mAdapter);

        fileOperateHelper = new FileOperateHelper(this);

    }

    private Disposable mDisposable;

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void setupRv() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The path row scrolls sideways, one chip per breadcrumb.
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        pathRv.setLayoutManager(linearLayoutManager);
        pathAdapter = new PathAdapter();
        pathRv.setAdapter(pathAdapter);
        pathAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                String path = pathAdapter.getData().get(position).getPathName();
                AddCompressFileActivity.this.currentPath = path;
                onRefreshFileList(AddCompressFileActivity.this.currentPath);
                // Keeps crumbs up to and including the tapped one: tapping index 1 of [a, b, c]
                // leaves [a, b].
                AddCompressFileActivity.this.pathBeans = AddCompressFileActivity.this.pathBeans.subList(0, position + 1);
                AddCompressFileActivity.this.pathAdapter.setList(pathBeans);
                pathRv.scrollToPosition(AddCompressFileActivity.this.pathBeans.size() - 1);
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(mAdapter = new FileAdapter(fileList));
    }

    /**
     * 刷新文件列表
     */
    public void onRefreshFileList(final String path) {
        // Null or empty paths are ignored.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // While selecting, a refresh only clears the selection and the shown listing stays as it
        // is.
        if (fileViewInteractionHub != null) {
            boolean isEdit = fileViewInteractionHub.isEdit();
            fileViewInteractionHub.clearSelection();
            if (isEdit) {
                return;
            }
        }
        loadingView.setVisibility(View.VISIBLE);
        // Runs on an IO thread: lists the directory, keeps entries FileUtil accepts as normal and
        // shown, sorts them with the current comparator and wraps each in a FileInfoSection.
        Observable<ArrayList<FileInfoSection>> list = Observable.create(emitter -> {
            ArrayList<FileInfo> fileTempList = new ArrayList<>();
            File f = new File(path);
            ArrayList<FileInfoSection> fileList = new ArrayList<>();
            if (f.exists() && f.isDirectory()) {
                File[] files = f.listFiles();
                // listFiles returns null when the directory can't be read; an empty list is
                // emitted so onNext still hides the spinner and shows the empty view.
                if (files == null) {
                    Log.e("FileViewActivity", "文件夹列表为空");
                    emitter.onNext(fileList);
                    return;
                }
                for (File file : files) {
                    String absolutePath = file.getAbsolutePath();
                    if (FileUtil.isNormalFile(absolutePath)
                            && FileUtil.shouldShowFile(absolutePath)) {
                        FileInfo lFileInfo = FileUtil.getFileInfo(file, false);
                        if (lFileInfo != null) {
                            fileTempList.add(lFileInfo);
                        }
                    }
                }
                Collections.sort(fileTempList, sortType.getComparator());
                for (FileInfo info : fileTempList) {
                    fileList.add(new FileInfoSection(info));
                }
                emitter.onNext(fileList);
                emitter.onComplete();
            } else {
                // A missing path or a plain file also yields an empty list.
                Log.e("FileViewActivity", "当前路径不存在或非文件夹");
                emitter.onNext(fileList);
            }
        });
        list.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<FileInfoSection>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        mDisposable = disposable;
                    }

                    @Override
                    public void onNext(ArrayList<FileInfoSection> fileInfo) {
                        loadingView.setVisibility(View.GONE);
                        if (hasDestroyed) {
                            mDisposable.dispose();
                        }

                        mAdapter.setList(fileInfo);
                        // Empty results show the no_file layout instead of scrolling.
                        if (fileInfo.size() == 0) {
                            mAdapter.setEmptyView(R.layout.no_file);
                        } else {
                            // The restored row is clamped into range: a saved row 12 with 5 items
                            // scrolls to row 4.
                            int pos = computeScrollPosition(path);
                            if (pos >= fileInfo.size()) {
                                pos = fileInfo.size() - 1;
                            }
                            if (pos < 0) {
                                pos = 0;
                            }
                            ((LinearLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        loadingView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Returns the row to scroll to for path and updates the position stack. Going to a path that
     * starts with the previous one saves the previous path's first visible row and usually returns
     * 0; moving anywhere else pops back to the deepest saved ancestor and returns its row.
     */
    private int computeScrollPosition(String path) {
        int pos = 0;
        // First listing: nothing to save or restore.
        if (mPreviousPath == null) {
            mPreviousPath = path;
        } else {
            if (path.startsWith(mPreviousPath)) {
                int firstVisiblePosition = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
                if (mScrollPositionList.size() == 0) {
                    mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, firstVisiblePosition));
                } else {
                    // When the previous path is already the top entry, as on a second reload of
                    // the same folder, its row is updated and returned instead of pushing a
                    // duplicate.
                    if (mPreviousPath.equals(mScrollPositionList.get(mScrollPositionList.size() - 1).getPath())) {
                        mScrollPositionList.get(mScrollPositionList.size() - 1).setPos(firstVisiblePosition);
                        pos = firstVisiblePosition;
                    } else
                        mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, firstVisiblePosition));
                }
                mPreviousPath = path;
            } else {
                int listPos = 0;
                // Counts leading entries whose path prefixes the new path; the loop stops at the
                // first that does not.
                while (listPos < mScrollPositionList.size() && path.startsWith(mScrollPositionList.get(listPos).getPath())) {
                    listPos++;
                }
                if (listPos > 0) {
                    // Example: stack [/sd row 3, /sd/a row 7], going from /sd/a/b back to /sd/a
                    // gives listPos 2, returns 7 and removes the /sd/a entry, leaving [/sd row 3].
                    pos = mScrollPositionList.get(listPos - 1).getPos();
                }
                for (int i = mScrollPositionList.size() - 1; i >= listPos - 1; i--) {
                    // With listPos 0 the loop reaches index -1; this guard skips it after the
                    // whole stack has been cleared.
                    if (i >= 0)
                        mScrollPositionList.remove(i);
                }
                mPreviousPath = path;
            }
        }
        return pos;
    }

    /**
     * Enters a folder chosen in the list: loads it, then appends its crumb and scrolls the path
     * row to the end.
     */
    private void onNavigationButtonClicked(String currentPath) {
        onRefreshFileList(currentPath);
        this.currentPath = currentPath;
        pathBeans.add(new PathBean(this.currentPath));
        pathAdapter.replaceData(pathBeans);
        pathRv.scrollToPosition(pathBeans.size() - 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // At the SD directory back leaves the screen; deeper, it drops the last crumb and
                // loads the parent, relying on one crumb per level below the root.
                if (TextUtils.equals(currentPath, FileUtil.getSdDirectory())) {
                    return super.onKeyDown(keyCode, event);
                } else {
                    pathBeans.remove(pathBeans.size() - 1);
                    pathAdapter.replaceData(pathBeans);
                    // The parent is taken from currentPath before currentPath is overwritten.
                    onRefreshFileList(new File(currentPath).getParent());
                    currentPath = new File(currentPath).getParent();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRootPath:
                // Returns to the SD directory and clears every crumb, since the root has none.
                onRefreshFileList(FileUtil.getSdDirectory());
                currentPath = FileUtil.getSdDirectory();
                pathBeans.clear();
                pathAdapter.replaceData(pathBeans);
                break;
            case R.id.llEdit:
            case R.id.imgTitleMenuLeft:
                // Both edit entries switch the adapter and the hub into selection mode together.
                mAdapter.setEdit(true);
                fileViewInteractionHub.setEditStatus(true);
                break;
        }
    }

    @Override
    public void onFinish() {

    }

    @Override
    public View getViewById(int id) {
        // View lookups for the listener interface are scoped to the root layout.
        return rootView.findViewById(id);
    }

    @Override
    public void notifyPathChanged(String newPath) {
        onNavigationButtonClicked(newPath);
    }

    /**
     * 文件操作完成时的回调
     *
     * @param files 文件列表
     */
    @Override
    public void onFileChanged(List<String> files) {
        // Result code 100 is set before finishing, then FileViewActivity opens at the current
        // folder; the changed file list itself is not used.
        setResult(100);
        finish();
        startActivity(new Intent(AddCompressFileActivity.this, FileViewActivity.class)
                .putExtra("path", currentPath));
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_file_view;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
