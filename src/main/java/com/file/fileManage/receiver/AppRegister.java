/*
 * On any broadcast it delivers, builds the WeChat API object for the app id stored under wxappId
 * in the cached login config and registers that id with it.
 */
package com.file.fileManage.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.file.fileManage.net.net.CacheUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, CacheUtils.getLoginData().getConfig("wxappId", ""));
        //将该app注册到微信
        api.registerApp(CacheUtils.getLoginData().getConfig("wxappId", ""));
    }
}
