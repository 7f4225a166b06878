/*
 * Shows the share screen layout and looks up its toolbar; there is no other behaviour.
 */
package com.file.fileManage.ui;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.weight.SimpleToolbar;
import com.yydd.rar.R;

public class ShareAppActivity extends BaseActivity {

    private SimpleToolbar toolBar;

    @Override
    public int getLayoutID() {
        return R.layout.activity_share;
    }

    @Override
    public void init() {
        toolBar = findViewById(R.id.toolBar);
    }

}
