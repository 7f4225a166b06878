/*
 * Collects settings for compressing the files given in the "scrPaths" extra and then runs the
 * compression: output folder, archive name, format (rar, 7z or zip) and an optional password. The
 * name field's extension follows the format buttons. On confirm, the extension is checked first;
 * then a CacheUtils usage gate and the user's UnVipBean record decide whether doCompress runs or
 * the VIP purchase screen opens. doCompress hands the work to ArchiverManager and reacts through
 * the listener callbacks: it shows a progress dialog at the start, and on success it saves a
 * history record, marks the free use as spent and opens the file viewer at the archive's folder.
 * The public static fields are reachable from other screens, and onRestart reads isCancel and
 * destpath when the user comes back.
 */
package com.file.fileManage.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ZArchiver.chengyuda.R;
import com.file.fileManage.archiver.ArchiverManager;
import com.file.fileManage.archiver.IArchiverListener;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.callback.DialogClickListener;
import com.file.fileManage.dao.HistoryFileBean;
import com.file.fileManage.dao.UnVipBean;
import com.file.fileManage.event.CheckFilesEvent;
import com.file.fileManage.event.RefreshFileViewEvent;
import com.file.fileManage.fileHelper.FileUtil;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.net.net.constants.FeatureEnum;
import com.file.fileManage.pay.PayManager;
import com.file.fileManage.weight.SetPwdDialog;
import com.file.fileManage.weight.SimpleToolbar;
import com.yingyongduoduo.ad.ADControl;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class CompressSettingActivity extends BaseActivity {
    private Button btn_cancel;
    private Button btn_confirm;
    private Button btn_choose;
    private Button btn_scan;
    private Button btn_set_psd;

    /**
     * When this is true on returning to this screen, onRestart resets it and closes the screen.
     */
    public static boolean isCancel;

    public static String compress_name = "1111";
    private AlertDialog dialog;

    private String passsword = "";

    private EditText et_des_path;
    private EditText et_src_name;

    /**
     * Computed once, when the class loads, as the SD directory followed by ZArchiver/compress.
     */
    public static final String DEFAULT_PATH = FileUtil.getSdDirectory() + File.separator + "ZArchiver" + File.separator + "compress";
    private RadioGroup rg;
    String[] scrPaths;
    private SimpleToolbar toolBar;

    private String type;

    /**
     * Source paths to compress. init copies them from scrPaths, btn_scan passes them on,
     * doCompress archives them, and onDestroy sets this field to null.
     */
    public static ArrayList<String> srcFiles;
    /**
     * Read from the "destpath" extra in init and checked again in onRestart.
     */
    public static String destpath;

    @Override
    public void init() {

        btn_scan = findViewById(R.id.btn_scan);
        btn_choose = findViewById(R.id.btn_choose);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_confirm = findViewById(R.id.btn_confirm);
        btn_set_psd = findViewById(R.id.btn_set_psd);
        rg = findViewById(R.id.rg);
        et_des_path = findViewById(R.id.et_des_path);
        et_src_name = findViewById(R.id.et_src_name);


        toolBar = findViewById(R.id.toolBar);
        toolBar.setMainTitle("压缩文件设置");
        adControl = new ADControl();

        destpath = getIntent().getStringExtra("destpath");
        btn_scan.setOnClickListener(this);
        btn_choose.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        btn_set_psd.setOnClickListener(this);
        toolBar.setBackClickListener(this);
        srcFiles = new ArrayList<>();
        scrPaths = getIntent().getStringArrayExtra("scrPaths");

        // The SD directory prefix is shown as the label "手机：", and doCompress turns it back into
        // the real path; for example, DEFAULT_PATH is shown as "手机：/ZArchiver/compress".
        et_des_path.setText(DEFAULT_PATH.replace(FileUtil.getSdDirectory(), "手机："));
        // The default name is the first source's name without its extension plus ".rar", which
        // matches the initial type.
        et_src_name.setText(getName(FileUtil.getNameFromFilepath(scrPaths[0])) + ".rar");
        if (scrPaths != null) {
            for (String path : scrPaths) {
                srcFiles.add(path);
            }
        }
        type = "rar";

        // Each format button sets type and then rewrites the extension of the name already in the
        // field.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:
                        type = "rar";
                        break;
                    case R.id.rb2:
                        type = "7z";
                        break;
                    case R.id.rb3:
                        type = "zip";
                        break;
                }
                changeEditTextType(type);
            }
        });
        et_des_path.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
    /**
     * 去除文件后缀名
     */
    private String getName(String srcName) {
        // Cuts the name at its last dot: "photo.tar.gz" gives "photo.tar", "notes" stays
        // unchanged, and ".nomedia" gives an empty string.
        if (srcName.contains(".")) {
            return srcName.substring(0, srcName.lastIndexOf("."));
        }
        return srcName;

    }

    private void changeEditTextType(String type) {
        // Keeps the base name and swaps the extension, so "report.rar" becomes "report.7z" after
        // 7z is picked; the cursor is then moved to the end.
        et_src_name.setText(getName(et_src_name.getText().toString().trim()) + "." + type);
        et_src_name.setSelection(et_src_name.getText().toString().trim().length());

    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_compress_setting;
    }

    @Override
    protected void onResume() {
        super.onResume();
        adControl.addAd((LinearLayout) findViewById(R.id.adLinearLayout), this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_choose:
                // Posted as sticky, so the event stays available to a subscriber that registers
                // after this post, such as one in the screen started next.
                EventBus.getDefault().postSticky(new CheckFilesEvent(3, null));
                startActivity(new Intent(CompressSettingActivity.this, PastFileViewActivity.class));
                break;
            case R.id.btn_scan:
                Intent intent = new Intent(CompressSettingActivity.this, WaitCompressActivity.class);
                // The current source list is sent to WaitCompressActivity under the "checkPath"
                // key.
                intent.putStringArrayListExtra("checkPath", srcFiles);
                startActivity(intent);
                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_confirm:
                // Only the typed name's extension is checked here; the archiver then writes the
                // format that this extension names.
                if (isCanCompress(et_src_name.getText().toString())) {
                    // If payment is needed and ZIP can't be used, the user's UnVipBean decides. A
                    // record that shows a past compress opens the VIP purchase; no record, or one
                    // without a past compress, still allows a compress. If payment isn't needed,
                    // or the feature can be used, the archive is made straight away.
                    if (CacheUtils.isNeedPay()) {
                        if (CacheUtils.canUse(FeatureEnum.ZIP)) {
                            doCompress();

                        } else {
                            List<UnVipBean> unVipBeans = LitePal.where("userID like ? ", CacheUtils
                                    .getUserID(FeatureEnum.ZIP)).find(UnVipBean.class);
                            if (unVipBeans != null && unVipBeans.size() > 0) {
                                UnVipBean unVipBean = unVipBeans.get(0);
                                if (unVipBean.isHasCompress()) {
                                   PayManager.goToBuyVIP(CompressSettingActivity.this);
                                } else {
                                    doCompress();


                                }

                            } else {
                                doCompress();

                            }
                        }

                    } else {
                        doCompress();

                    }


                } else {
                    Toast.makeText(this, "不支持的压缩格式", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_set_psd:
                setPsd();
                break;
        }
    }

    private boolean isCanCompress(String srcFileName) {
        String[] types = {"zip", "7z", "rar"};
        boolean iscan = false;
        for (String tpye : types) {

            // The comparison ignores case, so "Backup.ZIP" passes; any other extension, or none,
            // fails.
            if (FileUtil.getExtFromFilename(srcFileName).equalsIgnoreCase(tpye)) {
                iscan = true;
                break;
            }
        }
        return iscan;

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A destpath with no dot is taken as a folder and shown as the new output path, with the
        // SD prefix shown as "手机：".
        if (!destpath.contains(".")) {
            et_des_path.setText(destpath.replace(FileUtil.getSdDirectory(), "手机："));
        }
        if (isCancel) {
            // The flag is cleared before finishing, so a later instance doesn't also close when it
            // restarts.
            isCancel = false;
            finish();
        }
    }

    private void setPsd() {
        SetPwdDialog setPwdDialog = new SetPwdDialog();
        setPwdDialog.show(CompressSettingActivity.this, getSupportFragmentManager(), new DialogClickListener() {
            @Override
            public void onCancelClicked() {
                // Cancel clears any password set earlier; confirm keeps the typed password and
                // closes the dialog.
                passsword = "";
            }

            @Override
            public void onConfirmClicked(String pwd) {
                passsword = pwd;
                setPwdDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the password and the shared static source list once the screen is destroyed.
        passsword = "";
        srcFiles = null;

    }

    private void doCompress() {
        // Turns the "手机：" label back into the SD directory path.
        String dir = et_des_path.getText().toString().trim().replace("手机：", FileUtil.getSdDirectory());
        final String savaPath;
        // Joins the folder and the name without doubling the slash: both ".../compress/" and
        // ".../compress" give ".../compress/report.rar".
        if (dir.endsWith("/")) {
            savaPath = dir + et_src_name.getText().toString().trim();
        } else {
            savaPath = dir + File.separator + et_src_name.getText().toString().trim();
        }
        File fDir = new File(dir);
        // mkdir creates only the last folder level, so the parent folder has to exist already.
        if (!fDir.exists()) {

            fDir.mkdir();
        }
        // Hands over the sources as an array, the save path, the password chosen in the dialog and
        // the extension cut from the save path; for example, ".../report.7z" gives "7z".
        ArchiverManager.getInstance().doArchiver(srcFiles.toArray(new String[srcFiles.size()]),
                savaPath, passsword, FileUtil.getExtFromFilename(savaPath), new IArchiverListener() {
                    @Override
                    public void onStartArchiver() {

                        dialog = new SpotsDialog.Builder()
                                .setContext(CompressSettingActivity.this)
                                .setMessage("文件压缩中...")
                                .setCancelable(true).
                                        build();
                        // The progress dialog is shown only while this activity is not finishing.
                        if (!CompressSettingActivity.this.isFinishing()) {
                            dialog.show();
                        }

                    }

                    @Override
                    public void onProgressArchiver(int alreadyFinishNumber, int totalCount) {

                    }

                    @Override
                    public void onEndArchiver(boolean result) {
                        if (result) {
                            // On success, open file lists are asked to refresh, the archive path
                            // is saved to history with type "compress", and its visit time is set
                            // to now.
                            EventBus.getDefault().post(new RefreshFileViewEvent());
                            Toast.makeText(CompressSettingActivity.this, "压缩成功", Toast.LENGTH_SHORT).show();
                            HistoryFileBean historyFileBean = new HistoryFileBean();
                            historyFileBean.setType("compress");
                            historyFileBean.setFilePath((savaPath));
                            historyFileBean.setVisitTime(System.currentTimeMillis());
                            historyFileBean.save();
                            // Uses the same gate as confirm to mark the user's free compress as
                            // used, creating the record if there is none, so the next confirm
                            // leads to the VIP purchase.
                            if (CacheUtils.isNeedPay() && !CacheUtils.canUse(FeatureEnum.ZIP)) {
                                List<UnVipBean> unVipBeans = LitePal.where("userID like ? ", CacheUtils
                                        .getUserID(FeatureEnum.ZIP)).find(UnVipBean.class);
                                if (unVipBeans == null || unVipBeans.size() == 0) {
                                    UnVipBean unVipBean = new UnVipBean();
                                    unVipBean.setUserID(CacheUtils.getUserID(FeatureEnum.ZIP));
                                    unVipBean.setHasCompress(true);
                                    unVipBean.save();

                                } else {
                                    UnVipBean unVipBean = unVipBeans.get(0);
                                    unVipBean.setHasCompress(true);
                                    unVipBean.save();
                                }

                            }


                            Intent intent = new Intent(CompressSettingActivity.this, FileViewActivity.class);
                            // Opens the file viewer at the archive's parent folder and closes this
                            // settings screen.
                            intent.putExtra("path", new File(savaPath).getParentFile().getAbsolutePath());
                            startActivity(intent);
                            CompressSettingActivity.this.finish();

                        } else {
                            Toast.makeText(CompressSettingActivity.this, "压缩失败", Toast.LENGTH_SHORT).show();

                        }
                        // The dialog is dismissed whether compression succeeded or failed.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });

    }
}
