// Stand-in for the maker's ad SDK listener: the splash-ad callbacks (never fired: no ads).
package com.yingyongduoduo.ad.interfaceimpl;

public interface ADListener {
    void onAdDismissed();

    void onAdFailed(String msg);

    void onAdPresent();

    void onAdClick();

    void onAdTick(long millisUntilFinished);
}
