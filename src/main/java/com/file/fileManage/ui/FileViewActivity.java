/*
 * Lists the files in one folder of shared storage as a sortable list, with a horizontal bar of
 * path segments below the storage root. Loading runs on an RxJava io thread, which lists, filters
 * and sorts the entries, then hands the sections to the adapter on the main thread. currentPath,
 * pathBeans and mScrollPositionList are shared state: breadcrumb clicks, the back key, the root
 * button, notifyPathChanged and the event bus each update them and then call onRefreshFileList.
 * init must run first, because it creates sortType, both adapters and the hub that later calls
 * depend on.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.file.fileManage.callback.DialogClickListener;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.event.RefreshFileViewEvent;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileSortHelper;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.fileHelper.PathBean;
import com.file.fileManage.fileHelper.PathScrollPositionItem;
import com.file.fileManage.weight.CustomDialog;
import com.file.fileManage.weight.SimpleToolbar;
import com.yydd.rar.R;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
文件管理器
 */
public class FileViewActivity extends BaseActivity implements View.OnClickListener, OnMenuClickedListener {

    /**
     * Backing list given to FileAdapter when setupRv creates it.
     */
    private ArrayList<FileInfoSection> fileList = new ArrayList<>(0);//文件父集合
    private FileAdapter mAdapter;
    public String currentPath;
    private FileSortHelper sortType;
    /**
     * Static, so gotoFileViewBackFinish can set it before the instance exists, and every instance
     * shares it.
     */
    private static boolean isBackFinish;

    private FileViewInteractionHub fileViewInteractionHub;
    /**
     * Path of the last non-empty load seen by computeScrollPosition; null before the first one,
     * which means there is no position to restore.
     */
    private String mPreviousPath;
    /**
     * Stack of ancestor folders with their first visible row, pushed when going deeper and popped
     * when going back up.
     */
    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<>(0);

    public PathAdapter pathAdapter;
    private View loadingView;
    /**
     * Breadcrumb entries below the storage root, each holding the full path up to its segment; the
     * root itself is never an entry, so the list is empty at the root.
     */
    public List<PathBean> pathBeans = new ArrayList<>(0);
    private Disposable mDisposable;
    private boolean isFirstLoad = true;
    RecyclerView rv, pathRv;
    LinearLayout rootView;
    View sortView;
    TextView tvFileName, tvFileSize, tvModifyDate;
    SimpleToolbar toolbar;

    /**
     * Sets the static flag before launching, so the new instance sees it.
     */
    public static void gotoFileViewBackFinish(Context context, String path) {
        Intent intent = new Intent(context, FileViewActivity.class);
        intent.putExtra("path", path);
        isBackFinish = true;
        context.startActivity(intent);
    }

    /**
     * Takes the launch path, falls back to the storage root when it is missing or lies outside it,
     * and builds the breadcrumb. Example: root "/storage/emulated/0" and path
     * "/storage/emulated/0/Download/a" leave "/Download/a", which splits into "", "Download" and
     * "a"; the empty part is skipped, giving ".../Download" and ".../Download/a".
     */
    private void showPathNav() {
        currentPath = getIntent().getStringExtra("path");
        String rootDirectory = FileUtil.getSdDirectory();
        // Chosen before the fallback below: no path sorts by name, and any given path sorts by
        // date, even one replaced by the root.
        sortType.setSortMethod(TextUtils.isEmpty(currentPath) ? FileSortHelper.SortMethod.name : FileSortHelper.SortMethod.date);

        if (TextUtils.isEmpty(currentPath) || !currentPath.startsWith(rootDirectory)) {
            currentPath = rootDirectory;
        }
        if (!TextUtils.equals(currentPath, rootDirectory)) {
            StringBuilder sb = new StringBuilder();
            String beanTxt = rootDirectory;
            sb.append(beanTxt);
            String surplusTxt = currentPath.substring(beanTxt.length());
            // The leading slash, and any doubled slash, yields empty parts, which the check below
            // skips.
            String[] split = surplusTxt.split("/");
            for (int i = 0; i < split.length; i++) {
                if (!TextUtils.isEmpty(split[i])) {
                    // sb keeps growing, so each bean gets the cumulative path, not just its own
                    // segment.
                    pathBeans.add(new PathBean(sb.append("/").append(split[i]).toString()));
                }
            }
            pathAdapter.replaceData(pathBeans);
        }
        onRefreshFileList(currentPath);
    }


