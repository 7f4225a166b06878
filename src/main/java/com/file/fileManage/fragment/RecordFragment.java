/*
 * Shows three tappable rows that all open HistoryActivity, each passing a different "type" string
 * extra so one history screen serves three lists. startDo binds the rows from rootView and
 * registers this fragment as their shared click listener.
 */
package com.file.fileManage.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ZArchiver.chengyuda.R;
import com.file.fileManage.base.BaseFragment;
import com.file.fileManage.ui.HistoryActivity;

/**
 * 记录
 */
public class RecordFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout ll_compress;
    private LinearLayout ll_uncompress;
    private LinearLayout ll_visit;

    public RecordFragment() {
    }

    @Override
    public void startDo() {
        // Needs rootView to hold the fragment_record layout; otherwise findViewById returns null
        // and setOnClickListener throws.
        ll_uncompress = rootView.findViewById(R.id.ll_uncompress);
        ll_compress = rootView.findViewById(R.id.ll_compress);
        ll_visit = rootView.findViewById(R.id.ll_visit);
        ll_uncompress.setOnClickListener(this);
        ll_compress.setOnClickListener(this);
        ll_visit.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        // The type values are strings, not ints: uncompress sends "1", compress "2" and visit "3",
        // so the history screen must read the extra as a string.
        switch (v.getId()) {
            case R.id.ll_uncompress:
                Intent intent = new Intent(getActivity(), HistoryActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);

                break;
            case R.id.ll_compress:
                Intent intent2 = new Intent(getActivity(), HistoryActivity.class);
                intent2.putExtra("type", "2");
                startActivity(intent2);

                break;
            case R.id.ll_visit:
                Intent intent3 = new Intent(getActivity(), HistoryActivity.class);
                intent3.putExtra("type", "3");
                startActivity(intent3);

                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_record;
    }
}
