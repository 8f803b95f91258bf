/*
 * Robolectric tests of CMatchLesson. They cover the levels page, dragging and tapping cards onto
 * grid cells, stars from mistakes, the question timer, back navigation, teardown and the
 * drop-image pairs. Helpers reach the lesson's views by fixed ids: 32 holds the card pile and 34
 * is the grid. Each cell's view id is the image resource it pairs with. Sounds are checked by
 * recording every shadow MediaPlayer in creation order and reading the names of those made after a
 * mark. Time moves only when idle runs the paused main looper, except in the timer test, which
 * also sleeps in real time.
 */
package com.obdavik.tech.families3.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.obdavik.tech.utils.CApplicationController;
import com.obdavik.tech.utils.CApplicationController.SectionType;
import com.obdavik.tech.utils.CDragController;
import com.obdavik.tech.utils.CDragableImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

/**
 * The matching lesson, built as the app starts it, played by taps and touches.
 */
@RunWith(RobolectricTestRunner.class)
public class CMatchLessonTest {

    /**
     * The three sections most tests repeat over.
     */
    private static final SectionType[] SECTIONS = {SectionType.LEVEL_1, SectionType.LEVEL_2, SectionType.LEVEL_3};

    /**
     * Filled in creation order by the listener set in playSounds; sounds reads it from an index
     * taken before the action.
     */
    private final List<ShadowMediaPlayer> m_players = new ArrayList<>();

    private final Application m_app = RuntimeEnvironment.getApplication();

    @Before
    public void playSounds() {
        // A 1000 ms duration and no preparation delay for every source, so any sound the lesson
        // plays can be created.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> m_players.add(shadow));
        // Music is not under test here, and the shadow player of its endless loop can keep the
        // looper from ever idling.
        CApplicationController.instance(m_app).turnMusicOff();
    }

    private static void idle(long milliseconds) {
        // Runs the main looper's tasks due within the given time; idle(0) runs only what is due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds));
    }

    /**
     * The sounds made since the mark, by name.
     */
    private List<String> sounds(int mark) {
        // With a mark of 5 and 7 recorded players, this names the sources of the 6th and 7th
        // players, the two sounds made since the mark.
        List<String> names = new ArrayList<>();
        for (ShadowMediaPlayer player : m_players.subList(mark, m_players.size())) {
            names.add(m_app.getResources().getResourceEntryName(player.getSourceResId()));
        }
        return names;
    }

    private CMatchLesson start(SectionType section) {
        // The section is static and must be set before the activity is built, because the lesson
        // reads it while it is created.
        CMatchLesson.setCurrentSectionType(section);
        CMatchLesson lesson = Robolectric.buildActivity(CMatchLesson.class).setup().get();
        idle(100);
        return lesson;
    }

    private CMatchLesson question(SectionType section, int question) {
        CMatchLesson lesson = start(section);
        // Opens the given question straight from the levels page, then lets its layout run for 100
        // ms.
        lesson.loadQuestion(1, question);
        idle(100);
        return lesson;
    }

    private static int background(View view) {
        // Returns the resource id the background drawable was inflated from, so checks compare
        // against R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private String name(int id) {
        return m_app.getResources().getResourceEntryName(id);
    }

    private static FrameLayout pile(CMatchLesson lesson) {
        // The pile is the first child of the view with id 32. Its cards are stacked in child
        // order, so the last child is the top card.
        return (FrameLayout) ((ViewGroup) lesson.findViewById(32)).getChildAt(0);
    }

    private static CDragableImageView top(CMatchLesson lesson) {
        FrameLayout pile = pile(lesson);
        return (CDragableImageView) pile.getChildAt(pile.getChildCount() - 1);
    }

    private static GridView grid(CMatchLesson lesson) {
        // Returns null when no question is shown, which tests use to tell the levels page from a
        // question.
        return lesson.findViewById(34);
    }

    private static CDragableImageView cell(CMatchLesson lesson, int image) {
        // Each cell's id is the image it accepts, so looking up a card's drop id finds its partner
        // cell.
        return grid(lesson).findViewById(image);
    }

