// Stand-in for the maker's ad SDK banner control: shows no ads.
package com.yingyongduoduo.ad;

import android.app.Activity;
import android.widget.LinearLayout;

public class ADControl {

    public void addAd(LinearLayout container, Activity activity) {
    }

    public void destroyView() {
    }
}
