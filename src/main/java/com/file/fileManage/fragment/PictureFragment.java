/*
 * Shows one grid of picture sections, four per row, taken from the host PictureActivity: type 1
 * loads the all-pictures sections and type 2 the album sections. startDo and lazyLoad build the
 * view once it is both ready and visible. The sections are fetched on an io thread and put into
 * the adapter's list on the main thread, and then the adapter is handed to the activity. onVisible
 * hands it over again whenever the page returns.
 */
package com.file.fileManage.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZArchiver.chengyuda.R;
import com.file.fileManage.adapter.PictureAdapter;
import com.file.fileManage.base.BaseFragment;
import com.file.fileManage.fileHelper.FileInfoSection;
import com.file.fileManage.ui.PictureActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PictureFragment extends BaseFragment {
    private final String LOG_TAG = "PictureFragment";
    /**
     * The adapter is built on this same list object. It starts empty and is filled once per init.
     */
    public List<FileInfoSection> fileInfoSections = new ArrayList<>();
    RecyclerView rv;

    public PictureAdapter mAdapter;
    public PictureActivity activity;


    public static PictureFragment newInstance(int type) {
        PictureFragment fragment = new PictureFragment();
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
        // Both flags must be set, and clearing isPrepared after init stops a later visibility
        // change from reloading until startDo runs again.
        if (!isPrepared || !isVisible) return;

        init();
        isPrepared = false;

    }


    @SuppressLint("CheckResult")
    private void init() {
        activity = (PictureActivity) getActivity();
        rv = rootView.findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        rv.setAdapter(mAdapter = new PictureAdapter(fileInfoSections));
        mAdapter.setEmptyView(R.layout.loading);

        // A missing type defaults to 0, which loads nothing and ends on the no_file view.
        int index = getArguments().getInt("type", 0);
        initData(index);


    }

    private void initData(final int type) {

        // Sections are gathered on an io thread into their own list, and only added to the list the
        // adapter was given on the main thread, before the adapter is refreshed.
        final List<FileInfoSection> loaded = new ArrayList<>();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {

                if (type == 1) { //图片
                    // The activity's methods are called on the io thread, so init must set
                    // activity before initData subscribes.
                    loaded.addAll(activity.getAllPicSections());

                } else if (type == 2) {//相册
                    loaded.addAll(activity.getAlbumPicSections());

                }

                emitter.onNext(1);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    Disposable d;

                    @Override
                    public void onSubscribe(Disposable d) {
                        this.d = d;
                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (!isVisible()) d.dispose();
                        fileInfoSections.addAll(loaded);
                        // The loading view set in init stays until this point, and an empty result
                        // swaps it for the no_file view.
                        if (fileInfoSections.isEmpty()) mAdapter.setEmptyView(R.layout.no_file);
                        mAdapter.replaceData(fileInfoSections);

                        activity.setmAdapter(mAdapter);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // activity is null until init has run, so a page made visible before it loads changes
        // nothing in the activity.
        if (activity != null) activity.setmAdapter(mAdapter);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_picture;
    }
}
