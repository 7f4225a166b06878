/*
 * Shows the last week of uncompress, compress or visit history records for the type picked by the
 * "type" intent extra ("1", "2" or "3"), newest first. init sets the titles, wires a FileAdapter
 * over fileList and loads data only once the permission dialog reports success. loadData queries
 * the LitePal HistoryFileBean table, turns each record's path into FileInfo entries through
 * onRefreshFileList, and deletes records whose path no longer exists. The surviving entries are
 * grouped into sections in fileList, which the adapter displays. The toolbar delete action wipes
 * every record of the current type and empties that list.
 */
package com.file.fileManage.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.file.fileManage.adapter.FileAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.fileHelper.FileInfo;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.fileHelper.PathScrollPositionItem;
import com.file.fileManage.utils.PictureUtils;
import com.file.fileManage.weight.SimpleToolbar;
import com.yydd.rar.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

//历史记录类
public class HistoryActivity extends BaseActivity implements OnMenuClickedListener {
    public static final int REQUEST_CODE = 101;
    private ArrayList<FileInfoSection> fileList = new ArrayList<>(0);
    private ArrayList<FileInfo> historyFiles = new ArrayList<>();
    //上个页面的记录
    private ArrayList<PathScrollPositionItem> mScrollPositionList = new ArrayList<>(0);
    private String mPreviousPath;
    private FileViewInteractionHub fileViewInteractionHub;
    private FileAdapter mAdapter;
    private View mEmptyView;
    private SimpleToolbar toolBar;
    private RecyclerView rv;
    private String type;
    private TextView tv_notice;

    @Override
    public void init() {

        // A null or unrecognised value matches no branch below, so the default titles stay and
        // getType returns "".
        type = getIntent().getStringExtra("type");
        toolBar = findViewById(R.id.toolBar);

        tv_notice = findViewById(R.id.tv_notice);

        mEmptyView = getLayoutInflater().inflate(R.layout.no_file, null);
        TextView tvEmptyMsg = mEmptyView.findViewById(R.id.tv_empty);

        // The literal is the receiver of equalsIgnoreCase, so a null type simply fails every test.
        if ("1".equalsIgnoreCase(type)) {
            toolBar.setMainTitle("解压历史");
            tv_notice.setText("解压包操作记录");
            tvEmptyMsg.setText("未解压过任何文件");
        } else if ("2".equalsIgnoreCase(type)) {
            toolBar.setMainTitle("压缩历史");
            tv_notice.setText("压缩操作记录");
            tvEmptyMsg.setText("未压缩过任何文件");
        } else if ("3".equalsIgnoreCase(type)) {
            toolBar.setMainTitle("访问历史");
            tv_notice.setText("访问历史列表(显示最近一周内的访问记录)");
            tvEmptyMsg.setText("未浏览过任何文件");
        }

        // This activity is the listener for both toolbar actions, and onClick below tells the
        // delete and back views apart by id.
        toolBar.setHistoryDelete(this);
        toolBar.setBackClickListener(this);

        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built over the same fileList that loadData fills and onClick clears.
        mAdapter = new FileAdapter(fileList);
        mAdapter.hideFileNum(true);
        rv.setAdapter(mAdapter);
        mAdapter.setHideDirView(true);
        fileViewInteractionHub = new FileViewInteractionHub(this,this);
        fileViewInteractionHub.setAdapter(mAdapter);

        // Records are read only if the callback reports true; on refusal the list stays empty and
        // only the empty view is shown.
        showPermissionTipDialog((status)->{
            if(status){
                loadData();
            }else{
                mAdapter.setEmptyView(mEmptyView);
            }
        });


    }

