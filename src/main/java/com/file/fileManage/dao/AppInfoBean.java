/*
 * A plain holder filled through setters and read by ClearAppAdapter for its icon and name. The
 * constructor sets no field, so any field not set stays null.
 */
package com.file.fileManage.dao;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

/**
 * An installed app found by its label: name, icon and the launcher component to start it.
 */
public class AppInfoBean {
    private String appName;
    private Drawable appIcon;
    private String packageName;
    private ComponentName componentName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Returned as stored; null until setComponentName is called.
     */
    public ComponentName getComponentName() {
        return componentName;
    }

    public void setComponentName(ComponentName componentName) {
        this.componentName = componentName;
    }
}
