/*
 * Settings screen that routes each row tap to a destination screen and refreshes the membership
 * display each time the fragment resumes. startDo binds the views from rootView, registers the
 * listeners and writes the user ID. onResume recomputes VIP state from CacheUtils, so the level
 * label, its colour and the buy row follow changes made while another screen was in front.
 */
package com.file.fileManage.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZArchiver.chengyuda.R;
import com.file.fileManage.base.BaseFragment;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.net.net.constants.FeatureEnum;
import com.file.fileManage.ui.AboutUsActivity;
import com.file.fileManage.ui.HelpActivity;
import com.file.fileManage.ui.ShareAppActivity;
import com.file.fileManage.ui.SuggestActivity;
import com.file.fileManage.ui.UserAgreementActivity;
import com.file.fileManage.ui.VipActivity;

/**
 * 设置
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout ll_buy_vip;
    private LinearLayout ll_about_us;
    private LinearLayout ll_suggest;
    private LinearLayout ll_help;
    private LinearLayout ll_share_app;
    private TextView tv_user_id;
    private TextView tv_user_level;
    private LinearLayout ll_yonghuxieyi;
    private LinearLayout ll_mianzhe;

    public SettingFragment() {
    }

    @Override
    public void startDo() {
        ll_buy_vip = rootView.findViewById(R.id.ll_buy_vip);
        ll_about_us = rootView.findViewById(R.id.ll_about_us);
        ll_suggest = rootView.findViewById(R.id.ll_suggest);
        ll_help = rootView.findViewById(R.id.ll_help);
        ll_share_app = rootView.findViewById(R.id.ll_share_app);
        tv_user_id = rootView.findViewById(R.id.tv_user_id);
        tv_user_level = rootView.findViewById(R.id.tv_user_level);
        ll_yonghuxieyi = rootView.findViewById(R.id.ll_yonghuxieyi);
        ll_mianzhe = rootView.findViewById(R.id.ll_mianzhe);

        // The ID is written once here, while the level is refreshed on every resume.
        tv_user_id.setText("ID:" + CacheUtils.getUserID(FeatureEnum.ZIP));
        ll_buy_vip.setOnClickListener(this);
        ll_about_us.setOnClickListener(this);
        ll_suggest.setOnClickListener(this);
        ll_help.setOnClickListener(this);
        ll_share_app.setOnClickListener(this);
        ll_yonghuxieyi.setOnClickListener(this);
        ll_mianzhe.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on startDo having already assigned tv_user_level and ll_buy_vip, or the calls
        // below throw NullPointerException. VIP means payment is required and ZIP is usable. When
        // isNeedPay is false, the user shows as ordinary (普通用户) even if canUse is true.
        boolean isVip = CacheUtils.isNeedPay()&&CacheUtils.canUse(FeatureEnum.ZIP);
        tv_user_level.setText(isVip?"Vip用户":"普通用户");
        tv_user_level.setTextColor(Color.parseColor(isVip?"#FF6600":"#666666"));
        // The buy row shows only when payment is required and ZIP is not usable. needPay true with
        // canUse false gives VISIBLE. needPay false, or canUse true, gives GONE, so the row takes
        // no space. This condition and isVip are never both true.
        ll_buy_vip.setVisibility(CacheUtils.isNeedPay()&&!CacheUtils.canUse(FeatureEnum.ZIP)?View.VISIBLE:View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_buy_vip:
                startActivity(new Intent(getActivity(), VipActivity.class));
                break;
            case R.id.ll_about_us:
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
                break;
            case R.id.ll_suggest:
                startActivity(new Intent(getActivity(), SuggestActivity.class));
                break;
            case R.id.ll_help:
                startActivity(new Intent(getActivity(), HelpActivity.class));

                break;
            case R.id.ll_share_app:
                startActivity(new Intent(getActivity(), ShareAppActivity.class));
                break;
            // Both agreement rows open the same screen and differ only by the string type passed,
            // "2" or "3".
            case R.id.ll_yonghuxieyi:
                UserAgreementActivity.gotoAgreementByType("2", getActivity());
                break;
            case R.id.ll_mianzhe:
                UserAgreementActivity.gotoAgreementByType("3", getActivity());
                break;
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_setting;
    }
}