    /**
     * Delivered on the main thread; it reloads whatever folder is current. Registered in init and
     * unregistered in onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFileViewEvent(RefreshFileViewEvent fileInfoEvent) {
        onRefreshFileList(currentPath);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_file_view;
    }

    /**
     * Order matters: setupRv creates mAdapter and pathAdapter before the hub gets the adapter, and
     * sortType exists before the permission callback reaches showPathNav.
     */
    @Override
    public void init() {
        loadingView = findViewById(R.id.loadingView);
        pathRv = findViewById(R.id.pathRv);
        rootView = findViewById(R.id.rootView);
        rv = findViewById(R.id.rv);
        sortView = findViewById(R.id.sortView);
        toolbar = findViewById(R.id.toolBar);
        tvFileName = findViewById(R.id.tvFileName);
        tvFileSize = findViewById(R.id.tvFileSize);
        tvModifyDate = findViewById(R.id.tvModifyDate);

        tvFileName.setOnClickListener(this);
        tvFileSize.setOnClickListener(this);
        tvModifyDate.setOnClickListener(this);
        findViewById(R.id.sortEmptyView).setOnClickListener(this);
        findViewById(R.id.btnRootPath).setOnClickListener(this);

        setupTool();
        setupRv();
        sortType = new FileSortHelper();
        fileViewInteractionHub = new FileViewInteractionHub(this, this);
        fileViewInteractionHub.setAdapter(mAdapter);
        EventBus.getDefault().register(this);


        // The folder is only loaded once permission is granted; on denial the list just shows the
        // no_file view.
        showPermissionTipDialog(isGranted -> {
            if (isGranted) {
                showPathNav();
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

    private void setupTool() {
        toolbar.setMainTitle("手机存储");

        toolbar.setMenuLeft(0, this);

        toolbar.setMenuRight(0, this);
        toolbar.setMenuMid(0, this);
        toolbar.setBackClickListener(this);
        setSupportActionBar(toolbar);
    }

    private void setupRv() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pathRv.setLayoutManager(linearLayoutManager);//设置管理器
        // Assigned inline so the field is set before the click listener below uses it.
        pathRv.setAdapter(pathAdapter = new PathAdapter());//设置适配器
        pathAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter ad, @NonNull View view, int position) {
                //跳转到点击的路径层级
                currentPath = pathAdapter.getData().get(position).getPathName();
                onRefreshFileList(currentPath);
                // Keeps entries 0 to position, so clicking the third crumb leaves three; the
                // result is a view over the earlier list that becomes the new pathBeans.
                pathBeans = pathBeans.subList(0, position + 1);
                pathAdapter.replaceData(pathBeans);
                pathRv.scrollToPosition(pathBeans.size() - 1);

            }
        });

        rv.setLayoutManager(new LinearLayoutManager(this));//设置管理器
        rv.setAdapter(mAdapter = new FileAdapter(fileList));//设置适配器


    }

    /**
     * Hides the sort panel and restores the normal sort icon without reloading.
     */
    private void closeSortView() {
        sortView.setVisibility(View.GONE);
        toolbar.setMenuMid(R.mipmap.title_sort);
    }

    /**
     * Darkens the chosen column label, dims the other two, closes the panel and reloads so the new
     * comparator is applied.
     */
    private void sortChange() {
        switch (sortType.getSortMethod()) {
            case name:
                tvFileName.setTextColor(Color.parseColor("#FF333333"));
                tvModifyDate.setTextColor(Color.parseColor("#FF999999"));
                tvFileSize.setTextColor(Color.parseColor("#FF999999"));
                break;
            case size:
                tvFileName.setTextColor(Color.parseColor("#FF999999"));
                tvModifyDate.setTextColor(Color.parseColor("#FF999999"));
                tvFileSize.setTextColor(Color.parseColor("#FF333333"));
                break;
            case date:
                tvFileName.setTextColor(Color.parseColor("#FF999999"));
                tvModifyDate.setTextColor(Color.parseColor("#FF333333"));
                tvFileSize.setTextColor(Color.parseColor("#FF999999"));
                break;
        }
        toolbar.setMenuMid(R.mipmap.title_sort);
        sortView.setVisibility(View.GONE);
        onRefreshFileList(currentPath);
    }

