// Stand-in for Umeng's page analytics (com.umeng.analytics): no analytics, the calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
