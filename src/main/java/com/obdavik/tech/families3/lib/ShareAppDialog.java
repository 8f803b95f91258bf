package com.obdavik.tech.families3.lib;

import android.app.Activity;

public class ShareAppDialog {

    public ShareAppDialog(Activity activity) {
    }

    public void Show() {
    }
}