    private void loadData() {
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int, so the cutoff is
        // exactly one week before now.
        long time = System.currentTimeMillis() -  7 * 24 * 60 * 60 * 1000;
        // Both arguments are bound as strings: the table type from getType and the cutoff in
        // milliseconds. Rows come back newest visit first.
        List<HistoryFileBean> historyFileBeans = LitePal.where("type=? and visitTime > ?", getType(type), time + "").order("visitTime desc").find(HistoryFileBean.class);
        for (HistoryFileBean bean : historyFileBeans) {
            // With isFile true, each record yields one FileInfo for its path, or an empty list
            // when the path no longer exists. The record's visit time is passed as lastModified.
            ArrayList<FileInfo> arrayList = onRefreshFileList(bean.getFilePath(), false, true, bean.getVisitTime());
            if (arrayList == null || arrayList.isEmpty()) {
                // Dropping the record here means a path that vanished is not queried or checked
                // again.
                LitePal.deleteAll(HistoryFileBean.class, "type=? and  filePath=?", getType(type), bean.getFilePath());
            } else {
                historyFiles.addAll(arrayList);
            }
        }
        // historyFiles only grows here, so grouping runs once over every surviving entry.
        fileList.addAll(PictureUtils.pickGroupInOrder(historyFiles));

        mAdapter.setList(fileList);
        // The empty view is attached only when no record survived the existence check.
        if(fileList.size() ==0){
            mAdapter.setEmptyView(mEmptyView);
        }
    }

    /**
     * Maps the intent code to the value stored in the type column: for example "2" gives
     * "compress". Anything else gives "", which matches only rows whose type is "".
     */
    private String getType(String type) {
        String result = "";
        if ("1".equalsIgnoreCase(type)) {
            result = "uncompress";
        } else if ("2".equalsIgnoreCase(type)) {
            result = "compress";
        } else if ("3".equalsIgnoreCase(type)) {
            result = "visit";
        }
        return result;
    }

    /**
     * Returns an empty list for a missing path. With isFile true it returns one entry for the path
     * itself. Otherwise it lists the directory's children that pass isNormalFile and
     * shouldShowFile, skipping null results, and falls back to a single entry for the path when
     * listFiles returns null. refresh true also clears fileList first.
     */
    public ArrayList<FileInfo> onRefreshFileList(String path, boolean refresh, boolean isFile, long lastModified) {
        ArrayList<FileInfo> arrayList = new ArrayList<>();
        File file = new File(path);
        if (!file.exists()) {
            return arrayList;
        }
        if (refresh) {
            fileList.clear();
        }
        File[] files = file.listFiles();

        if (isFile) {
            arrayList.add(FileUtil.getFileInfo(path, lastModified));
        } else {
            if (files != null) {
                for (File child : files) {
                    String absolutePath = child.getAbsolutePath();
                    if (FileUtil.isNormalFile(absolutePath) && FileUtil.shouldShowFile(absolutePath)) {
                        FileInfo tmpInfo = FileUtil.getFileInfo(child, true, false, lastModified);
                        if (tmpInfo != null) {
                            arrayList.add(tmpInfo);
                        }
                    }
                }
            } else {
                arrayList.add(FileUtil.getFileInfo(path, lastModified));
            }

        }
        return arrayList;
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_transfer_record;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.tv_delete:
                // Unlike the load query, this has no time filter, so records older than a week are
                // deleted too. The shown list is then emptied.
                LitePal.deleteAll(HistoryFileBean.class, "type=?",getType(type));
                fileList.clear();
                mAdapter.setList(fileList);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View getViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void notifyPathChanged(String newPath) {

    }

    private int computeScrollPosition(String newPath) {

        int pos = 0;
        if (mPreviousPath != null) {
            if (!newPath.startsWith(mPreviousPath)) {
                int i = 0;
                for (; i < mScrollPositionList.size(); ++i) {
                    if (!newPath.startsWith(mScrollPositionList.get(i).getPath())) {
                        break;
                    }
                }
                if (i > 0)
                    pos = mScrollPositionList.get(i - 1).getPos();

                for (int j = mScrollPositionList.size() - 1; j >= i - 1; --j) {
                    if (j < 0)
                        break;

                    mScrollPositionList.remove(j);
                }
            } else {
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                int scrollPos = layoutManager.findFirstVisibleItemPosition();

                if (mScrollPositionList.size() != 0 && mPreviousPath.equals(mScrollPositionList.get(mScrollPositionList.size() - 1).getPath())) {
                    mScrollPositionList.get(mScrollPositionList.size() - 1).setPos(scrollPos);
                    pos = scrollPos;
                } else {
                    mScrollPositionList.add(new PathScrollPositionItem(mPreviousPath, scrollPos));
                }
            }
        }
        mPreviousPath = newPath;
        return pos;
    }
}
