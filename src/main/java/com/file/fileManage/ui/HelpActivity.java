/*
 * Shows a support screen whose contact line comes from the cached config, then from app metadata,
 * then from a built-in value, and closes on the back button.
 */
package com.file.fileManage.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.net.net.constants.SysConfigEnum;
import com.file.fileManage.utils.PublicUtil;
import com.file.fileManage.weight.TitleVIew;
import com.yydd.rar.R;

public class HelpActivity extends BaseActivity {

    private TextView tv_qq;

    @Override
    public int getLayoutID() {
        return R.layout.activity_help;
    }

    @Override
    public void init() {

        tv_qq = findViewById(R.id.tv_qq);
        tv_qq.setOnClickListener(this);
        // The enum value is the default passed to CacheUtils for an absent key; an empty result
        // falls through to the KEFU_QQ metadata.
        String value = CacheUtils.getConfig(SysConfigEnum.KEFU_QQ.getKeyName(), SysConfigEnum.KEFU_QQ.getValue());
        if (TextUtils.isEmpty(value)) {
            value = PublicUtil.metadata("KEFU_QQ");
        }
        tv_qq.setText(TextUtils.isEmpty(value) ? "support@mail.example" : value);
        TitleVIew title = findViewById(R.id.title);
        title.setTitle("客服");

    }

    @Override
    public void onClick(View v) {
        // The base handler runs first, then the back button closes this screen.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
        }
    }
}
