package com.obdavik.tech.monetization;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.obdavik.tech.general.utils.FullPageAdListener;

/**
 * The ads of the ads build. The ad network can't be had here, so the banner is a plain box of the
 * network's banner height, and no full-page ad is ever there to show: a listener is told at once
 * that the ad closed, so the flow goes on.
 */
public class AdsMediator {

    private static AdsMediator s_instance;

    private final Context m_context;
    private boolean m_adsEnabled;

    /**
     * One per application.
     */
    public static synchronized AdsMediator getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (s_instance == null || s_instance.m_context != application) {
            s_instance = new AdsMediator(application);
        }
        return s_instance;
    }

    private AdsMediator(Context context) {
        m_context = context;
    }

    public void enableAds() {
        m_adsEnabled = true;
    }

    /**
     * Adds the banner box across the layout, at its bottom (or at its top).
     */
    public void createBanner(RelativeLayout layout, boolean atBottom) {
        if (!m_adsEnabled) {
            return;
        }
        View banner = new View(layout.getContext());
        banner.setBackgroundColor(Color.LTGRAY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AdSize.SMART_BANNER.getHeightInPixels(m_context));
        params.addRule(atBottom ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(banner, params);
    }

    public void loadFullPageAd(FullPageAdListener listener) {
        if (listener != null) {
            listener.onClose();
        }
    }

    /**
     * Would try a full-page ad in percent of the calls; with none to show, it is the same as
     * loadFullPageAd.
     */
    public void randomlyLoadFullPageAd(FullPageAdListener listener, int percent) {
        loadFullPageAd(listener);
    }
}
