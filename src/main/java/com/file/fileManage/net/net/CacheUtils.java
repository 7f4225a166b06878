package com.file.fileManage.net.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.file.fileManage.base.BaseApplication;
import com.file.fileManage.net.net.constants.FeatureEnum;

/**
 * The account state that the sign-in service hands over, kept in SharedPreferences. Until the
 * service has answered, the account must pay and has not paid.
 */
public class CacheUtils {

    private static final String PREFS = "account_cache";

    private static SharedPreferences prefs() {
        return BaseApplication.appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isLogin() {
        return prefs().getBoolean("isLogin", false);
    }

    public static UserPassword getUserPassword() {
        return new UserPassword(prefs().getString("userName", ""), prefs().getString("password", ""));
    }

    public static LoginData getLoginData() {
        return new LoginData();
    }

    public static String getConfig(String key, String defaultValue) {
        return prefs().getString("config_" + key, defaultValue);
    }

    /**
     * The account's id; the app has one account for all features.
     */
    public static String getUserID(FeatureEnum feature) {
        return prefs().getString("userID", "");
    }

    public static boolean isNeedPay() {
        return prefs().getBoolean("needPay", true);
    }

    /**
     * Whether the account has paid for the feature; the app's one paid feature is ZIP.
     */
    public static boolean canUse(FeatureEnum feature) {
        return prefs().getBoolean("paid", false);
    }

    public static boolean isFreePreview() {
        return prefs().getBoolean("freePreview", false);
    }

    public static void saveLogin(String userName, String password) {
        prefs().edit().putBoolean("isLogin", true).putString("userName", userName)
                .putString("password", password).apply();
    }

    /**
     * Stores what the service answered for the account.
     */
    public static void saveAccount(String userID, boolean needPay, boolean paid, boolean freePreview) {
        prefs().edit().putString("userID", userID).putBoolean("needPay", needPay)
                .putBoolean("paid", paid).putBoolean("freePreview", freePreview).apply();
    }

    public static class UserPassword {
        private final String userName;
        private final String password;

        UserPassword(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
    }

    /**
     * The settings the service sent with the login.
     */
    public static class LoginData {
        public String getConfig(String key, String defaultValue) {
            return CacheUtils.getConfig(key, defaultValue);
        }
    }
}
