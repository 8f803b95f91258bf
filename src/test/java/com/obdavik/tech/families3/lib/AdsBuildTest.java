/*
 * Robolectric tests that run the app under an application reporting another package name, and
 * check the lesson's banner and the menu's language switch there. Robolectric makes
 * AdsBuildApplication from the @Config before each test. Each test starts an activity through
 * StoreTest.start, drives it with clicks, and lets the main looper run with idle before checking
 * the views. find, idle and inLatestDialog all come from StoreTest.
 */
package com.obdavik.tech.families3.lib;

import static com.obdavik.tech.families3.lib.StoreTest.find;
import static com.obdavik.tech.families3.lib.StoreTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the app as its ads build: the application answers the ads build's package name, and its
 * resources answer for that package as the ads build's own would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AdsBuildTest.AdsBuildApplication.class)
public class AdsBuildTest {

    public static class AdsBuildApplication extends Application {

        /**
         * Built on the first getResources call and then reused, so every caller gets the same
         * wrapped Resources.
         */
        private Resources m_resources;

        @Override
        public String getPackageName() {
            // Code that asks this application for its package, such as a getIdentifier lookup,
            // sees this name and not the one the resources were built under.
            return "com.obdavik.tech.families3.ads";
        }

        @Override
        public Resources getResources() {
            if (m_resources == null) {
                Resources resources = super.getResources();
                // The wrapper shares the base assets, display metrics and configuration, so every
                // lookup other than getIdentifier behaves as the base resources do.
                m_resources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String type, String packageName) {
                        // AdsBuildApplication.super.getPackageName() skips the override above and
                        // returns Application's own package, so a lookup that passes the
                        // overridden name still finds the resources compiled under the real
                        // package.
                        return super.getIdentifier(name, type, AdsBuildApplication.super.getPackageName());
                    }
                };
            }
            return m_resources;
        }
    }

    @Test
    public void bannerUnderQuestionAndLeavingPassesThroughFullPageAd() {
        Activity lesson = StoreTest.start(CMatchLesson.class);
        // Clicks the view with id 107 and gives the lesson 300 ms to build what that click opens.
        lesson.findViewById(107).performClick();
        idle(300);
        ViewGroup question = lesson.findViewById(R.id.match_layout);
        assertNotNull(lesson.findViewById(31));
        // The banner is taken as the last child of match_layout, so the test relies on it being
        // added after the question's other views.
        View banner = question.getChildAt(question.getChildCount() - 1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // The height must equal SMART_BANNER's pixel height on this activity's screen, and the
        // rule array must hold TRUE for ALIGN_PARENT_BOTTOM, so the banner is pinned to the bottom
        // edge.
        assertEquals(AdSize.SMART_BANNER.getHeightInPixels(lesson), params.height);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        find(question, R.drawable.fd_back).performClick();
        idle(200);
        // The first back click only removes the view with id 31; the activity stays open until the
        // second click.
        assertNull(lesson.findViewById(31));
        find(question, R.drawable.fd_back).performClick();
        idle(200);
        assertTrue(lesson.isFinishing());
    }

    @Test
    public void menuKeepsRateAfterALanguageChange() {
        View menu = StoreTest.start(CFamilies.class).getWindow().getDecorView();
        find(menu, R.drawable.flag_en).performClick();
        // The flag dialog is the latest one shown, and choosing German there must still leave the
        // German rate image on the menu.
        StoreTest.inLatestDialog(R.drawable.flag_de).performClick();
        assertNotNull(find(menu, R.drawable.rate_us_de));
    }
}
