/*
 * Lists the files of every transfer record stored with type "wifi" in the LitePal database, in a
 * RecyclerView driven by FileAdapter. Records are queried only after the permission dialog reports
 * a grant. onRefreshFileList appends the entries for one path to the shared fileList, hands that
 * list to the adapter, and scrolls to a clamped position from computeScrollPosition.
 * computeScrollPosition keeps mPreviousPath and a stack of parent paths with their first visible
 * rows in mScrollPositionList.
 */
package com.file.fileManage.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.file.fileManage.adapter.FileAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.dao.TransferFileBean;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.fileHelper.PathScrollPositionItem;
import com.file.fileManage.weight.SimpleToolbar;
import com.yydd.rar.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class TransferRecordActivity extends BaseActivity implements OnMenuClickedListener {


    public static final int REQUEST_CODE = 0x0065;
    private RecyclerView rv;
    private SimpleToolbar toolBar;
    /**
     * Backing list shared by the adapter and every refresh call; entries pile up across calls
     * unless a refresh passes clear as true.
     */
    private ArrayList<FileInfoSection> fileList = new ArrayList<>(0);
    private FileAdapter mAdapter;
    private FileViewInteractionHub fileViewInteractionHub;
    private String mPreviousPath;
    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<>(0);

    @Override
    public void init() {
        toolBar = findViewById(R.id.toolBar);
        toolBar.setMainTitle("文件管理");
        // Toolbar back clicks are routed to this activity's onClick, which finishes on the btnBack
        // id.
        toolBar.setBackClickListener(this);
        toolBar = findViewById(R.id.toolBar);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FileAdapter(fileList);
        rv.setAdapter(mAdapter);
        fileViewInteractionHub = new FileViewInteractionHub(this, this);
        fileViewInteractionHub.setAdapter(mAdapter);
        //隐藏掉文件列表的文件夹
        mAdapter.setHideDirView(true);
        mAdapter.setEmptyView(R.layout.no_file);

        showPermissionTipDialog(granted -> {
            if (granted) {
                // Each record passes clear as false, so the files of all recorded paths are
                // appended into one combined list instead of replacing each other.
                List<TransferFileBean> transferFileBeans = LitePal.where("type=?", "wifi").find(TransferFileBean.class);
                for (TransferFileBean transferFileBean : transferFileBeans) {
                    onRefreshFileList(transferFileBean.getFilePath(), false);
                }
            }
        });


    }


    /**
     * Returns false and leaves the list untouched when the path does not exist, otherwise true.
     * For a directory, only children passing both FileUtil checks with non-null info are added.
     */
    public boolean onRefreshFileList(String path, boolean clear) {

        ArrayList<FileInfo> files = new ArrayList<>();
        final File file = new File(path);
        if (!file.exists()) {
            return false;
        }


        if (clear) {
            fileList.clear();
        }

        File[] childFiles = file.listFiles();
        if (null != childFiles) {
            for (File childFile : childFiles) {
                String absolutePath = childFile.getAbsolutePath();
                if (FileUtil.isNormalFile(absolutePath) && FileUtil.shouldShowFile(absolutePath)) {
                    FileInfo lFileInfo = FileUtil.getFileInfo(childFile, true, false);
                    if (lFileInfo != null)
                        files.add(lFileInfo);
                }
            }
        } else {
            // listFiles gives null for a plain file or an unreadable directory, so the path itself
            // becomes the single entry.
            FileInfo lFileInfo = FileUtil.getFileInfo(path);
            files.add(lFileInfo);
        }

        for (FileInfo f : files) {
            fileList.add(new FileInfoSection(f));
        }

        mAdapter.setList(fileList);

        //check if empty
        if (fileList.size() == 0) {
            mAdapter.setEmptyView(R.layout.no_file);
        } else {
            // Clamps into range: with 5 entries a computed position of 12 becomes 4, and a
            // negative one becomes 0.
            int pos = computeScrollPosition(path);
            if (pos >= fileList.size()) {
                pos = fileList.size() - 1;
            }
            if (pos < 0) {
                pos = 0;
            }
            LinearLayoutManager mLayoutManager =
                    (LinearLayoutManager) rv.getLayoutManager();
            mLayoutManager.scrollToPositionWithOffset(pos, 0);
        }

        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnBack) {
            finish();

        }
    }


    @Override
    public void notifyPathChanged(String folderPath) {

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Remembers scroll positions of parent paths and returns the position to restore for the given path
    private int computeScrollPosition(String path) {
        // The first call only remembers the path and restores nothing.
        int pos = 0;
        if (mPreviousPath == null) {
            mPreviousPath = path;
            return pos;
        }

        // Moving into a descendant of the previous path saves where the parent list was scrolled.
        // Position is returned only when the stack top already holds the previous path, otherwise
        // it stays 0.
        if (path.startsWith(mPreviousPath)) {
            LinearLayoutManager mLayoutManager =
                    (LinearLayoutManager) rv.getLayoutManager();
            int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
            if (mScrollPositionList.size() == 0) {
                mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, firstVisiblePosition));
            } else {
                if (mPreviousPath.equals(mScrollPositionList.get(mScrollPositionList.size() - 1).getPath())) {
                    mScrollPositionList.get(mScrollPositionList.size() - 1).setPos(firstVisiblePosition);
                    pos = firstVisiblePosition;
                } else {
                    mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, firstVisiblePosition));
                }
            }
        } else {
            // Counts how many leading stack entries are prefixes of the new path. Example: stack
            // [/a:3, /a/b:7] and path /a/c give matchLen 1 and position 3.
            int matchLen = 0;
            for (; matchLen < mScrollPositionList.size(); matchLen++) {
                String p = mScrollPositionList.get(matchLen).getPath();
                if (!path.startsWith(p)) {
                    break;
                }
            }
            if (matchLen > 0) {
                pos = mScrollPositionList.get(matchLen - 1).getPos();
            }

            // Pops from the end down to index matchLen-1 inclusive, so the matched entry just used
            // is dropped too. With the example above both entries go, and matchLen 0 clears the
            // whole stack.
            for (int idx = mScrollPositionList.size() - 1; idx >= (matchLen - 1) && idx >= 0; idx--) {
                mScrollPositionList.remove(idx);
            }

        }
        // Stored so the next call can tell whether it moves deeper or back out.
        mPreviousPath = path;
        return pos;
    }

    @Override
    public View getViewById(int id) {
        return findViewById(id);
    }


    @Override
    public int getLayoutID() {
        return R.layout.activity_transfer_record;
    }
}
