package com.file.fileManage.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.file.fileManage.ui.VipActivity;

/**
 * Sends the user to the purchase screen when a paid feature is used up.
 */
public class PayManager {

    public static void goToBuyVIP(Activity activity) {
        activity.startActivity(new Intent(activity, VipActivity.class));
    }

    /**
     * The free previews are used up.
     */
    public static void previewGoToBuyVIP(Activity activity) {
        Toast.makeText(activity, "免费预览次数已用完，开通VIP后可继续使用", Toast.LENGTH_SHORT).show();
        goToBuyVIP(activity);
    }
}
