package com.file.fileManage.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Subclasses supply the layout and startDo(). startDo() runs each time the view is made, after
 * rootView holds the inflated layout. A page that loads lazily sets isPrepared in startDo and
 * loads in lazyLoad() once isVisible is also true; onVisible() runs each time the page shows,
 * whether it is a tab page (setUserVisibleHint) or shown again after hide (onHiddenChanged).
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected boolean isPrepared;
    protected boolean isVisible;

    public abstract int getLayoutRes();

    public abstract void startDo();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutRes(), container, false);
        isVisible = getUserVisibleHint() && !isHidden();
        startDo();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility(isVisibleToUser && !isHidden());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility(!hidden && getUserVisibleHint());
    }

    private void updateVisibility(boolean visible) {
        isVisible = visible;
        if (visible && rootView != null) {
            onVisible();
        }
    }

    /**
     * Loads the page's data; called when the page shows.
     */
    public void lazyLoad() {
    }

    public void onVisible() {
        lazyLoad();
    }
}
