package com.obdavik.tech.adsutils;

import android.content.Context;

public class ObdavikAdsServices {

    public ObdavikAdsServices(Context context) {
    }
}
