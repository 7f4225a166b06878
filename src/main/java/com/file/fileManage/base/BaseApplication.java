package com.file.fileManage.base;

import android.app.Application;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;

import org.litepal.LitePal;

/**
 * The application: keeps the instance for code that has no Context at hand, opens the database and
 * sets up the X5 document reader.
 */
public class BaseApplication extends Application {

    public static BaseApplication appContext;
    /**
     * Whether the X5 core is ready; documents open through X5's reader only then.
     */
    public static boolean isX5LoadSuccess;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        LitePal.initialize(this);
    }

    /**
     * Runs after the user agreed to the terms, on a worker thread.
     */
    public void initX5Config() {
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean success) {
                isX5LoadSuccess = success;
            }
        });
    }

    /**
     * Starts the download of the X5 core; QbSdk's TbsListener reports its end.
     */
    public static void tbsDownloader() {
        TbsDownloader.startDownload(appContext);
    }
}
