package com.file.fileManage.base;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yingyongduoduo.ad.ADControl;

/**
 * Subclasses supply the layout and init(). init() runs after setContentView, so views can be
 * looked up inside it.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private Toast mToast;
    public ADControl adControl;
    public boolean hasDestroied;
    public abstract int getLayoutID();

    public abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutID());

        init();
    }

    public void showToast(String text) {
        // One Toast is reused, so quick repeated calls replace the text instead of queuing several
        // toasts.
        if (mToast == null) {
            mToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟需要
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟需要，
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Async work can check this flag before touching the UI.
        hasDestroied = true;
        // adControl is optional and may stay null.
        if (adControl != null) {
            adControl.destroyView();
        }
    }
}