    private static CDragableImageView wrongCell(CMatchLesson lesson, CDragableImageView card) {
        GridView grid = grid(lesson);
        // Returns the first cell that still accepts a drop and is not the card's partner. Such a
        // cell must exist: past the last child getChildAt returns null, and reading its field
        // throws.
        for (int i = 0; ; i++) {
            CDragableImageView cell = (CDragableImageView) grid.getChildAt(i);
            if (cell.m_acceptDrop && cell.getId() != card.getDropId()) {
                return cell;
            }
        }
    }

    private static void tap(CMatchLesson lesson, View cell) {
        GridView grid = grid(lesson);
        int position = grid.indexOfChild(cell);
        // The position serves as both index and item id, just as an adapter click would pass them;
        // then 150 ms for the lesson's response.
        grid.performItemClick(cell, position, position);
        idle(150);
    }

    private static void solve(CMatchLesson lesson) {
        // The count is taken once, and each tap moves the top card to its partner and shrinks the
        // pile by one. A pile of 9 takes 9 taps.
        for (int left = pile(lesson).getChildCount(); left > 0; left--) {
            tap(lesson, cell(lesson, top(lesson).getDropId()));
        }
    }

    /**
     * The centre of the view, in the drag layer's coordinates.
     */
    private static float[] center(CMatchLesson lesson, View view) {
        // A view at window (300, 500) sized 200 by 200, with the layer at (0, 100), gives (400,
        // 500) in layer coordinates.
        int[] layer = new int[2];
        int[] place = new int[2];
        lesson.findViewById(R.id.match_drag_layer).getLocationInWindow(layer);
        view.getLocationInWindow(place);
        return new float[]{place[0] - layer[0] + view.getWidth() / 2f, place[1] - layer[1] + view.getHeight() / 2f};
    }

