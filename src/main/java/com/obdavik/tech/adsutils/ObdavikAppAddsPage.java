package com.obdavik.tech.adsutils;

import android.app.Activity;
import android.content.Context;

public class ObdavikAppAddsPage {

    public ObdavikAppAddsPage(Activity activity, boolean flag) {
    }

    public String GetKdgAd() {
        return null;
    }

    public void ShowPopUpAd(int layout, AppAd appAd) {
    }

    public void Load(int layout, Context context) {
    }
}
