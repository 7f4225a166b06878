/*
 * Shows the about screen: app icon, name and version, the user id when logged in, and rows that
 * open the permission settings, the help screen or a version toast. init binds the views and
 * registers the activity as click listener for each row, and onClick dispatches on the view id
 * once BaseActivity's own onClick has run.
 */
package com.file.fileManage.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.net.net.constants.FeatureEnum;
import com.file.fileManage.utils.AppUtils;
import com.file.fileManage.utils.PublicUtil;
import com.file.fileManage.weight.TitleVIew;
import com.hjq.permissions.XXPermissions;
import com.yydd.rar.R;

public class AboutUsActivity extends BaseActivity {
    private TextView tv_version, tv_item_version;
    private LinearLayout ll_check_version;
    private LinearLayout ll_help;

    @Override
    public void init() {
        tv_version = findViewById(R.id.tv_version);
        tv_item_version = findViewById(R.id.tv_item_version);
        ll_check_version = findViewById(R.id.ll_check_version);
        ll_help = findViewById(R.id.ll_help);
        TitleVIew titleVIew = findViewById(R.id.title);
        titleVIew.setTitle("关于我们");
        ImageView ivIcon = findViewById(R.id.ivIcon);
        ivIcon.setImageResource(PublicUtil.getIconDrawable());
        TextView tvAppName = findViewById(R.id.tv_app_name);
        tvAppName.setText(PublicUtil.getAppName());

        // Both labels show the same version prefixed with V; a lookup failure is only printed,
        // which leaves the layout's text in place.
        try {
            tv_version.setText("V" + AppUtils.getVersionName(this));
            tv_item_version.setText("V" + AppUtils.getVersionName(AboutUsActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.llCacheSetting).setOnClickListener(this);
        findViewById(R.id.llPrivacySetting).setOnClickListener(this);
        ll_check_version.setOnClickListener(this);
        ll_help.setOnClickListener(this);
        TextView tvUserId = findViewById(R.id.tv_userId);
        View llUserId = findViewById(R.id.ll_user_id);
        // Logged out, the id row is hidden and never gets a click listener, so only a logged-in
        // user can tap it to copy.
        if (CacheUtils.isLogin()) {
            tvUserId.setText(CacheUtils.getUserID(FeatureEnum.ZIP));
            llUserId.setOnClickListener(this);
        } else {
            tvUserId.setText("");
            llUserId.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's onClick runs before the id switch below.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.llCacheSetting:
            // Cache and privacy rows both open the permission settings screen through
            // XXPermissions.
            case R.id.llPrivacySetting:
                XXPermissions.startPermissionActivity(this);
                break;
            case R.id.ll_check_version:
                showToast("已经是最新版本");
                break;
            case R.id.ll_help:
                startActivity(new Intent(AboutUsActivity.this, HelpActivity.class));
                break;
            case R.id.ll_user_id:
                // Login is checked again at click time, since it may have changed after init.
                if (CacheUtils.isLogin()) {
                    copy(this, CacheUtils.getUserID(FeatureEnum.ZIP));
                    Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Places content on the system clipboard as plain text with an empty label, replacing the
     * current primary clip; it is static so any Context can use it.
     */
    public static void copy(Context context, String content) {
        // 获取系统剪贴板
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
        ClipData clipData = ClipData.newPlainText("", content);
        // 把数据集设置（复制）到剪贴板
        clipboard.setPrimaryClip(clipData);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_about_us;
    }
}
