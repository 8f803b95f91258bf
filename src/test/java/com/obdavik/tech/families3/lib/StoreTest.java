/*
 * Exercises the app's purchase, rate-us and promoted-app ad flows under Robolectric by starting
 * activities, clicking views found by the drawable resource they show, and advancing the main
 * looper's clock. find locates views by image rather than by id, inLatestDialog does the same
 * inside the newest showing dialog, and nextMarketPackage reads the store link from the next
 * started activity's intent. Billing goes through the static IabHelper.s_instance, which is reset
 * to a helper that never buys and is replaced by setBillingToPaid where a purchase must succeed.
 * Locked questions are checked by asking the controller singleton directly.
 */
package com.obdavik.tech.families3.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.vending.billing.IabHelper;
import com.obdavik.tech.adsutils.AppAd;
import com.obdavik.tech.adsutils.AppAdsProvider;
import com.obdavik.tech.utils.CApplicationController;
import com.obdavik.tech.utils.CApplicationController.TLessonType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * A dialog showing any one of these images counts as a pop-up ad when the section pages are
     * left.
     */
    static final int[] POP_UP_ADS = {R.drawable.pop_up_kids_brain_trainer, R.drawable.pop_up_jobs_1, R.drawable.pop_up_kdg,
            R.drawable.pop_up_princess_memory, R.drawable.pop_up_coloring_princess, R.drawable.pop_up_coloring_animals};

    /**
     * Running both before and after each test matters because s_instance is static: a paying
     * helper installed by one test would otherwise carry into the next.
     */
    @Before
    @After
    public void useTheBillingStandIn() {
        IabHelper.s_instance = new IabHelper();
    }

    /**
     * The first view under root showing one of the images, as background or as image.
     */
    static View find(View root, int... images) {
        // Checks the background first, then an ImageView's own drawable; the null entry used for
        // other views is skipped by the null check. getCreatedFromResId ties a drawable back to
        // the resource it was loaded from.
        for (Drawable drawable : new Drawable[]{root.getBackground(), root instanceof ImageView ? ((ImageView) root).getDrawable() : null}) {
            if (drawable != null && Arrays.stream(images).anyMatch(id -> id == shadowOf(drawable).getCreatedFromResId())) {
                return root;
            }
        }
        // Searches depth first with children in index order, so the first match in that order
        // wins; null means nothing under root shows any of the images.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), images);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idle(int millis) {
        // The main looper's clock is paused, so this runs every task due within the next millis,
        // letting delays and animations finish at a known point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static View inLatestDialog(int... images) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing or dismissed latest dialog gives null, so assertNull on this proves a dialog
        // closed, not only that the image is absent.
        return dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), images) : null;
    }

    static String nextMarketPackage() {
        String uri = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
        assertTrue(uri, uri.startsWith("market://details?id="));
        return uri.substring("market://details?id=".length());
    }

    static Activity start(Class<? extends Activity> activity) {
        // setup drives the activity through create, start and resume and makes it visible; the 100
        // ms idle then lets work posted during startup run.
        Activity started = Robolectric.buildActivity(activity).setup().get();
        idle(100);
        return started;
    }

    private static CApplicationController controller() {
        return CApplicationController.instance(RuntimeEnvironment.getApplication());
    }

    private static void setBillingToPaid() {
        // Each installed helper starts unbought; its first purchase flow sets the flag and reports
        // success at once, after which isPurchased is true for any sku.
        IabHelper.s_instance = new IabHelper() {
            private boolean m_bought;

            @Override
            public boolean isPurchased(String sku) {
                return m_bought;
            }

            @Override
            public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener) {
                m_bought = true;
                listener.onPurchaseFinished(true, sku);
            }
        };
    }

    private static View openSectionPages(Activity menu) {
        // Waits one second after tapping play for the section pages; the decor view is returned
        // because the pages appear in the same window.
        find(menu.getWindow().getDecorView(), R.drawable.play).performClick();
        idle(1000);
        return menu.getWindow().getDecorView();
    }

    @Test
    public void buyTapShowsHintAndLongPressNotBoughtKeepsQuestionsLocked() {
        View menu = start(CFamilies.class).getWindow().getDecorView();
        View buy = find(menu, R.drawable.purchase);
        // A plain tap only shows the press-and-hold hint, and the purchase view is still there
        // after two seconds.
        buy.performClick();
        assertNotNull(find(menu, R.drawable.press_and_hold));
        idle(2000);
        assertEquals(buy, find(menu, R.drawable.purchase));

        // The default helper finishes the purchase as not bought, so question 6 of lesson 1 stays
        // free while 7 through 12 stay locked.
        buy.performLongClick();
        assertEquals(buy, find(menu, R.drawable.purchase));
        assertFalse(controller().isQuestionForPurchase(TLessonType.MATCH, 1, 6));
        for (int question = 7; question <= 12; question++) {
            assertTrue(controller().isQuestionForPurchase(TLessonType.MATCH, 1, question));
        }
    }

    @Test
    public void buyPaidUnlocksQuestionsAndNextMenuShowsRate() {
        setBillingToPaid();
        // A long press runs the paying purchase flow. Lesson 2 is then checked, and a fresh menu
        // shows rate_us in place of purchase.
        find(start(CFamilies.class).getWindow().getDecorView(), R.drawable.purchase).performLongClick();
        for (int question = 7; question <= 12; question++) {
            assertFalse(controller().isQuestionForPurchase(TLessonType.MATCH, 2, question));
        }
        View menu = start(CFamilies.class).getWindow().getDecorView();
        assertNull(find(menu, R.drawable.purchase));
        assertNotNull(find(menu, R.drawable.rate_us));
    }

    @Test
    public void lockedQuestionPopupStartsThePurchase() {
        setBillingToPaid();
        Activity lesson = start(CMatchLesson.class);
        // While question 7 is locked, this tap opens a dialog whose buy_full image starts the
        // purchase; the dialog must close and the question unlock.
        lesson.findViewById(107).performClick();
        inLatestDialog(R.drawable.buy_full).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(controller().isQuestionForPurchase(TLessonType.MATCH, 1, 7));

        // After the purchase the same tap goes through: 300 ms later view 107 is gone and view 31
        // is present.
        lesson.findViewById(107).performClick();
        idle(300);
        assertNull(lesson.findViewById(107));
        assertNotNull(lesson.findViewById(31));
    }

    @Test
    public void rateUsComesOnTheThirdStartAndFromItsButton() {
        // The first two starts show no rate dialog and the third does. Its rate_it image opens
        // this app's own store page, rate_no dismisses it, and the menu's rate_us_btn brings it
        // back.
        start(CFamilies.class);
        start(CFamilies.class);
        assertNull(inLatestDialog(R.drawable.rate_it));
        Activity menu = start(CFamilies.class);
        inLatestDialog(R.drawable.rate_it).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), nextMarketPackage());
        inLatestDialog(R.drawable.rate_no).performClick();
        assertNull(inLatestDialog(R.drawable.rate_it));

        find(menu.getWindow().getDecorView(), R.drawable.rate_us_btn).performClick();
        assertNotNull(inLatestDialog(R.drawable.rate_it));
    }

    @Test
    public void sectionPageAdOpensItsStorePageAndIsSwappedOnLeaving() {
        CFamilies menu = (CFamilies) start(CFamilies.class);
        View pages = openSectionPages(menu);
        // The badge sits inside the ad view, so its parent is the clickable ad; the page it opens
        // must belong to a different package.
        View ad = (View) find(pages, R.drawable.google_play_badge).getParent();
        ad.performClick();
        assertNotEquals(RuntimeEnvironment.getApplication().getPackageName(), nextMarketPackage());

        // Scrolling to page 4 and back to 2, then idling, detaches the old ad view and shows a new
        // badge in its place.
        menu.startScrollToPage(4);
        menu.startScrollToPage(2);
        idle(500);
        assertNull(ad.getParent());
        assertNotNull(find(pages, R.drawable.google_play_badge));
    }

    @Test
    public void returnFromSectionPagesShowsPopUpAdsInTurn() {
        Activity menu = start(CFamilies.class);
        Set<Integer> shown = new HashSet<>();
        // Each of the two visits leaves the section pages and expects a pop-up ad linking
        // elsewhere that ad_close dismisses; a set of two images means the two visits showed
        // different ads.
        for (int visit = 0; visit < 2; visit++) {
            find(openSectionPages(menu), R.drawable.fd_back).performClick();
            idle(200);
            View popUpAd = inLatestDialog(POP_UP_ADS);
            shown.add(shadowOf(popUpAd.getBackground()).getCreatedFromResId());
            popUpAd.performClick();
            assertNotEquals(RuntimeEnvironment.getApplication().getPackageName(), nextMarketPackage());
            inLatestDialog(R.drawable.ad_close).performClick();
            assertNull(inLatestDialog(POP_UP_ADS));
        }
        assertEquals(2, shown.size());
    }

    @Test
    public void moreAppsButtonAndBackKeyOpenTheMoreAppsPage() {
        // The menu used is the second start. The first back press opens the more-apps page instead
        // of finishing, and only a second press finishes.
        start(CFamilies.class);
        Activity menu = start(CFamilies.class);
        find(openSectionPages(menu), R.drawable.more_apps_icon_animation).performClick();
        inLatestDialog(R.drawable.kbt_app).performClick();
        assertEquals("brilliant.sari", nextMarketPackage());
        inLatestDialog(R.drawable.ad_close).performClick();

        menu.onBackPressed();
        inLatestDialog(R.drawable.kids_garden_app).performClick();
        assertEquals("obdavik.tech.shadow", nextMarketPackage());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void appAdsArePickedByWeightAndLeastShownFirst() {
        Activity activity = start(CFamilies.class);
        List<Pair<AppAd, Integer>> ads = Arrays.asList(
                Pair.create(new AppAd("a", R.drawable.kbt_app, "a.app", activity), 1),
                Pair.create(new AppAd("b", R.drawable.fireman_app, "b.app", activity), 0),
                Pair.create(new AppAd("c", R.drawable.puzzles_app, "c.app", activity), 2));
        // The weights are 1, 0 and 2. Across 60 picks only "a" and "c" appear, so the ad with
        // weight 0 is never chosen.
        AppAdsProvider provider = new AppAdsProvider(ads, 120, 140, R.drawable.google_play_badge, activity, false);
        Set<Integer> images = new HashSet<>();
        for (int i = 0; i < 60; i++) {
            images.add(shadowOf(provider.getAppAd().getBackground()).getCreatedFromResId());
        }
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.kbt_app, R.drawable.puzzles_app)), images);

        // After 1, 2 and 0 shows for "a", "c" and "b", sorting ranks by fewest shows: b, then a,
        // then c, whatever the starting order.
        ads.get(0).first.registerShow();
        ads.get(2).first.registerShow();
        ads.get(2).first.registerShow();
        List<AppAd> ranked = Arrays.asList(ads.get(2).first, ads.get(0).first, ads.get(1).first);
        Collections.sort(ranked);
        assertEquals(Arrays.asList(ads.get(1).first, ads.get(0).first, ads.get(2).first), ranked);
    }
}
