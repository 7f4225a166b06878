/*
 * The target folder is held in the static unrarPath. init fills it from the intent,
 * ChoosePathActivity may overwrite it, and onRestart shows it again. Confirm turns the shown label
 * back into a real path and records whether that folder existed. It then either asks for a
 * password first or starts extraction at once. ArchiverManager reports through IArchiverListener:
 * the start opens a progress dialog, and the end either records history, notifies other screens
 * and opens the folder, or moves on to the one password retry or the cleanup.
 */
package com.file.fileManage.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.file.fileManage.archiver.ArchiverManager;
import com.file.fileManage.archiver.IArchiverListener;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.DialogClickListener;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.event.RefreshFileViewEvent;
import com.file.fileManage.event.UnzipEvent;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.utils.FileUtils;
import com.file.fileManage.weight.InputPwdDialog;
import com.file.fileManage.weight.SimpleToolbar;
import com.yydd.rar.R;

import dmax.dialog.SpotsDialog;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * Extracts the archive "srcfile" into "unrarPath" (by default a folder beside it named after it;
 * ChoosePathActivity writes another one into unrarPath). A failed try asks for the password once;
 * a failure after that ends in a message.
 */
public class UnCompressSettingActivity extends BaseActivity {
    /**
     * Static so that ChoosePathActivity can write it. On confirm the text in the field is read
     * back into it, so whatever the field then shows decides the target.
     */
    public static String unrarPath;

    private String srcfile;
    private EditText et_des_path;
    private EditText et_pwd;
    private AlertDialog dialog;
    /** True once a password from InputPwdDialog was tried. */
    private boolean isInputPsd;
    /** Whether the target folder was there before this extraction; a failed one removes only a new folder. */
    private boolean targetExisted;

    @Override
    public int getLayoutID() {
        return R.layout.activity_uncompress_setting;
    }

    @Override
    public void init() {
        srcfile = getIntent().getStringExtra("srcfile");
        unrarPath = getIntent().getStringExtra("unrarPath");
        SimpleToolbar toolBar = findViewById(R.id.toolBar);
        toolBar.setMainTitle("解压文件设置");
        toolBar.setBackClickListener(this);
        ((TextView) findViewById(R.id.tv_src_name)).setText(new File(srcfile).getName());
        et_des_path = findViewById(R.id.et_des_path);
        et_pwd = findViewById(R.id.et_pwd);
        showPath();
        findViewById(R.id.btn_choose).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    /** The storage root shows as the label "手机：", as on the compress settings. */
    private void showPath() {
        // Example: with the storage root /storage/emulated/0, the path
        // /storage/emulated/0/Download/a shows as 手机：/Download/a. Confirm reverses this
        // replacement.
        et_des_path.setText(unrarPath.replace(FileUtil.getSdDirectory(), "手机："));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // ChoosePathActivity may have written another folder.
        showPath();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_choose:
                startActivity(new Intent(this, ChoosePathActivity.class).putExtra("type", "uncompress"));
                break;
            case R.id.btn_confirm:
                // Reverses showPath, and trim drops spaces around the typed path.
                unrarPath = et_des_path.getText().toString().trim().replace("手机：", FileUtil.getSdDirectory());
                // Each confirm gets its own single password retry.
                isInputPsd = false;
                // Checked before anything is extracted, so removeNewTarget knows whether this run
                // created the folder.
                targetExisted = new File(unrarPath).exists();
                String pwd = et_pwd.getText().toString();
                boolean encrypted = false;
                // A check that throws counts as not encrypted, so extraction is tried with
                // whatever was typed. A failure then still leads to the password dialog.
                try {
                    encrypted = ArchiverManager.checkIsPassword(srcfile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A password that is already typed goes straight to extraction without the dialog.
                if (encrypted && pwd.isEmpty()) {
                    askPassword();
                } else {
                    unCompress(pwd);
                }
                break;
        }
    }

    private void askPassword() {
        new InputPwdDialog().show(this, getSupportFragmentManager(), new DialogClickListener() {
            @Override
            public void onConfirmClicked(String result) {
                // The flag is set before the try, so a second failure takes the failure branch
                // instead of asking again.
                isInputPsd = true;
                unCompress(result);
            }

            @Override
            public void onCancelClicked() {
                // Cancelling gives up, and a folder that did not exist before this confirm is
                // removed.
                removeNewTarget();
            }
        });
    }

    /** A failed extraction may leave broken files: a folder it made itself goes again. */
    private void removeNewTarget() {
        // Example: extracting into an existing Download folder never deletes it, but a failed
        // extraction into a fresh folder removes that folder.
        if (!targetExisted) {
            FileUtils.delDir(unrarPath, true);
        }
    }

    private void unCompress(String password) {
        // Captured once per try, so the history record and the events name the folder actually
        // extracted into.
        final String outPath = unrarPath;
        ArchiverManager.getInstance().doUnArchiver(srcfile, outPath, password, new IArchiverListener() {
            @Override
            public void onStartArchiver() {
                dialog = new SpotsDialog.Builder().setContext(UnCompressSettingActivity.this)
                        .setMessage("文件解压中...").setCancelable(true).build();
                // No dialog is shown on a screen that is already finishing.
                if (!isFinishing()) {
                    dialog.show();
                }
            }

            @Override
            public void onProgressArchiver(int alreadyFinishNumber, int totalCount) {
            }

            @Override
            public void onEndArchiver(boolean result) {
                // The dialog is null if the end is reported without a start.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // On a finishing screen, nothing more than closing the dialog happens.
                if (isFinishing()) {
                    return;
                }
                if (result) {
                    showToast("解压成功");
                    HistoryFileBean bean = new HistoryFileBean();
                    bean.setType("uncompress");
                    bean.setFilePath(outPath);
                    bean.setVisitTime(System.currentTimeMillis());
                    bean.save();
                    EventBus.getDefault().post(new RefreshFileViewEvent());
                    // A screen that listens for UnzipEvent (archives list, search) opens the folder itself.
                    boolean opened = EventBus.getDefault().hasSubscriberForEvent(UnzipEvent.class);
                    EventBus.getDefault().post(new UnzipEvent(outPath));
                    // With no UnzipEvent subscriber, this screen opens the folder in
                    // FileViewActivity itself.
                    if (!opened) {
                        startActivity(new Intent(UnCompressSettingActivity.this, FileViewActivity.class).putExtra("path", outPath));
                    }
                    finish();
                } else if (!isInputPsd) {
                    // A missing or wrong password: ask for it once.
                    askPassword();
                } else {
                    // Reached after the password from the dialog has also failed. Example: a wrong
                    // typed password fails once, the dialog asks, and a second failure lands here.
                    showToast("解压失败");
                    removeNewTarget();
                }
            }
        });
    }
}
