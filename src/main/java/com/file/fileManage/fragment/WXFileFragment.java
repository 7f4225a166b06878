/*
 * One page of a file list whose content comes from the hosting WXFileActivity, chosen by the
 * integer type that newInstance stores in the arguments. Loading is lazy. startDo marks the view
 * prepared, and lazyLoad builds the list only when isPrepared and isVisible are both true, then
 * clears isPrepared so later calls don't rebuild. The page's adapter is handed back to the
 * activity after building and on becoming visible again.
 */
package com.file.fileManage.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZArchiver.chengyuda.R;
import com.file.fileManage.adapter.CateSectionAdapter;
import com.file.fileManage.base.BaseFragment;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.ui.WXFileActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信文件
 */
public class WXFileFragment extends BaseFragment {
    private static final String LOG_TAG = "WXFileFragment";

    /**
     * Use this instead of the empty constructor, because init reads "type" from the arguments and
     * getArguments() would otherwise be null.
     */
    public static WXFileFragment newInstance(int type) {
        WXFileFragment wxFileFragment = new WXFileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        wxFileFragment.setArguments(bundle);
        return wxFileFragment;
    }

    RecyclerView rv;
    private WXFileActivity wxActivity;
    private CateSectionAdapter mAdapter;
    private List<FileInfoSection> fileInfoSections = new ArrayList<>(0);

    public WXFileFragment() {
    }

    @Override
    public void startDo() {
        isPrepared = true;

        lazyLoad();
    }

    @Override
    public void lazyLoad() {
        // For a page that is not yet visible, startDo's call builds nothing, and a later lazyLoad
        // call must do it.
        if (!isPrepared || !isVisible) {
            return;
        }
        init();
        isPrepared = false;
    }

    private void init() {
        rv = rootView.findViewById(R.id.rv);
        // The cast throws ClassCastException if the host is any other activity.
        wxActivity = (WXFileActivity) getActivity();
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(mAdapter = new CateSectionAdapter(fileInfoSections));
        mAdapter.setEmptyView(R.layout.loading);
        int type = getArguments().getInt("type");
        // Types 0 to 4 pick all files, pictures, videos, documents or others. Any other value
        // leaves the list empty, so no_file replaces the loading view.
        if (type == 0) {
            fileInfoSections.addAll(wxActivity.getFileList());
        } else if (type == 1) {
            fileInfoSections.addAll(wxActivity.getPics());
        } else if (type == 2) {
            fileInfoSections.addAll(wxActivity.getVideos());
        } else if (type == 3) {
            fileInfoSections.addAll(wxActivity.getDocs());
        } else if (type == 4) {
            fileInfoSections.addAll(wxActivity.getOthers());
        }
        if (fileInfoSections.isEmpty()) {
            mAdapter.setEmptyView(R.layout.no_file);
        }
        mAdapter.replaceData(fileInfoSections);
        wxActivity.setmAdapter(mAdapter);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // wxActivity stays null until init runs, so a page shown before its first build hands
        // nothing over.
        if (wxActivity!=null){
            wxActivity.setmAdapter(mAdapter);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_picture;
    }

}