    /**
     * Touches the card and moves the finger to the point, where it lifts.
     */
    private static void drag(CMatchLesson lesson, View card, float[] to) {
        // Events go to the drag layer, not to the card, as a real touch on the layer would.
        View layer = lesson.findViewById(R.id.match_drag_layer);
        float[] from = center(lesson, card);
        // Down at the card's centre at time 0, a move to the midpoint at 20 ms, a move to the
        // target at 40 ms and a lift at 60 ms. The drag therefore passes through an in-between
        // point before it ends.
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (from[0] + to[0]) / 2, (from[1] + to[1]) / 2, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, to[0], to[1], 0));
        idle(50);
    }

    private static View find(View root, int drawable) {
        // Matches only an ImageView's own drawable, not its background, and returns the first
        // match in depth-first order.
        if (root instanceof ImageView && ((ImageView) root).getDrawable() != null && image((ImageView) root) == drawable) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), drawable);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void levelsPageShowsStoredStarsLocksAndOpensQuestions() {
        for (SectionType section : SECTIONS) {
            // Gives question 2 of every section 2 stars, so question 2's icon differs from the
            // unplayed ones.
            CApplicationController.instance(m_app).setQuestionStars(section, 1, 2, 2);
            CMatchLesson lesson = start(section);
            for (int question = 1; question <= 12; question++) {
                // Question 7 expects locked, question 2 locked_2_stars and question 5
                // locked_0_stars.
                int icon = question > 6 ? R.drawable.locked : question == 2 ? R.drawable.locked_2_stars : R.drawable.locked_0_stars;
                assertEquals(section + " " + question, icon, background(lesson.findViewById(100 + question)));
            }

            int mark = m_players.size();
            // Clicking a locked question (id 107) plays only beep and shows a dialog, and no grid
            // is built.
            lesson.findViewById(107).performClick();
            assertEquals(List.of("beep"), sounds(mark));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
            assertNull(grid(lesson));

            lesson.findViewById(101).performClick();
            idle(300);
            // An open question starts with 9 cells in the grid and 9 cards in the pile.
            assertEquals(9, grid(lesson).getChildCount());
            assertEquals(9, pile(lesson).getChildCount());
        }
    }

    @Test
    public void draggedCardTakesItsPartnerCellAndComesBackFromAnyOtherPlace() {
        for (SectionType section : SECTIONS) {
            CMatchLesson lesson = question(section, 1);
            FrameLayout pile = pile(lesson);
            for (int i = 0; i < 9; i++) {
                // Only index 8, the top card, can be dragged.
                assertEquals(i == 8, ((CDragableImageView) pile.getChildAt(i)).m_enableDrag);
            }

            CDragableImageView card = top(lesson);
            CDragableImageView partner = cell(lesson, card.getDropId());
            int mark = m_players.size();
            drag(lesson, card, center(lesson, partner));
            // A correct drop closes the partner cell to further drops, turns it red, shows the
            // card's image and removes the card from the pile.
            assertFalse(partner.m_acceptDrop);
            assertEquals(R.drawable.card_red_4, background(partner));
            assertEquals(card.getId(), image(partner));
            assertEquals(8, pile.getChildCount());
            if (section == SectionType.LEVEL_2) {
                // each colour card says its colour
                assertEquals(1, sounds(mark).size());
            }

            CDragableImageView next = top(lesson);
            assertTrue(next.m_enableDrag);
            assertEquals(1, next.getAlpha(), 0);
            CDragableImageView wrong = wrongCell(lesson, next);
            drag(lesson, next, center(lesson, wrong));
            // A drop on another open cell puts the same card back on top at full opacity, and the
            // cell stays white and open.
            assertSame(next, top(lesson));
            assertEquals(1, next.getAlpha(), 0);
            assertTrue(wrong.m_acceptDrop);
            assertEquals(R.drawable.card_white_4, background(wrong));

            // A drop at (5, 5) in the layer's corner also returns the card to the pile, with the
            // pile still at 8.
            drag(lesson, next, new float[]{5, 5});
            assertSame(next, top(lesson));
            assertEquals(1, next.getAlpha(), 0);
            assertEquals(8, pile.getChildCount());
        }
    }

    @Test
    public void tappedCellTakesTheTopCardOrTurnsRedForASecond() {
        CMatchLesson lesson = question(SectionType.LEVEL_2, 3);
        CDragableImageView card = top(lesson);
        CDragableImageView wrong = wrongCell(lesson, card);
        int mark = m_players.size();
        tap(lesson, wrong);
        // A wrong tap turns the cell to the incorrect background and plays incorrect_beep; after
        // 1000 ms it is white and open again, and the top card is unchanged.
        assertEquals(R.drawable.incorrect_answer_bg, background(wrong));
        assertEquals(List.of("incorrect_beep"), sounds(mark));
        idle(1000);
        assertEquals(R.drawable.card_white_4, background(wrong));
        assertTrue(wrong.m_acceptDrop);
        assertSame(card, top(lesson));

        CDragableImageView partner = cell(lesson, card.getDropId());
        tap(lesson, partner);
        // a story card shows its result picture: abk_N pairs with abk_N+1 and shows abk_N+2
        int number = Integer.parseInt(name(card.getId()).substring(4));
        // substring(4) drops the four-letter prefix, so a card abk_7 yields 7 and its partner must
        // show abk_9.
        assertEquals("abk_" + (number + 2), name(image(partner)));
        assertEquals(R.drawable.card_red_4, background(partner));
        assertFalse(partner.m_acceptDrop);
        assertNotSame(card, top(lesson));
        assertTrue(top(lesson).m_enableDrag);
    }

    @Test
    public void lastCardFinishesTheQuestionWithStarsFromItsMistakes() {
        CApplicationController controller = CApplicationController.instance(m_app);
        CMatchLesson lesson = question(SectionType.LEVEL_3, 1);
        for (int placed = 0; placed < 8; placed++) {
            tap(lesson, cell(lesson, top(lesson).getDropId()));
        }
        // Placing 8 of 9 cards stores no stars; the question is scored only when the last card
        // goes down.
        assertEquals(0, controller.getQuestionStars(SectionType.LEVEL_3, 1, 1));
        solve(lesson);
        assertEquals(3, controller.getQuestionStars(SectionType.LEVEL_3, 1, 1));

        // one wrong drop
        lesson.loadQuestion(1, 2);
        // Question 2 opens in place of the finished one; one wrong drag follows before the
        // question is solved.
        idle(100);
        drag(lesson, top(lesson), center(lesson, wrongCell(lesson, top(lesson))));
        solve(lesson);

        // three wrong taps
        lesson.loadQuestion(1, 3);
        // Question 3 gets three wrong taps before it is solved.
        idle(100);
        for (int mistake = 0; mistake < 3; mistake++) {
            tap(lesson, wrongCell(lesson, top(lesson)));
        }
        solve(lesson);

        lesson.loadLevelsPage(1, false);
        int[] icons = {R.drawable.locked_3_stars, R.drawable.locked_2_stars, R.drawable.locked_1_stars};
        for (int question = 1; question <= 3; question++) {
            // No mistakes give 3 stars, one gives 2 and three give 1. The levels page shows the
            // matching locked_N_stars icon for each.
            assertEquals(4 - question, controller.getQuestionStars(SectionType.LEVEL_3, 1, question));
            assertEquals(icons[question - 1], background(lesson.findViewById(100 + question)));
        }
    }

    @Test
    public void questionTimerCountsDownSoundsTheAlarmAndLoadsTheQuestionAgain() throws Exception {
        // The timer setting is stored before the lesson starts, so the lesson reads it on
        // creation.
        CApplicationController.instance(m_app).turnQuestionTimer(true);
        CMatchLesson lesson = start(SectionType.LEVEL_1);
        // the timer runs on its own thread in real time: 6 s a question here instead of 90
        Field dataField = CMatchLesson.class.getDeclaredField("m_data");
        // m_data is private, so reflection shortens its time-out before the question is loaded.
        dataField.setAccessible(true);
        CMultiLevelsLessonData data = (CMultiLevelsLessonData) dataField.get(lesson);
        data.m_timeOut = 6;
        lesson.loadQuestion(1, 1);
        GridView grid = grid(lesson);
        ImageView timer = data.m_currentQuestionTimerImage;
        int mark = m_players.size();
        List<String> frames = new ArrayList<>();
        String alarmFrame = null;
        // Polls every 20 ms for at most 20 s of real time. A reload builds a new GridView, so the
        // loop ends when grid(lesson) no longer returns the same instance.
        for (long end = System.currentTimeMillis() + 20000; grid(lesson) == grid && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // idle(0) runs the work the timer thread has posted to the main looper since the last
            // poll.
            idle(0);
            if (grid(lesson) == grid) {
                String frame = name(background(timer));
                // Skips tmr_0 and repeats of the last frame, so each change of the timer image is
                // recorded once.
                if (!frame.equals("tmr_0") && (frames.isEmpty() || !frames.get(frames.size() - 1).equals(frame))) {
                    frames.add(frame);
                }
                // Keeps the frame showing when time_out_alarm first appears among the sounds since
                // the mark.
                if (alarmFrame == null && sounds(mark).contains("time_out_alarm")) {
                    alarmFrame = frame;
                }
            }
        }
        lesson.handleExitQuestion(1);
        List<String> countDown = new ArrayList<>();
        for (int frame = 1; frame <= 12; frame++) {
            countDown.add("tmr_" + frame);
        }
        // Twelve frames over 6 s is one frame every half second.
        assertEquals(countDown, frames);
        // three seconds before the end of six, at the sixth of twelve frames
        assertEquals("tmr_6", alarmFrame);
        // A different grid means the lesson loaded the question again after time ran out.
        assertNotSame(grid, grid(lesson));
    }

    @Test
    public void backLeavesTheQuestionForTheLevelsPageThenTheLesson() {
        CMatchLesson lesson = question(SectionType.LEVEL_2, 1);
        View layout = lesson.findViewById(R.id.match_layout);
        find(layout, R.drawable.fd_back).performClick();
        idle(300);
        // The first back leaves the question for the levels page, which shows question 1 still
        // unscored.
        assertNull(grid(lesson));
        assertEquals(R.drawable.locked_0_stars, background(lesson.findViewById(101)));
        assertFalse(lesson.isFinishing());

        find(layout, R.drawable.fd_back).performClick();
        idle(300);
        assertTrue(lesson.isFinishing());
    }

    @Test
    public void destroyedLessonClearsItsWindowAndStopsItsAnimationTimer() {
        CMatchLesson.setCurrentSectionType(SectionType.LEVEL_1);
        ActivityController<CMatchLesson> controller = Robolectric.buildActivity(CMatchLesson.class).setup();
        ViewGroup layout = controller.get().findViewById(R.id.match_layout);
        assertTrue(layout.getChildCount() > 0);

        // Runs the lesson through pause, stop and destroy; destroy must empty match_layout and
        // cancel the timer.
        controller.pause().stop().destroy();
        assertEquals(0, layout.getChildCount());
        try {
            // java.util.Timer throws IllegalStateException when schedule is called after cancel,
            // so reaching fail means the timer was not cancelled.
            controller.get().m_animationTaskTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void dropImageComesFromTheLanguagesPairsOrIsTheImageItself() {
        // The German flag is set before the question is built, so the lesson uses the German pair
        // table.
        CApplicationController.instance(m_app).m_languageService.setCurrentflag(R.drawable.flag_de);
        CMatchLesson lesson = question(SectionType.LEVEL_1, 1);
        Set<String> cards = new HashSet<>();
        Set<String> partners = new HashSet<>();
        for (int i = 0; i < 9; i++) {
            CDragableImageView card = (CDragableImageView) pile(lesson).getChildAt(i);
            // substring(6) drops the lt3_ab prefix, so card lt3_ab7 must pair with lt3_ab8.
            int number = Integer.parseInt(name(card.getId()).substring(6));
            assertEquals("lt3_ab" + (number + 1), name(card.getDropId()));
            cards.add(name(card.getId()));
            partners.add(name(grid(lesson).getChildAt(i).getId()));
        }
        assertEquals(Set.of("lt3_ab1", "lt3_ab5", "lt3_ab7", "lt3_ab9", "lt3_ab11", "lt3_ab13", "lt3_ab15", "lt3_ab17", "lt3_ab19"), cards);
        assertEquals(Set.of("lt3_ab2", "lt3_ab6", "lt3_ab8", "lt3_ab10", "lt3_ab12", "lt3_ab14", "lt3_ab16", "lt3_ab18", "lt3_ab20"), partners);

        // the German letter, then the animal
        Map<String, List<String>> german = Map.of("lt3_ab1", List.of("k", "cow"), "lt3_ab5", List.of("v", "bird"),
                "lt3_ab7", List.of("a", "monkey"), "lt3_ab9", List.of("f", "fish"), "lt3_ab11", List.of("l", "lion"),
                "lt3_ab13", List.of("e", "elephant"), "lt3_ab15", List.of("g", "giraffe"), "lt3_ab17", List.of("z", "zebra"),
                "lt3_ab19", List.of("r", "rhinoceros"));
        // The tap plays the letter at once, and the animal follows within 1000 ms.
        CDragableImageView card = top(lesson);
        int mark = m_players.size();
        tap(lesson, cell(lesson, card.getDropId()));
        assertEquals(german.get(name(card.getId())).subList(0, 1), sounds(mark));
        idle(1000);
        assertEquals(german.get(name(card.getId())), sounds(mark));

        // an image without a pair belongs on itself
        CDragController controller = new CDragController(m_app);
        // The map pairs only lt3_ab1 with lt3_ab2, so lt3_ab3 has no entry and its drop id falls
        // back to its own id.
        controller.setDropMap(new HashMap<>(Map.of(R.drawable.lt3_ab1, R.drawable.lt3_ab2)));
        CDragableImageView unpaired = new CDragableImageView(m_app);
        unpaired.setId(R.drawable.lt3_ab3);
        unpaired.setDragController(controller);
        assertEquals(R.drawable.lt3_ab3, unpaired.getDropId());
    }
}
