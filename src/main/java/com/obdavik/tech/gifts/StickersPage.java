package com.obdavik.tech.gifts;

import android.content.Context;

import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;

public class StickersPage {

    public StickersPage(Context context, StickersPageData data, OnActivityFinishListener listener, LanguageService languageService) {
    }

    public void Show() {
    }

    public static int GetReceivedStickersNumber(Context context) {
        return 0;
    }
}
