/*
 * Robolectric tests of the rewards around a lesson: the sticker album, the page between questions,
 * the star, balloon and rocket gifts, the share pop-up and the end of a whole lesson. Tests call
 * lesson methods such as loadQuestion, finishQuestion and LoadQuestionsInBetweenPage directly,
 * then find views by the image they show. Dialogs are reached as the latest shown dialog. Images
 * with no R.drawable field used here are resolved by name through image.
 */
package com.obdavik.tech.families3.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.vending.billing.IabHelper;
import com.obdavik.tech.gifts.StickersPage;
import com.obdavik.tech.gifts.StickersPageData;
import com.obdavik.tech.utils.CApplicationController;
import com.obdavik.tech.utils.CApplicationController.SectionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test starts a fresh LEVEL_1 match lesson or menu and reads stored rewards through
 * StickersPage and CApplicationController.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

    private static CMatchLesson lesson() {
        // The section is static and must be set before the lesson is built.
        CMatchLesson.setCurrentSectionType(SectionType.LEVEL_1);
        return Robolectric.buildActivity(CMatchLesson.class).setup().get();
    }

    private static void idle(long millis) {
        // Runs the main looper's tasks due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /**
     * The views under root that show the image, as background or as image.
     */
    private static List<View> showing(View root, int imageId) {
        // Takes the background first and looks at an ImageView's own drawable only when there is
        // no background. An ImageView with both is therefore matched only by its background.
        List<View> found = new ArrayList<>();
        Drawable drawable = root.getBackground();
        if (drawable == null && root instanceof ImageView) {
            drawable = ((ImageView) root).getDrawable();
        }
        if (drawable != null && shadowOf(drawable).getCreatedFromResId() == imageId) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            // Recurses through every child and collects every match, not just the first.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(showing(((ViewGroup) root).getChildAt(i), imageId));
            }
        }
        return found;
    }

    private static View one(View root, int imageId) {
        // Fails unless exactly one view shows the image, so an unclear lookup is caught here.
        List<View> found = showing(root, imageId);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static int receivedShown(View album) {
        int shown = 0;
        // Counts views showing any of the 28 sticker images, pre_scr_1 to pre_scr_28; the album's
        // 28 matches the count given to StickersPageData below.
        for (int sticker = 1; sticker <= 28; sticker++) {
            shown += showing(album, image("pre_scr_" + sticker)).size();
        }
        return shown;
    }

    private static int image(String name) {
        // An activity that is built but not set up is enough for name lookups; getIdentifier
        // returns 0 for a name with no drawable.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * The feedback image of the in-between page: match_layout > page > feedback area > image.
     */
    private static int feedbackImage(CMatchLesson lesson) {
        // Walks child 0 at each level of the path the comment above gives, so the page must keep
        // that nesting.
        ViewGroup page = (ViewGroup) ((ViewGroup) lesson.findViewById(R.id.match_layout)).getChildAt(0);
        View feedback = ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        return shadowOf(feedback.getBackground()).getCreatedFromResId();
    }

    /**
     * The gift dialogs hold the lesson's layout, then the layer their stars or balloons fall on.
     */
    private static View firstGiftView(Dialog gift) {
        // Child 1 of the content view is the layer the gifts fall on, and its first child is the
        // first star or balloon.
        ViewGroup content = root(gift).findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(1)).getChildAt(0);
    }

    @Test
    public void firstFinishedQuestionGivesAStickerAndClosingTheAlbumOpensTheInBetweenPage() {
        CMatchLesson lesson = lesson();
        lesson.loadQuestion(1, 1);
        // Finishing with 3 stars opens the sticker album at once, before the page between
        // questions.
        lesson.finishQuestion(1, 1, 3);

        Dialog album = ShadowDialog.getLatestDialog();
        assertTrue(album.isShowing());
        assertEquals(1, StickersPage.GetReceivedStickersNumber(lesson));
        assertEquals(1, receivedShown(root(album)));
        // One sticker received and 27 still showing sticker_not_got, 28 in all.
        assertEquals(27, showing(root(album), R.drawable.sticker_not_got).size());
        assertTrue(showing(root(lesson), R.drawable.feed_bg).isEmpty());

        one(root(album), R.drawable.fd_back).performClick();
        idle(0);
        assertFalse(album.isShowing());
        // The page between questions shows only after the album's back button closes it.
        one(root(lesson), R.drawable.feed_bg);
    }

    @Test
    public void stickerButtonShowsTheAlbumOnlyAndStaysOnTheQuestion() {
        CMatchLesson lesson = lesson();
        lesson.loadQuestion(1, 1);
        one(root(lesson), R.drawable.str_btn).performClick();

        Dialog album = ShadowDialog.getLatestDialog();
        // Opening the album from the question's button gives no sticker, so all 28 show as not
        // got.
        assertEquals(0, StickersPage.GetReceivedStickersNumber(lesson));
        assertEquals(28, showing(root(album), R.drawable.sticker_not_got).size());

        one(root(album), R.drawable.fd_back).performClick();
        assertFalse(album.isShowing());
        one(root(lesson), R.drawable.str_btn);
        assertTrue(showing(root(lesson), R.drawable.feed_bg).isEmpty());
    }

    @Test
    public void albumGivesEachStickerOnceAndKeepsThem() {
        CMatchLesson lesson = lesson();
        final int[] closed = {0};
        StickersPageData data = new StickersPageData(R.drawable.board_bg, R.drawable.fd_back, "pre_scr_", 28, true, false);
        // 29 showings for 28 stickers: the last one gives nothing new, and each back press closes
        // the album and calls the close callback.
        for (int show = 1; show <= 29; show++) {
            new StickersPage(lesson, data, () -> closed[0]++, CApplicationController.instance(lesson).m_languageService).Show();
            ShadowDialog.getLatestDialog().onBackPressed();
            idle(0);
        }
        assertEquals(28, StickersPage.GetReceivedStickersNumber(lesson));
        assertEquals(29, closed[0]);
    }

    @Test
    public void inBetweenPageReplaysGoesHomeAndForward() {
        CMatchLesson lesson = lesson();
        lesson.loadQuestion(1, 1);
        lesson.LoadQuestionsInBetweenPage();
        // Opened on question 1, the page shows fd_ch25.
        assertEquals(image("fd_ch25"), feedbackImage(lesson));

        one(root(lesson), image("fd_reply")).performClick();
        lesson.LoadQuestionsInBetweenPage();
        // Replay reloads question 1, so the page still shows fd_ch25.
        assertEquals(image("fd_ch25"), feedbackImage(lesson));

        one(root(lesson), image("fd_forward")).performClick();
        // Forward loads the next question, whose screen has the sticker button, and the page then
        // shows fd_ch21.
        one(root(lesson), R.drawable.str_btn);
        lesson.LoadQuestionsInBetweenPage();
        assertEquals(image("fd_ch21"), feedbackImage(lesson));

        one(root(lesson), image("fd_home")).performClick();
        assertTrue(showing(root(lesson), R.drawable.feed_bg).isEmpty());
        // Home goes back to the levels page, which shows question 1's icon.
        one(root(lesson), lesson.getQuestionIcon(1, 1));

        // Question 6 is the last open one in the free build: forward goes back to the levels page.
        lesson.loadQuestion(1, 6);
        // Question 6 is loaded in place of question 1 before the page is opened again.
        lesson.LoadQuestionsInBetweenPage();
        one(root(lesson), image("fd_forward")).performClick();
        assertTrue(showing(root(lesson), R.drawable.str_btn).isEmpty());
        one(root(lesson), lesson.getQuestionIcon(1, 6));
    }

    @Test
    public void inBetweenPageShowsTheGiftThatLoadQuestionRolled() throws Exception {
        CMatchLesson lesson = lesson();
        lesson.loadQuestion(1, 1);
        // m_addRocketGift is private, so reflection sets it; m_addBalloonGift is reachable
        // directly.
        java.lang.reflect.Field rocketGift = CMatchLesson.class.getDeclaredField("m_addRocketGift");
        rocketGift.setAccessible(true);

        lesson.m_addBalloonGift = false;
        rocketGift.setBoolean(lesson, false);
        lesson.LoadQuestionsInBetweenPage();
        Dialog stars = ShadowDialog.getLatestDialog();
        idle(300);
        View star = firstGiftView(stars);
        // With neither flag set the gift is stars, and a clicked star starts its frame animation.
        star.performClick();
        assertTrue(((AnimationDrawable) star.getBackground()).isRunning());

        lesson.m_addBalloonGift = true;
        lesson.LoadQuestionsInBetweenPage();
        idle(400);
        View balloon = firstGiftView(ShadowDialog.getLatestDialog());
        balloon.performClick();
        // With the balloon flag the gift is balloons, and a clicked balloon is hidden.
        assertEquals(View.INVISIBLE, balloon.getVisibility());

        lesson.m_addBalloonGift = false;
        rocketGift.setBoolean(lesson, true);
        lesson.LoadQuestionsInBetweenPage();
        Dialog rocket = ShadowDialog.getLatestDialog();
        one(root(rocket), R.drawable.rocket);
        assertTrue(rocket.isShowing());
        idle(3000);
        // The rocket dialog shows at first and is closed once 3000 ms have run.
        assertFalse(rocket.isShowing());

        final boolean[] told = {false};
        // The callback must not run until 3000 ms of main-looper time have passed.
        new RocketActivity(lesson, () -> told[0] = true).StartActivity();
        assertFalse(told[0]);
        idle(3000);
        assertTrue(told[0]);
    }

    @Test
    public void shareButtonAndPopUpSendTheStoreLink() {
        CFamilies menu = Robolectric.buildActivity(CFamilies.class).setup().get();
        // The share button opens a pop-up; its yes button starts a chooser that wraps an
        // ACTION_SEND.
        one(root(menu), R.drawable.share_btn).performClick();
        Dialog popUp = ShadowDialog.getLatestDialog();

        one(root(popUp), R.drawable.share_yes).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text must hold id= followed by the app's package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + menu.getPackageName()));

        one(root(popUp), R.drawable.share_no).performClick();
        assertFalse(popUp.isShowing());
    }

    @Test
    public void finishingEveryQuestionEndsTheLessonAndAddsOneMedal() {
        // Set to paid before this test's controller is made, so questions 7-12 open.
        IabHelper.s_instance = new IabHelper() {
            // Every item counts as bought, so the later questions open in this test.
            @Override
            public boolean isPurchased(String sku) {
                return true;
            }
        };
        try {
            CMatchLesson lesson = lesson();
            CApplicationController controller = CApplicationController.instance(lesson);
            for (int question = 1; question <= 11; question++) {
                // Questions 1 to 11 get 2 stars, so question 12 is the only one left.
                controller.setQuestionStars(SectionType.LEVEL_1, 1, question, 2);
            }
            lesson.loadQuestion(1, 12);
            one(root(lesson), R.drawable.str_btn);
            lesson.finishQuestion(1, 12, 3);
            assertFalse(lesson.isFinishing());
            ShadowDialog.getLatestDialog().onBackPressed();
            idle(0);
            // Finishing question 12 shows a dialog first; the lesson ends only after that dialog's
            // back press.
            assertTrue(lesson.isFinishing());
            assertEquals(1, controller.getFinishedLessonsNumber());

            CMatchLesson again = lesson();
            again.LoadQuestionsInBetweenPage();
            // A new lesson with every question done finishes at once from the page between
            // questions, and the medal count stays at 1.
            assertTrue(again.isFinishing());
            assertEquals(1, controller.getFinishedLessonsNumber());
        } finally {
            // The static helper is replaced in finally, so later tests get a plain IabHelper even
            // if this one fails.
            IabHelper.s_instance = new IabHelper();
        }
    }
}
