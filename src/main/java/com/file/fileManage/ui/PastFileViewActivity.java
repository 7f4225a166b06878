/*
 * Folder picker for a pending move, copy or compress-destination choice, carried by the sticky
 * CheckFilesEvent that must be posted before this starts. Browsing starts at the SD root. Entering
 * a folder goes through notifyPathChanged, which pushes a PathBean and lists the folder. The
 * breadcrumb bar, the back key and the root button trim or clear that stack, and showFolder
 * relists currentPath each time. Type 3 only records currentPath for CompressSettingActivity. Type
 * 1 moves the files synchronously, and any other type starts a CopyFileTask; a later
 * PasteResultEvent then closes the screen.
 */
package com.file.fileManage.ui;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.file.fileManage.adapter.FileAdapter;
import com.file.fileManage.adapter.PathAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.FileOperationListener;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.event.CheckFilesEvent;
import com.file.fileManage.event.PasteResultEvent;
import com.file.fileManage.fileHelper.CopyFileTask;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileOperateHelper;
import com.file.fileManage.fileHelper.FileSortHelper;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.fileHelper.PathBean;
import com.file.fileManage.weight.SimpleToolbar;
import com.yydd.rar.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
粘贴目标：选择文件夹后移动(1)、复制(2)到此，或作为压缩保存路径(3)
 */
public class PastFileViewActivity extends BaseActivity implements OnMenuClickedListener, FileOperationListener {

    private CheckFilesEvent checkFilesEvent;
    private FileAdapter mAdapter;
    private PathAdapter pathAdapter;
    private final List<PathBean> pathBeans = new ArrayList<>();
    private final FileSortHelper sortType = new FileSortHelper();
    public String currentPath;
    RecyclerView rv, pathRv;
    LinearLayout rootView;

    @Override
    public int getLayoutID() {
        return R.layout.activity_file_view;
    }

    @Override
    public void init() {
        // getStickyEvent returns null when none was posted, and the getType call below would then
        // throw.
        checkFilesEvent = EventBus.getDefault().getStickyEvent(CheckFilesEvent.class);
        rootView = findViewById(R.id.rootView);
        rv = findViewById(R.id.rv);
        pathRv = findViewById(R.id.pathRv);
        SimpleToolbar toolbar = findViewById(R.id.toolBar);
        toolbar.setMainTitle(checkFilesEvent.getType() == 3 ? "选择文件夹" : "粘贴到");
        toolbar.setBackClickListener(this);
        setSupportActionBar(toolbar);
        findViewById(R.id.copyTitleView).setVisibility(View.VISIBLE);
        TextView btnPaste = findViewById(R.id.btnPaste);
        if (checkFilesEvent.getType() == 3) {
            btnPaste.setText("选择此文件夹");
        }
        btnPaste.setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.btnRootPath).setOnClickListener(this);

        pathRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pathRv.setAdapter(pathAdapter = new PathAdapter());
        pathAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Drops every entry after the tapped one: with [A, A/B, A/B/C], tapping 0 leaves [A]
            // and shows A.
            pathBeans.subList(position + 1, pathBeans.size()).clear();
            showFolder(pathBeans.get(position).getPathName());
        });
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(mAdapter = new FileAdapter(new ArrayList<>()));
        sortType.setSortMethod(FileSortHelper.SortMethod.name);
        // The activity is the hub's callback through OnMenuClickedListener and
        // FileOperationListener, which supply notifyPathChanged, getViewById, onFileChanged and
        // onFinish.
        new FileViewInteractionHub(this, this).setAdapter(mAdapter);
        // Registration lets onPasteResultEvent receive copy results; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The browse starts at the SD root with an empty breadcrumb stack.
        showFolder(FileUtil.getSdDirectory());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void showFolder(String path) {
        currentPath = path;
        pathAdapter.setList(pathBeans);
        pathRv.scrollToPosition(pathBeans.size() - 1);
        List<FileInfo> files = new ArrayList<>();
        // listFiles returns null for a path that is not a readable directory, which leaves the
        // list empty and shows the empty layout.
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                String childPath = child.getAbsolutePath();
                if (FileUtil.isNormalFile(childPath) && FileUtil.shouldShowFile(childPath)) {
                    files.add(FileUtil.getFileInfo(child, false));
                }
            }
        }
        // Sorted by name, the method set in init.
        Collections.sort(files, sortType.getComparator());
        List<FileInfoSection> list = new ArrayList<>();
        for (FileInfo info : files) {
            list.add(new FileInfoSection(info));
        }
        mAdapter.setList(list);
        if (list.isEmpty()) {
            mAdapter.setEmptyView(R.layout.no_file);
        }
    }

    private void paste() {
        if (checkFilesEvent.getType() == 3) {
            // The chosen folder is handed over through a static field on CompressSettingActivity;
            // nothing is moved or copied for type 3.
            CompressSettingActivity.destpath = currentPath;
            finish();
            return;
        }
        List<FileInfo> files = checkFilesEvent.getFileInfos();
        if (checkFilesEvent.getType() == 1) {
            if (new FileOperateHelper(this).move(files, currentPath)) {
                pasted();
            } else {
                // On a failed move the folder is listed again so it shows its current contents.
                showToast("目标文件夹已有同名文件");
                showFolder(currentPath);
            }
        } else {
            // Copying runs in CopyFileTask and the screen stays open; onPasteResultEvent reacts
            // when a PasteResultEvent arrives.
            new CopyFileTask(this, currentPath).execute(files.toArray(new FileInfo[0]));
        }
    }

    // 粘贴完成：FileViewActivity收到RESULT_OK后关闭，目标文件夹在文件管理中打开
    private void pasted() {
        // Removing the sticky event keeps later screens from picking up this finished selection.
        EventBus.getDefault().removeStickyEvent(checkFilesEvent);
        setResult(RESULT_OK);
        startActivity(new Intent(this, FileViewActivity.class).putExtra("path", currentPath));
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPasteResultEvent(PasteResultEvent event) {
        // A failed copy only closes the screen, without opening the destination.
        if (event.isSuccess()) {
            pasted();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
            case R.id.btnClose:
                finish();
                break;
            case R.id.btnPaste:
                paste();
                break;
            case R.id.btnRootPath:
                // The root button empties the stack before returning to the SD root.
                pathBeans.clear();
                showFolder(FileUtil.getSdDirectory());
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With an empty stack the browse is back at the root, so the key falls through to the
        // default handling, which closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && !pathBeans.isEmpty()) {
            pathBeans.remove(pathBeans.size() - 1);
            // Pops one level and shows the parent of the current folder.
            showFolder(new File(currentPath).getParent());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View getViewById(int id) {
        // View lookups asked for by the hub are limited to rootView.
        return rootView.findViewById(id);
    }

    @Override
    public void notifyPathChanged(String path) {
        pathBeans.add(new PathBean(path));
        showFolder(path);
    }

    @Override
    public void onFileChanged(List<String> paths) {
        // Tells the media scanner about changed paths, so media-index queries such as
        // DocumentActivity's see them.
        MediaScannerConnection.scanFile(this, paths.toArray(new String[0]), null, null);
    }

    @Override
    public void onFinish() {
    }
}
