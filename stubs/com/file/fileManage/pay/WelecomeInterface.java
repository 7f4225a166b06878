// Stand-in for the maker's sign-in/billing service (not available here). It signs in without a
// server and always answers with an account that must pay, has not paid and has no free preview.
// Only tests set an account to paid, through CacheUtils.saveAccount.
package com.file.fileManage.pay;

import android.text.TextUtils;

import com.file.fileManage.net.net.CacheUtils;
import com.file.fileManage.net.net.constants.FeatureEnum;

import java.util.UUID;

public class WelecomeInterface {

    public static void login(String user, String password) {
        CacheUtils.saveLogin(user, password);
        CacheUtils.saveAccount(user, true, false, false);
    }

    /**
     * Without a sign-in the service still hands out an id for the device's account.
     */
    public static void loadConfigs() {
        String userID = CacheUtils.getUserID(FeatureEnum.ZIP);
        if (TextUtils.isEmpty(userID)) {
            userID = UUID.randomUUID().toString().substring(0, 8);
        }
        CacheUtils.saveAccount(userID, true, false, false);
    }
}
