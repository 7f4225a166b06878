package com.file.fileManage.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.file.fileManage.base.BaseApplication;

/**
 * The app's own name, icon and manifest meta-data.
 */
public class PublicUtil {

    public static String getAppName() {
        Context context = BaseApplication.appContext;
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The app icon's resource id, 0 when it has none.
     */
    public static int getIconDrawable() {
        return BaseApplication.appContext.getApplicationInfo().icon;
    }

    /**
     * The manifest meta-data value of key as text, null when absent.
     */
    public static String metadata(String key) {
        Context context = BaseApplication.appContext;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
