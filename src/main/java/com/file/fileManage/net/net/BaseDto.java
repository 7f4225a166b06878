package com.file.fileManage.net.net;

import com.file.fileManage.base.BaseApplication;

/**
 * Fields every request to the service carries.
 */
public class BaseDto {
    /**
     * The application id (its package name).
     */
    public String application = BaseApplication.appContext.getPackageName();
}
