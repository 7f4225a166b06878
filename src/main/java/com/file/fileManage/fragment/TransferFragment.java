/*
 * Entry screen with two rows, one opening TransferActivity and the other TransferRecordActivity.
 * startDo binds both rows from rootView and makes this fragment their single click listener, and
 * onClick dispatches on the tapped view's id.
 */
package com.file.fileManage.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ZArchiver.chengyuda.R;
import com.file.fileManage.base.BaseFragment;
import com.file.fileManage.ui.TransferActivity;
import com.file.fileManage.ui.TransferRecordActivity;

/**
 * WIFI 传输
 */
public class TransferFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout ll_wifi;
    private LinearLayout ll_wifi_record;

    public TransferFragment() {
    }

    @Override
    public void startDo() {
        ll_wifi = rootView.findViewById(R.id.ll_wifi);
        ll_wifi_record = rootView.findViewById(R.id.ll_wifi_record);
        ll_wifi.setOnClickListener(this);
        ll_wifi_record.setOnClickListener(this);


    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Any id other than the two rows falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.ll_wifi:
                startActivity(new Intent(getActivity(), TransferActivity.class));
                break;
            case R.id.ll_wifi_record:
                startActivity(new Intent(getActivity(), TransferRecordActivity.class));
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_transfer;
    }
}
