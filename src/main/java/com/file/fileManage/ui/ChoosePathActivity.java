/*
 * Lets the user browse folders starting from the SD directory and shows the chosen folder's files
 * in one list, with the path walked so far in a horizontal breadcrumb bar above it. Every move
 * sets currentPath, calls onRefreshFileList to reload the list and edits pathBeans to match; the
 * moves are opening a folder through notifyPathChanged, tapping a breadcrumb, the back key and the
 * root button. onRefreshFileList asks computeScrollPosition where to scroll. That method keeps a
 * stack of saved rows for parent folders, so going back up returns to where the user was. When a
 * file operation reports a change, this screen closes and opens the file viewer at the current
 * folder.
 */
package com.file.fileManage.ui;

import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.ZArchiver.chengyuda.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.file.fileManage.adapter.FileAdapter;
import com.file.fileManage.adapter.PathAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.FileOperationListener;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.event.CheckFilesEvent;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileOperateHelper;
import com.file.fileManage.fileHelper.FileSortHelper;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.fileHelper.PathBean;
import com.file.fileManage.fileHelper.PathScrollPositionItem;
import com.file.fileManage.weight.SimpleToolbar;
import com.yingyongduoduo.ad.ADControl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChoosePathActivity extends BaseActivity implements OnMenuClickedListener, FileOperationListener {
    /**
     * Set from the "type" intent extra in init; because it is static, it holds the value from the
     * most recently started instance.
     */
    public static String type;
    private CheckFilesEvent checkFilesEvent;

    RecyclerView rv;
    private SimpleToolbar toolBar;

    private FileAdapter mAdapter;
    private ArrayList<FileInfoSection> fileList = new ArrayList<>(0);
    private FileSortHelper sortType;

    private FileViewInteractionHub fileViewInteractionHub;
    private FileOperateHelper fileOperateHelper;

    public String currentPath;
    private String mPreviousPath;
    /**
     * Stack of ancestor folders, outermost first, each with the first visible row at the moment
     * the user left it; only computeScrollPosition changes it.
     */
    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<>(0);

    public PathAdapter pathAdapter;
    RecyclerView pathRv;
    /**
     * One breadcrumb per folder opened below the SD directory; the SD directory itself has no
     * entry, so the root button simply clears the list.
     */
    public List<PathBean> pathBeans=new ArrayList<>(0);
    LinearLayout copyTitleView;
LinearLayout rootView;
    @Override
    public void init() {
        adControl=new ADControl();
        type = getIntent().getStringExtra("type");
        copyTitleView = findViewById(R.id.copyTitleView);
        pathRv = findViewById(R.id.pathRv);
        rootView = findViewById(R.id.rootView);
        findViewById(R.id.btnRootPath).setOnClickListener(this);

        rv = findViewById(R.id.rv);

        toolBar = findViewById(R.id.toolBar);
        toolBar.setMainTitle("选择路径");
        toolBar.setBackClickListener(this);
        toolBar.setMenuLeft(0, this);


        // setupRv has to run before the first onRefreshFileList, which fills mAdapter. The name
        // sort also has to be set first, because the refresh sorts with sortType's comparator.
        setupRv();
        sortType = new FileSortHelper();
        sortType.setSortMethod(FileSortHelper.SortMethod.name);

        currentPath = FileUtil.getSdDirectory();
        onRefreshFileList(currentPath);

        // The hub is created after the first listing and bound to the same adapter the list uses.
        fileViewInteractionHub = new FileViewInteractionHub(this, this);
        fileViewInteractionHub.setAdapter(mAdapter);
        fileOperateHelper = new FileOperateHelper(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        adControl.addAd((LinearLayout) findViewById(R.id.adLinearLayout), this);
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    @Override
    public void onFinish(){
    }
    @Override
    public void onDestroy(){
super.onDestroy();
    }

    private void setupRv() {
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pathRv.setLayoutManager(linearLayoutManager);
        pathAdapter = new PathAdapter();
        pathRv.setAdapter(pathAdapter);
        pathAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                currentPath=pathAdapter.getData().get(position).getPathName();
                onRefreshFileList(currentPath);
                // Keeps the breadcrumbs up to and including the tapped one; for example, with five
                // entries, tapping index 1 leaves two.
                pathBeans=pathBeans.subList(0,position+1);
                pathAdapter.replaceData(pathBeans);
                pathRv.scrollToPosition(pathBeans.size()-1);
            }
        });


        rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FileAdapter(fileList);
        rv.setAdapter(mAdapter);
    }

    /**
     * 刷新列表
     */
    public boolean onRefreshFileList(String path) {
        ArrayList<FileInfo> fileInfoList = new ArrayList<>();// 文件信息列表

        File dir = new File(path);
        // A missing path or a plain file returns false and leaves the shown list and its scroll
        // unchanged.
        if (!dir.exists() || !dir.isDirectory())
            return false;

        // Computed before fileList is cleared, while the view still shows the previous folder, so
        // that folder's first visible row can be saved.
        int nPos = computeScrollPosition(path);

        fileList.clear();

        File[] files = dir.listFiles();

        // listFiles gives null when the folder can't be listed. The list is then shown empty with
        // the no-file view, true is returned and no scroll is applied.
        if (null == files) {
            mAdapter.replaceData(fileList);
            mAdapter.setEmptyView(R.layout.no_file);
            return true;
        }

        for (File file : files) {
            // 遍历目录下所有的文件
            String strFileAbsPath = file.getAbsolutePath();
            // Entries that FileUtil rejects as not normal or not to be shown are skipped, as are
            // those for which no FileInfo can be built.
            if (!FileUtil.isNormalFile(strFileAbsPath) || !FileUtil.shouldShowFile(strFileAbsPath))
                continue;
            FileInfo fileInfo = FileUtil.getFileInfo(file, true, false);
            if (fileInfo == null)
                continue;
            fileInfoList.add(fileInfo);
        }
        Collections.sort(fileInfoList, sortType.getComparator());
        // 添加文件列表项
        for (FileInfo f : fileInfoList) {
            fileList.add(new FileInfoSection(f));
        }
        mAdapter.replaceData(fileList);

        // 恢复滚动位置
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        // Applies the row from computeScrollPosition: 0 for a newly entered folder, or the saved
        // row when returning to a parent.
        lm.scrollToPositionWithOffset(nPos, 0);
        if (fileList.size() == 0) {
            mAdapter.setEmptyView(R.layout.no_file);
        }

        return true;

    }

    /**
     * Returns the row to scroll to for path and updates mScrollPositionList. Moving down (path
     * starts with the previous path) saves the previous folder's first visible row and starts at
     * 0. Moving anywhere else returns to the deepest saved ancestor of path and gives back its
     * row. The first call only records path and returns 0.
     */
    private int computeScrollPosition(String path) {
        if (mPreviousPath == null) {
            mPreviousPath = path;
            return 0;
        }
        if (!path.startsWith(mPreviousPath)) {
            int pos = 0;
            int n = 0;
            // Counts the leading stack entries whose path is a string prefix of the new path; the
            // last of these is the folder being returned to.
            while (n < mScrollPositionList.size() && path.startsWith(mScrollPositionList.get(n).getPath())) {
                n++;
            }
            if (n > 0) {
                pos = mScrollPositionList.get(n - 1).getPos();
            }
            // Removes that entry and every deeper one. When n is 0 the loop reaches -1, breaks,
            // and so empties the whole stack. Example: with stack [(/sd, 12)], previous /sd/A and
            // new path /sd, n is 1, the method returns 12 and the stack ends empty.
            for (int i = mScrollPositionList.size() - 1; i >= n - 1; i--) {
                if (i < 0) {
                    break;
                }
                mScrollPositionList.remove(i);
            }
            mPreviousPath = path;
            return pos;
        }
        int pos = (((LinearLayoutManager) rv.getLayoutManager()))
                .findFirstVisibleItemPosition();
        // Pushes the previous folder unless it is already on top. If it is on top, as when the
        // same path is loaded again, only its saved row is updated and the current row is
        // returned, so the list keeps its place.
        if (mScrollPositionList.size() == 0
                || !mPreviousPath
                .equals(mScrollPositionList.get(
                        mScrollPositionList.size() - 1).getPath())) {
            mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath,
                    pos));
            // 进入新的子目录时从顶部开始显示
            pos = 0;
        } else {
            mScrollPositionList.get(mScrollPositionList.size() - 1).setPos(pos);
        }

        mPreviousPath = path;

        return pos;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // At the SD directory the default back handling runs. Deeper down, back removes
                // the last breadcrumb and lists the parent folder instead.
                if (TextUtils.equals(currentPath,FileUtil.getSdDirectory())) {
                    return super.onKeyDown(keyCode, event);

                }
                pathBeans.remove(pathBeans.size()-1);
                pathAdapter.replaceData(pathBeans);
                currentPath = new File(currentPath).getParent();
                onRefreshFileList(currentPath);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_file_view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRootPath:
                currentPath = FileUtil.getSdDirectory();
                onRefreshFileList(currentPath);
                pathBeans.clear();
                pathAdapter.replaceData(pathBeans);
                break;
            case R.id.btnPaste:
                break;
            // The left menu icon puts both the list adapter and the hub into edit mode and hides
            // editMenuView.
            case R.id.imgTitleMenuLeft:
                mAdapter.setEdit(true);
               fileViewInteractionHub.setEditStatus(true);
                findViewById(R.id.editMenuView).setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public View getViewById(int id) {
        // Looks the id up inside rootView only.
        return rootView.findViewById(id);
    }

    @Override
    public void notifyPathChanged(String path) {
        currentPath=path;
        onRefreshFileList(currentPath);
        // Adds a breadcrumb for the folder just opened and scrolls the bar so that entry is
        // visible.
        pathBeans.add(new PathBean(currentPath));
        pathAdapter.replaceData(pathBeans);
        pathRv.scrollToPosition(pathBeans.size()-1);
    }

    @Override
    public void onFileChanged(List<String> changePaths) {
        // Sets result code 100, closes this chooser and opens FileViewActivity at currentPath.
        setResult(100);
        this.finish();
        startActivity(new Intent(this, FileViewActivity.class).putExtra("path", currentPath));

    }
}
