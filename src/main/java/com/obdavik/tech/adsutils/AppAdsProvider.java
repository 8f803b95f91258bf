package com.obdavik.tech.adsutils;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.utils.CApplicationController;

import java.util.List;

/**
 * Makes the app ad of the last section page: an ad picked by its weight, its image with the store
 * badge on it; a tap opens that app's store page. The ads are the same in every build.
 */
public class AppAdsProvider {

    private final List<Pair<AppAd, Integer>> m_adsWithWeights;
    private final int m_width;
    private final int m_height;
    private int m_playBadge;
    private final Context m_context;

    public AppAdsProvider(List<Pair<AppAd, Integer>> adsWithWeights, int width, int height, int playBadge, Context context, boolean isFullVersion) {
        m_adsWithWeights = adsWithWeights;
        m_width = width;
        m_height = height;
        m_playBadge = playBadge;
        m_context = context;
    }

    /**
     * A new view each call, width x height, for an ad picked with a chance in proportion to its weight.
     */
    public View getAppAd() {
        final AppAd appAd = pickAppAd();
        RelativeLayout adView = new RelativeLayout(m_context);
        adView.setLayoutParams(new RelativeLayout.LayoutParams(m_width, m_height));
        adView.setBackgroundResource(appAd.getImage());

        // The badge is half the ad's width, centred at its bottom.
        int badgeWidth = m_width / 2;
        ImageService.addImageWithWidthToLayout(m_playBadge, badgeWidth, adView, (m_width - badgeWidth) / 2, 0, 0, m_height / 20,
                RelativeLayout.ALIGN_PARENT_BOTTOM, null);

        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CApplicationController.instance(m_context).showAppAtMarket(appAd.getPackageName());
            }
        });
        return adView;
    }

    public void setPlayBadge(int playBadge) {
        m_playBadge = playBadge;
    }

    private AppAd pickAppAd() {
        int totalWeight = 0;
        for (Pair<AppAd, Integer> adWithWeight : m_adsWithWeights) {
            totalWeight += adWithWeight.second;
        }
        int roll = RandomService.rand(1, totalWeight);
        for (Pair<AppAd, Integer> adWithWeight : m_adsWithWeights) {
            roll -= adWithWeight.second;
            if (roll <= 0) {
                return adWithWeight.first;
            }
        }
        return m_adsWithWeights.get(m_adsWithWeights.size() - 1).first;
    }
}
