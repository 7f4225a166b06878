/*
 * Shows one vertical list of document sections, chosen by the "type" argument that newInstance
 * stores. The sections come ready-made from the host DocumentActivity, which must be the activity
 * this fragment runs in because init casts to it. startDo marks the view ready, and lazyLoad
 * builds the list only once the fragment is both ready and visible. The adapter is handed to the
 * activity on load and again each time the page becomes visible, so the activity holds the adapter
 * of the page on show.
 */
package com.file.fileManage.fragment;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZArchiver.chengyuda.R;
import com.file.fileManage.adapter.CateSectionAdapter;
import com.file.fileManage.base.BaseFragment;
import com.file.fileManage.fileHelper.FileCategoryHelper;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.ui.DocumentActivity;

import java.util.ArrayList;
import java.util.List;

public class DocumentFragment extends BaseFragment {
    private static final String LOG_TAG = "DocumentFragment";
    RecyclerView rv;

    private CateSectionAdapter mAdapter;
    private DocumentActivity documentActivity;

    private List<FileInfoSection> fileSections = new ArrayList<>(0);
    private int type = -1;


    public static DocumentFragment newInstance(int type) {
        DocumentFragment fragment = new DocumentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void startDo() {
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void lazyLoad() {
        // Both flags must be set. Clearing isPrepared after init means a later visibility change
        // does not rebuild the list until startDo runs again.
        if (!isPrepared || !isVisible) return;

        init();
        isPrepared = false;

    }

    private void init() {
        rv = rootView.findViewById(R.id.rv);
        documentActivity = (DocumentActivity) getActivity();
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        rv.setAdapter(mAdapter = new CateSectionAdapter(fileSections));
        // The loading view stays until the data is set, and is swapped for the no_file view below
        // only when no section was found.
        mAdapter.setEmptyView(R.layout.loading);


        type = getArguments().getInt("type");
        // A view made again finds the sections of the last one, which it replaces.
        fileSections.clear();
        // Type 0 selects every document. Any other value must equal one category's value; a value
        // that matches none leaves the list empty.
        if (type == 0)
            fileSections.addAll(documentActivity.getAllDocs());
        else if (type == FileCategoryHelper.FileCategory.Doc.getValue())
            fileSections.addAll(documentActivity.getDocs());
        else if (type == FileCategoryHelper.FileCategory.Xls.getValue())
            fileSections.addAll(documentActivity.getExcels());
        else if (type == FileCategoryHelper.FileCategory.Txt.getValue())
            fileSections.addAll(documentActivity.getTxts());
        else if (type == FileCategoryHelper.FileCategory.Ppt.getValue())
            fileSections.addAll(documentActivity.getPpts());
        else if (type == FileCategoryHelper.FileCategory.Pdf.getValue())
            fileSections.addAll(documentActivity.getPdfs());

        if (fileSections.isEmpty()) mAdapter.setEmptyView(R.layout.no_file);
        mAdapter.replaceData(fileSections);

        documentActivity.setmAdapter(mAdapter);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // documentActivity is null until init has run, so a page made visible before it loads
        // leaves the activity's adapter unchanged.
        if (documentActivity != null) documentActivity.setmAdapter(mAdapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_picture;
    }

}
