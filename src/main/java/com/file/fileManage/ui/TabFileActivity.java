/*
 * Subclasses supply the title, the tab names and one fragment per index. init builds one
 * equal-width TextView per name and creates every fragment up front, then switchTab shows them one
 * at a time. Edit mode lives in a single FileViewInteractionHub shared by all tabs. Switching tabs
 * or pressing back ends it, and the title menu starts it only after a page has handed over its
 * adapter through setmAdapter.
 */
package com.file.fileManage.ui;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.file.fileManage.adapter.CateSectionAdapter;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.OnMenuClickedListener;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.weight.SimpleToolbar;
import com.yydd.rar.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A category screen with a row of tabs, one list fragment each (DocumentActivity, WXFileActivity).
 * A tab's fragment is added when first chosen and hidden when another is shown; the shown page
 * hands its adapter over through setmAdapter, so the edit menu works on the visible list.
 */
public abstract class TabFileActivity extends BaseActivity implements OnMenuClickedListener {

    View rootView;
    SimpleToolbar toolbar;
    LinearLayout tabBar;
    private CateSectionAdapter mAdapter;
    private FileViewInteractionHub fileViewInteractionHub;
    /**
     * One fragment per tab name, at the same index. All are made in init, but each is added to the
     * fragment manager only when first shown.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    /**
     * The fragment now shown. It is null until the first switchTab call.
     */
    private Fragment mFragment;

    protected abstract String getTitleText();

    protected abstract String[] getTabNames();

    protected abstract Fragment newTab(int index);

    @Override
    public int getLayoutID() {
        return R.layout.activity_tab_file;
    }

    @Override
    public void init() {
        rootView = findViewById(R.id.rootView);
        tabBar = findViewById(R.id.tabBar);
        toolbar = findViewById(R.id.toolBar);
        toolbar.setMainTitle(getTitleText());
        toolbar.setMenuLeft(0, this);
        toolbar.setBackClickListener(this);
        setSupportActionBar(toolbar);
        fileViewInteractionHub = new FileViewInteractionHub(this, this);
        String[] names = getTabNames();
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(names[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setBackgroundResource(R.drawable.cate_tab_bg);
            tab.setOnClickListener(v -> switchTab(index));
            // A width of 0 with weight 1 gives every tab an equal share of the bar.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            fragments.add(newTab(i));
        }
        // The first tab is shown when the permission dialog reports back, whatever it reports.
        showPermissionTipDialog(granted -> switchTab(0));
    }

    private void switchTab(int index) {
        Fragment target = fragments.get(index);
        // Choosing the tab already shown does nothing.
        if (target == mFragment) return;
        // Edit mode on the page being left ends before that page is hidden.
        if (fileViewInteractionHub.isEdit()) {
            fileViewInteractionHub.setEditStatus(false);
        }
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding rather than removing keeps the old fragment and its list for a later show.
        if (mFragment != null) transaction.hide(mFragment);
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            transaction.add(R.id.flTab, target);
        }
        transaction.commit();
        mFragment = target;
    }

    /**
     * Called by the page that shows, with its list's adapter.
     */
    public void setmAdapter(CateSectionAdapter adapter) {
        mAdapter = adapter;
        fileViewInteractionHub.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnBack) {
            finish();
        } else if (id == R.id.imgTitleMenuLeft && mAdapter != null) {
            mAdapter.setEdit(true);
            fileViewInteractionHub.setEditStatus(true);
        }
    }

    @Override
    public View getViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void notifyPathChanged(String path) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press ends edit mode, and a later one closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && fileViewInteractionHub.isEdit()) {
            fileViewInteractionHub.setEditStatus(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
