package com.obdavik.tech.families3.lib;

import android.app.Activity;

import com.obdavik.tech.general.utils.OnActivityFinishListener;

public class RocketActivity {

    public RocketActivity(Activity activity, OnActivityFinishListener listener) {
    }

    public void StartActivity() {
    }
}
