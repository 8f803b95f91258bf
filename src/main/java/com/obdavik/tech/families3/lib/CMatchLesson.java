/*
 * Runs an Android matching lesson. Each question shows a stack of picture cards above a
 * three-column grid of target pictures, and the user drags the top card onto its partner or taps a
 * grid cell. onCreate builds the shared lesson data and the drag controller and layer. It then
 * fills the per-question tables (fillQuestions) and the drag-to-drop id maps (matchDragDropIds)
 * for the current section and language, hands the drop map to the controller and opens the levels
 * page. loadQuestion lays out the screen, draws nine shapes from the question's list and pairs
 * each with its drop image. finishQuestion records the grade and leads to a stickers page or to a
 * feedback page whose buttons load the next question. CMultiLevelsLessonData.s_currentSectionType
 * must be set before onCreate builds the tables, because both builders branch on it.
 */
package com.obdavik.tech.families3.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.gifts.StickersPage;
import com.obdavik.tech.gifts.StickersPageData;
import com.obdavik.tech.utils.CApplicationController.SectionType;
import com.obdavik.tech.utils.CApplicationController.TLessonType;
import com.obdavik.tech.utils.CDragController;
import com.obdavik.tech.utils.CDragLayer;
import com.obdavik.tech.utils.CDragableImageView;
import com.obdavik.tech.utils.IDragSource;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own lesson interface, card touch, click and long-click listener, and grid
 * item-click listener. Drags start in onTouch on touch-down. Grid taps go to onItemClick, which
 * makes the same match from a single tap.
 */
public class CMatchLesson extends Activity implements ILesson, OnTouchListener, OnLongClickListener, OnClickListener, OnItemClickListener, OnActivityFinishListener {

    /**
     * The number of shapes each question uses. loadQuestion copies this many entries from the
     * shuffled list, so a question list with fewer entries makes System.arraycopy throw. Nine also
     * fills the three-column grid to exactly three rows.
     */
    private static int s_numberOfShapesInQuestion = 9;

    /**
     * Maps a drag image resource id to the id of the image it must be dropped on. addDragDropPair
     * fills it, and onCreate hands it to the drag controller with setDropMap. A later put for the
     * same drag id replaces the earlier partner.
     */
    private HashMap<Integer, Integer> m_imageIdToDropId;

    /**
     * The reverse of m_imageIdToDropId: it maps a drop image id back to its drag image.
     * getDragImage reads it. If two drag images share a drop image, the last one registered wins.
     */
    private HashMap<Integer, Integer> m_imageIdToDragId;

    /**
     * Holds each question's shape list and question id, indexed [level - 1][question - 1]. Slots
     * that fillQuestions never filled stay null, and loadQuestion would fail on them.
     */
    private CMatchShapes[][] m_matchShapes;

    /**
     * The icon resource shown for each question on the levels page, returned by getQuestionIcon
     * with the same 1-based indexing.
     */
    private Integer[][] m_questionIcon;

    /**
     * The feedback image for each question, shown by LoadQuestionsInBetweenPage for the question
     * that was just finished.
     */
    private Integer[][] m_questionFeedback;

    /**
     * Icon views registered through setIconView, stored by 1-based level and question converted to
     * array positions.
     */
    private ImageView[][] m_questionIconView;

    /**
     * An opening sound per question. Only createQuestionWithOpeningSound writes it, so slots stay
     * null otherwise. loadQuestion plays a sound only when its slot is non-null.
     */
    private Integer[][] m_questionSound;

    /**
     * The level the timer task picked before posting message 1 to m_handler. It is written on the
     * timer thread.
     */
    private int m_playAnimationIconLevel;

    /**
     * The question the timer task picked together with m_playAnimationIconLevel.
     */
    private int m_playAnimationIconQuestion;

    /**
     * The drag controller runs every card drag. It receives the drop map, the result thumbnails
     * and the sounds per drag image from the pairing helpers, so it must exist before
     * matchDragDropIds runs.
     */
    private CDragController m_dragController;

    /**
     * The drag layer comes from the layout in onCreate. For each question, loadQuestion gives it
     * the card stack, the grid and the question position.
     */
    private CDragLayer m_dragLayer;

    /**
     * A package name that purchaseFullVersion passes to showAppAtMarket when shallShowAdsApp
     * returns true.
     */
    private static final String Peschool3Ads = "com.obdavik.tech.families3.ads";

    /**
     * Shared lesson state and services: current level and question, display sizes, language
     * lookup, audio player, timer, ads and the application controller. Almost every method reads
     * it, so onCreate creates it first.
     */
    private CMultiLevelsLessonData m_data;

    /**
     * The card stack built by addDragImages for the current question. onItemClick treats its last
     * child as the top card and returns early once it has no children.
     */
    private FrameLayout m_currentQuestionDragLayout;

    /**
     * Set when a question loads and cleared by handleExitQuestion. getLastQuestionStartTime
     * returns it, so it is null between leaving a question and loading the next.
     */
    private Date m_currentQuestionStartTime;

    /**
     * Guards onItemClick against overlapping taps. startSelection sets it, and a handler clears it
     * 100 ms after each tap is processed.
     */
    private boolean m_clickIsStillHandled;

    /**
     * Written by the grid's touch listener. While it is true, onTouch does not start a card drag,
     * so a finger on the grid cannot trigger a second interaction.
     */
    private boolean m_touchDownIsActive;

    private AnalyticsLogger m_analyticsLogger;

    /**
     * Pairs the shape resource ids of one question with the question id. loadQuestion shuffles a
     * clone of m_shapes, so the stored order is kept between loads.
     */
    private class CMatchShapes {
        public Integer[] m_shapes = null;

        public String m_questionId;

        /**
         * Leaves m_shapes null. The subclass uses this constructor and fills the array itself.
         */
        public CMatchShapes(String questionID) {
            m_questionId = questionID;
        }

        /**
         * Keeps the caller's array itself. The arrays fillQuestions builds are not used elsewhere,
         * so sharing them is harmless as long as loadQuestion keeps cloning before it shuffles.
         */
        public CMatchShapes(Integer[] shapes, String questionID) {
            m_shapes = shapes;
            m_questionId = questionID;
        }
    }

    /**
     * Picks one shape from each list of alternatives, once, when the object is built. The choice
     * then stays fixed for every later load of that question. Because it reads m_data, it must be
     * constructed after onCreate has created m_data.
     */
    private class CMultiOptionsMatchShapes extends CMatchShapes {
        public CMultiOptionsMatchShapes(ArrayList<Integer[]> shapesOptions, String questionID) {
            super(questionID);

            // The result has one entry per list of alternatives, in the same order as the lists.
            m_shapes = new Integer[shapesOptions.size()];

            int index = 0;
            for (Integer[] itemOptions : shapesOptions) {
                // The code subtracts 1 from the random number, so it treats it as a 1-based
                // position. For example, a result of 3 on a list of three alternatives selects
                // itemOptions[2].
                int randomIndex = m_data.m_randomService.rand(1, itemOptions.length);
                m_shapes[index] = itemOptions[randomIndex - 1];
                index++;
            }
        }
    }

    /**
     * Converts the 1-based level and question to array positions. A level or question of 0, or one
     * above the table size, throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public void setIconView(int level, int question, ImageView icon) {
        m_questionIconView[level - 1][question - 1] = icon;

    }

    /**
     * The timer task returns without acting once m_playedAnimationCounter is greater than this
     * value.
     */
    private static int s_maxAnimatioPlays = 9;
    private static int s_minDelayBetweenAnimations = 10000;

    /**
     * Replaced with a new Timer by startAnimationTask and cancelled in onDestroy. The task runs on
     * this timer's own thread, not on the UI thread.
     */
    Timer m_animationTaskTimer = new Timer();
    /**
     * Null until an animation time is recorded. While it is null, the timer task's delay check
     * passes on the first eligible tick.
     */
    private Date m_lastAnimationPlayTime = null;
    /**
     * The last animated level and question start at -1. That matches no real 1-based pair, so no
     * pick is rejected as a repeat at first.
     */
    private int m_lastPlayedAnimationLevel = -1;
    private int m_lastPlayedAnimationQuestion = -1;
    private int m_playedAnimationCounter = 0;
    /**
     * Milliseconds that must pass since m_lastAnimationPlayTime before a new pick is posted. At 0,
     * every tick that passes the other checks qualifies.
     */
    private int m_delayToNextAnimation = 0;

