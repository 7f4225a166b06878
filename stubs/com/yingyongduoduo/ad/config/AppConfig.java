// Stand-in for the maker's ad SDK configuration: no ad configuration is fetched and no ad is shown.
package com.yingyongduoduo.ad.config;

import android.content.Context;

public class AppConfig {

    public static void Init(Context context, String channel, String application) {
    }

    /** Whether an exit ad takes over the back key: never, so back behaves normally. */
    public static boolean isShowTP() {
        return false;
    }
}
