/*
 * init reads the temporary folder and the archive path from the intent, builds the breadcrumb row
 * and the file list, and lists the top level. Navigation changes two pieces of state together:
 * currentPath, the folder shown, and pathBeans, one crumb per level below rootPath. Entering a
 * folder goes through notifyPathChanged, while a crumb tap, the root button and the back key cut
 * the crumbs back, and each then calls onRefreshFileList to re-read the disk. delete and
 * unCompressPart run their work on an io thread and report on the main thread, and both turn
 * listed paths into archive entry names through entryName.
 */
package com.file.fileManage.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.file.fileManage.File.Command;
import com.file.fileManage.adapter.FileAdapter;
import com.file.fileManage.adapter.PathAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.event.UnzipEvent;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileSortHelper;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.fileHelper.PathBean;
import com.file.fileManage.utils.FileUtils;
import com.file.fileManage.weight.SimpleToolbar;
import com.hzy.libp7zip.P7ZipApi;
import com.yydd.rar.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Browses an archive's preview extraction ("path", a temporary folder) of the archive
 * "srcFilePath". Chosen entries are extracted beside the archive or deleted from the archive
 * itself; the temporary folder goes when the screen closes.
 */
public class PreviewFileActivity extends BaseActivity implements OnMenuClickedListener {
    /**
     * The temporary folder from the "path" extra. Every listed path lies below it, and entryName
     * cuts this prefix off.
     */
    private String rootPath;
    private String srcFilePath;
    /**
     * The folder now listed. It equals rootPath at the top, where pathBeans is empty.
     */
    public String currentPath;
    private final ArrayList<FileInfoSection> fileList = new ArrayList<>(0);
    private FileAdapter mAdapter;
    private FileSortHelper sortType;
    private FileViewInteractionHub fileViewInteractionHub;
    private PathAdapter pathAdapter;
    /**
     * Crumbs for the folders entered below rootPath, kept in step with currentPath. The crumb
     * click handler replaces this list with a copy rather than keeping a subList view.
     */
    private List<PathBean> pathBeans = new ArrayList<>(0);
    private RecyclerView pathRv;
    private LinearLayout rootView;

    @Override
    public int getLayoutID() {
        return R.layout.activity_file_view;
    }