    /**
     * Cancels the previous timer and creates a new one, because a cancelled java.util.Timer cannot
     * take new tasks. The task runs at once and then every 100 ms. On each tick it checks the gate
     * conditions, picks a random level and question, skips a repeat of the last pick, and posts
     * message 1 when the delay has passed. For example, with m_delayToNextAnimation at 0 and a
     * non-null last play time, any new pair posts a message on the same tick.
     */
    private void startAnimationTask() {
        m_animationTaskTimer.cancel();
        m_animationTaskTimer = new Timer();
        m_animationTaskTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {

                // Does nothing while the application is inactive or after the play counter passes
                // s_maxAnimatioPlays.
                if (!m_data.m_applicationIsActive || m_playedAnimationCounter > s_maxAnimatioPlays) {
                    return;
                }

                // Draws a random level and a random question within the sizes of the lesson data.
                int level = m_data.m_randomService.rand(1, m_data.m_levelsNum);
                int question = m_data.m_randomService.rand(1, m_data.m_levelQuestionsNum);

                // Skips a tick that drew the same pair as the last animation, so the same icon is
                // not picked twice in a row. The next tick draws again.
                if (level == m_lastPlayedAnimationLevel && question == m_lastPlayedAnimationQuestion) {
                    return;
                }

                Date currentTime = new Date();
                // A null last play time passes at once. Otherwise the elapsed milliseconds must
                // reach m_delayToNextAnimation. For example, 10500 ms elapsed against a 10000 ms
                // delay passes.
                if (m_lastAnimationPlayTime == null || currentTime.getTime() - m_lastAnimationPlayTime.getTime() >= m_delayToNextAnimation) {
                    m_playAnimationIconLevel = level;
                    m_playAnimationIconQuestion = question;
                    // Stores the pick in fields and posts what = 1 to m_handler. The handler then
                    // handles it on the thread whose looper it was bound to, not on the timer
                    // thread.
                    m_handler.obtainMessage(1).sendToTarget();
                }
            }
        }, 0, 100);
    }

    /**
     * Set by loadQuestion from a random number. LoadQuestionsInBetweenPage reads it to decide
     * whether the balloons gift is shown after the question.
     */
    boolean m_addBalloonGift = false;
    /**
     * Set by loadQuestion only when the balloon flag is false. It makes LoadQuestionsInBetweenPage
     * start the rocket activity instead of the stars gift.
     */
    private boolean m_addRocketGift;
    int m_polarityOfBalloonShows = 0;

    /**
     * Built with the no-argument Handler constructor while the activity object is created, so it
     * binds to the main thread's looper. Messages from the timer task therefore arrive on the UI
     * thread.
     */
    public Handler m_handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Set to false by handleTimeOut before it reloads the question.
     */
    boolean m_playStartLevelSound = true;

    public boolean playIconAnimation(int level, int question) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the card stack for one question. It shuffles a copy of the drag images, creates a
     * white card sized imageSize by imageHeight and centred horizontally, and adds one image view
     * per shape. Only the card on top is opaque and draggable. Each image is scaled to fit the
     * padded card and keep its aspect ratio. The stack is then added to dragLayout and animated
     * with a horizontal shrink followed by a grow. The stack is returned so the drag layer and
     * onItemClick can reach it.
     */
    private FrameLayout addDragImages(RelativeLayout dragLayout, Integer[] matchingImages, int imageSize, int imageHeight) {

        // Shuffles a clone, so the caller's array keeps the order it used for the grid. The card
        // order is therefore independent of where each partner sits in the grid.
        Integer[] matchingImagesOrdered = matchingImages.clone();

        m_data.m_randomService.shuffle(matchingImagesOrdered);

        FrameLayout dragSwappingLayout = new FrameLayout(this);

        dragSwappingLayout.setBackgroundResource(image("card_white_4"));

        // The card is imageSize wide and imageHeight high. loadQuestion passes the cell size for
        // both values.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageSize, imageHeight);

        // Centres the card across the display. For example, a 1080-pixel display and a 300-pixel
        // card give 390 pixels of margin on each side.
        int displaySideMargin = (m_data.m_displayService.getWidth() - imageSize) / 2;

        layoutParams.setMargins(displaySideMargin, 0, displaySideMargin, 0);

        // Padding is 5 percent of the card size, using integer division. A 300-pixel card gets 15
        // pixels on every side.
        int imagePadding = imageSize * 5 / 100;
        int j = 0;
        // Walks the shuffled array from its last element while j counts up from 0. Child j
        // therefore holds matchingImagesOrdered[length - 1 - j], and the last child, which is
        // drawn on top, is element 0.
        for (int i = matchingImagesOrdered.length - 1; i >= 0; i--, j++) {
            int imageId = matchingImagesOrdered[i];

            CDragableImageView imageView = new CDragableImageView(this);

            imageView.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);

            imageView.setBackgroundResource(imageId);
            // Every card starts invisible and locked. Only the one added last is then made opaque
            // and draggable, so the user can act on the top card alone.
            imageView.m_enableDrag = false;
            // The view id is set to the drawable's resource id, so the card can be identified by
            // its image.
            imageView.setId(imageId);
            imageView.setAlpha(0f);

            if (j == matchingImagesOrdered.length - 1) {
                imageView.setAlpha(1f);
                imageView.m_enableDrag = true;
            }

            // Each card gets the shared drag controller and this activity as its touch, click and
            // long-click listener. Touch-down in onTouch is what starts a drag.
            imageView.setDragController(m_dragController);

            imageView.setOnTouchListener(this);
            imageView.setOnClickListener(this);
            imageView.setOnLongClickListener(this);

            // The image area is the card size minus padding on both sides. A 300 by 300 card with
            // 15-pixel padding leaves 270 by 270.
            float width = imageSize - imagePadding * 2;
            float height = imageHeight - imagePadding * 2;

            Drawable background = getResources().getDrawable(imageId);

            // Shrinks the shorter side by the drawable's aspect ratio. For a 400 by 200 drawable
            // in a 270 by 270 area, the height becomes 270 * 200 / 400 = 135 and the width stays
            // 270. A square drawable takes the else branch and keeps both sides.
            if (background.getIntrinsicWidth() > background.getIntrinsicHeight()) {
                height *= background.getIntrinsicHeight();
                height /= background.getIntrinsicWidth();
            } else {
                width *= background.getIntrinsicWidth();
                width /= background.getIntrinsicHeight();
            }

            // The float sizes are truncated to whole pixels when the layout parameters are built.
            FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams((int) width, (int) height);

            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            imageLayoutParams.gravity = Gravity.CENTER;

            // Inserting at index j keeps the children in loop order, so the last child is the card
            // that is opaque and draggable.
            dragSwappingLayout.addView(imageView, j, imageLayoutParams);

        }

        dragLayout.addView(dragSwappingLayout, layoutParams);

        // After the loop, j equals the number of images, so j - 1 is the top card, which is
        // already opaque. The call needs at least one image, or getChildAt returns null.
        dragSwappingLayout.getChildAt(j - 1).setAlpha(1);

        Animation shrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.shrink_horizontally_to_middle);
        Animation growAnimation = AnimationUtils.loadAnimation(this, R.anim.grow_horizontally_from_middle);

        // The grow animation starts when the shrink ends; started at once, it would replace it.
        shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dragSwappingLayout.startAnimation(growAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        dragSwappingLayout.startAnimation(shrinkAnimation);

        return dragSwappingLayout;
    }

    /**
     * Half of the display's regular side margin is the total spacing between images. loadQuestion
     * halves it again for the grid's cell spacing.
     */
    int getInbetweenImagesOverallSpacing() {
        return m_data.m_displayService.getRegularSideMargin() / 2;
    }

    /**
     * The margin on each side of the grid, also half of the regular side margin. getImageWidth
     * subtracts it twice.
     */
    int getGridMargin() {
        return m_data.m_displayService.getRegularSideMargin() / 2;
    }

    /**
     * Returns a square card size that fits a three-column grid across the width, and four rows in
     * the height left after questionHeight. That matches the card row above the three grid rows
     * that loadQuestion lays out. For example, on a 1080 by 1920 display with a 40-pixel side
     * margin and 200 pixels reserved, the candidates are (1080 - 20 - 40) / 3 = 340 and (1920 -
     * 200 - 20 - 40) / 4 = 415. The smaller, 340, is returned.
     */
    int getImageWidth(int questionHeight) {
        int displayWidth = m_data.m_displayService.getWidth();
        int displayHeight = m_data.m_displayService.getHeight();

        int inbetweenSpacing = getInbetweenImagesOverallSpacing();
        int gridMargin = 2 * getGridMargin();

        int imageWidthBasedOnWith = (displayWidth - inbetweenSpacing - gridMargin) / 3;
        int imageWidthBasedOnHeight = (displayHeight - questionHeight - inbetweenSpacing - gridMargin) / 4;
        int imageSize = Math.min(imageWidthBasedOnWith, imageWidthBasedOnHeight);

        return imageSize;
    }

    /**
     * Records the grade and stops the question timer. It then either shows the stickers page as a
     * received gift or goes straight to the in-between page. In the sticker path,
     * StickerSelectionFinishListener opens the in-between page once the stickers page finishes, so
     * both paths reach it.
     */
    @Override
    public void finishQuestion(int level, int question, int grade) {
        Log.i("", "finish question #" + question + " @ level #" + level);

        m_data.finishQuestion(level, question, grade);

        m_data.endTimer();

        if (ShowStickersGift()) {
            LoadStickersPage(false);
        } else {
            LoadQuestionsInBetweenPage();
        }
    }

    /**
     * Places a square stickers button at the top right, sized to the back button's height, and
     * opens the sticker inventory when it is clicked. It returns the button's left x so
     * loadQuestion can put the timer to its left. For example, a width of 1080, a height of 120
     * and a margin of 20 give x = 1080 - 120 - 20 = 940.
     */
    private int AddStickersIcon(RelativeLayout screenLayout) {
        int sideMargin = m_data.getBackSideMargin();
        int stickersSideMargin = sideMargin;
        int stickersTopMargin = sideMargin;

        int height = m_data.getBackHeight();
        int stickersHeight = height;
        int stickersWidth = stickersHeight;
        int x = m_data.m_displayService.getWidth() - stickersWidth - stickersSideMargin;

        ImageView stickersImage = ImageService.addImageWithWidthToLayout(R.drawable.str_btn, stickersWidth, screenLayout, x, stickersTopMargin, 0, 0, -1, null);

        stickersImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LoadStickersPage(true);
            }
        });

        return x;
    }

    /**
     * Logs whether the stickers page is being viewed or received, plays the exit click and shows
     * the page. The page gets this lesson's gift prefix and count and a finish listener chosen by
     * the same flag. What happens when the page closes therefore depends on isJustShowInventory.
     */
    private void LoadStickersPage(boolean isJustShowInventory) {
        if (isJustShowInventory) {
            m_analyticsLogger.logEvent("gifts_icon", "view", "T");
        } else {
            m_analyticsLogger.logEvent("gifts_icon", "received", "T");
        }

        m_data.m_examAudioPlayer.playClickExit();

        StickersPageData data = new StickersPageData(R.drawable.board_bg, R.drawable.fd_back, getGiftPrefix(), getGiftsNumber(), true, isJustShowInventory);

        StickersPage newStickerPage = new StickersPage(getContext(), data, getActivityFinishListener(isJustShowInventory), m_data.m_applicationController.m_languageService);

        newStickerPage.Show();
    }

    /**
     * Viewing the inventory returns a listener that only restores the ad banner. Receiving a gift
     * returns one that continues to the in-between page.
     */
    protected OnActivityFinishListener getActivityFinishListener(boolean isJustShowInventory) {
        if (isJustShowInventory) {
            return new StickerViewFinishListener();
        } else {
            return new StickerSelectionFinishListener();
        }
    }

    /**
     * Runs when a received-gift stickers page closes, and carries the flow on to the feedback page
     * as if no gift had been shown.
     */
    private class StickerSelectionFinishListener implements OnActivityFinishListener {
        @Override
        public void finishActivity() {
            LoadQuestionsInBetweenPage();
        }
    }

    /**
     * Runs when the inventory page opened from the stickers button closes. The question stays on
     * screen, and in the ads version the banner is created again on the match layout.
     */
    private class StickerViewFinishListener implements OnActivityFinishListener {
        @Override
        public void finishActivity() {
            if (isAdsVersion()) {
                RelativeLayout matchLayout = findViewById(R.id.match_layout);
                m_data.m_adsMediator.createBanner(matchLayout, true);
            }
        }
    }

    /**
     * Shows a gift unconditionally while the user has no stickers yet. After that, the gift is
     * shown only when the random number is 25 or less.
     */
    private boolean ShowStickersGift() {
        int receivedStickersNumber = StickersPage.GetReceivedStickersNumber(this);

        if (receivedStickersNumber == 0) {
            return true;
        }

        if (RandomService.rand(1, 100) > 25) {
            return false;
        }

        return true;

    }

    /**
     * Ends the section when every question is finished. Otherwise it replaces the screen with a
     * feedback page for the current question: a background, the feedback image in the top 84
     * percent, and reply, home and forward buttons in the strip below. It finishes by showing the
     * balloons gift, the rocket activity or the stars gift, chosen by the flags that loadQuestion
     * set.
     */
    public void LoadQuestionsInBetweenPage() {
        if (m_data.areAllQuestionsFinished()) {
            m_data.finishSection();
            return;
        }

        RelativeLayout screenLayout = findViewById(R.id.match_layout);

        m_data.clearWindow(screenLayout);
        int width = m_data.m_displayService.getWidth();
        int height = m_data.m_displayService.getHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

        RelativeLayout layout = new RelativeLayout(this);

        // Forces left-to-right layout so the reply, home and forward buttons keep their order
        // under right-to-left languages such as Arabic.
        screenLayout.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);

        layout.setBackgroundResource(image("feed_bg"));
        screenLayout.addView(layout, params);

        RelativeLayout feedbackLayout = new RelativeLayout(this);
        // The feedback area takes 84 percent of the height. On a 1920-pixel display, that is 1612
        // pixels, which leaves a 308-pixel strip for the buttons.
        int feedbackImageHeight = 84 * height / 100;
        int feedbackWidth = width;
        int feedbackHeight = feedbackImageHeight;
        params = new RelativeLayout.LayoutParams(feedbackWidth, feedbackHeight);

        layout.addView(feedbackLayout, params);

        // m_data still holds the level and question that were just finished, so the matching
        // feedback image is shown.
        Integer feedbackId = m_questionFeedback[m_data.m_currentLevel - 1][m_data.m_currentQuestionNumber - 1];

        // The feedback image is 90 percent of the width and centred. A 1080-pixel width gives a
        // 972-pixel image and a 54-pixel left margin.
        int feedbackImageWidth = 9 * width / 10;
        int premargin = (width - feedbackImageWidth) / 2;
        ImageService.addImageWithWidthToLayout(feedbackId, feedbackImageWidth, feedbackLayout, premargin, 0, 0, 0,
                RelativeLayout.ALIGN_PARENT_BOTTOM, null);

        LinearLayout iconsLayout = new LinearLayout(this);
        int buttonsWidth = width;
        int buttonsHeight = height - feedbackHeight;
        params = new RelativeLayout.LayoutParams(buttonsWidth, buttonsHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        layout.addView(iconsLayout, params);

        // Each button is the smaller of a quarter of the width and 80 percent of the strip height.
        // With 1080 by 308, that is min(270, 246) = 246. Each of the three buttons gets a side
        // margin on both sides, so the spare width is split six ways: (1080 - 738) / 6 = 57. The
        // top margin centres them vertically: (308 - 246) / 2 = 31.
        int buttonsSize = Math.min(width / 4, buttonsHeight * 8 / 10);

        int buttonSideMargin = (width - 3 * buttonsSize) / 6;

        int buttonTopMargin = (buttonsHeight - buttonsSize) / 2;

        Integer replyId = image("fd_reply");

        ImageService.addImageToLayout(replyId, buttonsSize, buttonsSize, buttonSideMargin, buttonTopMargin, buttonSideMargin, 0, iconsLayout).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        m_data.m_examAudioPlayer.playClickQuestionIcon();
                        // Reply reloads the same question, tells m_data an ad may follow, and may
                        // show the share prompt.
                        loadQuestion(m_data.m_currentLevel, m_data.m_currentQuestionNumber);
                        m_data.loadFullPageAddIfNeeded(false);

                        showShareIfNeeded();
                    }

                });

        Integer homeId = image("fd_home");
        ImageService.addImageToLayout(homeId, buttonsSize, buttonsSize, buttonSideMargin, buttonTopMargin, buttonSideMargin, 0, iconsLayout).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        m_data.m_examAudioPlayer.playClickQuestionIcon();
                        // Home returns to the levels page of the current level without music.
                        loadLevelsPage(m_data.m_currentLevel, false);
                        m_data.loadFullPageAddIfNeeded(true);
                    }

                });

        Integer forwardId = image("fd_forward");
        ImageService.addImageToLayout(forwardId, buttonsSize, buttonsSize, buttonSideMargin, buttonTopMargin, buttonSideMargin, 0, iconsLayout).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        m_data.m_examAudioPlayer.playClickQuestionIcon();
                        // Forward loads the next question number. loadQuestion itself sends the
                        // user to the levels page when that number passes the level's count or the
                        // question needs a purchase.
                        loadQuestion(m_data.m_currentLevel, m_data.m_currentQuestionNumber + 1);
                        m_data.loadFullPageAddIfNeeded(false);

                        showShareIfNeeded();
                    }

                });

        // The balloon flag covers random numbers up to 40 and the rocket flag 41 to 80. Anything
        // above 80 falls through to the stars gift.
        if (m_addBalloonGift) {
            m_data.showBalloonsGift();
        } else if (m_addRocketGift) {
            new RocketActivity(this, this).StartActivity();
        } else {
            m_data.showStarsGift();
        }
    }

    /**
     * Shows the share dialog only when the application controller allows it, then records that it
     * was shown so the controller can limit later prompts.
     */
    private void showShareIfNeeded() {
        if (m_data.m_applicationController.showSharePopUp()) {
            new ShareAppDialog(this).Show();
            m_data.m_applicationController.registerSharePopUp();
        }
    }

    /**
     * Reserves room at the bottom for a smart banner in the ads version. Without ads, nothing is
     * reserved.
     */
    private int getFooterHeight() {
        if (isAdsVersion()) {
            return AdSize.SMART_BANNER.getHeightInPixels(this);
        } else {
            return 0;
        }
    }

    /**
     * Chooses the header height. A question timer takes 110 percent of the back layout height;
     * otherwise the ads version uses the banner height; otherwise the header is 10 percent of the
     * display height. For example, a 1920-pixel display without a timer or ads gives 192.
     */
    private int getHeaderHeight() {
        if (m_data.m_applicationController.isQuestionTimerEnabled()) {
            return m_data.getBackLayoutHeight() * 11 / 10;
        } else if (isAdsVersion()) {
            return AdSize.SMART_BANNER.getHeightInPixels(this);
        }
        int height = 10 * m_data.m_displayService.getHeight() / 100;
        return height;
    }

    private boolean isAdsVersion() {
        return m_data.m_applicationController.isAdsVersion();
    }

    /**
     * Builds a question screen: a header, a card strip and a grid, stacked by view ids. It adds
     * the exit button, the stickers button and an optional timer image. It then draws nine shapes,
     * creates the card stack and a grid of their drop images, and wires both into the drag layer.
     * The timer starts after the screen is built. A question that needs a purchase, or one beyond
     * the level's count, goes to the levels page instead.
     */
    @Override
    public void loadQuestion(int level, int question) {
        TLessonType lessonType = getType();

        // Stops the running timer before leaving, so a redirect from the forward button does not
        // leave the previous question timing.
        if (m_data.m_applicationController.isQuestionForPurchase(lessonType, level, question) || m_data.isQuestionNumberExceedingLevelQuestionsNumber(level, question)) {

            m_data.endTimer();

            loadLevelsPage(level, false);
            return;
        }

        // Plays an opening sound only for questions that were given one.
        if (m_questionSound[level - 1][question - 1] != null) {
            m_data.m_examAudioPlayer.playRawAudioFile(m_questionSound[level - 1][question - 1]);
        }

        // Records the start time and the current position before the screen is built. The feedback
        // page and handleTimeOut later read m_currentLevel and m_currentQuestionNumber.
        m_currentQuestionStartTime = new Date();

        m_data.m_currentLevel = level;
        m_data.m_currentQuestionNumber = question;

        // One random number decides the gift. For example, 40 sets balloons, 41 sets rocket, and
        // 81 leaves both false so the stars gift is used.
        int randomInt = RandomService.rand(1, 100);
        m_addBalloonGift = randomInt <= 40;
        m_addRocketGift = !m_addBalloonGift && randomInt <= 80;

        RelativeLayout screenLayout = findViewById(R.id.match_layout);

        m_data.clearWindow(screenLayout);

        screenLayout.setBackgroundResource(image("bg_questions"));

        // Splits the height into header, card strip, grid and footer. With a 1920-pixel height, a
        // 192-pixel header, no footer and a 1080-pixel width with a 40-pixel margin, the card size
        // is min(340, 417) = 340. The strip is max(340, 1728 / 5 = 345) = 345, and the grid gets
        // 1920 - 192 - 345 = 1383.
        int height = m_data.m_displayService.getHeight();

        int questionHeight = getHeaderHeight();
        int footerHeight = getFooterHeight();
        int dragDropHeight = getImageWidth(questionHeight + footerHeight);
        int dragHeight = Math.max(dragDropHeight, (height - questionHeight - footerHeight) * 1 / 5);
        int gridHeight = height - questionHeight - dragHeight - footerHeight;

        RelativeLayout questionLayout = new RelativeLayout(this);
        // Ids 31, 32 and 33 exist so the BELOW rules can refer to the previous section. They must
        // stay distinct within this layout.
        questionLayout.setId(31);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, questionHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout dragLayout = new RelativeLayout(this);
        dragLayout.setId(32);
        RelativeLayout.LayoutParams dragLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dragHeight);
        dragLayoutParams.addRule(RelativeLayout.BELOW, questionLayout.getId());

        RelativeLayout gridLayout = new RelativeLayout(this);
        gridLayout.setId(33);
        RelativeLayout.LayoutParams gridLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, gridHeight);
        gridLayoutParams.addRule(RelativeLayout.BELOW, dragLayout.getId());

        screenLayout.addView(questionLayout, params);
        screenLayout.addView(dragLayout, dragLayoutParams);
        screenLayout.addView(gridLayout, gridLayoutParams);

        m_data.addExitQuestionButton(screenLayout);

        // The stickers button's left x becomes the anchor for the timer image.
        int buttonsLeftShift = AddStickersIcon(screenLayout);

        if (m_data.m_applicationController.isQuestionTimerEnabled()) {
            int timerButtonHeight = m_data.getBackHeight();
            m_data.m_currentQuestionTimerImage = new ImageView(this);
            int timerButtonWidth = ImageService.getScalledWidth(this, R.drawable.tmr_0, timerButtonHeight);
            m_data.m_currentQuestionTimerImage.setBackgroundResource(R.drawable.tmr_0);
            params = new RelativeLayout.LayoutParams(timerButtonWidth, timerButtonHeight);
            int sideMargin = m_data.getBackSideMargin();
            // Places the timer image one side margin to the left of the stickers button. For
            // example, with x = 940, a timer width of 100 and a margin of 20, the left margin is
            // 820.
            params.setMargins(buttonsLeftShift - (timerButtonWidth + sideMargin), sideMargin, 0, 0);

            screenLayout.addView(m_data.m_currentQuestionTimerImage, params);
        }

        // Shuffles a clone of the question's list and keeps the first nine entries. For example, a
        // list of 26 letters yields nine random letters, while the stored list keeps its order for
        // the next load.
        Integer[] randomizedShapeItems = m_matchShapes[level - 1][question - 1].m_shapes.clone();
        m_data.m_randomService.shuffle(randomizedShapeItems);

        Integer[] shapeItems = new Integer[s_numberOfShapesInQuestion];
        System.arraycopy(randomizedShapeItems, 0, shapeItems, 0, shapeItems.length);

        // Holds the drop image of each chosen shape, in the same order as shapeItems. A shape with
        // no registered pair shows its own image, so it matches itself.
        Integer[] randomizedMatchingShapeItems = new Integer[shapeItems.length];

        for (int i = 0; i < shapeItems.length; i++) {
            randomizedMatchingShapeItems[i] = getDropImage(shapeItems[i]);
        }

        // The cards are square, with the size from getImageWidth for both sides, even when the
        // strip is taller.
        m_currentQuestionDragLayout = addDragImages(dragLayout, shapeItems, dragDropHeight, dragDropHeight);

        CMatchQuestion adapter = new CMatchQuestion(this, randomizedMatchingShapeItems, dragDropHeight, dragDropHeight);

        String questionId = m_matchShapes[level - 1][question - 1].m_questionId;
        int gridMargin = getGridMargin();
        // The cell spacing is a quarter of the regular side margin. A 40-pixel margin gives 10
        // pixels between cells.
        int gridSpacing = getInbetweenImagesOverallSpacing() / 2;

        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        gridView.setGravity(Gravity.CENTER);
        gridView.setAdapter(adapter);
        gridView.setHorizontalSpacing(gridSpacing);
        // The grid listener returns false, so the GridView still receives the event and can report
        // item clicks. The flag is set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL.
        gridView.setVerticalSpacing(gridSpacing);

        // tracks whether a finger is down on the grid, so no drag starts meanwhile
        gridView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    m_touchDownIsActive = true;
                }
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    m_touchDownIsActive = false;
                }
                return false;
            }
        });

        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sizes the grid to exactly three cells and two gaps each way, so it does not scroll. For
        // example, 340-pixel cells and 10-pixel gaps give 1040 pixels.
        gridParams.width = adapter.getImageWidth() * 3 + gridSpacing * 2;
        gridParams.height = adapter.getImageHeight() * 3 + gridSpacing * 2;
        gridParams.setMargins(gridMargin, 0, gridMargin, 0);
        gridParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // A transparent selector hides the GridView's default highlight on touched cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setId(34);
        gridView.setOnItemClickListener(this);

        // The drag layer gets the new card stack, grid and question position before the grid is
        // attached. Drops are therefore judged against this question's views and its nine shapes.
        m_dragLayer.setDragLayout(m_currentQuestionDragLayout);
        m_dragLayer.setDropGridView(gridView);
        m_dragLayer.setCurrentQuestion(level, question, s_numberOfShapesInQuestion);

        gridLayout.addView(gridView, gridParams);

        m_data.startTimer();

        // Creates the ad banner on top of the finished screen in the ads version.
        if(isAdsVersion())
        {
            m_data.m_adsMediator.createBanner(screenLayout, true);
        }

    }

    @Override
    public void finishLevel(int level) {
        m_data.finishLevel(level);
    }

    public int getCurrentLevel() {
        return m_data.m_currentLevel;
    }

    public Date getCurrentLevelStartTime() {
        return m_data.m_levelStartTime;
    }

    /**
     * Every view passed here must implement IDragSource, or the cast throws ClassCastException. It
     * is both the drag source and the dragged info, moved with DRAG_ACTION_MOVE. It returns true
     * so the caller can report the touch as consumed.
     */
    private boolean startDrag(View v) {
        IDragSource source = (IDragSource) v;
        m_dragController.startDrag(v, source, source, CDragController.DRAG_ACTION_MOVE);

        return true;
    }

    /**
     * Only touch-down starts a drag, and only while no finger is down on the grid. Other actions,
     * and touch-down during a grid touch, return false so the event is not consumed here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handledHere = false;

        final int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            if (m_touchDownIsActive) {
                return handledHere;
            }
            handledHere = startDrag(v);
        }

        return handledHere;
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public TLessonType getType() {
        return m_data.m_lessonType;
    }

    /**
     * Stores the section in CMultiLevelsLessonData's static field. It must be called before the
     * activity starts, because onCreate builds the question tables from it.
     */
    static public void setCurrentSectionType(SectionType sectionType) {
        CMultiLevelsLessonData.setCurrentSectionType(sectionType);
    }

    /**
     * The order here matters. m_data must exist before fillQuestions reads its sizes. A saved
     * section type is restored before the tables branch on it. The drag controller is created
     * before matchDragDropIds, whose helpers register sounds and results with it. setDropMap comes
     * after matchDragDropIds, which creates the maps. The levels page and the animation task start
     * last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Sets the content view before findViewById looks up the drag layer further down.
        setContentView(R.layout.match);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        m_analyticsLogger = new AnalyticsLogger(this);

        m_data = new CMultiLevelsLessonData(this, TLessonType.MATCH);

        m_data.m_timeOut = 90;

        // Restores the section type here rather than only in onRestoreInstanceState, because that
        // callback runs after onCreate, once fillQuestions and matchDragDropIds have already read
        // the value.
        if (savedInstanceState != null) {
            SectionType sectionType = (SectionType) savedInstanceState.getSerializable("sectionType");
            CMultiLevelsLessonData.s_currentSectionType = sectionType;
        }

        m_dragController = new CDragController(this);
        m_dragLayer = findViewById(R.id.match_drag_layer);
        m_dragLayer.setLesson(this);
        m_dragLayer.setDragController(m_dragController);

        m_dragController.setDragListener(m_dragLayer);
        // The drop background image is the one the incorrect-tap handler restores to a cell that
        // no longer accepts drops.
        m_dragController.setDropBackgroundImageId(image("card_red_4"));

        fillQuestions();

        matchDragDropIds();

        m_dragController.setDropMap(m_imageIdToDropId);

        loadLevelsPage(1, true);

        startAnimationTask();

        m_data.turnOnLessonMusic();
    }

    /**
     * Saves the static section type in the bundle, because static fields are lost when the process
     * is killed and onCreate needs the value to rebuild the tables.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable("sectionType", CMultiLevelsLessonData.s_currentSectionType);
    }


    /**
     * Copies the saved section type back into the static field. onCreate has already done this
     * with the same bundle, so the tables it built agree with this value.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        SectionType sectionType = (SectionType) savedInstanceState.getSerializable("sectionType");
        CMultiLevelsLessonData.s_currentSectionType = sectionType;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Resumes the lesson state before super.onResume and hides the system bars again, since they
     * can reappear while the activity is in the background.
     */
    @Override
    public void onResume() {
        m_data.resumeLesson();
        super.onResume();
        ViewService.hideSystemUI(this);
    }

    /**
     * Hides the system bars again whenever the window regains focus, for example after a dialog
     * such as the share prompt closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ViewService.hideSystemUI(this);
        }
    }


    /**
     * Pauses the lesson state before the platform pause runs.
     */
    @Override
    public void onPause() {
        m_data.pauseLesson();
        super.onPause();
    }

    /**
     * Cancels the animation timer so its thread stops posting to m_handler after the activity is
     * gone, then clears the match layout through m_data.
     */
    public void onDestroy() {
        super.onDestroy();
        m_animationTaskTimer.cancel();

        RelativeLayout layout = findViewById(R.id.match_layout);
        m_data.clearWindow(layout);
    }

    /**
     * Writes the pair into both maps. A repeated drag id replaces its drop id in the first map,
     * and a repeated drop id replaces its drag id in the second.
     */
    private void addDragDropPair(Integer dragItem, Integer dropItem) {
        m_imageIdToDropId.put(dragItem, dropItem);
        m_imageIdToDragId.put(dropItem, dragItem);
    }

    /**
     * Takes the same pair in drop-then-drag order and stores it exactly like addDragDropPair.
     */
    private void addDropDragPair(Integer dropItem, Integer dragItem) {
        addDragDropPair(dragItem, dropItem);
    }

    /**
     * Looks up an image resource id by name through the language service, so the same name can
     * resolve to a different drawable per language.
     */
    private int image(String itemImage) {
        return m_data.m_languageService.image(itemImage);
    }

    /**
     * Looks up an audio resource id by name through the language service, so the same name can
     * resolve to a different sound per language.
     */
    private Integer audio(String itemSound) {
        return m_data.m_languageService.audio(itemSound);
    }

    /**
     * Creates fresh maps and registers every pair for the current section. The section checks are
     * separate if statements, not else-if, so a section collects pairs from all of its blocks.
     * Inside a block, the language checks choose one list. Pairs registered with a sound or a
     * result image also pass that data to the drag controller, keyed by the drag image id.
     */
    public void matchDragDropIds() {
        m_imageIdToDropId = new HashMap<Integer, Integer>();
        m_imageIdToDragId = new HashMap<Integer, Integer>();

        // Each animal pair in this section gets a two-element sound array, two audio ids looked up
        // by name and passed to the drag controller together under the drag image.
        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_1) {
            if (isGerman()) {
                Integer[] sound1 = { audio("k"), audio("cow") };
                addDragDropPairWithSound(image("lt3_ab1"), image("lt3_ab2"), sound1);

                Integer[] sound5 = { audio("v"), audio("bird") };
                addDragDropPairWithSound(image("lt3_ab5"), image("lt3_ab6"), sound5);

                Integer[] sound7 = { audio("a"), audio("monkey") };
                addDragDropPairWithSound(image("lt3_ab7"), image("lt3_ab8"), sound7);

                Integer[] sound9 = { audio("f"), audio("fish") };
                addDragDropPairWithSound(image("lt3_ab9"), image("lt3_ab10"), sound9);

                Integer[] sound11 = { audio("l"), audio("lion") };
                addDragDropPairWithSound(image("lt3_ab11"), image("lt3_ab12"), sound11);

                Integer[] sound13 = { audio("e"), audio("elephant") };
                addDragDropPairWithSound(image("lt3_ab13"), image("lt3_ab14"), sound13);

                Integer[] sound15 = { audio("g"), audio("giraffe") };
                addDragDropPairWithSound(image("lt3_ab15"), image("lt3_ab16"), sound15);

                Integer[] sound17 = { audio("z"), audio("zebra") };
                addDragDropPairWithSound(image("lt3_ab17"), image("lt3_ab18"), sound17);

                Integer[] sound19 = { audio("r"), audio("rhinoceros") };
                addDragDropPairWithSound(image("lt3_ab19"), image("lt3_ab20"), sound19);

            } else if (isDutch()) {
                Integer[] sound1 = { audio("k"), audio("cow") };
                addDragDropPairWithSound(image("lt3_ab1"), image("lt3_ab2"), sound1);

                Integer[] sound3 = { audio("s"), audio("turtle") };
                addDragDropPairWithSound(image("lt3_ab3"), image("lt3_ab4"), sound3);

                Integer[] sound5 = { audio("v"), audio("pig") };
                addDragDropPairWithSound(image("lt3_ab5"), image("lt3_ab6"), sound5);

                Integer[] sound7 = { audio("a"), audio("monkey") };
                addDragDropPairWithSound(image("lt3_ab7"), image("lt3_ab8"), sound7);

                Integer[] sound9 = { audio("f"), audio("flamingo") };
                addDragDropPairWithSound(image("lt3_ab9"), image("lt3_ab10"), sound9);

                Integer[] sound11 = { audio("l"), audio("lion") };
                addDragDropPairWithSound(image("lt3_ab11"), image("lt3_ab12"), sound11);

                Integer[] sound13 = { audio("e"), audio("duck") };
                addDragDropPairWithSound(image("lt3_ab13"), image("lt3_ab14"), sound13);

                Integer[] sound15 = { audio("g"), audio("giraffe") };
                addDragDropPairWithSound(image("lt3_ab15"), image("lt3_ab16"), sound15);

                Integer[] sound17 = { audio("z"), audio("zebra") };
                addDragDropPairWithSound(image("lt3_ab17"), image("lt3_ab18"), sound17);

            } else if (isPolish()) {
                Integer[] sound1 = { audio("k"), audio("cow") };
                addDragDropPairWithSound(image("lt3_ab1"), image("lt3_ab2"), sound1);

                Integer[] sound3 = { audio("s"), audio("elephant") };
                addDragDropPairWithSound(image("lt3_ab3"), image("lt3_ab4"), sound3);

                Integer[] sound5 = { audio("p"), audio("penguin") };
                addDragDropPairWithSound(image("lt3_ab5"), image("lt3_ab6"), sound5);

                Integer[] sound7 = { audio("r"), audio("fish") };
                addDragDropPairWithSound(image("lt3_ab7"), image("lt3_ab8"), sound7);

                Integer[] sound9 = { audio("f"), audio("flamingo") };
                addDragDropPairWithSound(image("lt3_ab9"), image("lt3_ab10"), sound9);

                Integer[] sound11 = { audio("l"), audio("lion") };
                addDragDropPairWithSound(image("lt3_ab11"), image("lt3_ab12"), sound11);

                Integer[] sound13 = { audio("n"), audio("bear") };
                addDragDropPairWithSound(image("lt3_ab13"), image("lt3_ab14"), sound13);

                Integer[] sound15 = { audio("z2"), audio("giraffe") };
                addDragDropPairWithSound(image("lt3_ab69"), image("lt3_ab16"), sound15);

                Integer[] sound17 = { audio("z"), audio("zebra") };
                addDragDropPairWithSound(image("lt3_ab17"), image("lt3_ab18"), sound17);

            } else if (isArabic()) {

                Integer[] sound1 = { audio("b"), audio("cow") };
                addDragDropPairWithSound(image("lt3_ab1"), image("lt3_ab2"), sound1);

                Integer[] sound5 = { audio("h"), audio("bear") };
                addDragDropPairWithSound(image("lt3_ab5"), image("lt3_ab6"), sound5);

                Integer[] sound7 = { audio("u"), audio("monkey") };
                addDragDropPairWithSound(image("lt3_ab7"), image("lt3_ab8"), sound7);

                Integer[] sound9 = { audio("l"), audio("fish") };
                addDragDropPairWithSound(image("lt3_ab9"), image("lt3_ab10"), sound9);

                Integer[] sound11 = { audio("a"), audio("lion") };
                addDragDropPairWithSound(image("lt3_ab11"), image("lt3_ab12"), sound11);

                Integer[] sound13 = { audio("t"), audio("elephant") };
                addDragDropPairWithSound(image("lt3_ab13"), image("lt3_ab14"), sound13);

                Integer[] sound15 = { audio("k"), audio("giraffe") };
                addDragDropPairWithSound(image("lt3_ab15"), image("lt3_ab16"), sound15);

                Integer[] sound17 = { audio("f"), audio("horse") };
                addDragDropPairWithSound(image("lt3_ab17"), image("lt3_ab18"), sound17);

                Integer[] sound19 = { audio("z_1"), audio("rhinoceros") };
                addDragDropPairWithSound(image("lt3_ab19"), image("lt3_ab20"), sound19);

                Integer[] sound21 = { audio("e"), audio("camel") };
                addDragDropPairWithSound(image("lt3_ab21"), image("lt3_ab22"), sound21);
            } else if (isRussian()) {
                Integer[] sound1 = { audio("k"), audio("cow") };
                addDragDropPairWithSound(image("lt3_ab1"), image("lt3_ab2"), sound1);

                Integer[] sound3 = { audio("s"), audio("pig") };
                addDragDropPairWithSound(image("lt3_ab3"), image("lt3_ab4"), sound3);

                Integer[] sound5 = { audio("p"), audio("bird") };
                addDragDropPairWithSound(image("lt3_ab5"), image("lt3_ab6"), sound5);

                Integer[] sound7 = { audio("o"), audio("monkey") };
                addDragDropPairWithSound(image("lt3_ab7"), image("lt3_ab8"), sound7);

                Integer[] sound9 = { audio("r"), audio("fish") };
                addDragDropPairWithSound(image("lt3_ab9"), image("lt3_ab10"), sound9);

                Integer[] sound11 = { audio("l"), audio("lion") };
                addDragDropPairWithSound(image("lt3_ab11"), image("lt3_ab12"), sound11);

                Integer[] sound13 = { audio("a"), audio("alligator") };
                addDragDropPairWithSound(image("lt3_ab13"), image("lt3_ab14"), sound13);

                Integer[] sound15 = { audio("zh"), audio("giraffe") };
                addDragDropPairWithSound(image("lt3_ab15"), image("lt3_ab16"), sound15);

                Integer[] sound17 = { audio("z"), audio("zebra") };
                addDragDropPairWithSound(image("lt3_ab17"), image("lt3_ab18"), sound17);

                Integer[] sound19 = { audio("n"), audio("rhinoceros") };
                addDragDropPairWithSound(image("lt3_ab19"), image("lt3_ab20"), sound19);
            } else if (isJapanese()) {
                Integer[] sound3 = { audio("ne"), audio("cat") };
                addDragDropPairWithSound(image("lt3_ab3"), image("lt3_ab4"), sound3);

                Integer[] sound5 = { audio("ki"), audio("giraffe") };
                addDragDropPairWithSound(image("lt3_ab5"), image("lt3_ab6"), sound5);

                Integer[] sound7 = { audio("ka"), audio("turtle") };
                addDragDropPairWithSound(image("lt3_ab7"), image("lt3_ab8"), sound7);

                Integer[] sound9 = { audio("shi"), audio("zebra") };
                addDragDropPairWithSound(image("lt3_ab9"), image("lt3_ab10"), sound9);

                Integer[] sound11 = { audio("ra"), audio("lion") };
                addDragDropPairWithSound(image("lt3_ab11"), image("lt3_ab12"), sound11);

                Integer[] sound13 = { audio("ma"), audio("mouse") };
                addDragDropPairWithSound(image("lt3_ab13"), image("lt3_ab14"), sound13);

                Integer[] sound15 = { audio("u"), audio("rabbit") };
                addDragDropPairWithSound(image("lt3_ab15"), image("lt3_ab16"), sound15);

                Integer[] sound19 = { audio("ku"), audio("bear") };
                addDragDropPairWithSound(image("lt3_ab19"), image("lt3_ab20"), sound19);

                Integer[] sound21 = { audio("he"), audio("snake") };
                addDragDropPairWithSound(image("lt3_ab21"), image("lt3_ab22"), sound21);
            } else if (isPortoguese()) {
                Integer[] sound1 = { audio("v"), audio("cow") };
                addDragDropPairWithSound(image("lt3_ab1"), image("lt3_ab2"), sound1);

                Integer[] sound3 = { audio("p"), audio("pig") };
                addDragDropPairWithSound(image("lt3_ab3"), image("lt3_ab4"), sound3);

                Integer[] sound5 = { audio("c"), audio("camel") };
                addDragDropPairWithSound(image("lt3_ab5"), image("lt3_ab6"), sound5);

                Integer[] sound7 = { audio("m"), audio("monkey") };
                addDragDropPairWithSound(image("lt3_ab7"), image("lt3_ab8"), sound7);

                Integer[] sound9 = { audio("j"), audio("alligator") };
                addDragDropPairWithSound(image("lt3_ab9"), image("lt3_ab10"), sound9);

                Integer[] sound11 = { audio("l"), audio("lion") };
                addDragDropPairWithSound(image("lt3_ab11"), image("lt3_ab12"), sound11);

                Integer[] sound13 = { audio("e"), audio("elephant") };
                addDragDropPairWithSound(image("lt3_ab13"), image("lt3_ab14"), sound13);

                Integer[] sound15 = { audio("g"), audio("giraffe") };
                addDragDropPairWithSound(image("lt3_ab15"), image("lt3_ab16"), sound15);

                Integer[] sound17 = { audio("z"), audio("zebra") };
                addDragDropPairWithSound(image("lt3_ab17"), image("lt3_ab18"), sound17);

                Integer[] sound19 = { audio("r"), audio("rhinoceros") };
                addDragDropPairWithSound(image("lt3_ab19"), image("lt3_ab20"), sound19);
            } else if (isFrench()) {
                Integer[] sound1 = { audio("v"), audio("cow") };
                addDragDropPairWithSound(image("lt3_ab5"), image("lt3_ab2"), sound1);

                Integer[] sound5 = { audio("s"), audio("monkey") };
                addDragDropPairWithSound(image("lt3_ab3"), image("lt3_ab8"), sound5);

                Integer[] sound9 = { audio("f"), audio("flamingo") };
                addDragDropPairWithSound(image("lt3_ab9"), image("lt1_anm23"), sound9);

                Integer[] sound7 = { audio("a"), audio("bee") };
                addDragDropPairWithSound(image("lt3_ab7"), image("in_9"), sound7);

                Integer[] sound11 = { audio("l"), audio("lion") };
                addDragDropPairWithSound(image("lt3_ab11"), image("lt3_ab12"), sound11);

                Integer[] sound13 = { audio("e"), audio("elephant") };
                addDragDropPairWithSound(image("lt3_ab13"), image("lt3_ab14"), sound13);

                Integer[] sound15 = { audio("g"), audio("giraffe") };
                addDragDropPairWithSound(image("lt3_ab15"), image("lt3_ab16"), sound15);

                Integer[] sound17 = { audio("z"), audio("zebra") };
                addDragDropPairWithSound(image("lt3_ab17"), image("lt3_ab18"), sound17);

                Integer[] sound19 = { audio("r"), audio("rhinoceros") };
                addDragDropPairWithSound(image("lt3_ab19"), image("lt3_ab20"), sound19);
            } else if (isItalian()) {
                Integer[] sound1 = { audio("v"), audio("fox") };
                addDragDropPairWithSound(image("lt3_ab5"), image("anml_43"), sound1);

                Integer[] sound5 = { audio("s"), audio("snake") };
                addDragDropPairWithSound(image("lt3_ab3"), image("lt1_anm21"), sound5);

                Integer[] sound9 = { audio("f"), audio("flamingo") };
                addDragDropPairWithSound(image("lt3_ab9"), image("lt1_anm23"), sound9);

                Integer[] sound7 = { audio("a"), audio("alligator") };
                addDragDropPairWithSound(image("lt3_ab7"), image("lt1_anm15"), sound7);

                Integer[] sound11 = { audio("l"), audio("lion") };
                addDragDropPairWithSound(image("lt3_ab11"), image("lt3_ab12"), sound11);

                Integer[] sound13 = { audio("e"), audio("elephant") };
                addDragDropPairWithSound(image("lt3_ab13"), image("lt3_ab14"), sound13);

                Integer[] sound15 = { audio("g"), audio("giraffe") };
                addDragDropPairWithSound(image("lt3_ab15"), image("lt3_ab16"), sound15);

                Integer[] sound17 = { audio("z"), audio("zebra") };
                addDragDropPairWithSound(image("lt3_ab17"), image("lt3_ab18"), sound17);

                Integer[] sound19 = { audio("r"), audio("rhinoceros") };
                addDragDropPairWithSound(image("lt3_ab19"), image("lt3_ab20"), sound19);
            } else if (isSpanish()) {
                Integer[] sound1 = { audio("v"), audio("cow") };
                addDragDropPairWithSound(image("lt3_ab5"), image("lt3_ab2"), sound1);

                Integer[] sound5 = { audio("s"), audio("snake") };
                addDragDropPairWithSound(image("lt3_ab3"), image("nmn_5"), sound5);

                Integer[] sound7 = { audio("f"), audio("flamingo") };
                addDragDropPairWithSound(image("lt3_ab9"), image("lt1_anm23"), sound7);

                Integer[] sound9 = { audio("a"), audio("bee") };
                addDragDropPairWithSound(image("lt3_ab7"), image("in_9"), sound9);

                Integer[] sound11 = { audio("l"), audio("lion") };
                addDragDropPairWithSound(image("lt3_ab11"), image("lt3_ab12"), sound11);

                Integer[] sound13 = { audio("e"), audio("elephant") };
                addDragDropPairWithSound(image("lt3_ab13"), image("lt3_ab14"), sound13);

                Integer[] sound15 = { audio("o"), audio("bear") };
                addDragDropPairWithSound(image("lt3_ab29"), image("lt3_ab6"), sound15);

                Integer[] sound17 = { audio("z"), audio("zebra") };
                addDragDropPairWithSound(image("lt3_ab17"), image("lt3_ab18"), sound17);

                Integer[] sound19 = { audio("r"), audio("rhinoceros") };
                addDragDropPairWithSound(image("lt3_ab19"), image("lt3_ab20"), sound19);
            } else {
                // dog
                Integer[] sound1 = { audio("d"), audio("dog") };
                addDragDropPairWithSound(image("lt3_ab19"), image("lt3_ab20"), sound1);

                // giraffe
                Integer[] sound15 = { audio("g"), audio("giraffe") };
                addDragDropPairWithSound(image("lt3_ab5"), image("lt3_ab6"), sound15);

                // turtle
                Integer[] sound11 = { audio("t"), audio("turtle") };
                addDragDropPairWithSound(image("lt3_ab7"), image("lt3_ab8"), sound11);

                // zebra
                Integer[] sound13 = { audio("z"), audio("zebra") };
                addDragDropPairWithSound(image("lt3_ab9"), image("lt3_ab10"), sound13);

                // lion
                Integer[] sound5 = { audio("l"), audio("lion") };
                addDragDropPairWithSound(image("lt3_ab11"), image("lt3_ab12"), sound5);

                // mouse
                Integer[] sound7 = { audio("m"), audio("mouse") };
                addDragDropPairWithSound(image("lt3_ab13"), image("lt3_ab14"), sound7);

                // rabbit
                Integer[] sound9 = { audio("r"), audio("rabbit") };
                addDragDropPairWithSound(image("lt3_ab15"), image("lt3_ab16"), sound9);

                // elephant
                Integer[] sound17 = { audio("e"), audio("elephant") };
                addDragDropPairWithSound(image("lt3_ab17"), image("lt3_ab18"), sound17);

                // snake
                Integer[] sound21 = { audio("s"), audio("snake") };
                addDragDropPairWithSound(image("lt3_ab21"), image("lt3_ab22"), sound21);
            }

            // The letter pairs register the second image as the drag side and the first as the
            // drop side. The shape lists in fillQuestions therefore hold the even-numbered images,
            // and getDropImage finds their partners.
            if (isPortoguese()) {
                addDropDragPairWithSound(image("cs_1"), image("cs_2"), audio("a"));
                addDropDragPairWithSound(image("cs_3"), image("cs_4"), audio("b"));
                addDropDragPairWithSound(image("cs_5"), image("cs_6"), audio("c"));
                addDropDragPairWithSound(image("cs_7"), image("cs_8"), audio("d"));
                addDropDragPairWithSound(image("cs_9"), image("cs_10"), audio("e"));
                addDropDragPairWithSound(image("cs_11"), image("cs_12"), audio("f"));
                addDropDragPairWithSound(image("cs_13"), image("cs_14"), audio("g"));
                addDropDragPairWithSound(image("cs_15"), image("cs_16"), audio("h"));
                addDropDragPairWithSound(image("cs_17"), image("cs_18"), audio("i"));
                addDropDragPairWithSound(image("cs_19"), image("cs_20"), audio("j"));
                addDropDragPairWithSound(image("cs_23"), image("cs_24"), audio("l"));
                addDropDragPairWithSound(image("cs_25"), image("cs_26"), audio("m"));
                addDropDragPairWithSound(image("cs_27"), image("cs_28"), audio("n"));
                addDropDragPairWithSound(image("cs_29"), image("cs_30"), audio("o"));
                addDropDragPairWithSound(image("cs_31"), image("cs_32"), audio("p"));
                addDropDragPairWithSound(image("cs_33"), image("cs_34"), audio("q"));
                addDropDragPairWithSound(image("cs_35"), image("cs_36"), audio("r"));
                addDropDragPairWithSound(image("cs_37"), image("cs_38"), audio("s"));
                addDropDragPairWithSound(image("cs_39"), image("cs_40"), audio("t"));
                addDropDragPairWithSound(image("cs_41"), image("cs_42"), audio("u"));
                addDropDragPairWithSound(image("cs_43"), image("cs_44"), audio("v"));
                addDropDragPairWithSound(image("cs_47"), image("cs_48"), audio("x"));
                addDropDragPairWithSound(image("cs_51"), image("cs_52"), audio("z"));
            } else if (isRussian()) {
                addDropDragPairWithSound(image("cs_1"), image("cs_2"), audio("a"));
                addDropDragPairWithSound(image("cs_3"), image("cs_4"), audio("b"));
                addDropDragPairWithSound(image("cs_5"), image("cs_6"), audio("v"));
                addDropDragPairWithSound(image("cs_7"), image("cs_8"), audio("g"));
                addDropDragPairWithSound(image("cs_9"), image("cs_10"), audio("d"));
                addDropDragPairWithSound(image("cs_11"), image("cs_12"), audio("e"));
                addDropDragPairWithSound(image("cs_13"), image("cs_14"), audio("yo"));
                addDropDragPairWithSound(image("cs_15"), image("cs_16"), audio("zh"));
                addDropDragPairWithSound(image("cs_17"), image("cs_18"), audio("z"));
                addDropDragPairWithSound(image("cs_19"), image("cs_20"), audio("i"));
                addDropDragPairWithSound(image("cs_21"), image("cs_22"), audio("y")); // short i
                addDropDragPairWithSound(image("cs_23"), image("cs_24"), audio("k"));
                addDropDragPairWithSound(image("cs_25"), image("cs_26"), audio("l"));
                addDropDragPairWithSound(image("cs_27"), image("cs_28"), audio("m"));
                addDropDragPairWithSound(image("cs_29"), image("cs_30"), audio("n"));
                addDropDragPairWithSound(image("cs_31"), image("cs_32"), audio("o"));
                addDropDragPairWithSound(image("cs_33"), image("cs_34"), audio("p"));
                addDropDragPairWithSound(image("cs_35"), image("cs_36"), audio("r"));
                addDropDragPairWithSound(image("cs_37"), image("cs_38"), audio("s"));
                addDropDragPairWithSound(image("cs_39"), image("cs_40"), audio("t"));
                addDropDragPairWithSound(image("cs_41"), image("cs_42"), audio("u"));
                addDropDragPairWithSound(image("cs_43"), image("cs_44"), audio("f"));
                addDropDragPairWithSound(image("cs_45"), image("cs_46"), audio("kh"));
                addDropDragPairWithSound(image("cs_47"), image("cs_48"), audio("ts"));
                addDropDragPairWithSound(image("cs_49"), image("cs_50"), audio("ch"));
                addDropDragPairWithSound(image("cs_51"), image("cs_52"), audio("sh"));
                addDropDragPairWithSound(image("cs_53"), image("cs_54"), audio("shch"));
                addDropDragPairWithSound(image("cs_55"), image("cs_56"), audio("b_m3_theel"));
                addDropDragPairWithSound(image("cs_57"), image("cs_58"), audio("yy"));
                addDropDragPairWithSound(image("cs_59"), image("cs_60"), audio("b_mndoon_theel"));
                addDropDragPairWithSound(image("cs_61"), image("cs_62"), audio("ee"));
                addDropDragPairWithSound(image("cs_63"), image("cs_64"), audio("yu_iu"));
                addDropDragPairWithSound(image("cs_65"), image("cs_66"), audio("ya_ia"));
            } else if(isJapanese()) {
                addDropDragPairWithSound(image("lt2_abc1"), image("lt2_abc2"), audio("a"));
                addDropDragPairWithSound(image("lt2_abc3"), image("lt2_abc4"), audio("i"));
                addDropDragPairWithSound(image("lt2_abc5"), image("lt2_abc6"), audio("u"));
                addDropDragPairWithSound(image("lt2_abc7"), image("lt2_abc8"), audio("e"));
                addDropDragPairWithSound(image("lt2_abc9"), image("lt2_abc10"), audio("o"));
                addDropDragPairWithSound(image("lt2_abc11"), image("lt2_abc12"), audio("ka"));
                addDropDragPairWithSound(image("lt2_abc13"), image("lt2_abc14"), audio("ki"));
                addDropDragPairWithSound(image("lt2_abc15"), image("lt2_abc16"), audio("ku"));
                addDropDragPairWithSound(image("lt2_abc17"), image("lt2_abc18"), audio("ke"));
                addDropDragPairWithSound(image("lt2_abc19"), image("lt2_abc20"), audio("ko"));
                addDropDragPairWithSound(image("lt2_abc21"), image("lt2_abc22"), audio("sa"));
                addDropDragPairWithSound(image("lt2_abc23"), image("lt2_abc24"), audio("shi"));
                addDropDragPairWithSound(image("lt2_abc25"), image("lt2_abc26"), audio("su"));
                addDropDragPairWithSound(image("lt2_abc27"), image("lt2_abc28"), audio("se"));
                addDropDragPairWithSound(image("lt2_abc29"), image("lt2_abc30"), audio("so"));
                addDropDragPairWithSound(image("lt2_abc31"), image("lt2_abc32"), audio("ta"));
                addDropDragPairWithSound(image("lt2_abc33"), image("lt2_abc34"), audio("chi"));
                addDropDragPairWithSound(image("lt2_abc35"), image("lt2_abc36"), audio("tsu"));
            } else {
                addDropDragPairWithSound(image("cs_1"), image("cs_2"), audio("a"));
                addDropDragPairWithSound(image("cs_3"), image("cs_4"), audio("b"));
                addDropDragPairWithSound(image("cs_5"), image("cs_6"), audio("c"));
                addDropDragPairWithSound(image("cs_7"), image("cs_8"), audio("d"));
                addDropDragPairWithSound(image("cs_9"), image("cs_10"), audio("e"));
                addDropDragPairWithSound(image("cs_11"), image("cs_12"), audio("f"));
                addDropDragPairWithSound(image("cs_13"), image("cs_14"), audio("g"));
                addDropDragPairWithSound(image("cs_15"), image("cs_16"), audio("h"));
                addDropDragPairWithSound(image("cs_17"), image("cs_18"), audio("i"));
                addDropDragPairWithSound(image("cs_19"), image("cs_20"), audio("j"));
                addDropDragPairWithSound(image("cs_21"), image("cs_22"), audio("k"));
                addDropDragPairWithSound(image("cs_23"), image("cs_24"), audio("l"));
                addDropDragPairWithSound(image("cs_25"), image("cs_26"), audio("m"));
                addDropDragPairWithSound(image("cs_27"), image("cs_28"), audio("n"));
                addDropDragPairWithSound(image("cs_29"), image("cs_30"), audio("o"));
                addDropDragPairWithSound(image("cs_31"), image("cs_32"), audio("p"));
                addDropDragPairWithSound(image("cs_35"), image("cs_36"), audio("r"));
                addDropDragPairWithSound(image("cs_37"), image("cs_38"), audio("s"));
                addDropDragPairWithSound(image("cs_39"), image("cs_40"), audio("t"));
                addDropDragPairWithSound(image("cs_41"), image("cs_42"), audio("u"));
                addDropDragPairWithSound(image("cs_45"), image("cs_46"), audio("w"));
                addDropDragPairWithSound(image("cs_49"), image("cs_50"), audio("y"));
                addDropDragPairWithSound(image("cs_51"), image("cs_52"), audio("z"));

                // Polish skips three letter pairs. The Polish letter list in fillQuestions leaves
                // out the same three drag images (cs_34, cs_44, cs_48), so every drawn letter
                // still has a partner.
                if (!isPolish()) {
                    addDropDragPairWithSound(image("cs_33"), image("cs_34"), audio("q"));
                    addDropDragPairWithSound(image("cs_43"), image("cs_44"), audio("v"));
                    addDropDragPairWithSound(image("cs_47"), image("cs_48"), audio("x"));
                }

            }

            // Arabic gets two extra letter pairs. They match cs_54 and cs_56, which only the
            // Arabic letter list in fillQuestions contains.
            if (isArabic()) {
                addDropDragPairWithSound(image("cs_53"), image("cs_54"), audio("z_1"));
                addDropDragPairWithSound(image("cs_55"), image("cs_56"), audio("z_2"));
            }

        }

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_2) { // counting

            addDropDragPairWithSound(image("lt2_hnd1"), image("lt2_hnd2"), audio("one"));

            addDropDragPairWithSound(image("lt2_hnd3"), image("lt2_hnd4"), audio("two"));

            addDropDragPairWithSound(image("lt2_hnd5"), image("lt2_hnd6"), audio("three"));

            addDropDragPairWithSound(image("lt2_hnd7"), image("lt2_hnd8"), audio("four"));

            addDropDragPairWithSound(image("lt2_hnd9"), image("lt2_hnd10"), audio("five"));

            addDropDragPairWithSound(image("lt2_hnd11"), image("lt2_hnd12"), audio("six"));

            addDropDragPairWithSound(image("lt2_hnd13"), image("lt2_hnd14"), audio("seven"));

            addDropDragPairWithSound(image("lt2_hnd15"), image("lt2_hnd16"), audio("eight"));

            addDropDragPairWithSound(image("lt2_hnd17"), image("lt2_hnd18"), audio("nine"));

        }

        // This block and the next two all run for LEVEL_3, one after another, adding their pairs
        // to the same maps.
        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_3) {
            addDragDropPair(image("sh_s1_1"), image("sh_s1_2"));
            addDragDropPair(image("sh_s2_1"), image("sh_s2_2"));
            addDragDropPair(image("sh_s3_1"), image("sh_s3_2"));
            addDragDropPair(image("sh_s4_1"), image("sh_s4_2"));
            addDragDropPair(image("sh_s5_1"), image("sh_s5_2"));
            addDragDropPair(image("sh_s6_1"), image("sh_s6_2"));
            addDragDropPair(image("sh_s7_1"), image("sh_s7_2"));
            addDragDropPair(image("sh_s8_1"), image("sh_s8_2"));
            addDragDropPair(image("sh_s9_1"), image("sh_s9_2"));
        }

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_3) { // shapes shadow

            addDragDropPair(image("sh1"), image("sh1_1"));
            addDragDropPair(image("sh2"), image("sh2_1"));
            addDragDropPair(image("sh3"), image("sh3_1"));
            addDragDropPair(image("sh4"), image("sh4_1"));
            addDragDropPair(image("sh5"), image("sh5_1"));
            addDragDropPair(image("sh6"), image("sh6_1"));
            addDragDropPair(image("sh7"), image("sh7_1"));
            addDragDropPair(image("sh8"), image("sh8_1"));
            addDragDropPair(image("sh9"), image("sh9_1"));

            addDropDragPair(image("add_1"), image("add_2"));
            addDropDragPair(image("add_3"), image("add_4"));
            addDropDragPair(image("add_5"), image("add_6"));
            addDropDragPair(image("add_7"), image("add_8"));
            addDropDragPair(image("add_9"), image("add_10"));
            addDropDragPair(image("add_11"), image("add_12"));
            addDropDragPair(image("add_13"), image("add_14"));
            addDropDragPair(image("add_15"), image("add_16"));
            addDropDragPair(image("add_17"), image("add_18"));
            addDropDragPair(image("add_19"), image("add_20"));

        }

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_3) { // pyramides
            addDropDragPair(image("prd_1"), image("prd_2"));
            addDropDragPair(image("prd_3"), image("prd_4"));
            addDropDragPair(image("prd_5"), image("prd_6"));
            addDropDragPair(image("prd_7"), image("prd_8"));
            addDropDragPair(image("prd_9"), image("prd_10"));
            addDropDragPair(image("prd_11"), image("prd_12"));
            addDropDragPair(image("prd_13"), image("prd_14"));
            addDropDragPair(image("prd_15"), image("prd_16"));
            addDropDragPair(image("prd_17"), image("prd_18"));
        }

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_2) {

            addDragDropPair(image("ht_1"), image("ht_2"));
            addDragDropPair(image("ht_3"), image("ht_4"));
            addDragDropPair(image("ht_5"), image("ht_6"));
            addDragDropPair(image("ht_7"), image("ht_8"));
            addDragDropPair(image("ht_9"), image("ht_10"));
            addDragDropPair(image("ht_11"), image("ht_12"));
            addDragDropPair(image("ht_13"), image("ht_14"));
            addDragDropPair(image("ht_15"), image("ht_16"));
            addDragDropPair(image("ht_17"), image("ht_18"));
            addDragDropPair(image("ht_19"), image("ht_20"));
            addDragDropPair(image("ht_21"), image("ht_22"));
            addDragDropPair(image("ht_23"), image("ht_24"));
            addDragDropPair(image("ht_25"), image("ht_26"));
            addDragDropPair(image("ht_27"), image("ht_28"));
            addDragDropPair(image("ht_29"), image("ht_30"));

            addDragDropPair(image("lt3_m1"), image("lt3_m2"));
            addDragDropPair(image("lt3_m3"), image("lt3_m4"));
            addDragDropPair(image("lt3_m5"), image("lt3_m6"));
            addDragDropPair(image("lt3_m7"), image("lt3_m8"));
            addDragDropPair(image("lt3_m9"), image("lt3_m10"));
            addDragDropPair(image("lt3_m11"), image("lt3_m12"));
            addDragDropPair(image("lt3_m13"), image("lt3_m14"));
            addDragDropPair(image("lt3_m15"), image("lt3_m16"));
            addDragDropPair(image("lt3_m17"), image("lt3_m18"));

            addDragDropPair(image("mn_7"), image("mn_8"));
            addDragDropPair(image("mn_9"), image("mn_10"));
            addDragDropPair(image("mn_11"), image("mn_12"));
            addDragDropPair(image("mn_13"), image("mn_14"));
            addDragDropPair(image("mn_15"), image("mn_16"));
            addDragDropPair(image("mn_17"), image("mn_18"));
            addDragDropPair(image("mn_19"), image("mn_20"));
            addDragDropPair(image("mn_21"), image("mn_22"));
            addDragDropPair(image("mn_23"), image("mn_24"));

            addDragDropPair(image("cub_1"), image("cub_2"));
            addDragDropPair(image("cub_3"), image("cub_4"));
            addDragDropPair(image("cub_5"), image("cub_6"));
            addDragDropPair(image("cub_7"), image("cub_8"));
            addDragDropPair(image("cub_9"), image("cub_10"));
            addDragDropPair(image("cub_11"), image("cub_12"));
            addDragDropPair(image("cub_13"), image("cub_14"));
            addDragDropPair(image("cub_15"), image("cub_16"));
            addDragDropPair(image("cub_17"), image("cub_18"));

        }

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_1) { // counting basics
            addDragDropPairWithSound (image("cnt_1"), image("cnt_2"),audio("six"));
            addDragDropPairWithSound(image("cnt_3"), image("cnt_4"),audio("four"));
            addDragDropPairWithSound(image("cnt_5"), image("cnt_6"),audio("eight"));
            addDragDropPairWithSound(image("cnt_7"), image("cnt_8"),audio("three"));
            addDragDropPairWithSound(image("cnt_9"), image("cnt_10"),audio("seven"));
            addDragDropPairWithSound(image("cnt_11"), image("cnt_12"),audio("nine"));
            addDragDropPairWithSound(image("cnt_13"), image("cnt_14"),audio("five"));
            addDragDropPairWithSound(image("cnt_15"), image("cnt_16"),audio("two"));
            addDragDropPairWithSound(image("cnt_17"), image("cnt_18"),audio("ten"));

        }

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_3) {
            addDragDropPair(image("mix_1"), image("mix_2"));
            addDragDropPair(image("mix_3"), image("mix_4"));
            addDragDropPair(image("mix_5"), image("mix_6"));
            addDragDropPair(image("mix_7"), image("mix_8"));
            addDragDropPair(image("mix_9"), image("mix_10"));
            addDragDropPair(image("mix_11"), image("mix_12"));
            addDragDropPair(image("mix_13"), image("mix_14"));
            addDragDropPair(image("mix_15"), image("mix_16"));
            addDragDropPair(image("mix_17"), image("mix_18"));

            addDragDropPair(image("src_1"), image("src_2"));
            addDragDropPair(image("src_3"), image("src_4"));
            addDragDropPair(image("src_5"), image("src_6"));
            addDragDropPair(image("src_7"), image("src_8"));
            addDragDropPair(image("src_9"), image("src_10"));
            addDragDropPair(image("src_11"), image("src_12"));
            addDragDropPair(image("src_13"), image("src_14"));
            addDragDropPair(image("src_15"), image("src_16"));
            addDragDropPair(image("src_17"), image("src_18"));
            addDragDropPair(image("src_19"), image("src_20"));
            addDragDropPair(image("src_21"), image("src_22"));
        }

        // The car sounds are raw resource ids taken directly from R.raw rather than looked up by
        // name, so they are the same in every language.
        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_1) { // Cars
                                                                                  // drag-drop
            addDropDragPairWithSound(image("car_1"), image("car_2"), R.raw.car_start_2);

            addDropDragPairWithSound(image("car_5"), image("car_6"), R.raw.car_honk_02);

            addDropDragPairWithSound(image("car_7"), image("car_8"), R.raw.truck_sound);

            addDropDragPairWithSound(image("car_11"), image("car_12"), R.raw.truck_pass);
            addDropDragPairWithSound(image("car_13"), image("car_14"), R.raw.car_attempting_to_start_04);

            addDropDragPairWithSound(image("car_17"), image("car_18"), R.raw.car_start_1);

            addDropDragPairWithSound(image("car_19"), image("car_20"), R.raw.car_honk_01);

            addDropDragPairWithSound(image("car_21"), image("car_22"), R.raw.bus_sound_3);

            addDropDragPairWithSound(image("car_27"), image("car_28"), R.raw.car_speeds_up);

        }

        // The color branches must stay aligned with the color lists that fillQuestions chooses.
        // For example, the Dutch branch has no obc_13 pair and the Dutch list has no obc_13, while
        // the Polish branch and list both leave out obc_15.
        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_2) { // colors
            if (hasNoPurpleColor()) {
                addDragDropPairWithSound(image("obc_3"), image("obc_4"), audio("black")); // black

                addDragDropPairWithSound(image("obc_5"), image("obc_6"), audio("red")); // red

                addDragDropPairWithSound(image("obc_7"), image("obc_8"), audio("blue")); // blue

                addDragDropPairWithSound(image("obc_9"), image("obc_10"), audio("green")); // green

                addDragDropPairWithSound(image("obc_11"), image("obc_12"), audio("yellow")); // yellow

                addDragDropPairWithSound(image("obc_13"), image("obc_14"), audio("violet")); // purple

                addDragDropPairWithSound(image("obc_15"), image("obc_16"), audio("orange")); // orange

                addDragDropPairWithSound(image("obc_17"), image("obc_18"), audio("gray")); // gray

                addDragDropPairWithSound(image("obc_21"), image("obc_22"), audio("pink")); // pink
            } else if (isDutch()) {
                addDragDropPairWithSound(image("obc_3"), image("obc_4"), audio("black")); // black

                addDragDropPairWithSound(image("obc_5"), image("obc_6"), audio("red")); // red

                addDragDropPairWithSound(image("obc_7"), image("obc_8"), audio("blue")); // blue

                addDragDropPairWithSound(image("obc_9"), image("obc_10"), audio("green")); // green

                addDragDropPairWithSound(image("obc_11"), image("obc_12"), audio("yellow")); // yellow

                addDragDropPairWithSound(image("obc_15"), image("obc_16"), audio("orange")); // orange

                addDragDropPairWithSound(image("obc_17"), image("obc_18"), audio("gray")); // gray

                addDragDropPairWithSound(image("obc_19"), image("obc_20"), audio("brown")); // brown

                addDragDropPairWithSound(image("obc_21"), image("obc_22"), audio("pink")); // pink
            } else if (isPolish()) {
                addDragDropPairWithSound(image("obc_3"), image("obc_4"), audio("black")); // black

                addDragDropPairWithSound(image("obc_5"), image("obc_6"), audio("red")); // red

                addDragDropPairWithSound(image("obc_7"), image("obc_8"), audio("blue")); // blue

                addDragDropPairWithSound(image("obc_9"), image("obc_10"), audio("green")); // green

                addDragDropPairWithSound(image("obc_11"), image("obc_12"), audio("yellow")); // yellow

                addDragDropPairWithSound(image("obc_13"), image("obc_14"), audio("violet")); // purple

                addDragDropPairWithSound(image("obc_17"), image("obc_18"), audio("gray")); // gray

                addDragDropPairWithSound(image("obc_19"), image("obc_20"), audio("brown")); // brown

                addDragDropPairWithSound(image("obc_21"), image("obc_22"), audio("pink")); // pink
            } else {
                addDragDropPairWithSound(image("obc_3"), image("obc_4"), audio("black")); // black

                addDragDropPairWithSound(image("obc_5"), image("obc_6"), audio("red")); // red

                addDragDropPairWithSound(image("obc_7"), image("obc_8"), audio("blue")); // blue

                addDragDropPairWithSound(image("obc_9"), image("obc_10"), audio("green")); // green

                addDragDropPairWithSound(image("obc_11"), image("obc_12"), audio("yellow")); // yellow

                addDragDropPairWithSound(image("obc_13"), image("obc_14"), audio("purple")); // purple

                addDragDropPairWithSound(image("obc_15"), image("obc_16"), audio("orange")); // orange

                addDragDropPairWithSound(image("obc_17"), image("obc_18"), audio("gray")); // gray

                addDragDropPairWithSound(image("obc_19"), image("obc_20"), audio("brown")); // brown

            }

        }

        // add clocks
        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_1) {
            addDragDropPair(image("clk_1"), image("clk_2"));
            addDragDropPair(image("clk_3"), image("clk_4"));
            addDragDropPair(image("clk_5"), image("clk_6"));
            addDragDropPair(image("clk_7"), image("clk_8"));
            addDragDropPair(image("clk_9"), image("clk_10"));
            addDragDropPair(image("clk_11"), image("clk_12"));
            addDragDropPair(image("clk_13"), image("clk_14"));
            addDragDropPair(image("clk_15"), image("clk_16"));
            addDragDropPair(image("clk_17"), image("clk_18"));
            addDragDropPair(image("clk_19"), image("clk_20"));
            addDragDropPair(image("clk_21"), image("clk_22"));
            addDragDropPair(image("clk_23"), image("clk_24"));

        }

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_3) { // clock
                                                                                  // drag-drop
            addDropDragPair(image("clo_1"), image("clo_2"));
            addDropDragPair(image("clo_3"), image("clo_4"));
            addDropDragPair(image("clo_5"), image("clo_6"));
            addDropDragPair(image("clo_7"), image("clo_8"));
            addDropDragPair(image("clo_9"), image("clo_10"));
            addDropDragPair(image("clo_11"), image("clo_12"));
            addDropDragPair(image("clo_13"), image("clo_14"));
            addDropDragPair(image("clo_15"), image("clo_16"));
            addDropDragPair(image("clo_17"), image("clo_18"));

            addDragDropPair(image("cbs_1"), image("cbs_2"));
            addDragDropPair(image("cbs_3"), image("cbs_4"));
            addDragDropPair(image("cbs_5"), image("cbs_6"));
            addDragDropPair(image("cbs_7"), image("cbs_8"));
            addDragDropPair(image("cbs_9"), image("cbs_10"));
            addDragDropPair(image("cbs_11"), image("cbs_12"));
            addDragDropPair(image("cbs_13"), image("cbs_14"));
            addDragDropPair(image("cbs_15"), image("cbs_16"));
            addDragDropPair(image("cbs_17"), image("cbs_18"));

            addDragDropPair(image("frc_1"), image("frc_2"));
            addDragDropPair(image("frc_3"), image("frc_4"));
            addDragDropPair(image("frc_5"), image("frc_6"));
            addDragDropPair(image("frc_7"), image("frc_8"));
            addDragDropPair(image("frc_9"), image("frc_10"));
            addDragDropPair(image("frc_11"), image("frc_12"));
            addDragDropPair(image("frc_13"), image("frc_14"));
            addDragDropPair(image("frc_15"), image("frc_16"));
            addDragDropPair(image("frc_17"), image("frc_18"));

        }

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_2) { // new houses
            addDragDropPair(image("nhs_1"), image("nhs_2"));
            addDragDropPair(image("nhs_3"), image("nhs_4"));
            addDragDropPair(image("nhs_5"), image("nhs_6"));
            addDragDropPair(image("nhs_7"), image("nhs_8"));
            addDragDropPair(image("nhs_9"), image("nhs_10"));
            addDragDropPair(image("nhs_11"), image("nhs_12"));
            addDragDropPair(image("nhs_13"), image("nhs_14"));
            addDragDropPair(image("nhs_15"), image("nhs_16"));
            addDragDropPair(image("nhs_17"), image("nhs_18"));

        }

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_3) { // iq basics
            addDragDropPair(image("iq_1"), image("iq_2"));
            addDragDropPair(image("iq_3"), image("iq_4"));
            addDragDropPair(image("iq_5"), image("iq_6"));
            addDragDropPair(image("iq_7"), image("iq_8"));
            addDragDropPair(image("iq_9"), image("iq_10"));
            addDragDropPair(image("iq_11"), image("iq_12"));
            addDragDropPair(image("iq_13"), image("iq_14"));
            addDragDropPair(image("iq_15"), image("iq_16"));
            addDragDropPair(image("iq_17"), image("iq_18"));

            addDragDropPair(image("sub_1"), image("sub_2"));
            addDragDropPair(image("sub_3"), image("sub_4"));
            addDragDropPair(image("sub_5"), image("sub_6"));
            addDragDropPair(image("sub_7"), image("sub_8"));
            addDragDropPair(image("sub_9"), image("sub_10"));
            addDragDropPair(image("sub_11"), image("sub_12"));
            addDragDropPair(image("sub_13"), image("sub_14"));
            addDragDropPair(image("sub_15"), image("sub_16"));
            addDragDropPair(image("sub_17"), image("sub_18"));

        }

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_2) { // gears
            addDropDragPair(image("lt3_ge1"), image("lt3_ge2"));
            addDropDragPair(image("lt3_ge3"), image("lt3_ge4"));
            addDropDragPair(image("lt3_ge5"), image("lt3_ge6"));
            addDropDragPair(image("lt3_ge7"), image("lt3_ge8"));
            addDropDragPair(image("lt3_ge9"), image("lt3_ge10"));
            addDropDragPair(image("lt3_ge11"), image("lt3_ge12"));
            addDropDragPair(image("lt3_ge13"), image("lt3_ge14"));
            addDropDragPair(image("lt3_ge15"), image("lt3_ge16"));
            addDropDragPair(image("lt3_ge17"), image("lt3_ge18"));

        }

        // add music
        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_1) {
            addDragDropPair(image("msc_1"), image("msc_2"));
            addDragDropPair(image("msc_3"), image("msc_4"));
            addDragDropPair(image("msc_5"), image("msc_6"));
            addDragDropPair(image("msc_7"), image("msc_8"));
            addDragDropPair(image("msc_9"), image("msc_10"));
            addDragDropPair(image("msc_11"), image("msc_12"));
            addDragDropPair(image("msc_13"), image("msc_14"));
            addDragDropPair(image("msc_15"), image("msc_16"));
            addDragDropPair(image("msc_19"), image("msc_20"));

        }


        // add half pyramids
        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_2) {
            // These pairs also register a third image through setDropResultTumbId, keyed by the
            // drag image.
            addDragDropPairWithResult(image("hpy_1"), image("hpy_2"), image("hpy_3"));
            addDragDropPairWithResult(image("hpy_4"), image("hpy_5"), image("hpy_6"));
            addDragDropPairWithResult(image("hpy_7"), image("hpy_8"), image("hpy_9"));
            addDragDropPairWithResult(image("hpy_10"), image("hpy_11"), image("hpy_12"));
            addDragDropPairWithResult(image("hpy_13"), image("hpy_14"), image("hpy_15"));
            addDragDropPairWithResult(image("hpy_16"), image("hpy_17"), image("hpy_18"));
            addDragDropPairWithResult(image("hpy_19"), image("hpy_20"), image("hpy_21"));
            addDragDropPairWithResult(image("hpy_22"), image("hpy_23"), image("hpy_24"));
            addDragDropPairWithResult(image("hpy_25"), image("hpy_26"), image("hpy_27"));

            addDragDropPair(image("nmp_1"), image("nmp_2"));
            addDragDropPair(image("nmp_3"), image("nmp_4"));
            addDragDropPair(image("nmp_5"), image("nmp_6"));
            addDragDropPair(image("nmp_7"), image("nmp_8"));
            addDragDropPair(image("nmp_9"), image("nmp_10"));
            addDragDropPair(image("nmp_11"), image("nmp_12"));
            addDragDropPair(image("nmp_13"), image("nmp_14"));
            addDragDropPair(image("nmp_15"), image("nmp_16"));
            addDragDropPair(image("nmp_17"), image("nmp_18"));
        }

        // add occupation tools
        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_1) { // occupation
                                                                                  // tools
            addDropDragPair(image("oct_1"), image("oct_2"));
            addDropDragPair(image("oct_3"), image("oct_4"));
            addDropDragPair(image("oct_5"), image("oct_6"));
            addDropDragPair(image("oct_7"), image("oct_8"));
            addDropDragPair(image("oct_11"), image("oct_12"));
            addDropDragPair(image("oct_13"), image("oct_14"));
            addDropDragPair(image("oct_15"), image("oct_16"));
            addDropDragPair(image("oct_17"), image("oct_18"));
            addDropDragPair(image("oct_19"), image("oct_20"));
            addDropDragPair(image("oct_21"), image("oct_22"));
        }

        // add socks (pairs)
        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_1) { // socks
                                                                                  // drag-drop
            addDragDropPair(image("prs_1"), image("prs_2"));
            addDragDropPair(image("prs_3"), image("prs_4"));
            addDragDropPair(image("prs_5"), image("prs_6"));
            addDragDropPair(image("prs_7"), image("prs_8"));
            addDragDropPair(image("prs_9"), image("prs_10"));
            addDragDropPair(image("prs_11"), image("prs_12"));
            addDragDropPair(image("prs_13"), image("prs_14"));
            addDragDropPair(image("prs_15"), image("prs_16"));
            addDragDropPair(image("prs_17"), image("prs_18"));
            addDragDropPair(image("prs_19"), image("prs_20"));
            addDragDropPair(image("prs_21"), image("prs_22"));
            addDragDropPair(image("prs_23"), image("prs_24"));

        }
        // add relations
        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_1) { // relations
            addDropDragPairWithResult(image("rl_1"), image("rl_2"), image("rl_3"));
            addDropDragPairWithResult(image("rl_7"), image("rl_8"), image("rl_9"));
            addDropDragPairWithResult(image("rl_10"), image("rl_11"), image("rl_12"));
            addDropDragPairWithResult(image("rl_13"), image("rl_14"), image("rl_15"));
            addDropDragPairWithResult(image("rl_16"), image("rl_17"), image("rl_18"));
            addDropDragPairWithResult(image("rl_19"), image("rl_20"), image("rl_21"));
            addDropDragPairWithResult(image("rl_22"), image("rl_23"), image("rl_24"));
            addDropDragPairWithResult(image("rl_25"), image("rl_26"), image("rl_27"));
            addDropDragPairWithResult(image("rl_28"), image("rl_29"), image("rl_30"));
            addDropDragPairWithResult(image("rl_31"), image("rl_32"), image("rl_33"));
        }

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_2) { // ABC story
            addDragDropPairWithResult(image("abk_1"), image("abk_2"), image("abk_3"));
            addDragDropPairWithResult(image("abk_4"), image("abk_5"), image("abk_6"));
            addDragDropPairWithResult(image("abk_7"), image("abk_8"), image("abk_9"));
            addDragDropPairWithResult(image("abk_10"), image("abk_11"), image("abk_12"));
            addDragDropPairWithResult(image("abk_13"), image("abk_14"), image("abk_15"));
            addDragDropPairWithResult(image("abk_16"), image("abk_17"), image("abk_18"));
            addDragDropPairWithResult(image("abk_19"), image("abk_20"), image("abk_21"));
            addDragDropPairWithResult(image("abk_22"), image("abk_23"), image("abk_24"));
            addDragDropPairWithResult(image("abk_25"), image("abk_26"), image("abk_27"));

        }

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_3) { // pcm
            addDragDropPairWithResult(image("pcm_1"), image("pcm_2"), image("pcm_3"));
            addDragDropPairWithResult(image("pcm_4"), image("pcm_5"), image("pcm_6"));
            addDragDropPairWithResult(image("pcm_7"), image("pcm_8"), image("pcm_9"));
            addDragDropPairWithResult(image("pcm_10"), image("pcm_11"), image("pcm_12"));
            addDragDropPairWithResult(image("pcm_13"), image("pcm_14"), image("pcm_15"));
            addDragDropPairWithResult(image("pcm_16"), image("pcm_17"), image("pcm_18"));
            addDragDropPairWithResult(image("pcm_19"), image("pcm_20"), image("pcm_21"));
            addDragDropPairWithResult(image("pcm_22"), image("pcm_23"), image("pcm_24"));
            addDragDropPairWithResult(image("pcm_25"), image("pcm_26"), image("pcm_27"));

            // All nine house pairs register the same hus_full image as their result.
            addDragDropPairWithResult(image("hus_1"), image("hus_2"), image("hus_full"));
            addDragDropPairWithResult(image("hus_3"), image("hus_4"), image("hus_full"));
            addDragDropPairWithResult(image("hus_5"), image("hus_6"), image("hus_full"));
            addDragDropPairWithResult(image("hus_7"), image("hus_8"), image("hus_full"));
            addDragDropPairWithResult(image("hus_9"), image("hus_10"), image("hus_full"));
            addDragDropPairWithResult(image("hus_11"), image("hus_12"), image("hus_full"));
            addDragDropPairWithResult(image("hus_13"), image("hus_14"), image("hus_full"));
            addDragDropPairWithResult(image("hus_15"), image("hus_16"), image("hus_full"));
            addDragDropPairWithResult(image("hus_17"), image("hus_18"), image("hus_full"));

        }

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_1) { // roses
            addDragDropPair(image("ros_1"), image("ros_2"));
            addDragDropPair(image("ros_3"), image("ros_4"));
            addDragDropPair(image("ros_5"), image("ros_6"));
            addDragDropPair(image("ros_7"), image("ros_8"));
            addDragDropPair(image("ros_9"), image("ros_10"));
            addDragDropPair(image("ros_11"), image("ros_12"));
            addDragDropPair(image("ros_13"), image("ros_14"));
            addDragDropPair(image("ros_15"), image("ros_16"));
            addDragDropPair(image("ros_17"), image("ros_18"));
            addDragDropPair(image("ros_19"), image("ros_20"));
            addDragDropPair(image("ros_21"), image("ros_22"));
            addDragDropPair(image("ros_23"), image("ros_24"));
        }

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_1) { // shapes similarity
            addDragDropPair(image("shm_1"), image("shm_2"));
            addDragDropPair(image("shm_3"), image("shm_4"));
            addDragDropPair(image("shm_5"), image("shm_6"));
            addDragDropPair(image("shm_7"), image("shm_8"));
            addDragDropPair(image("shm_9"), image("shm_10"));
            addDragDropPair(image("shm_11"), image("shm_12"));
            addDragDropPair(image("shm_13"), image("shm_14"));
            addDragDropPair(image("shm_15"), image("shm_16"));
            addDragDropPair(image("shm_17"), image("shm_18"));
        }

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_2) { // shapes mix
            addDragDropPair(image("shp_1"), image("shp_2"));
            addDragDropPair(image("shp_3"), image("shp_4"));
            addDragDropPair(image("shp_5"), image("shp_6"));
            addDragDropPair(image("shp_7"), image("shp_8"));
            addDragDropPair(image("shp_9"), image("shp_10"));
            addDragDropPair(image("shp_11"), image("shp_12"));
            addDragDropPair(image("shp_13"), image("shp_14"));
            addDragDropPair(image("shp_15"), image("shp_16"));
            addDragDropPair(image("shp_17"), image("shp_18"));
            addDragDropPair(image("shp_19"), image("shp_20"));
            addDragDropPair(image("shp_21"), image("shp_22"));
            addDragDropPair(image("shp_23"), image("shp_24"));
            addDragDropPair(image("shp_25"), image("shp_26"));
        }

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_1) { // upside_down
            addDropDragPair(image("udn_1"), image("udn_2"));
            addDropDragPair(image("udn_3"), image("udn_4"));
            addDropDragPair(image("udn_5"), image("udn_6"));
            addDropDragPair(image("udn_7"), image("udn_8"));
            addDropDragPair(image("udn_9"), image("udn_10"));
            addDropDragPair(image("udn_11"), image("udn_12"));
            addDropDragPair(image("udn_13"), image("udn_14"));
            addDropDragPair(image("udn_15"), image("udn_16"));
            addDropDragPair(image("udn_17"), image("udn_18"));
            addDropDragPair(image("udn_19"), image("udn_20"));

            addDragDropPairWithResult(image("umb_1"), image("umb_2"), image("umb_3"));
            addDragDropPairWithResult(image("umb_4"), image("umb_5"), image("umb_6"));
            addDragDropPairWithResult(image("umb_7"), image("umb_8"), image("umb_9"));
            addDragDropPairWithResult(image("umb_10"), image("umb_11"), image("umb_12"));
            addDragDropPairWithResult(image("umb_13"), image("umb_14"), image("umb_15"));
            addDragDropPairWithResult(image("umb_16"), image("umb_17"), image("umb_18"));
            addDragDropPairWithResult(image("umb_19"), image("umb_20"), image("umb_21"));
            addDragDropPairWithResult(image("umb_22"), image("umb_23"), image("umb_24"));
            addDragDropPairWithResult(image("umb_25"), image("umb_26"), image("umb_27"));

        }

    }

    /**
     * Registers the pair, then gives the controller a result image for the drag item. A later call
     * for the same drag item passes a new result image for it.
     */
    private void addDragDropPairWithResult(int dragItem, int dropItem, int tumbItems) {
        addDragDropPair(dragItem, dropItem);
        m_dragController.setDropResultTumbId(dragItem, tumbItems);
    }

    /**
     * Takes the drop-first argument order but keys the result image by the drag item, like the
     * drag-first variant.
     */
    private void addDropDragPairWithResult(int dropItem, int dragItem, int tumbItems) {
        addDropDragPair(dropItem, dragItem);
        m_dragController.setDropResultTumbId(dragItem, tumbItems);
    }

    /**
     * Combines a drop-first pair, its result image and a sound array, all keyed by the drag item.
     */
    private void addDropDragPairWithResultAndSound(int dropItem, int dragItem, int tumbItems, Integer[] sound) {
        addDropDragPairWithResult(dropItem, dragItem, tumbItems);
        m_dragController.setRawResource(dragItem, sound);
    }

    /**
     * Registers the pair and hands the sound array to the controller under the drag item. Callers
     * pass one or two audio ids.
     */
    private void addDragDropPairWithSound(int dragItem, int dropItem, Integer[] sound) {
        addDragDropPair(dragItem, dropItem);
        m_dragController.setRawResource(dragItem, sound);
    }

    /**
     * Wraps a single sound id in a one-element array. This overload is chosen when the third
     * argument is an Integer rather than an Integer array.
     */
    private void addDragDropPairWithSound(int dragItem, int dropItem, Integer rawId) {
        Integer[] soundIds = { rawId };
        addDragDropPairWithSound(dragItem, dropItem, soundIds);
    }

    /**
     * Drop-first counterpart that registers a sound array under the drag item.
     */
    private void addDropDragPairWithSound(int dropItem, int dragItem, Integer[] sound) {
        addDropDragPair(dropItem, dragItem);
        m_dragController.setRawResource(dragItem, sound);
    }

    /**
     * Wraps a single sound id, such as a raw car sound, in a one-element array for the drop-first
     * variant.
     */
    private void addDropDragPairWithSound(int dropItem, int dragItem, Integer sound) {
        Integer[] soundIds = { sound };
        addDropDragPairWithSound(dropItem, dragItem, soundIds);
    }

    /**
     * Returns the registered partner, or the image itself when none is registered. A shape without
     * a pair is therefore shown unchanged in the grid.
     */
    Integer getDropImage(Integer dragImage) {
        return (m_imageIdToDropId.containsKey(dragImage)) ? m_imageIdToDropId.get(dragImage) : dragImage;
    }

    /**
     * Returns the registered drag image for a drop image, or the same id when none is registered.
     */
    Integer getDragImage(Integer dropImage) {
        return (m_imageIdToDragId.containsKey(dropImage)) ? m_imageIdToDragId.get(dropImage) : dropImage;
    }

    /**
     * These four languages use the color list without obc_19, which matches the first color branch
     * in matchDragDropIds.
     */
    private boolean hasNoPurpleColor() {
        return isGerman() || isPortoguese() || isRussian() || isJapanese();
    }

    /**
     * Sizes all question tables from m_data's level and question counts, then fills them for the
     * current section. Each branch creates level 1 questions 1 to 12, each exactly once. The
     * question number passed in decides the slot, so the call order does not matter. Any section
     * value other than LEVEL_1 or LEVEL_2 takes the final branch.
     */
    void fillQuestions() {

        m_matchShapes = new CMatchShapes[m_data.m_levelsNum][m_data.m_levelQuestionsNum];
        m_questionIcon = new Integer[m_data.m_levelsNum][m_data.m_levelQuestionsNum];
        m_questionFeedback = new Integer[m_data.m_levelsNum][m_data.m_levelQuestionsNum];
        m_questionIconView = new ImageView[m_data.m_levelsNum][m_data.m_levelQuestionsNum];
        m_questionSound = new Integer[m_data.m_levelsNum][m_data.m_levelQuestionsNum];

        if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_1) {

            Integer[] abcAnimalsShapes;

            // The animal list differs by language, so each entry has a pair in the matching branch
            // of matchDragDropIds.
            if (isGerman()) {
                abcAnimalsShapes = new Integer[] { image("lt3_ab1"), image("lt3_ab7"), image("lt3_ab5"), image("lt3_ab9"), image("lt3_ab11"), image("lt3_ab15"),
                        image("lt3_ab13"), image("lt3_ab17"), image("lt3_ab19") };
            } else if (isFrench()) {
                abcAnimalsShapes = new Integer[] { image("lt3_ab3"), image("lt3_ab7"), image("lt3_ab5"), image("lt3_ab9"), image("lt3_ab11"), image("lt3_ab15"),
                        image("lt3_ab13"), image("lt3_ab17"), image("lt3_ab19") };
            } else if (isItalian()) {
                abcAnimalsShapes = new Integer[] { image("lt3_ab3"), image("lt3_ab7"), image("lt3_ab5"), image("lt3_ab9"), image("lt3_ab11"), image("lt3_ab15"),
                        image("lt3_ab13"), image("lt3_ab17"), image("lt3_ab19") };
            } else if (isArabic()) {
                abcAnimalsShapes = new Integer[] { image("lt3_ab1"), image("lt3_ab7"), image("lt3_ab5"), image("lt3_ab11"), image("lt3_ab15"), image("lt3_ab13"),
                        image("lt3_ab17"), image("lt3_ab19"), image("lt3_ab21") };
            } else if (isJapanese()) {
                abcAnimalsShapes = new Integer[] { image("lt3_ab3"), image("lt3_ab7"), image("lt3_ab5"), image("lt3_ab9"), image("lt3_ab11"), image("lt3_ab15"),
                        image("lt3_ab13"), image("lt3_ab19"), image("lt3_ab21") };
            } else if (isSpanish()) {
                abcAnimalsShapes = new Integer[] { image("lt3_ab3"), image("lt3_ab7"), image("lt3_ab5"), image("lt3_ab9"), image("lt3_ab11"), image("lt3_ab29"),
                        image("lt3_ab13"), image("lt3_ab17"), image("lt3_ab19") };
            } else if (isDutch()) {
                abcAnimalsShapes = new Integer[] { image("lt3_ab1"), image("lt3_ab3"), image("lt3_ab5"), image("lt3_ab7"), image("lt3_ab9"), image("lt3_ab11"),
                        image("lt3_ab13"), image("lt3_ab15"), image("lt3_ab17") };
            } else if (isPolish()) {
                abcAnimalsShapes = new Integer[] { image("lt3_ab1"), image("lt3_ab3"), image("lt3_ab7"), image("lt3_ab5"), image("lt3_ab9"), image("lt3_ab11"),
                        image("lt3_ab13"), R.drawable.lt3_ab69, image("lt3_ab17") };
            } else if (isRussian() || isPortoguese()) {
                // Russian and Portuguese have ten animals. loadQuestion draws nine of them at
                // random, so a different one is left out each time.
                abcAnimalsShapes = new Integer[] { image("lt3_ab1"), image("lt3_ab3"), image("lt3_ab7"), image("lt3_ab5"), image("lt3_ab9"), image("lt3_ab11"),
                        image("lt3_ab15"), image("lt3_ab13"), image("lt3_ab17"), image("lt3_ab19") };
            } else {
                abcAnimalsShapes = new Integer[] { image("lt3_ab19"), image("lt3_ab7"), image("lt3_ab5"), image("lt3_ab9"), image("lt3_ab11"), image("lt3_ab15"),
                        image("lt3_ab13"), image("lt3_ab17"), image("lt3_ab21") };
            }

            Integer[] abcShapes;

            if (isGerman()) {
                abcShapes = new Integer[] { image("cs_6"), image("cs_4"), image("cs_2"), image("cs_8"), image("cs_14"), image("cs_18"), image("cs_10"), image("cs_16"),
                        image("cs_12"), image("cs_20"), image("cs_22"), image("cs_24"), image("cs_26"), image("cs_28"), image("cs_30"), image("cs_32"), image("cs_34"),
                        image("cs_36"), image("cs_38"), image("cs_40"), image("cs_42"), image("cs_44"), image("cs_46"), image("cs_48"), image("cs_50"), image("cs_52") };
            } else if (isDutch()) {
                abcShapes = new Integer[] { image("cs_6"), image("cs_4"), image("cs_2"), image("cs_8"), image("cs_14"), image("cs_18"), image("cs_10"), image("cs_16"),
                    image("cs_12"), image("cs_20"), image("cs_22"), image("cs_24"), image("cs_26"), image("cs_28"), image("cs_30"), image("cs_32"), image("cs_34"),
                    image("cs_36"), image("cs_38"), image("cs_40"), image("cs_42"), image("cs_44"), image("cs_46"), image("cs_48"), image("cs_50"), image("cs_52") };
            } else if (isPortoguese()) {
                abcShapes = new Integer[] { image("cs_6"), image("cs_4"), image("cs_2"), image("cs_8"), image("cs_14"), image("cs_18"), image("cs_10"), image("cs_16"),
                        image("cs_12"), image("cs_20"), image("cs_24"), image("cs_26"), image("cs_28"), image("cs_30"), image("cs_32"), image("cs_34"),
                        image("cs_36"), image("cs_38"), image("cs_40"), image("cs_42"), image("cs_44"), image("cs_48"), image("cs_52") };
            } else if (isRussian()) {
                abcShapes = new Integer[] { image("cs_6"), image("cs_4"), image("cs_2"), image("cs_8"), image("cs_14"), image("cs_18"), image("cs_10"), image("cs_16"),
                        image("cs_12"), image("cs_20"), image("cs_22"), image("cs_24"), image("cs_26"), image("cs_28"), image("cs_30"), image("cs_32"), image("cs_34"),
                        image("cs_36"), image("cs_38"), image("cs_40"), image("cs_42"), image("cs_44"), image("cs_46"), image("cs_48"), image("cs_50"), image("cs_52"),
                        image("cs_54"), image("cs_56"), image("cs_58"), image("cs_60"), image("cs_62"), image("cs_64"), image("cs_66") };
            } else if (isJapanese()) {
                abcShapes = new Integer[] { image("lt2_abc6"), image("lt2_abc4"), image("lt2_abc2") , image("lt2_abc8") , image("lt2_abc14") , image("lt2_abc18") ,
                        image("lt2_abc10") , image("lt2_abc16") , image("lt2_abc12") , image("lt2_abc20") , image("lt2_abc22") , image("lt2_abc24") ,
                        image("lt2_abc26") , image("lt2_abc28") , image("lt2_abc30") , image("lt2_abc32") , image("lt2_abc34") , image("lt2_abc36")  };
            } else if (isArabic()) {
                abcShapes = new Integer[] { image("cs_6"), image("cs_4"), image("cs_2"), image("cs_8"), image("cs_14"), image("cs_18"), image("cs_10"), image("cs_16"),
                        image("cs_12"), image("cs_20"), image("cs_22"), image("cs_24"), image("cs_26"), image("cs_28"), image("cs_30"), image("cs_32"), image("cs_34"),
                        image("cs_36"), image("cs_38"), image("cs_40"), image("cs_42"), image("cs_44"), image("cs_46"), image("cs_48"), image("cs_50"), image("cs_52"),
                        image("cs_54"), image("cs_56") };
            } else if (isPolish()) {
                abcShapes = new Integer[] { image("cs_6"), image("cs_4"), image("cs_2"), image("cs_8"), image("cs_14"), image("cs_18"), image("cs_10"), image("cs_16"),
                        image("cs_12"), image("cs_20"), image("cs_22"), image("cs_24"), image("cs_26"), image("cs_28"), image("cs_30"), image("cs_32"),
                        image("cs_36"), image("cs_38"), image("cs_40"), image("cs_42"), image("cs_46"), image("cs_50"), image("cs_52") };
            } else {
                abcShapes = new Integer[] { image("cs_6"), image("cs_4"), image("cs_2"), image("cs_8"), image("cs_14"), image("cs_18"), image("cs_10"), image("cs_16"),
                        image("cs_12"), image("cs_20"), image("cs_22"), image("cs_24"), image("cs_26"), image("cs_28"), image("cs_30"), image("cs_32"), image("cs_34"),
                        image("cs_36"), image("cs_38"), image("cs_40"), image("cs_42"), image("cs_44"), image("cs_46"), image("cs_48"), image("cs_50"), image("cs_52") };
            }

            // Default feedback and icon images for the alphabet questions. The language checks
            // that follow replace them where a language uses other images.
            Integer datFeedback = image("fd_ch25");

            Integer zAnimalFeedback = image("lt3_ab_z_icon");

            if (isRussian()) {
                zAnimalFeedback = image("lt3_ab4");
            } else if (isJapanese()) {
                zAnimalFeedback = image("lt3_ab10");
            } else if (isArabic()) {
                zAnimalFeedback = image("lt3_ab18");
            }

            Integer feedBackUpperxDrop = image("fd_ch19");
            Integer upperLowerQ = image("cs_8");

            // The icon for the letter question changes for languages whose letter images differ.
            if (isRussian()) {
                upperLowerQ = image("cs_25");
            } else if (isArabic()) {
                upperLowerQ = image("cs_29");
            } else if(isJapanese()) {
                upperLowerQ = image("lt2_abc9");
            }

            // clock
            Integer[] clockShapes = { image("clk_5"), image("clk_1"), image("clk_3"), image("clk_7"), image("clk_9"), image("clk_11"), image("clk_13"),
                    image("clk_15"), image("clk_17"), image("clk_19"), image("clk_21"), image("clk_23") };

            Integer[] musicShapes = { image("msc_5"), image("msc_1"), image("msc_3"), image("msc_7"), image("msc_9"), image("msc_11"), image("msc_13"),
                    image("msc_15"), image("msc_19") };

            Integer[] occupationToolsShapes = { image("oct_2"), image("oct_6"), image("oct_8"), image("oct_12"), image("oct_14"), image("oct_18"), image("oct_16"),
                    image("oct_4"), image("oct_20"), image("oct_22") };

            Integer[] socksWithSameCategory = { image("prs_5"), image("prs_1"), image("prs_3"), image("prs_7"), image("prs_9"), image("prs_11"), image("prs_13"),
                    image("prs_15"), image("prs_17"), image("prs_19"), image("prs_21"), image("prs_23") };

            Integer[] relationsShapes = { image("rl_2"), image("rl_8"), image("rl_11"), image("rl_14"), image("rl_17"), image("rl_20"), image("rl_23"), image("rl_26"),
                    image("rl_29"), image("rl_32") };

            Integer[] roseShapes = { image("shm_5"), image("shm_1"), image("shm_3"), image("shm_7"), image("shm_9"), image("shm_11"), image("shm_13"), image("shm_15"),
                    image("shm_17") };

            Integer[] upsideDownShapes = { image("udn_2"), image("udn_6"), image("udn_8"), image("udn_12"), image("udn_14"), image("udn_18"), image("udn_16"),
                    image("udn_4"), image("udn_10"), image("udn_20") };

            Integer[] countingBasicsShapes = { image("umb_1"), image("umb_4"), image("umb_7"), image("umb_10"), image("umb_13"), image("umb_16"), image("umb_19"),
                    image("umb_22"), image("umb_25") };

            Integer[] largestObjectShapes = { image("cnt_7"), image("cnt_3"), image("cnt_1"), image("cnt_5"), image("cnt_9"), image("cnt_11"), image("cnt_13"),
                    image("cnt_15"), image("cnt_17") };

            Integer[] smallestRoseShapes = { image("ros_5"), image("ros_1"), image("ros_3"), image("ros_7"), image("ros_9"), image("ros_11"), image("ros_13"),
                    image("ros_15"), image("ros_17"), image("ros_19"), image("ros_21"), image("ros_23") };

            Integer[] carsShapes = { image("car_2"), image("car_28"), image("car_6"), image("car_8"), image("car_12"), image("car_14"), image("car_18"),
                    image("car_20"), image("car_22") };

            // Each call gives the question id, its shape list, its feedback image and its
            // levels-page icon.
            createQuestion(1, 1, "abc-animals", abcAnimalsShapes, datFeedback, zAnimalFeedback);

            createQuestion(1, 6, "upper-lower", abcShapes, feedBackUpperxDrop, upperLowerQ);

            createQuestion(1, 3, "objects-sum", largestObjectShapes, image("fd_ch30"), image("cnt_18"));

            createQuestion(1, 8,  "music", musicShapes, image("fd_ch25"), image("msc_1"));

            createQuestion(1, 9, "clock", clockShapes, feedBackUpperxDrop, image("clk_1"));

            createQuestion(1, 12,"occupation-tools", occupationToolsShapes,image("fd_ch23"),image( "oct_4"));

            createQuestion(1, 5,"socks", socksWithSameCategory,image("fd_ch26"),image( "prs_1") );

            createQuestion(1, 11, "relations", relationsShapes,image("fd_ch27"), image( "rl_3"));

            createQuestion(1, 10, "shapes-similarity", roseShapes,image("fd_ch24"), image( "shm_1"));

            createQuestion(1, 4, "upper-look",upsideDownShapes,image("fd_ch29"), image( "udn_1"));

            createQuestion(1, 7, "roses", smallestRoseShapes,image("fd_ch28"), image( "ros_5"));


            createQuestion(1, 2, "cars", carsShapes,image("fd_ch21"), image( "car_6"));

        } else if (CMultiLevelsLessonData.s_currentSectionType == SectionType.LEVEL_2) {

            Integer[] gearsMatchShapes = { image("lt3_ge2"), image("lt3_ge6"), image("lt3_ge8"), image("lt3_ge12"), image("lt3_ge14"), image("lt3_ge18"),
                    image("lt3_ge16"), image("lt3_ge4"), image("lt3_ge10") };

            Integer[] handsMatchShapes = { image("lt2_hnd2"), image("lt2_hnd4"), image("lt2_hnd16"), image("lt2_hnd8"), image("lt2_hnd14"), image("lt2_hnd18"),
                    image("lt2_hnd10"), image("lt2_hnd6"), image("lt2_hnd12") };

            Integer[] hatTextureShapes = { image("ht_5"), image("ht_1"), image("ht_3"), image("ht_7"), image("ht_9"), image("ht_11"), image("ht_13"), image("ht_15"),
                    image("ht_17"), image("ht_19"), image("ht_21"), image("ht_23"), image("ht_25"), image("ht_27"), image("ht_29") };

            Integer[] numbersSumShapes = { image("lt3_m1"), image("lt3_m3"), image("lt3_m5"), image("lt3_m7"), image("lt3_m9"), image("lt3_m11"), image("lt3_m13"),
                    image("lt3_m15"), image("lt3_m17") };

            Integer[] monkeyShapes = { image("mn_13"), image("mn_15"), image("mn_9"), image("mn_7"), image("mn_11"), image("mn_17"), image("mn_19"), image("mn_21"),
                    image("mn_23") };

            Integer[] cubesShapes = { image("cub_5"), image("cub_1"), image("cub_3"), image("cub_7"), image("cub_9"), image("cub_11"), image("cub_13"), image("cub_15"),
                    image("cub_17") };

            Integer[] countOppositeShapes = { image("nmp_1"), image("nmp_5"), image("nmp_7"), image("nmp_11"), image("nmp_13"), image("nmp_17"), image("nmp_15"),
                    image("nmp_3"), image("nmp_9") };

            Integer[] textureShapes = { image("nhs_5"), image("nhs_1"), image("nhs_3"), image("nhs_7"), image("nhs_9"), image("nhs_11"), image("nhs_13"), image("nhs_15"),
                    image("nhs_17") };

            Integer[] upperLowerSpinnerShapes = { image("shp_5"), image("shp_1"), image("shp_3"), image("shp_7"), image("shp_9"), image("shp_11"), image("shp_13"),
                    image("shp_15"), image("shp_17"), image("shp_19"), image("shp_21"), image("shp_23"), image("shp_25") };

            Integer[] objectColoringShapes = { image("obc_7"), image("obc_3"), image("obc_5"), image("obc_9"), image("obc_11"), image("obc_13"), image("obc_15"),
                    image("obc_17"), image("obc_19") };

            Integer[] objectColoringShapesNo = { image("obc_7"), image("obc_3"), image("obc_21"), image("obc_5"), image("obc_9"), image("obc_11"), image("obc_13"),
                    image("obc_15"), image("obc_17") };

            Integer[] objectColoringShapesDutch = { image("obc_3"), image("obc_5"), image("obc_7"), image("obc_9"), image("obc_11"), image("obc_15"), image("obc_17"),
                    image("obc_19"), image("obc_21") };

            Integer[] objectColoringShapesPolish = { image("obc_7"), image("obc_3"), image("obc_5"), image("obc_9"), image("obc_11"), image("obc_13"), image("obc_21"),
                    image("obc_17"), image("obc_19") };

            // Picks the color list for the language. The three alternatives are built
            // unconditionally, and only one is used.
            if (hasNoPurpleColor()) {
                objectColoringShapes = objectColoringShapesNo;
            } else if (isDutch()) {
                objectColoringShapes = objectColoringShapesDutch;
            } else if (isPolish()) {
                objectColoringShapes = objectColoringShapesPolish;
            }

            Integer[] cylindersShapes = { image("hpy_4"), image("hpy_1"), image("hpy_10"), image("hpy_7"), image("hpy_13"), image("hpy_16"), image("hpy_19"),
                    image("hpy_22"), image("hpy_25") };

            Integer[] abcStoryShapes = { image("abk_4"), image("abk_1"), image("abk_10"), image("abk_7"), image("abk_13"), image("abk_16"), image("abk_19"),
                    image("abk_22"), image("abk_25") };

            createQuestion(1, 2, "count-opposite", countOppositeShapes, image("fd_ch22"), image("nmp_8"));

            createQuestion(1, 6, "gears", gearsMatchShapes, image("fd_ch21"), image("lt3_ge18"));

            createQuestion(1, 7, "shapes-mix", upperLowerSpinnerShapes, image("fd_ch30"), image("shp_21"));

            createQuestion(1, 10, "hat-texture", hatTextureShapes, image("fd_ch23"), image("ht_5"));

            createQuestion(1, 5, "cubes", cubesShapes, image("fd_ch24"), image("cub_11"));

            createQuestion(1, 4, "new_houses", textureShapes, image("fd_ch28"), image("nhs_9"));

            createQuestion(1, 8, "hands-counting", handsMatchShapes, image("fd_ch22"), image("lt2_hnd7"));

            createQuestion(1, 1, "object-coloring", objectColoringShapes, image("fd_ch16"), image("obc_4"));

            createQuestion(1, 3, "abcKids", abcStoryShapes, image("fd_ch21"), image("abk_27"));

            createQuestion(1, 12, "number-sum", numbersSumShapes, image("fd_ch26"), image("lt3_m5"));

            createQuestion(1, 11, "half_peramides", cylindersShapes, image("fd_ch30"), image("hpy_18"));

            createQuestion(1, 9, "monkey", monkeyShapes, image("fd_ch27"), image("mn_21"));

        } else { // LEVEL 3

            Integer[] usedShapes = { image("src_7"), image("src_1"), image("src_5"), image("src_9"), image("src_11"), image("src_13"), image("src_15"), image("src_17"),
                    image("src_19"), image("src_21") };

            Integer[] iqMatchShapes = { image("iq_5"), image("iq_1"), image("iq_3"), image("iq_7"), image("iq_9"), image("iq_11"), image("iq_13"), image("iq_15"),
                    image("iq_17") };

            Integer[] addMatchShapes = { image("add_2"), image("add_4"), image("add_20"), image("add_16"), image("add_8"), image("add_14"), image("add_18"),
                    image("add_10"), image("add_6"), image("add_12") };

            Integer[] cubesShapes = { image("cbs_5"), image("cbs_1"), image("cbs_3"), image("cbs_7"), image("cbs_9"), image("cbs_11"), image("cbs_13"), image("cbs_15"),
                    image("cbs_17") };

            Integer[] fruitsShapes = { image("frc_5"), image("frc_1"), image("frc_3"), image("frc_7"), image("frc_9"), image("frc_11"), image("frc_13"), image("frc_15"),
                    image("frc_17") };

            Integer[] dropSpinnerShapes = { image("prd_2"), image("prd_4"), image("prd_16"), image("prd_8"), image("prd_14"), image("prd_18"), image("prd_10"),
                    image("prd_6"), image("prd_12") };

            Integer[] upperLowerSpinnerShapes = { image("hus_1"), image("hus_3"), image("hus_5"), image("hus_7"), image("hus_9"), image("hus_11"), image("hus_13"),
                    image("hus_15"), image("hus_17") };

            Integer[] texturePeriodicityShapes = { image("pcm_4"), image("pcm_1"), image("pcm_10"), image("pcm_7"), image("pcm_13"), image("pcm_16"), image("pcm_19"),
                    image("pcm_22"), image("pcm_25") };

            Integer[] shapesMatchShapes = { image("sh_s1_1"), image("sh_s2_1"), image("sh_s3_1"), image("sh_s4_1"), image("sh_s5_1"), image("sh_s6_1"),
                    image("sh_s7_1"), image("sh_s8_1"), image("sh_s9_1") };

            Integer[] shapesShadowShapes = { image("sh1"), image("sh2"), image("sh3"), image("sh4"), image("sh5"), image("sh6"), image("sh7"), image("sh8"),
                    image("sh9") };

            Integer[] shapesSpinnerShapes = { image("sub_5"), image("sub_1"), image("sub_3"), image("sub_7"), image("sub_9"), image("sub_11"), image("sub_13"),
                    image("sub_15"), image("sub_17") };

            Integer[] mixColorShapes = { image("mix_7"), image("mix_3"), image("mix_1"), image("mix_5"), image("mix_9"), image("mix_11"), image("mix_13"), image("mix_15"),
                    image("mix_17") };

            Integer[] clocksSpinnerShapes = { image("clo_2"), image("clo_4"), image("clo_6"), image("clo_8"), image("clo_10"), image("clo_12"), image("clo_14"),
                    image("clo_16"), image("clo_18") };

            // The section's twelve questions, placed by their question numbers.
            createQuestion(1, 1, "cubes_shadow", cubesShapes, image("fd_ch16"), image("cub_15"));

            createQuestion(1, 2, "clocks-2", clocksSpinnerShapes, image("fd_ch21"), image("clo_8"));

            createQuestion(1, 3, "pyramids", dropSpinnerShapes, image("fd_ch24"), image("prd_11"));

            createQuestion(1, 8, "3_shapes_shadow", shapesShadowShapes, image("fd_ch22"), image("sh8"));

            createQuestion(1, 10, "shapes_similarity_2", shapesMatchShapes, image("fd_ch23"), image("sh_s3_1"));

            createQuestion(1, 12, "house_completion", upperLowerSpinnerShapes, image("fd_ch26"), image("hus_full"));

            createQuestion(1, 9, "addition_complex", addMatchShapes, image("fd_ch27"), image("add_4"));

            createQuestion(1, 6, "fruitsCounting", fruitsShapes, image("fd_ch28"), image("frc_3"));

            createQuestion(1, 5, "color-mix", mixColorShapes, image("fd_ch28"), image("mix_13"));

            createQuestion(1, 4, "sources", usedShapes, image("fd_ch29"), image("src_11"));

            createQuestion(1, 7, "iq_1", iqMatchShapes, image("fd_ch28"), image("iq_1"));

            createQuestion(1, 11, "subtraction", shapesSpinnerShapes, image("fd_ch22"), image("sub_10"));

        }

    }

    /**
     * The language checks delegate to the language service in m_data. fillQuestions and
     * matchDragDropIds both branch on them, and their lists must agree for every drawn shape to
     * have a partner.
     */
    private boolean isSpanish() {
        return m_data.m_languageService.isSpanish();
    }

    private boolean isItalian() {
        return m_data.m_languageService.isItalian();
    }

    private boolean isFrench() {
        return m_data.m_languageService.isFrench();
    }

    private boolean isPolish() {
        return m_data.m_languageService.isPolish();
    }

    private boolean isArabic() {
        return m_data.m_languageService.isArabic();
    }

    private boolean isJapanese() {
        return m_data.m_languageService.isJapanese();
    }


    private boolean isRussian() {
        return m_data.m_languageService.isRussian();
    }

    private boolean isPortoguese() {
        return m_data.m_languageService.isPortuguese();
    }

    private boolean isDutch() {
        return m_data.m_languageService.isDutch();
    }

    private boolean isGerman() {
        return m_data.m_languageService.isGerman();
    }

    /**
     * level and question index m_questionFeedback, m_questionIcon and m_matchShapes as [level -
     * 1][question - 1]. Every call in this class passes level 1 and a question from 1 to 12. The
     * question must not exceed m_data.m_levelQuestionsNum, or the assignment throws
     * ArrayIndexOutOfBoundsException.
     */
    private void createQuestion(int level, int question, String questionId, Integer[] levelData, Integer feedbackImage, Integer openComand) {
        m_questionFeedback[level - 1][question - 1] = feedbackImage;
        m_questionIcon[level - 1][question - 1] = openComand;
        m_matchShapes[level - 1][question - 1] = new CMatchShapes(levelData, questionId);
    }

    /**
     * Fills the same three slots as createQuestion, which it has just called, and then adds the
     * opening sound that loadQuestion plays.
     */
    private void createQuestionWithOpeningSound(int level, int question, String questionId, Integer[] levelData, Integer feedbackImage, Integer openComand, Integer soundId) {
        createQuestion(level, question, questionId, levelData, feedbackImage, openComand);
        m_questionFeedback[level - 1][question - 1] = feedbackImage;
        m_questionIcon[level - 1][question - 1] = openComand;
        m_matchShapes[level - 1][question - 1] = new CMatchShapes(levelData, questionId);
        m_questionSound[level - 1][question - 1] = soundId;
    }

    /**
     * This overload takes a list of alternatives per shape. CMultiOptionsMatchShapes chooses among
     * them once, here, so the choice stays fixed until fillQuestions runs again.
     */
    private void createQuestion(int level, int question, String questionId, ArrayList<Integer[]> levelData, int feedbackImage, int openComand) {
        m_questionFeedback[level - 1][question - 1] = feedbackImage;
        m_questionIcon[level - 1][question - 1] = openComand;
        m_matchShapes[level - 1][question - 1] = new CMultiOptionsMatchShapes(levelData, questionId);
    }

    /**
     * Draws the levels page on the match layout with the questions background, passing the level
     * to show and whether music plays.
     */
    @Override
    public void loadLevelsPage(int level, boolean playMusic) {

        RelativeLayout mainLayout = findViewById(R.id.match_layout);

        m_data.loadLevelsPage(mainLayout, image("bg_questions"), 1, 4, 3, level, playMusic, false);
    }

    /**
     * Returns the icon for a 1-based level and question. Slots that were never filled return null.
     */
    @Override
    public Integer getQuestionIcon(int level, int question) {
        return m_questionIcon[level - 1][question - 1];
    }

    /**
     * Returns false while an earlier tap is still being handled. Otherwise it claims the guard and
     * returns true.
     */
    private boolean startSelection() {
        if (m_clickIsStillHandled) {
            return false;
        }

        m_clickIsStillHandled = true;

        return true;
    }

    /**
     * Releases the guard so the next grid tap is accepted.
     */
    private void endSelection() {
        m_clickIsStillHandled = false;
    }

    /**
     * Matches the top card by tapping a grid cell. If the cell still accepts drops and the card
     * can be dragged, a drag is started. When the card's drop id equals the cell's id, the drop
     * completes and the cell stops accepting. Otherwise the cell turns red for a second and the
     * incorrect sound plays. In every path past the guard, the drag is then cancelled and the
     * guard is released 100 ms later.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // An empty stack means every card is used up, so the tap is ignored before the guard is
        // touched.
        if (m_currentQuestionDragLayout.getChildCount() == 0) {
            return;
        }

        if (!startSelection()) {
            return;
        }

        // The last child is the card drawn on top, the one addDragImages made opaque and
        // draggable.
        CDragableImageView currentIconView = (CDragableImageView)m_currentQuestionDragLayout.getChildAt(m_currentQuestionDragLayout.getChildCount() - 1);
        CDragableImageView clickedSelectedIconView = (CDragableImageView)v;

        // A cell that no longer accepts drops, or a top card that cannot be dragged, produces no
        // match. The guard is still released and the drag cancelled below.
        if (!clickedSelectedIconView.m_acceptDrop || !currentIconView.m_enableDrag) {
            // no drop happens
        } else {
            startDrag(currentIconView);

            // A match compares the card's drop id with the cell's view id. On success, the cell is
            // closed first so a second tap cannot reuse it, and then the drop completes.
            if (currentIconView.getDropId() == clickedSelectedIconView.getId()) {
                clickedSelectedIconView.m_acceptDrop = false;
                currentIconView.onDropCompleted(clickedSelectedIconView, true);
            } else {
                clickedSelectedIconView.setBackgroundResource(image("incorrect_answer_bg"));

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Restores the cell after one second. A cell that still accepts drops gets
                        // the white card. One that has since been matched gets the drop background
                        // registered in onCreate.
                        int backgroundId = (clickedSelectedIconView.m_acceptDrop) ? image("card_white_4") : m_dragController.getDropBackgroundImageId();
                        clickedSelectedIconView.setBackgroundResource(backgroundId);
                    }
                }, 1000);

                // The player may be null. When it is not, it is released once the incorrect sound
                // finishes.
                final MediaPlayer mp = m_data.m_examAudioPlayer.playIncorrectPeeb();

                if(mp != null){
                    mp.setOnCompletionListener(new OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                }
            }
        }

        // The guard is released 100 ms later, so taps arriving sooner are dropped by
        // startSelection.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                endSelection();
            }
        }, 100);

        // Cancels the drag started for this tap, whether or not it matched, so the controller is
        // idle for the next touch.
        m_dragController.cancelDrag();
    }

    /**
     * Clears the start time and stops the timer before returning to the levels page, so the
     * abandoned question no longer counts.
     */
    @Override
    public void handleExitQuestion(int level) {
        m_currentQuestionStartTime = null;
        m_data.endTimer();
        loadLevelsPage(level, false);
    }

    @Override
    public void exit() {
        finish();
    }

    /**
     * On timeout, the same question is reloaded from the current level and question number.
     */
    @Override
    public void handleTimeOut() {
        m_playStartLevelSound = false;
        loadQuestion(m_data.m_currentLevel, m_data.m_currentQuestionNumber);
    }

    @Override
    public Date getLastQuestionStartTime() {
        return m_currentQuestionStartTime;
    }

    /**
     * With shallShowAdsApp returning false, this always goes to the application controller's
     * purchase flow.
     */
    @Override
    public void purchaseFullVersion() {
        if (shallShowAdsApp()) {
            m_data.m_applicationController.showAppAtMarket(Peschool3Ads);
        } else {
            m_data.m_applicationController.purchaseFullVersion(this);
        }
    }

    private boolean shallShowAdsApp() {
        return false;
    }

    /**
     * Forwards the result to the application controller's billing handler. That is the only
     * handling here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        m_data.m_applicationController.handleBillingActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finishActivity() {

    }

    @Override
    public boolean isNewQuestion(int level, int question) {
        return false;
    }

    /**
     * The prefix and count of gift images passed to StickersPageData. They decide which sticker
     * images the page offers.
     */
    private String getGiftPrefix(){
        return "pre_scr_";
    }

    private int getGiftsNumber(){
        return 28;
    }

    @Override
    public void setComplexityLevel(int g) {

    }

    @Override
    public int getComplexityLevel() {
        return 0;
    }

    @Override
    public boolean isExiting() {
        return false;
    }

    /**
     * Clicks on cards need no action, because a drag already starts on touch-down in onTouch.
     */
    @Override
    public void onClick(View arg0) {

    }

    /**
     * Returns false so a long press on a card is not consumed here.
     */
    @Override
    public boolean onLongClick(View arg0) {
        return false;
    }

}
