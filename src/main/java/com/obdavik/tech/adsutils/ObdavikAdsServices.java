package com.obdavik.tech.adsutils;

import android.content.Context;

/**
 * The maker's ad services. CFamilies only constructs them; nothing here needs starting.
 */
public class ObdavikAdsServices {

    public ObdavikAdsServices(Context context) {
    }
}
