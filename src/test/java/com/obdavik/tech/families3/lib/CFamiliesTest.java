/*
 * Robolectric tests of the menu screens: the start screen and its music, the section pages and
 * their dots, level icons, settings toggles, the language choice and recreation. Each test builds
 * a CFamilies through setup() and finds views by the drawable they show. It clicks them through
 * click, which also lets the main looper run. Stored state such as settings, language, stars and
 * finished lessons goes through CApplicationController, so a second activity built in the same
 * test shows what the first one changed.
 */
package com.obdavik.tech.families3.lib;

import static com.obdavik.tech.families3.lib.StoreTest.find;
import static com.obdavik.tech.families3.lib.StoreTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obdavik.tech.utils.CApplicationController;
import com.obdavik.tech.utils.CApplicationController.SectionType;
import com.obdavik.tech.utils.CHorizontalPageScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The main menu side of the app, through CFamilies as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CFamiliesTest {

    /**
     * Only startShowsMainMenuAndMusicFollowsSetting registers the create listener, so this list
     * fills only in that test.
     */
    private final List<ShadowMediaPlayer> m_players = new ArrayList<>();


    private static View screen(CFamilies activity) {
        // Looked up again after every click, because clicks change what the menu shows under this
        // id.
        return activity.findViewById(R.id.main_layout);
    }

    private static void click(View root, int drawableId, int wait) {
        // performClick returns true only when a click listener ran, so a view with no listener
        // fails here and not at a later assert.
        assertTrue(find(root, drawableId).performClick());
        // Runs the tasks due on the main looper within wait ms, which gives screen changes time to
        // finish.
        idle(wait);
    }

    private boolean musicPlays() {
        // True when any player created since the listener was set is in the STARTED state.
        for (ShadowMediaPlayer player : m_players) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startShowsMainMenuAndMusicFollowsSetting() {
        // Every source gets a 1000 ms duration and no preparation delay, so the shadow player
        // knows each source the app plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> m_players.add(shadow));
        CFamilies activity = Robolectric.buildActivity(CFamilies.class).setup().get();
        View menu = screen(activity);
        for (int image : new int[]{R.drawable.title_bg, R.drawable.play, R.drawable.settings, R.drawable.purchase,
                R.drawable.flag_en, R.drawable.share_btn, R.drawable.rate_us_btn}) {
            // The entry name is the failure message, so a failing run names the missing image.
            assertNotNull(activity.getResources().getResourceEntryName(image), find(menu, image));
        }
        // The menu shows rate_us_btn, which the list above checks, and never the plain rate_us
        // image.
        assertNull(find(menu, R.drawable.rate_us));
        assertTrue(musicPlays());

        CApplicationController.instance(activity).turnMusicOff();
        // Cleared after the setting is stored, so musicPlays only sees players made by the second
        // activity.
        m_players.clear();
        Robolectric.buildActivity(CFamilies.class).setup();
        assertFalse(musicPlays());
    }

    @Test
    public void playOpensSectionPagesWhoseDotsFollowThePage() {
        CApplicationController controller = CApplicationController.instance(Robolectric.setupActivity(CFamilies.class));
        // Stores 3 stars for question 12 of LEVEL_2 and one finished match lesson before a new
        // activity is built, so the pages read them at creation.
        controller.setQuestionStars(SectionType.LEVEL_2, 1, 12, 3);
        controller.finishLesson(CApplicationController.TLessonType.MATCH);
        CFamilies activity = Robolectric.buildActivity(CFamilies.class).setup().get();
        click(screen(activity), R.drawable.play, 400);

        View pages = screen(activity);
        for (int icon : new int[]{R.drawable.level_1_1, R.drawable.level_2_1, R.drawable.level_3_1, R.drawable.md_1, R.drawable.dots_1}) {
            assertNotNull(find(pages, icon));
        }
        // With one finished lesson the pages show md_1, and md_2 must be absent.
        assertNull(find(pages, R.drawable.md_2));

        // A swipe that ends past the middle of the third page settles on it.
        CHorizontalPageScrollView scroller = (CHorizontalPageScrollView) find(pages, R.drawable.level_3_1).getParent().getParent();
        // The page width is the horizontal gap between the first icons of pages 1 and 2, so both
        // icons must sit at the same place on their pages.
        int pageWidth = find(pages, R.drawable.level_2_1).getLeft() - find(pages, R.drawable.level_1_1).getLeft();
        // With a page width of 720 this scrolls to 1440 - 240 = 1200. That is 480 px past page 2's
        // start at 720, more than half of 720, so settling goes on to page 3 at 1440.
        scroller.scrollTo(pageWidth * 2 - pageWidth / 3, 0);
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, straight to the scroller, so the snap is decided on lift from
        // the scroll position. The touch point (10, 10) does not change it.
        scroller.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // Gives the settling scroll and the dots update 600 ms to finish.
        idle(600);
        assertNotNull(find(pages, R.drawable.dots_3));

        click(pages, R.drawable.fd_back, 300);
        assertNotNull(find(screen(activity), R.drawable.play));
    }

    @Test
    public void levelIconStartsLessonOfItsSection() {
        CFamilies activity = Robolectric.buildActivity(CFamilies.class).setup().get();
        click(screen(activity), R.drawable.play, 400);
        click(screen(activity), R.drawable.level_2_1, 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CMatchLesson.class.getName(), started.getComponent().getClassName());
        // The section chosen by the icon is kept in the static s_currentSectionType, which the
        // started lesson reads.
        assertEquals(SectionType.LEVEL_2, CMultiLevelsLessonData.s_currentSectionType);
    }

    @Test
    public void settingsTogglesAreKept() {
        CFamilies activity = Robolectric.buildActivity(CFamilies.class).setup().get();
        click(screen(activity), R.drawable.settings, 400);
        // Each click swaps the toggle's image, so after three clicks the off, off and on images
        // are expected.
        click(screen(activity), R.drawable.music_on, 0);
        click(screen(activity), R.drawable.sound_on, 0);
        click(screen(activity), R.drawable.timer_off, 0);
        for (int image : new int[]{R.drawable.music_off, R.drawable.sound_off, R.drawable.timer_on}) {
            assertNotNull(find(screen(activity), image));
        }

        // A fresh activity must show the same three toggles, so the choices are stored, not just
        // held in the views.
        activity = Robolectric.buildActivity(CFamilies.class).setup().get();
        click(screen(activity), R.drawable.settings, 400);
        for (int image : new int[]{R.drawable.music_off, R.drawable.sound_off, R.drawable.timer_on}) {
            assertNotNull(find(screen(activity), image));
        }
        click(screen(activity), R.drawable.back_settings, 0);
        assertNotNull(find(screen(activity), R.drawable.play));
    }

    @Test
    public void chosenLanguageIsKeptAndFollowed() {
        CFamilies activity = Robolectric.buildActivity(CFamilies.class).setup().get();
        click(screen(activity), R.drawable.flag_en, 0);
        Dialog flags = ShadowDialog.getLatestDialog();
        click(flags.getWindow().getDecorView(), R.drawable.flag_de, 0);
        // Picking a flag closes the flag dialog, and the menu switches to the German images
        // without a restart.
        assertFalse(flags.isShowing());
        assertNotNull(find(screen(activity), R.drawable.play_de));

        activity = Robolectric.buildActivity(CFamilies.class).setup().get();
        assertNotNull(find(screen(activity), R.drawable.flag_de));
        assertNotNull(find(screen(activity), R.drawable.settings_de));

        CMatchLesson.setCurrentSectionType(SectionType.LEVEL_1);
        CMatchLesson lesson = Robolectric.buildActivity(CMatchLesson.class).setup().get();
        // In the lesson, the German pair table maps lt3_ab1 to lt3_ab2.
        assertEquals(Integer.valueOf(R.drawable.lt3_ab2), lesson.getDropImage(R.drawable.lt3_ab1));
    }

    @Test
    @Config(qualifiers = "de")
    public void languageFollowsTheDeviceWhenTheAppHasIt() {
        CFamilies activity = Robolectric.buildActivity(CFamilies.class).setup().get();
        assertNotNull(find(screen(activity), R.drawable.play_de));
        // An image with no German variant is the common one.
        assertNotNull(find(screen(activity), R.drawable.title_bg));
    }

    @Test
    @Config(qualifiers = "sv")
    public void otherDeviceLanguagesGetEnglish() {
        CFamilies activity = Robolectric.buildActivity(CFamilies.class).setup().get();
        assertNotNull(find(screen(activity), R.drawable.flag_en));
    }

    @Test
    public void recreatedOnSectionPagesComesBackToThem() {
        ActivityController<CFamilies> controller = Robolectric.buildActivity(CFamilies.class).setup();
        click(screen(controller.get()), R.drawable.play, 400);
        // After recreation the activity must reopen the section pages it was on, not the start
        // screen.
        controller.recreate();
        assertNotNull(find(screen(controller.get()), R.drawable.level_1_1));
    }
}