    @Override
    public void init() {
        rootPath = getIntent().getStringExtra("path");
        srcFilePath = getIntent().getStringExtra("srcFilePath");
        currentPath = rootPath;
        rootView = findViewById(R.id.rootView);
        pathRv = findViewById(R.id.pathRv);
        SimpleToolbar toolBar = findViewById(R.id.toolBar);
        toolBar.setMainTitle(new File(srcFilePath).getName());
        toolBar.setBackClickListener(this);
        toolBar.setMenuLeft(0, this);
        findViewById(R.id.btnRootPath).setOnClickListener(this);

        LinearLayoutManager pathManager = new LinearLayoutManager(this);
        pathManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pathRv.setLayoutManager(pathManager);
        pathRv.setAdapter(pathAdapter = new PathAdapter());
        pathAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Cuts the crumbs back to the tapped level.
            pathBeans = new ArrayList<>(pathBeans.subList(0, position + 1));
            pathAdapter.setList(pathBeans);
            // Example: with crumbs [a, a/b, a/b/c], tapping position 1 keeps [a, a/b] and lists
            // a/b.
            currentPath = pathBeans.get(position).getPathName();
            onRefreshFileList();
        });
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(mAdapter = new FileAdapter(fileList));

        sortType = new FileSortHelper();
        sortType.setSortMethod(FileSortHelper.SortMethod.name);
        fileViewInteractionHub = new FileViewInteractionHub(this, this);
        fileViewInteractionHub.setAdapter(mAdapter);
        onRefreshFileList();
    }

    /**
     * Rebuilds the list from disk. It lists currentPath, skips children for which getFileInfo
     * returns null, sorts by name as set in init, and wraps each entry in a section. A missing or
     * unreadable folder makes listFiles return null, which gives an empty list and the no_file
     * view.
     */
    private void onRefreshFileList() {
        ArrayList<FileInfo> files = new ArrayList<>();
        File[] children = new File(currentPath).listFiles();
        if (children != null) {
            for (File child : children) {
                FileInfo info = FileUtil.getFileInfo(child, true);
                if (info != null) {
                    files.add(info);
                }
            }
        }
        Collections.sort(files, sortType.getComparator());
        ArrayList<FileInfoSection> list = new ArrayList<>();
        for (FileInfo info : files) {
            list.add(new FileInfoSection(info));
        }
        // Edit mode is left on every refresh, including the one after a delete and every change of
        // folder.
        leaveEdit();
        mAdapter.setList(list);
        if (list.isEmpty()) {
            mAdapter.setEmptyView(R.layout.no_file);
        }
    }

    /**
     * Ends edit mode and hides the preview's own bottom menu. onClick shows that menu when editing
     * starts.
     */
    private void leaveEdit() {
        fileViewInteractionHub.setEditStatus(false);
        getViewById(R.id.previewBottomMenu).setVisibility(View.GONE);
    }

    /** The entry's name inside the archive: its path below the temporary folder. */
    private String entryName(String path) {
        // Precondition: path starts with rootPath followed by a separator. Example: rootPath
        // /tmp/x and path /tmp/x/doc/a.txt give doc/a.txt.
        return path.substring(rootPath.length() + 1);
    }

    /**
     * Removes the chosen entries from the archive itself, then from the temporary folder and the list.
     */
    public void delete(String[] paths) {
        if (paths.length == 0) {
            return;
        }
        // Each chosen path becomes its entry name inside the archive, in the same order.
        String[] entries = new String[paths.length];
        for (int i = 0; i < paths.length; i++) {
            entries[i] = entryName(paths[i]);
        }
        // The native delete command runs off the main thread, and an exit code of 0 counts as
        // success. The archive is changed first, and the temporary copies are removed only on
        // success, so a failed command leaves the list and the temporary folder untouched.
        Observable.fromCallable(() -> P7ZipApi.executeCommand(Command.getDeleteCmd(srcFilePath, entries)) == 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> {
                    // When the screen has closed in the meantime, the result is dropped without
                    // touching views.
                    if (hasDestroyed) {
                        return;
                    }
                    if (ok) {
                        for (String path : paths) {
                            FileUtils.delDir(path, true);
                        }
                        showToast("删除成功");
                        // Re-reads currentPath, so the deleted entries drop out of the list.
                        onRefreshFileList();
                    } else {
                        showToast("删除失败");
                    }
                });
    }

    /**
     * Extracts the chosen entries where a full extraction goes (a folder beside the archive named
     * after it), keeping their folders inside the archive.
     */
    public void unCompressPart(String[] paths) {
        if (paths.length == 0) {
            return;
        }
        File archive = new File(srcFilePath);
        // The same target folder that a full extraction uses, beside the archive.
        String target = archive.getParent() + "/" + Command.getFileName(srcFilePath);
        Observable.fromCallable(() -> {
            for (String path : paths) {
                // Example: the path rootPath/doc/a.txt gives the entry doc/a.txt and destDir
                // target/doc, so the copy lands in target/doc and keeps the folder it has inside
                // the archive.
                String destDir = new File(target, entryName(path)).getParent();
                new File(destDir).mkdirs();
                FileUtils.copy(path, destDir);
            }
            // Emits only true. A copy that throws goes to the error handler and its failure
            // message instead.
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> {
                    // The history record, the toast and the UnzipEvent happen even if the screen
                    // has closed. Only leaveEdit waits for a live screen.
                    HistoryFileBean bean = new HistoryFileBean();
                    bean.setType("uncompress");
                    bean.setFilePath(target);
                    bean.setVisitTime(System.currentTimeMillis());
                    bean.save();
                    showToast("解压成功");
                    if (!hasDestroyed) {
                        leaveEdit();
                    }
                    EventBus.getDefault().post(new UnzipEvent(target));
                }, e -> showToast("解压失败"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRootPath:
                // Going back to the root clears every crumb.
                currentPath = rootPath;
                pathBeans.clear();
                pathAdapter.setList(pathBeans);
                onRefreshFileList();
                break;
            case R.id.imgTitleMenuLeft:
                // As a long press does: edit mode with the preview's own bottom menu.
                mAdapter.setEdit(true);
                fileViewInteractionHub.setEditStatus(true);
                getViewById(R.id.editMenuView).setVisibility(View.GONE);
                getViewById(R.id.previewBottomMenu).setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes up one level inside the archive and leaves at its top.
        if (keyCode == KeyEvent.KEYCODE_BACK && !TextUtils.equals(currentPath, rootPath) && !pathBeans.isEmpty()) {
            // The crumb check and the path check together keep this branch to levels below the
            // top. At the top, back falls through to the default and closes the screen. Example:
            // at rootPath/a/b with crumbs [a, a/b], back drops a/b and lists rootPath/a.
            pathBeans.remove(pathBeans.size() - 1);
            pathAdapter.setList(pathBeans);
            currentPath = new File(currentPath).getParent();
            onRefreshFileList();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View getViewById(int id) {
        // Views are looked up inside rootView, which holds the bottom menus that leaveEdit and
        // onClick switch.
        return rootView.findViewById(id);
    }

    @Override
    public void notifyPathChanged(String path) {
        // The listener callback with the folder to open. It lists the folder first, then appends
        // its crumb and scrolls the crumb row to the end.
        currentPath = path;
        onRefreshFileList();
        pathBeans.add(new PathBean(path));
        pathAdapter.setList(pathBeans);
        pathRv.scrollToPosition(pathBeans.size() - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The preview's extraction is temporary.
        FileUtils.delDir(rootPath, true);
    }
}