    /**
     * An empty path is ignored.
     */
    public void onRefreshFileList(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (fileViewInteractionHub != null) {
            boolean edit = fileViewInteractionHub.isEdit();
            fileViewInteractionHub.clearSelection();
            // The edit flag is read before the selection is cleared; while editing, the selection
            // is dropped but no reload happens.
            if (edit) return;
        }

        // Hidden again by onNext, onError or onComplete.
        loadingView.setVisibility(View.VISIBLE);
        Observable.create((ObservableOnSubscribe<ArrayList<FileInfoSection>>) emitter -> {
            ArrayList<FileInfo> files = new ArrayList();

            File dir = new File(path);
            ArrayList<FileInfoSection> list = new ArrayList<>();
            // A missing path or a plain file emits an empty list without onComplete; onNext still
            // hides the loading view and shows no_file.
            if (!dir.exists() || !dir.isDirectory()) {
                Log.e("FileViewActivity", "当前路径不存在或非文件夹");
                emitter.onNext(list);
                return;
            }

            // listFiles returns null when the folder cannot be read.
            File[] fileArr = dir.listFiles();
            if (fileArr == null) {
                Log.e("FileViewActivity", "文件夹列表为空");
                emitter.onNext(list);
                return;
            }
            // 遍历子文件及文件夹
            for (File retFile : fileArr) {
                String fileAbsolutePath = retFile.getAbsolutePath();
                // 如果是文件并合理,则加入到文件列表
                if (FileUtil.isNormalFile(fileAbsolutePath)) {
                    if (FileUtil.shouldShowFile(fileAbsolutePath)) {
                        FileInfo lFileInfo = FileUtil.getFileInfo(retFile, false);
                        if (lFileInfo != null) {
                            files.add(lFileInfo);
                        }
                    }
                }
            }

            // Sorted on the background thread with the comparator sortType holds when this runs.
            Collections.sort(files, sortType.getComparator());
            for (FileInfo fileInfo : files) {
                list.add(new FileInfoSection(fileInfo));
            }
            emitter.onNext(list);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<FileInfoSection>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each reload overwrites this with its own subscription.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(ArrayList<FileInfoSection> list) {
                        loadingView.setVisibility(View.GONE);
                        if (hasDestroyed) {
                            mDisposable.dispose();
                        }

                        mAdapter.setList(list);
                        // computeScrollPosition is only called for non-empty results, so an empty
                        // folder leaves mPreviousPath and the stack unchanged.
                        if (list.size() == 0) {
                            mAdapter.setEmptyView(R.layout.no_file);
                        } else {
                            int pos = computeScrollPosition(path);
                            // Clamps the restored row to the list: a stored 40 with 25 entries
                            // becomes 24, and a negative value becomes 0.
                            if (pos >= list.size()) {
                                pos = list.size() - 1;
                            }
                            if (pos < 0) {
                                pos = 0;
                            }
                            LinearLayoutManager fileListViewLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
                            // Offset 0 puts the restored row at the top edge.
                            fileListViewLayoutManager.scrollToPositionWithOffset(pos, 0);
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

    // 记录进入子目录前的滚动位置，返回上级目录时恢复
    private int computeScrollPosition(String path) {
        // Returns 0 on the first load and when going deeper, the current first visible row when
        // reloading the same folder, and a stored row when moving up. mPreviousPath is updated on
        // every path.
        int pos = 0;

        if (mPreviousPath == null) {
            // 首次加载，无可恢复的位置
        } else if (path.startsWith(mPreviousPath)) {
            LinearLayoutManager fileListViewLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
            int first = fileListViewLayoutManager.findFirstVisibleItemPosition();
            // A reload of the same folder keeps its place and stacks nothing. Going deeper pushes
            // only when the top entry is not already this folder; when it is, its row is updated.
            if (path.equals(mPreviousPath)) {
                pos = first;
            } else if (mScrollPositionList.size() == 0
                    || !mPreviousPath.equals(mScrollPositionList.get(mScrollPositionList.size() - 1).getPath())) {
                // Example: at "/a" with row 7 visible, opening "/a/b" pushes ("/a", 7) and returns
                // 0.
                mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, first));
            } else {
                mScrollPositionList.get(mScrollPositionList.size() - 1).setPos(first);
            }
        } else {
            // i counts the leading stack entries whose path is a prefix of the new path.
            int i;
            for (i = 0; i < mScrollPositionList.size(); i++) {
                if (!path.startsWith(mScrollPositionList.get(i).getPath())) {
                    break;
                }
            }

            if (i > 0)
                pos = mScrollPositionList.get(i - 1).getPos();

            // Removes entry i-1 and everything above it; when i is 0 it clears the stack. Example:
            // stack [("/a",5), ("/a/b",12)] while at "/a/b/c", going to "/a/b" gives i = 2,
            // returns 12, and leaves [("/a",5)].
            for (int j = mScrollPositionList.size() - 1; j >= i - 1 && j >= 0; j--) {
                mScrollPositionList.remove(j);
            }
        }
        mPreviousPath = path;

        return pos;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (TextUtils.equals(currentPath, FileUtil.getSdDirectory())) {
                    return super.onKeyDown(keyCode, event);
                }
                if (pathBeans.size() == 0) {
                    return super.onKeyDown(keyCode, event);
                }
                if (TextUtils.isEmpty(currentPath)) {
                    return super.onKeyDown(keyCode, event);
                }
                pathBeans.remove(pathBeans.size() - 1);
                pathAdapter.setList(pathBeans);
                File file = new File(currentPath);
                // Moves to the parent; for ".../Download/a" that is ".../Download", matching the
                // crumb now last.
                this.currentPath = file.getParent();
                onRefreshFileList(currentPath);


                break;
            default:
                return super.onKeyDown(keyCode, event);
        }

        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sortEmptyView:
                closeSortView();
                break;
            case R.id.tvFileName:
                sortType.setSortMethod(FileSortHelper.SortMethod.name);
                sortChange();
                break;
            case R.id.tvFileSize:
                sortType.setSortMethod(FileSortHelper.SortMethod.size);
                sortChange();
                break;
            case R.id.tvModifyDate:
                sortType.setSortMethod(FileSortHelper.SortMethod.date);
                sortChange();

                break;
            case R.id.btnBack:
                finish();
                break;
            case R.id.llEdit:
            // An open sort panel is closed; otherwise the adapter and the hub both enter edit
            // mode.
            case R.id.imgTitleMenuLeft:
                if (sortView.getVisibility() == View.VISIBLE) {
                    closeSortView();
                } else {
                    mAdapter.setEdit(true);
                    fileViewInteractionHub.setEditStatus(true);
                }
                break;
            case R.id.imgTitleMenuRight:
                // New folder needs permission; if the sort panel is open, the tap only closes it.
                showPermissionTipDialog(isGranted -> {
                    if (isGranted) {
                        if (sortView.getVisibility() == View.VISIBLE) {
                            closeSortView();
                        } else {
                            makeDir();
                        }
                    }

                });
                break;
            case R.id.imgTitleMenuMiddle:
                if (sortView.getVisibility() == View.VISIBLE) {
                    closeSortView();
                } else {
                    sortView.setVisibility(View.VISIBLE);
                    toolbar.setMenuMid(R.mipmap.title_sort_highlight);
                }
                break;
            case R.id.btnRootPath:
                showPermissionTipDialog(isGranted -> {
                    if (isGranted) {
                        // Resets to the storage root and clears the breadcrumb, since the root has
                        // no entry.
                        currentPath = FileUtil.getSdDirectory();
                        onRefreshFileList(currentPath);

                        pathBeans.clear();
                        pathAdapter.setList(pathBeans);
                    }

                });
                break;
        }
    }

    /**
     * A name that already exists shows a toast and keeps the dialog open. Otherwise mkdirs creates
     * the folder, including any intermediate folders a name with "/" implies; its result is only
     * logged, and the list reloads either way.
     */
    private void makeDir() {
        final CustomDialog dialog = CustomDialog.newInputDialog("新建文件夹", "输入文件夹名称", "");
        dialog.show(this, getSupportFragmentManager(), new DialogClickListener() {
            @Override
            public void onConfirmClicked(String dialogValue) {
                if (FileUtil.isFileNameExist(currentPath, dialogValue)) {
                    showToast("文件夹已存在");
                    return;
                }

                File file = new File(currentPath + "/" + dialogValue);
                boolean mkdirs = file.mkdirs();
                Log.d("FileViewActivity", "创建文件夹 = " + mkdirs);

                onRefreshFileList(currentPath);
                dialog.dismiss();
            }

            @Override
            public void onCancelClicked() {
            }
        });

    }

    @Override
    public View getViewById(int id) {
        // Looks up views inside rootView rather than the whole window.
        return rootView.findViewById(id);
    }

    @Override
    public void notifyPathChanged(String path) {
        // Going into a child folder: reload, append a crumb holding the full path, and scroll the
        // bar to show it.
        currentPath = path;
        onRefreshFileList(currentPath);
        pathBeans.add(new PathBean(currentPath));
        pathAdapter.setList(pathBeans);
        pathRv.scrollToPosition(pathBeans.size() - 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored; an OK result for request code 100 closes
        // this screen.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 100:
                finish();
                break;
        }
    }
}
