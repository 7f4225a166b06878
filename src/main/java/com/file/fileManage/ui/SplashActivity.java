/*
 * Launch screen that shows the app name and icon, then gates startup on the user's agreement. With
 * a stored agreement it goes straight to fetchSplashAd; otherwise an AgreementDialog either
 * finishes the screen or leads to the same call. fetchSplashAd records the agreement and starts
 * analytics and crash reporting. A background thread then runs the app configuration, and 50 ms
 * after that work returns, MyHandler calls jumptoMain. jumptoMain opens MainActivity unless the
 * screen is paused or stopped, in which case onResume performs the jump.
 */
package com.file.fileManage.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.file.fileManage.base.BaseApplication;
import com.file.fileManage.net.net.BaseDto;
import com.file.fileManage.utils.NetUtils;
import com.file.fileManage.utils.PublicUtil;
import com.file.fileManage.weight.AgreementDialog;
import com.jaeger.library.StatusBarUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.yingyongduoduo.ad.config.AppConfig;
import com.yingyongduoduo.ad.interfaceimpl.ADListener;
import com.yingyongduoduo.ad.interfaceimpl.GlideRoundTransform;
import com.yydd.rar.R;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewGroup container;
    private long fetchSplashADTime;
    private MyHandler handler;

    private View mContentView;
    private View mPermissionView;

    private boolean isOnStop = false; //记录当前是否是停止状态
    /**
     * Set once a jump to MainActivity is requested; lets onResume complete a jump that arrived
     * while the screen was in the background.
     */
    private boolean isToMain = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        container = this.findViewById(R.id.container);
        TextView tvAppName = findViewById(R.id.textView2);
        tvAppName.setText(PublicUtil.getAppName());

        ImageView ivAppIcon = findViewById(R.id.imageView4);
        int drawable = PublicUtil.getIconDrawable();
        // A zero id means there is no icon resource, so nothing is loaded into the image view.
        if (drawable != 0) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new GlideRoundTransform(10));
            Glide.with(this).load(drawable).apply(options).into(ivAppIcon);

        }

        StatusBarUtil.setColor(SplashActivity.this, Color.WHITE);
        handler = new MyHandler(this);
        initPermissionViews();
    }

    private void initPermissionViews() {
        mContentView = findViewById(R.id.content_layout);
        mPermissionView = findViewById(R.id.permission_layout);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);


        // The isAgree flag in the common_shared preferences persists consent, so the dialog
        // appears only until the user accepts once.
        SharedPreferences prefs = getSharedPreferences("common_shared", MODE_PRIVATE);
        Boolean isAgree = prefs.getBoolean("isAgree", false);

        if (isAgree) {
            mContentView.setVisibility(View.VISIBLE);
            mPermissionView.setVisibility(View.GONE);
            fetchSplashAd();
        } else {
            showFirstDialog();
        }

    }

    private void showFirstDialog() {
        AgreementDialog mAgreementDialog = new AgreementDialog(this);
        mAgreementDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgreementDialog.dismiss();
                // Declining closes the splash screen without any initialisation.
                finish();
            }
        });
        mAgreementDialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgreementDialog.dismiss();
                fetchSplashAd();
            }
        });
        // Keeps the dialog from being shown on a screen that is already closing.
        if (!isFinishing()) {
            mAgreementDialog.show();
        }
    }

    private void jumptoMain() {
        isToMain = true;
        // onPause and onStop both set isOnStop, so a jump requested then is held in isToMain and
        // retried from onResume.
        if (isOnStop) {
            return;
        }
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnStop = false;
        // Completes a jump that was deferred while the screen was paused or stopped.
        if (isToMain) {
            jumptoMain();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isOnStop = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set on pause as well as on stop, so the jump also waits while another window covers this
        // one.
        isOnStop = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {//取消操作手机使用权限
            finish();     //无权限,无法进行初始化
        }
    }


    private void setAgreeStatus() {
        SharedPreferences prefs = getSharedPreferences("common_shared", MODE_PRIVATE);
        Boolean isAgree = prefs.getBoolean("isAgree", false);

        //友盟是在隐私条款同意后才初始化
        UMConfigure.init(SplashActivity.this, PublicUtil.metadata("UMENG_APPKEY"), PublicUtil.metadata("UMENG_CHANNEL"), UMConfigure.DEVICE_TYPE_PHONE, null);

        // Both consent routes pass through here via fetchSplashAd, so writing the flag is what
        // skips the dialog on the next launch; apply saves it asynchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isAgree", true);
        editor.apply();
    }

    private void handleError() {
        if (NetUtils.isNetworkConnected(SplashActivity.this)) {
            Toast.makeText(SplashActivity.this, "程序初始化失败，请重新启动App！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(SplashActivity.this, "请打开网络后重新启动App！", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    private void fetchSplashAd() {

        // Consent is stored and analytics started first; every path into this method follows
        // acceptance.
        setAgreeStatus();


        // 初始化Bugly崩溃上报
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // AppConfig.Init and initX5Config run off the main thread. Message 100 is posted only
        // after both return, so MainActivity opens after configuration, 50 ms later.
        new Thread(() -> {
            AppConfig.Init(SplashActivity.this,"appstore", new BaseDto().application);
            BaseApplication.appContext.initX5Config();
            if (handler != null) {
                handler.sendEmptyMessageDelayed(100, 50);
            }
        }).start();


    }

    /**
     * 跳转到主页
     */
    private void next() {
        jumptoMain();
    }

    private ADListener listener = new ADListener() {
        @Override
        public void onAdDismissed() {
            next();
        }

        @Override
        public void onAdFailed(String msg) {
            next();
        }

        @Override
        public void onAdPresent() {
            if (handler != null) {
                handler.removeMessages(100);
            }
        }

        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdTick(long millisUntilFinished) {
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not inspected: the content view is shown and startup continues
        // either way.
        mContentView.setVisibility(View.VISIBLE);
        mPermissionView.setVisibility(View.GONE);
        fetchSplashAd();
    }


    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Drops a jump that is already queued when the screen is destroyed; the call after super
        // clears any other queued messages and callbacks too.
        handler.removeMessages(100);
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Weakly references the activity so a delayed message does not hold it; message 100 calls
     * jumptoMain if the activity is still reachable.
     */
    static class MyHandler extends Handler {
        private WeakReference<SplashActivity> act;

        public MyHandler(SplashActivity activity) {
            act = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SplashActivity activity = act.get();
            if (msg.what == 100) {
                if (activity != null) {
                    activity.jumptoMain();
                }
            }
        }
    }
}
