/*
 * Hosts the app's four main tabs and opens files handed to it by other apps. A RadioGroup switches
 * between fragments kept in fragmentList: the first is shown with replace, and the others are
 * added the first time they are picked, then hidden or shown. Whenever the launch intent or a
 * later intent carries a data Uri, a permission dialog runs. If permission is granted, the Uri
 * becomes a local path, which is opened as an archive or as a plain file. init also logs in with
 * cached credentials or loads configs, and back needs two presses to exit.
 */
package com.file.fileManage.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.UriUtils;
import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.base.BaseApplication;
import com.file.fileManage.fileHelper.FileViewInteractionHub;
import com.file.fileManage.fragment.FileFragment;
import com.file.fileManage.fragment.RecordFragment;
import com.file.fileManage.fragment.SettingFragment;
import com.file.fileManage.fragment.TransferFragment;
import com.file.fileManage.net.net.BaseDto;
import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.pay.WelecomeInterface;
import com.file.fileManage.utils.AppUtils;
import com.file.fileManage.utils.CompressUtils;
import com.tencent.smtt.export.external.DexClassLoaderProviderService;
import com.yingyongduoduo.ad.config.AppConfig;
import com.yydd.rar.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    /**
     * Index order matches the radio buttons: rb1 to 0, rb2 to 1, rb3 to 2, rb4 to 3.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private RadioGroup rg;
    /**
     * The fragment now visible; switchFragment hides it before showing the next one.
     */
    private Fragment mFragment;
    private FragmentTransaction fragmentTransaction;
    private long pressTime;
    private boolean hasDeal;

    @Override
    public void init() {
        rg = findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb1:
                        switchFragment(fragmentList.get(0));
                        break;
                    case R.id.rb2:
                        switchFragment(fragmentList.get(1));
                        break;
                    case R.id.rb3:
                        switchFragment(fragmentList.get(2));
                        break;
                    case R.id.rb4:
                        switchFragment(fragmentList.get(3));
                        break;
                }
            }
        });
        //开启Fragment事务
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // FileFragment is attached here with replace, so it counts as added and switchFragment
        // later shows it rather than adding it a second time.
        mFragment = new FileFragment();
        fragmentTransaction.replace(R.id.fl, mFragment).commit();
        fragmentList.add(mFragment);
        fragmentList.add(new RecordFragment());
        fragmentList.add(new TransferFragment());
        fragmentList.add(new SettingFragment());

        startService(new Intent(this, DexClassLoaderProviderService.class));

        // Handles the intent that started the activity; later intents arrive through onNewIntent.
        dealOtherAPP(getIntent());
        autoLogin();
    }

    private void autoLogin() {
        // Logs in with the cached user name and password when a login is stored; otherwise it only
        // loads configs.
        if (CacheUtils.isLogin()) {
            com.file.fileManage.pay.WelecomeInterface.login(CacheUtils.getUserPassword().getUserName(), CacheUtils.getUserPassword().getPassword());
        } else {
            WelecomeInterface.loadConfigs();
        }
    }

    private void dealOtherAPP(Intent intent) {
        // Intents without a data Uri are ignored. The config setup on the new thread runs
        // alongside the permission dialog, and nothing waits for it.
        if (intent.getData() != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppConfig.Init(MainActivity.this, "appstore", new BaseDto().application);
                    BaseApplication.appContext.initX5Config();
                }
            }).start();
            showPermissionTipDialog(state -> {
                if (state) {
                    otherAppProcess(intent);
                }
            });
        }
    }

    private void otherAppProcess(Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            intent.getType();
            File uriFile = UriUtils.uri2File(uri);
            String filePath = uriFile == null ? null : uriFile.getAbsolutePath();
            if (TextUtils.isEmpty(filePath)) {
                String path = uri.toString();
                if (path.contains("/storage/emulated/0/")) {
                    int index = path.indexOf("/storage/emulated/0/");
                    try {
                        filePath = URLDecoder.decode(uri.toString().substring(index), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                Log.i("11111", "dealOtherAPP filePath = " + filePath);
            }
            // Returns without a message when no path could be found or the file does not exist.
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            if (!new File(filePath).exists()) {
                return;
            }
            // checkCompressFileName decides by file name which opener is used.
            if (CompressUtils.checkCompressFileName(filePath)) {
                AppUtils.openZip(this, filePath);
            } else {
                FileViewInteractionHub.openFile(this, filePath);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent falls back to the activity's original intent.
        if (intent != null) {
            dealOtherAPP(intent);
        } else {
            dealOtherAPP(getIntent());
        }
    }

    private void switchFragment(Fragment targetFragment) {
        // Picking the visible tab again does nothing. Hiding rather than replacing keeps each
        // fragment and its views alive between switches.
        if (mFragment != targetFragment) {
            if (!targetFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(mFragment).add(R.id.fl, targetFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(mFragment).show(targetFragment).commit();
            }
            mFragment = targetFragment;
        }
    }

    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press always shows
     * the toast.
     */
    long time;

    @Override
    public void onBackPressed() {
        // While AppConfig.isShowTP() is true, back is ignored here and super is not called, so the
        // activity stays open.
        if (!AppConfig.isShowTP()) {
            // 两次返回间隔不超过1.5秒才退出应用
            if (System.currentTimeMillis() - time > 1500) {
                Toast.makeText(this, "再按一次返回退出", Toast.LENGTH_SHORT).show();
                // 并记录当前时间
                time = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_main;
    }


}
