/*
 * Base screen that loads the subclass's layout, then calls its init. It also shares a reusable
 * toast, asks for storage access, reports resume and pause to MobclickAgent analytics and releases
 * the ad view on destroy. The permission request is split across a dialog button and
 * onRequestPermissionsResult, with permissionCallback carrying the caller's callback from one to
 * the other.
 */
package com.file.fileManage.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yingyongduoduo.ad.ADControl;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Reused so that repeated calls replace the shown text instead of queueing one toast each.
     */
    private Toast mToast;
    public ADControl adControl;
    public boolean hasDestroyed;
    public abstract int getLayoutID();

    public abstract void init();

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    private static final int REQUEST_STORAGE = 1001;
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Holds only one pending request; a second request made before the answer replaces the first
     * callback.
     */
    private PermissionCallback permissionCallback;

    /**
     * Hands true to the callback at once when storage access is granted; otherwise explains why it
     * is needed, asks for it and hands on the answer.
     */
    public void showPermissionTipDialog(PermissionCallback callback) {
        boolean granted = true;
        for (String permission : STORAGE) {
            // Any denied permission makes granted false, since &= keeps it true only while every
            // check passes.
            granted &= ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onResult(true);
            return;
        }
        // Not cancelable, so the only ways out of the dialog are its two buttons.
        new AlertDialog.Builder(this)
                .setTitle("需要存储权限")
                .setMessage("浏览、压缩和解压手机上的文件需要存储权限")
                .setCancelable(false)
                .setPositiveButton("去授权", (dialog, which) -> {
                    permissionCallback = callback;
                    ActivityCompat.requestPermissions(this, STORAGE, REQUEST_STORAGE);
                })
                .setNegativeButton("取消", (dialog, which) -> callback.onResult(false))
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE || permissionCallback == null) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // Cleared before the call, so a callback that asks again can register a new one.
        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        callback.onResult(granted);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set first so its views exist when init runs.
        setContentView(getLayoutID());

        init();
    }

    public void showToast(String text) {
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
        hasDestroyed = true;
        if (adControl != null) {
            adControl.destroyView();
        }
    }
}
