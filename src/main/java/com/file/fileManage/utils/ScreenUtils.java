package com.file.fileManage.utils;

import android.content.res.Resources;

public class ScreenUtils {

    /**
     * Pixels of the given dp on this screen.
     */
    public static float dip2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density + 0.5f;
    }
}
