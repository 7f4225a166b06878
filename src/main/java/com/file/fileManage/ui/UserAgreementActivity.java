/*
 * Both starters build the same intent, and the shorter one passes no path. init picks the title
 * and the page from the "type" extra, and any other type leaves the WebView empty and the title
 * unset. The back button finishes after the base class has handled the click.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.weight.TitleVIew;
import com.yydd.rar.R;

import java.io.File;

/**
 * Shows an html page: type "2" the user agreement, "3" the disclaimer (both in assets), "4" the
 * html file at the given path.
 */
public class UserAgreementActivity extends BaseActivity {

    public static void gotoAgreementByType(String type, Context context) {
        // Only type 4 reads the path, so the asset pages use this form.
        gotoAgreementByType(type, null, context);
    }

    public static void gotoAgreementByType(String type, String path, Context context) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_user_agreement;
    }

    @Override
    public void init() {
        TitleVIew title = findViewById(R.id.title);
        WebView webView = findViewById(R.id.webView);
        String type = getIntent().getStringExtra("type");
        if ("2".equals(type)) {
            title.setTitle("用户协议");
            webView.loadUrl("file:///android_asset/user_agreement.html");
        } else if ("3".equals(type)) {
            title.setTitle("免责声明");
            webView.loadUrl("file:///android_asset/disclaimer.html");
        } else if ("4".equals(type)) {
            File file = new File(getIntent().getStringExtra("path"));
            title.setTitle(file.getName());
            // File access is switched on only for type 4, which loads from storage, while the
            // asset pages load with the default settings.
            webView.getSettings().setAllowFileAccess(true);
            webView.loadUrl("file://" + file.getAbsolutePath());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnBack) {
            finish();
        }
    }
}
