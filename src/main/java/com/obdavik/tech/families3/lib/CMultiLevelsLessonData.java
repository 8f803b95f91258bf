/*
 * Builds the level-selection screen for a multi-level lesson and keeps the shared per-lesson
 * state: the current level and question, a per-question countdown clock, ad cadence, stored stars
 * and the reward animations. loadLevelsPage lays out a back header, a horizontally paged scroll
 * view holding one question-icon grid per level (through addLevelGrid and the inner CLevelMatrix),
 * and a footer. Icon taps, exits and timeouts are handed back to the ILesson, which loads
 * questions, exits or handles the timeout. The countdown is ticked on a java.util.Timer thread and
 * drawn through m_handler on the thread that created this object. m_applicationIsActive, set by
 * resumeLesson and cleared by pauseLesson, gates both the clock ticks and whether the gift dialogs
 * are shown or dismissed.
 */
package com.obdavik.tech.families3.lib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.FullPageAdListener;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.monetization.AdsMediator;
import com.obdavik.tech.utils.CApplicationController;
import com.obdavik.tech.utils.CHorizontalPageScrollView;
import com.obdavik.tech.utils.CRandomService;
import com.obdavik.tech.utils.CTimeService;
import com.obdavik.tech.utils.CViewAnimationService;
import com.obdavik.tech.utils.CViewIdManager;
import com.obdavik.tech.utils.IPageScrollListener;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives page-scroll callbacks from the CHorizontalPageScrollView it creates; the only callback
 * shown here, startScrollToPage, does nothing.
 */
public class CMultiLevelsLessonData implements IPageScrollListener {

    /**
     * Takes the shared controller, audio player and language service from the application
     * singleton, then sets the defaults: 2 levels, 12 questions per level, 6 free ones and a 30
     * second question timeout. It ends with startLevel(-1), so the current level reads -1 until a
     * real level is started.
     */
    public CMultiLevelsLessonData(ILesson lesson,CApplicationController.TLessonType lessonType) {
        Activity context = lesson.getContext();
        this.m_applicationController = CApplicationController.instance(context);
        this.m_examAudioPlayer = m_applicationController.m_examAudioPlayer;
        this.m_languageService = m_applicationController.m_languageService;
        this.m_displayService = new DisplayService(context);
        m_lesson = lesson;
        m_currentQuestionNumber =0;
        m_levelsNum = 2;
        m_levelQuestionsNum=12;
        m_freeLevelQuestionsNum = 6;
        m_lessonType = lessonType;
        m_randomService = new CRandomService();
        m_timeOut =30;
        m_isAdsEngineActive = m_applicationController.isAdsVersion();
        if(isAdsVersion())
        {
            m_adsMediator = AdsMediator.getInstance(context);
            m_adsMediator.enableAds();
        } else {
            // Each use of m_adsMediator in this class sits behind an isAdsVersion() check, so the
            // null set here is never dereferenced by these methods.
            m_adsMediator = null;
        }
        startLevel(-1);
    }

    public static CViewAnimationService m_animationService = new CViewAnimationService();


    public static MemoryManagement m_memoryManagement = new MemoryManagement();

    private static boolean m_showpPurchase = false;

    private static String m_questionFullPageAdMobUnit = "ca-app-pub-0000000000000000/0000000000";
    /**
     * m_levelsNum is overwritten by loadLevelsPage; it bounds the level loops in loadLevelsPage
     * and areAllQuestionsFinished and marks the last level for finishLevel.
     */
    public int m_levelsNum;
    /**
     * Used by areAllQuestionsFinished and isQuestionNumberExceedingLevelQuestionsNumber; the icon
     * grid instead shows rows times columns cells, so the two counts are only in step when the
     * caller's grid has 12 cells.
     */
    public int m_levelQuestionsNum;
    public int m_freeLevelQuestionsNum;
    public CViewIdManager m_idManager = new CViewIdManager();
    public Date m_levelStartTime;
    public CTimeService m_timeServices;
    public int m_currentLevel;
    public int m_currentQuestionNumber;
    /**
     * Timeout in seconds; the clock has 12 steps, so each step lasts m_timeOut*1000/12 ms, which
     * is 2500 ms for the default 30.
     */
    public int m_timeOut;
    /**
     * Starts false, so clock ticks are skipped and gift dialogs are not shown until resumeLesson
     * has run.
     */
    public boolean m_applicationIsActive;
    public LanguageService m_languageService ;
    public DisplayService m_displayService;
    public AdsMediator m_adsMediator;
    public CApplicationController.TLessonType m_lessonType;
    private ILesson m_lesson;
    public CRandomService m_randomService ;
    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, so
     * handleMessage runs there even though the Timer thread sends the messages.
     * m_currentQuestionTimerImage must be assigned before startTimer, since every tick sets its
     * background.
     */
    public Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            // m_timeToStartTimeOutAlarm is set by startTimer; with a 30 second timeout it is
            // tmr_11, so the alarm starts on the eleventh tick, at 25 s.
            if (m_currentQuestionTimerImageResource.equals(m_timeToStartTimeOutAlarm)) {
                Log.i("handleMessage: ","start play timeOut alarm");
                m_examAudioPlayer.playTimeOutAlarm();
            }
            m_currentQuestionTimerImage.setBackgroundResource(m_currentQuestionTimerImageResource);
            // The frames cycle tmr_1 up to tmr_12 and then wrap to tmr_0. The first tick fires at
            // once, so the thirteenth tick, at 12 x 2500 ms = 30 s for the default timeout, is the
            // one that reaches tmr_0 and reports the timeout.
            if(m_currentQuestionTimerImageResource == R.drawable.tmr_0){
                m_lesson.handleTimeOut();
            }
        }
    };
    /**
     * Eight entries, each colour twice; showStarsGift shuffles this array and launches one falling
     * star per entry.
     */
    Integer[] m_stars =
            {
                    R.drawable.star_blue,
                    R.drawable.star_gold,
                    R.drawable.star_green,
                    R.drawable.star_pink,
                    R.drawable.star_blue,
                    R.drawable.star_gold,
                    R.drawable.star_green,
                    R.drawable.star_pink,
            };
    
/**
 * Fifteen entries, five balloon drawables three times each; showBalloonsGift launches one balloon
 * per entry.
 */
Integer[] m_balloons =
   {
           R.drawable.bal_1,
           R.drawable.bal_2,
           R.drawable.bal_3,
           R.drawable.bal_4,
           R.drawable.bal_5,
           R.drawable.bal_1,
           R.drawable.bal_2,
           R.drawable.bal_3,
           R.drawable.bal_4,
           R.drawable.bal_5,
           R.drawable.bal_1,
           R.drawable.bal_2,
           R.drawable.bal_3,
           R.drawable.bal_4,
           R.drawable.bal_5,

   };
    /**
     * Null while no clock is running; startTimer replaces it and endTimer cancels it and sets it
     * back to null.
     */
    private Timer m_currentQuestionTimer = null;
    /**
     * With 2, loadFullPageAddIfNeeded requests an ad after the 2nd, 4th, 6th and later
     * even-numbered solved questions.
     */
    private int m_numberOfQuestionsToLoadAdAfter = 2;
    private Integer m_timeToStartTimeOutAlarm;
    /**
     * Incremented only by finishQuestion and never reset in this class, so the ad cadence counts
     * across levels.
     */
    private int m_numberOfSolvedQuestions= 0;
    public ImageView m_currentQuestionTimerImage;
    /**
     * Written by the TimerTask on the Timer thread and read by m_handler when each tick message
     * arrives.
     */
    private Integer m_currentQuestionTimerImageResource ;
    public CApplicationController m_applicationController;
    public CExamAudioPlayer m_examAudioPlayer;
    private int m_iconWidth;
    private int m_iconHeight;
    private boolean m_helpIsNeeded;
    private Dialog m_helpDialog;

    private boolean m_isAdsEngineActive;
    private boolean isAdsVersion(){
        return m_applicationController.isAdsVersion();
    }

    /**
     * Holds every level grid side by side; it is replaced each time loadLevelsPage runs.
     */
    RelativeLayout m_questionIconsLayout;

    /**
     * Without force, it returns when nothing is solved yet or when the count is not a multiple of
     * 2. For example, solved counts 0 and 1 return early and 2 loads an ad. force skips the count
     * check. Nothing happens in a version without ads.
     */
    public void loadFullPageAddIfNeeded(boolean force){
        if(isAdsVersion()) {
            if(!force) {
                if (m_numberOfSolvedQuestions==0 || m_numberOfSolvedQuestions % m_numberOfQuestionsToLoadAdAfter !=0)
                    return;
            }
            m_adsMediator.loadFullPageAd(null);
        }
    }

    /**
     * Makes the levels-page back button exit the lesson once the full-page ad closes, or straight
     * away when there are no ads.
     */
    private class ExitLessonListener implements FullPageAdListener {

        public void onOpen()
        {
        }

        public void onClose()
        {
            m_lesson.exit();
        }
    }

    /**
     * Only java.lang.Error is caught, so an exception from loadQuestion reaches the caller. Each
     * failure with retries left posts another attempt 200 ms later with one retry fewer. With 2
     * retries, attempts run at about 0, 200 and 400 ms, and a third failure, now at zero, opens
     * the levels page instead. The count must start at zero or above, because a negative count
     * never reaches zero and retries would go on as long as the error repeats.
     */
    public void safeLoadQuestion(final int level, final int questionNumber, int numberOfRetriesTries) {
        try {
            Log.i("safeLoadQuestion","try loadQuestion");
            m_lesson.loadQuestion(level,questionNumber);
        }catch (java.lang.Error e){
            if(numberOfRetriesTries==0){
                Log.i("safeLoadQuestion","loadLevelsPage");
                m_lesson.loadLevelsPage(level, false);
            } else {
                Log.i("safeLoadQuestion","Caught error: " + e.toString());
                Handler handler = new Handler();
                final int finalNumberOfRetriesTries = numberOfRetriesTries-1;
                handler.postDelayed(new Runnable(){public void run(){
                    Log.i("safeLoadQuestion","retry loadQuestion");
                    safeLoadQuestion(level,questionNumber, finalNumberOfRetriesTries);
                }}, 200);
            }
        }
    }

    /**
     * Lays out one level's rows times columns question cells inside the given RelativeLayout using
     * left and top margins only. Question numbers run row by row starting at 1.
     */
    private class CLevelMatrix {

        private int m_level;
        private int m_rows;
        private int m_columns;
        private ILesson m_lesson;
        private RelativeLayout m_levelGrid;
        private CApplicationController m_levelManager;
        private int m_cellWidth;
        private int m_cellHeight;
        private int m_widthSpacing;
        private int m_heightSpacing;


        public int getCount() {
            return m_rows*m_columns;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }


        public CLevelMatrix(ILesson lesson, RelativeLayout levelGrid, int level, CApplicationController levelManager
                ,int rows,int columns, int cellWidth, int cellHeight, int widthSpacing, int heightSpacing  ) {
            m_rows = rows;
            m_columns = columns;
            m_lesson = lesson;
            m_level = level;
            m_levelManager = levelManager;
            m_cellWidth = cellWidth;
            m_cellHeight = cellHeight;
            m_widthSpacing =widthSpacing;
            m_heightSpacing =heightSpacing;
            m_levelGrid = levelGrid;
        }


        /**
         * Turns a stored star count of 0 to 3 into the matching overlay; any other value, negative
         * or above 3, gets the zero-star overlay.
         */
        Integer getStarsIcon(int numberOfStars){
            switch (numberOfStars){
                case 0:
                    return R.drawable.locked_0_stars;
                case 1:
                    return R.drawable.locked_1_stars;
                case 2:
                    return R.drawable.locked_2_stars;
                case 3:
                    return R.drawable.locked_3_stars;

            }
         return R.drawable.locked_0_stars;
        }


        /**
         * Plays a short bounce on the view after delay ms. It reads the pixel size from the view's
         * layout params, so the view must have been given explicit width and height params, as the
         * cells built below are.
         */
        public void pump(final  View view, float scale, long duration,long delay)
        {
            final int width = view.getLayoutParams().width;
            final int height =view.getLayoutParams().height;

            // grows quickly during the first third, then eases back to the original size
            Interpolator interpolator = new  Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    // Tracing the curve: at t = 0.25, x = 0.5 and the output is sin(π/2) = 1, the
                    // full target scale. At t = 1/3 both branches give x ≈ 0.667, so there is no
                    // jump. At t = 1, x = 1 and the output is 0, back at the original scale.
                    double x = t < 1.0f / 3.0f ? t * 2.0f : (t + 1.0f) / 2.0f;
                    return (float)Math.sin(x * Math.PI);
                }
    };
    // With this constructor the pivot values are absolute pixels, so half the layout width and
    // height puts the pivot at the view's centre.
    final ScaleAnimation animation =
            new ScaleAnimation(1.0f, scale, 1.0f, scale, width/2, height/2);
    animation.setDuration(duration);
    animation.setInterpolator(interpolator);
    Handler handler = new Handler();
    handler.postDelayed(new Runnable()
    {
        public void run()
        {
            view.startAnimation(animation);
        }
    }, delay);
    }


        /**
         * Builds one cell: a framed FrameLayout holding the question picture, centred and fitted
         * inside a 10% border, with a full-cell overlay on top showing either the lock or the star
         * count. Only the overlay listens for taps. The picture view is also handed to the lesson
         * through setIconView, and the cell is placed in the level grid at the given margins.
         */
        private View addQuestionIcon(Integer drawableId,int marginLeft,int marginTop, final int questionNumber, boolean forPurchase, int numberOfGoldCups) {
            Activity context = m_lesson.getContext();


            final FrameLayout boundaryLayout = new FrameLayout(context);
            boundaryLayout.setBackgroundResource(R.drawable.bt10);

            RelativeLayout.LayoutParams boundaryLayoutParams = new RelativeLayout.LayoutParams(m_cellWidth,m_cellHeight);
            boundaryLayout.setLayoutParams(boundaryLayoutParams);

          // For a 200x150 cell the border is 20 by 15, which leaves a 160x120 box for the picture.
          int borderWidth = m_cellWidth*1/10;
          int  borderHeight = m_cellHeight*1/10;

            RelativeLayout iconContainer= new RelativeLayout(context);
            FrameLayout.LayoutParams iconContainerLoayoutParmas = new FrameLayout.LayoutParams(m_cellWidth, m_cellHeight);


            ImageView questionImage = new ImageView(context);
            questionImage.setBackgroundResource(drawableId);
            questionImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            int scalledHeightForPurchuseIcon = m_cellHeight-(2*borderHeight);
            int scalledWidthForPurchuseIcon = m_cellWidth-(2*borderWidth);

            // Fits the picture into the box while keeping its aspect ratio. For a square picture
            // in a 160x120 box, the height at width 160 is 160, which does not fit under 120, so
            // the picture is sized 120x120 from the box height instead.
            int scalledHeight = ImageService.getScalledHeight(context, drawableId, scalledWidthForPurchuseIcon);
            int scalledWidth;
            if (scalledHeightForPurchuseIcon > scalledHeight) {
                scalledWidth = scalledWidthForPurchuseIcon;
            } else {
                scalledWidth = ImageService.getScalledWidth(context, drawableId, scalledHeightForPurchuseIcon);
                scalledHeight= scalledHeightForPurchuseIcon;
            }
            RelativeLayout.LayoutParams questionImageLayoutParams = new RelativeLayout.LayoutParams(scalledWidth,scalledHeight);
            questionImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            iconContainer.addView(questionImage, questionImageLayoutParams);
            boundaryLayout.addView(iconContainer, iconContainerLoayoutParmas);
            m_lesson.setIconView(m_level, questionNumber, questionImage);

            ImageView questionIconImage = new ImageView(context);

            // The id encodes both values: level 2, question 5 gives 205, and the click handler
            // subtracts level*100 to get 5 back. Ids stay distinct across levels only while
            // question numbers stay below 100.
            questionIconImage.setId(questionNumber+ (m_level*100));
            Integer questionIcon;
            if(forPurchase){
              questionIcon = R.drawable.locked;
            } else {
                questionIcon = getStarsIcon(numberOfGoldCups);
            }
            questionIconImage.setBackgroundResource(questionIcon);

            FrameLayout.LayoutParams questionIconImageLayoutParams = new FrameLayout.LayoutParams(m_cellWidth, m_cellHeight);
            questionIconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            questionIconImageLayoutParams.gravity = Gravity.CENTER;

            boundaryLayout.addView(questionIconImage, questionIconImageLayoutParams);

            questionIconImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View viewImage) {
                    int questionIconId = viewImage.getId();

                    final int questionNumberToLoad = questionIconId - (m_level * 100);
                    // Purchase status is asked again at tap time rather than taken from the
                    // forPurchase flag that chose the overlay.
                    boolean questionForPurchase = m_levelManager.isQuestionForPurchase(m_lessonType, m_level, questionNumberToLoad);
                    if(questionForPurchase){
                        m_examAudioPlayer.playBeep();
                        loadPurchasePopup();
                    } else {
                        m_examAudioPlayer.playClickQuestionIcon();
                        // The bounce lasts 280 ms and the question loads after 300 ms, so the
                        // animation can finish before the screen changes.
                        pump(boundaryLayout,1.05f,280,0);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable(){public void run(){
                            m_lesson.loadQuestion(m_level, questionNumberToLoad);

                        }}, 300);

                    }
                }

            });
            boundaryLayoutParams.setMargins(marginLeft, marginTop, 0, 0);
            m_levelGrid.addView(boundaryLayout, boundaryLayoutParams);

            return boundaryLayout;
        }


        /**
         * Converts a grid position into a question number and margins. With 3 columns, row 1,
         * column 2 gives index 5 and question 6, with left margin 2*(cellWidth+spacing). Purchase
         * status is keyed by m_lessonType, while stars are keyed by the static
         * s_currentSectionType.
         */
        public void addQuestionIcon(int rowIndex, int columnIndex) {
            int index = rowIndex * m_columns + columnIndex;
            int questionNumber = index + 1;
            boolean questionForPurchase = m_levelManager.isQuestionForPurchase(m_lessonType,m_level, questionNumber);
            int numberOfGoldCups = m_levelManager.getQuestionStars(s_currentSectionType, m_level, questionNumber);
            int marginLeft = columnIndex * (m_cellWidth + m_widthSpacing);
            int marginTop = rowIndex * (m_cellHeight + m_heightSpacing);
            addQuestionIcon(m_lesson.getQuestionIcon(m_level, questionNumber), marginLeft, marginTop,questionNumber, questionForPurchase, numberOfGoldCups);
        }

        public void addQuestionIcons() {
            for (int rowIndex = 0; rowIndex < m_rows; rowIndex++) {
                for (int columnIndex = 0; columnIndex < m_columns; columnIndex++) {
                    addQuestionIcon(rowIndex, columnIndex);
                }
            }
        }

    }

    /**
     * Sizes and fills one level grid and adds it to the container, to the right of layoutLeftOf
     * when that is given. rowsNum and colsNum must both be at least 2, because the spacing divides
     * by one less than each, and a divisor of zero throws ArithmeticException.
     */
    private RelativeLayout addLevelGrid(final int level,RelativeLayout container,int rowsNum,int colsNum,
                                        int gridWidth, int gridHeight, int gridMarginTop, int gridMarginBottom, RelativeLayout layoutLeftOf) {
        Activity context = m_lesson.getContext();
        int itemWidth,itemHeight,widthDistance,heightDistance;

        int commonLeftMargin = m_displayService.getRegularSideMargin();

        // icons fill 95% of the grid, the rest is spread between them
        int gridIconWidth = gridWidth*95/100/colsNum;
        int gridIconHeight = gridHeight*95/100/rowsNum;

        // The width left over after the icons is spread over the colsNum-1 gaps. With gridWidth
        // 1000 and 4 columns, each icon is 237 wide, 52 pixels remain, and each gap is 52/3 = 17.
        int rowEmptySpacing = gridWidth-(gridIconWidth*colsNum);
        int colEmptySpacing= gridHeight-(gridIconHeight*rowsNum);


        itemWidth = gridIconWidth;
        itemHeight = gridIconHeight;
        m_iconWidth = itemWidth;
        m_iconHeight =itemHeight;
        widthDistance = rowEmptySpacing/(colsNum-1);
        heightDistance = colEmptySpacing/(rowsNum-1);

        RelativeLayout gridLayout = new RelativeLayout(m_lesson.getContext());
        // The next level's RIGHT_OF rule refers to this id, so it chains the grids left to right.
        gridLayout.setId(level+20);

        CLevelMatrix questionsLevel = new CLevelMatrix(m_lesson, gridLayout, level,m_applicationController,rowsNum,colsNum,itemWidth,itemHeight, widthDistance,heightDistance);
        questionsLevel.addQuestionIcons();

        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);


        containerLayoutParams.width = gridWidth;
        containerLayoutParams.height = gridHeight;


        int containerLeftMargin = commonLeftMargin;
        // Only level 1 gets a doubled left margin. Each later grid also sits one margin to the
        // right of the previous one, which is one page width of iconsLayoutWidth + margin further
        // on, so every level shows at the same 2-margin offset once its page is scrolled into
        // view.
        if(level==1)
            containerLeftMargin+= commonLeftMargin;


        // loadLevelsPage passes the side margin as gridMarginTop and 0 as gridMarginBottom.
        containerLayoutParams.setMargins(containerLeftMargin,gridMarginTop , 0,gridMarginBottom);
        if(layoutLeftOf!=null) {
            containerLayoutParams.addRule(RelativeLayout.RIGHT_OF, layoutLeftOf.getId());
        }
        container.addView(gridLayout,containerLayoutParams);

        return gridLayout;
    }

    /**
     * The header strip is 10% of the screen height; the back image uses that height less one side
     * margin and is inset by the margin. With a height of 1080 and a margin of 20, the strip is
     * 108 and the image is 88.
     */
    public int getBackLayoutHeight(){
        return 10*m_displayService.getHeight()/100;
    }

    public int getBackHeight(){
        return getBackLayoutHeight()-getBackSideMargin();
    }

    public int getBackSideMargin(){
        return m_displayService.getRegularSideMargin();
                }

    /**
     * The width follows the drawable's aspect ratio at the computed height, and the image is inset
     * from the top-left by the side margin.
     */
    private ImageView addHeaderBackImage(RelativeLayout parent) {
        Context context = parent.getContext();
        int height = getBackHeight();
        ImageView imageView = new ImageView(context);
        Integer backgroundResourceID = R.drawable.fd_back;
        imageView.setImageResource(backgroundResourceID);
        int sideMargin = getBackSideMargin();
        int width = ImageService.getScalledWidth(context, backgroundResourceID, height);
        RelativeLayout.LayoutParams sideMenuViewLayoutParms = new RelativeLayout.LayoutParams(width,height);
        sideMenuViewLayoutParms.setMargins(sideMargin, sideMargin, 0, 0);
        parent.addView(imageView, sideMenuViewLayoutParms);
        return imageView;
    }


    /**
     * Returns from a question to its level through handleExitQuestion(m_currentLevel) once the ad
     * closes, or straight away when there are no ads.
     */
    class QuestionExitAdListener implements FullPageAdListener {

        public void onOpen() {
        }

        public void onClose() {
            m_lesson.handleExitQuestion(m_currentLevel);
        }
    }

    /**
     * Rebuilds the whole levels screen inside lessonLayout, top to bottom: header with back button
     * (id 25), the scroll view below it (id 26) holding all grids (container id 27), and a bottom
     * footer. It returns before touching the layout when levelsNum is 0 or less.
     */
    public void loadLevelsPage(final RelativeLayout lessonLayout,Integer  lessonBackgroundResourceID,
                               final int levelsNum,int rowsNum,int columnsNum,final int currentLevel
            ,boolean helpIsNeeded, boolean animateFlyin ) {


        if(levelsNum<=0)
            return;

        m_helpIsNeeded = helpIsNeeded;
        m_levelsNum = levelsNum;
        MemoryManagement.unbindDrawables(lessonLayout);


        lessonLayout.setBackgroundResource(lessonBackgroundResourceID);

        final Activity context = m_lesson.getContext();
        int screenWidth = m_displayService.getWidth();
        int screenHeight = m_displayService.getHeight();


        int sideMarginSize = m_displayService.getRegularSideMargin();
        int topMarginSize = 0;

        // With a 1920x1080 screen and a 20 pixel margin, the grid area is 1840 wide and
        // 1080-108-140-0-20 = 812 high.
        int iconsLayoutWidth =(screenWidth-(4*sideMarginSize));

        int backLayoutHeight = getBackLayoutHeight();
        int footerHeight = 13*screenHeight/100;

        int iconsLayoutHeight = (screenHeight - backLayoutHeight - footerHeight - topMarginSize-sideMarginSize);


        RelativeLayout backButtonLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams( screenWidth,backLayoutHeight);
        int backLayoutId =25;
        backButtonLayout.setId(backLayoutId);
        lessonLayout.addView(backButtonLayout,backLayoutParams);


        ImageView backImageView = addHeaderBackImage(backButtonLayout);

        // The exit sound and fade start at once; the exit path runs 160 ms later, after the fade.
        // Without ads the listener is called directly, so the same exit path runs.
        backImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View item) {
                m_examAudioPlayer.playClickExit();
                CViewAnimationService.fade(item, 1, 0.5f, 80, 1,0 );

                Handler handler = new Handler();
                handler.postDelayed(new Runnable(){public void run(){
                    ExitLessonListener exitAdListener= new ExitLessonListener();

                    if(isAdsVersion()) {
                        m_adsMediator.randomlyLoadFullPageAd(exitAdListener,50);
                    } else {
                        exitAdListener.onOpen();
                        exitAdListener.onClose();
                    }

                }}, 160 );


            }
        });
        int pageWidth = iconsLayoutWidth + sideMarginSize;

        // All pages plus three margins; for 2 levels with a page of 1860 that is 3720+60 = 3780.
        int scrollWidth = pageWidth*levelsNum +sideMarginSize+sideMarginSize+sideMarginSize;

        // Passes this object as the page-scroll listener, along with the page count and page width
        // used for paging.
        CHorizontalPageScrollView questionsLevelsScrollView = new CHorizontalPageScrollView(context, this,levelsNum,pageWidth);
        questionsLevelsScrollView.setId(26);
        questionsLevelsScrollView.setHorizontalScrollBarEnabled(false);

        RelativeLayout.LayoutParams questionsLevelsScrollViewLayoutParams  = new RelativeLayout.LayoutParams(scrollWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        questionsLevelsScrollViewLayoutParams.addRule(RelativeLayout.BELOW, backButtonLayout.getId());

        RelativeLayout.LayoutParams qlevelsParentLayoutLayoutParms = new RelativeLayout. LayoutParams(scrollWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout questionsLevelsParentLayout =new RelativeLayout(context);


        m_questionIconsLayout = new RelativeLayout(m_lesson.getContext());
        RelativeLayout.LayoutParams questionIconsLayoutParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        m_questionIconsLayout.setPadding(0,0,sideMarginSize,0);

        m_questionIconsLayout.setId(27);


        RelativeLayout previousLevelLayout = null;
        // Levels are numbered from 1. The first grid gets no RIGHT_OF rule, so it starts at the
        // container's left edge plus its margin.
        for (int level1 = 1; level1 <= this.m_levelsNum; level1++) {
            Log.i("adding level ","level=" +level1 +", on right of=" + (previousLevelLayout!=null? previousLevelLayout.getId() :"") );
            previousLevelLayout = addLevelGrid(level1, m_questionIconsLayout, rowsNum,columnsNum,iconsLayoutWidth, iconsLayoutHeight,
                    sideMarginSize, topMarginSize,previousLevelLayout);
        }
        questionsLevelsParentLayout.addView(m_questionIconsLayout, questionIconsLayoutParms);
        questionsLevelsScrollView.addView(questionsLevelsParentLayout,qlevelsParentLayoutLayoutParms);
        lessonLayout.addView(questionsLevelsScrollView, questionsLevelsScrollViewLayoutParams);



        Integer animationId = R.anim.flyin_from_left;
        if(currentLevel==1) {
            animationId = R.anim.flyin_from_right;
        }

        AnimationUtils.loadAnimation(m_lesson.getContext(), animationId);

        questionsLevelsScrollView.scrollToPage(currentLevel);
        RelativeLayout footerButtonLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams footerButtonLayoutParams = new RelativeLayout.LayoutParams( screenWidth,footerHeight);
        footerButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lessonLayout.addView(footerButtonLayout,footerButtonLayoutParams);
    }

    @Override
    public void startScrollToPage(int page) {
    }

    /**
     * Shows a title-less dialog with the main_menu layout and adds a panel holding the buy image
     * on top, 90% of the screen wide with its height kept to the image's aspect ratio. Tapping the
     * image starts the purchase and closes the dialog; touches the image does not take reach the
     * panel's listener, which also closes it.
     */
    public void loadPurchasePopup(){
        int popupWidth = m_displayService.getWidth() * 90/100;
        final Activity context = m_lesson.getContext();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.main_menu);

        RelativeLayout buyFullVersionPanel = new RelativeLayout(context);
        buyFullVersionPanel.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        int buyImageResourceId = m_languageService.image("buy_full");

        int buyImageHeight = ImageService.getScalledHeight(context,buyImageResourceId,popupWidth);

        ViewGroup.LayoutParams viewLayoutParams = new ViewGroup.LayoutParams(popupWidth,buyImageHeight);
        ImageView buyImageView = new ImageView(context);
        buyImageView.setBackgroundResource(buyImageResourceId);
        buyFullVersionPanel.addView(buyImageView,new RelativeLayout.LayoutParams(popupWidth,buyImageHeight));


        buyImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                m_lesson.purchaseFullVersion();

                dialog.dismiss();
            }
        });

        // The dim amount and the transparent window background leave only the buy image visible
        // over a darkened screen.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount=0.6f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.addContentView(buyFullVersionPanel, viewLayoutParams);
        buyFullVersionPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dialog.dismiss();
                return true;
            }
        });
        dialog.show();

    }



    /**
     * Adds a more-apps image whose height is 80% of width, centred horizontally and moved down by
     * half the leftover. With width 200, the height is 160 and the top margin 20. It slides in
     * from one screen width to the left, starting after 1 s and lasting 1 s.
     */
    private ImageView addMoreAppsAd(int width, RelativeLayout parent ) {
        final Context context =m_lesson.getContext();
        ImageView gameImageView = new ImageView(context);

        int gameImageHeight = 8*width/10;
        Integer gameImageResourceId =R.drawable.more_apps;

        int gameImageWidth = ImageService.getScalledWidth(context,gameImageResourceId, gameImageHeight);

        RelativeLayout.LayoutParams gameImageViewLayoutParms =
                new RelativeLayout.LayoutParams(gameImageWidth,gameImageHeight);
        gameImageViewLayoutParms.addRule(RelativeLayout.CENTER_HORIZONTAL);

        int marginTop = (width-gameImageHeight)/2;

        gameImageViewLayoutParms.setMargins(0, marginTop, 0, 0);

        gameImageView.setBackgroundResource(gameImageResourceId);

        parent.addView(gameImageView,gameImageViewLayoutParms);

        gameImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_examAudioPlayer.playSimpleClickSound();

                loadDeveloperGames(context);
            }

        });

        int xoffset = -m_displayService.getWidth();
        TranslateAnimation animation = new TranslateAnimation(xoffset, 0.0f, 0, 0);
        int animationOfset = 1*1000;
        animation.setStartOffset(animationOfset);
        int animationDuration = 1*1000;
        animation.setDuration(animationDuration);
        gameImageView.startAnimation(animation);

        return gameImageView;
    }


    /**
     * The icon's background must be an AnimationDrawable or the cast throws ClassCastException. It
     * finds the current frame by identity among the frames and returns -1 when none match.
     */
    private int getAnimationFrameNumber(View icon) {
        AnimationDrawable starsAnimation = (AnimationDrawable) icon.getBackground();
        Drawable frame = starsAnimation.getCurrent();
        int count = starsAnimation.getNumberOfFrames();
        for(int frameIndex =0;frameIndex<count;frameIndex++){
            Drawable drawable = starsAnimation.getFrame(frameIndex);
            if(drawable==frame){
                return frameIndex;
            }
        }
        return -1;
    }

    public void loadDeveloperGames(Context context)
    {
        if(m_applicationController.isAmazonStore()){
            final String appPackageName = "com.example.games";
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + appPackageName+ "&showAll=1")));
        } else {
            try {
                context.startActivity(
                        new Intent( Intent.ACTION_VIEW,
                                Uri.parse("market://search?q=pub:" + "Example Studio")));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/search?q=pub:" + "Example Studio")));
            }
        }
    }


    /**
     * Only MATCH has a section; every other lesson type gets -1.
     */
    private Integer getSectionId() {
        if (m_lessonType ==CApplicationController.TLessonType.MATCH) {
            return R.id.match_layout;
        }
        return -1;
    }

    /**
     * The gift dialogs pass this to setContentView, so they need a MATCH lesson, because the -1
     * returned for any other type is not a layout resource.
     */
    private Integer getSectionLayoutId() {
        if (m_lessonType ==CApplicationController.TLessonType.MATCH) {
            return  R.layout.match;
        }
        return -1;
    }

    private void addClickAnimation(RelativeLayout subjectImage,int SubjectNumber,int ClickCount) {
        if(!m_helpIsNeeded) {
        }
    }



    /**
     * Resets the question counter and stamps the level start time that getCurrentLevelStartTime
     * returns.
     */
    public void startLevel(int currentLevel) {
        m_currentQuestionNumber =0;
        m_currentLevel = currentLevel;
        m_levelStartTime = new Date();
    }

    public int getCurrentLevel() {
        return m_currentLevel;
    }

    public int getCurrentQuestion() {
        return m_currentQuestionNumber;
    }

    public Date getCurrentLevelStartTime() {
        return m_levelStartTime;
    }

    /**
     * Counts the question toward the ad cadence and stores its stars under the current static
     * section type.
     */
    public void finishQuestion(int level,int questionNumber, int stars) {
        m_numberOfSolvedQuestions++;
        m_applicationController.setQuestionStars(s_currentSectionType, level, questionNumber, stars);
    }

    private boolean isLastLevel(int level) {
        return level ==this.m_levelsNum;
    }

    public void playStartSection() {
        m_examAudioPlayer.playFirstQuestionStart();
    }

    /**
     * Opens the levels page on the next level unless this is the last one; for the last level
     * nothing happens here.
     */
    public void finishLevel(final int level) {
        if(!isLastLevel(level)){
            m_lesson.loadLevelsPage(level+1, true);
        }

    }

    /**
     * The level argument is ignored; with 12 questions per level, question 13 returns true and
     * question 12 false.
     */
    public boolean isQuestionNumberExceedingLevelQuestionsNumber(int level, int questionNumber) {
        return questionNumber>m_levelQuestionsNum;
    }

    /**
     * Picks the clock frame at which the alarm starts: q = ceil((T-3)/(T/12)). For T = 30 this is
     * ceil(27/2.5) = 11, so tmr_11. For T = 60 it is ceil(11.4) = 12, which is clamped to 11,
     * because tmr_12 is the last frame before the wrap to tmr_0.
     */
    private Integer getClockImageToStartTimeOutAlarm() {

        // the alarm starts a few seconds before the time runs out
        int timeAfterTimeOutStartSound =3;
        double x = m_timeOut-timeAfterTimeOutStartSound;
        double y = m_timeOut/12.0f;
        int q =(int)Math.ceil(x/y);
        if(q==12)
            q = 11;
        String resName = "tmr_"+q;
        Context context = m_lesson.getContext();
        // The alarm frame is one of the timer frames tmr_0..tmr_12. The handler compares this id
        // with the current frame id to decide when the alarm starts.
        int id  = context.getResources().getIdentifier(resName,"drawable",context.getPackageName());
        return id;
    }


    /**
     * Advances the clock one frame. tmr_12, and any resource not listed, leads to tmr_0, which
     * m_handler treats as the timeout.
     */
    private Integer getNextTimerImageResource(){
        if(m_currentQuestionTimerImageResource==R.drawable.tmr_0)
            return R.drawable.tmr_1;
        if(m_currentQuestionTimerImageResource==R.drawable.tmr_1)
            return R.drawable.tmr_2;
        if(m_currentQuestionTimerImageResource==R.drawable.tmr_2)
            return R.drawable.tmr_3;
        if(m_currentQuestionTimerImageResource==R.drawable.tmr_3)
            return R.drawable.tmr_4;
        if(m_currentQuestionTimerImageResource==R.drawable.tmr_4)
            return R.drawable.tmr_5;
        if(m_currentQuestionTimerImageResource==R.drawable.tmr_5)
            return R.drawable.tmr_6;
        if(m_currentQuestionTimerImageResource==R.drawable.tmr_6)
            return R.drawable.tmr_7;
        if(m_currentQuestionTimerImageResource==R.drawable.tmr_7)
            return R.drawable.tmr_8;
        if(m_currentQuestionTimerImageResource==R.drawable.tmr_8)
            return R.drawable.tmr_9;
        if(m_currentQuestionTimerImageResource==R.drawable.tmr_9)
            return R.drawable.tmr_10;
        if(m_currentQuestionTimerImageResource==R.drawable.tmr_10)
            return R.drawable.tmr_11;
        if(m_currentQuestionTimerImageResource==R.drawable.tmr_11)
            return R.drawable.tmr_12;
        return R.drawable.tmr_0;
    }

    /**
     * Does nothing when the clock setting is off. Otherwise it cancels any running clock first, so
     * only one clock ticks at a time. The first tick fires at once, then every m_timeOut*1000/12
     * ms. m_timeOut must be positive, because scheduleAtFixedRate rejects a period of zero.
     */
    protected void startTimer() {
        if(!m_applicationController.isQuestionTimerEnabled()) {
            return;
        }
        endTimer();
        m_currentQuestionTimer = new Timer();
        m_currentQuestionTimerImageResource =R.drawable.tmr_0;
        m_timeToStartTimeOutAlarm = getClockImageToStartTimeOutAlarm();

        m_currentQuestionTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                // While the lesson is paused the Timer keeps firing but the frame does not
                // advance, so the clock stands still until resumeLesson.
                if(!m_applicationIsActive)
                {
                    return;
                }

                m_currentQuestionTimerImageResource =getNextTimerImageResource();

                // The TimerTask runs on the Timer's own thread, so the view update and timeout
                // handling are posted to m_handler instead of done here.
                m_handler.obtainMessage(1).sendToTarget();
            }

        }, 0, m_timeOut * 1000 / 12);
    }

    /**
     * The setting check comes first, so a running clock is cancelled here only while the setting
     * reads enabled.
     */
    public void endTimer() {
        if(!m_applicationController.isQuestionTimerEnabled()) {
            return;
        }

        if(m_currentQuestionTimer !=null) {
            m_currentQuestionTimer.cancel();
            m_currentQuestionTimer.purge();
            m_currentQuestionTimer = null;
        }
    }

    public void turnOnLessonMusic() {
        if(m_applicationController.isMusicEnabled()) {
            m_applicationController.turnMusicOn(false);
        }
    }

    /**
     * Turns music back on when enabled and lets the clock tick and gift dialogs show again.
     */
    public void resumeLesson() {
        turnOnLessonMusic();
        m_applicationIsActive =true;
    }

    /**
     * Pauses music and clears the active flag, which halts the clock and stops gift dialogs from
     * showing or being dismissed.
     */
    public void pauseLesson() {
        m_applicationController.pauseMusic();
        m_applicationIsActive =false;
    }

    /**
     * Releases the view tree's drawables and restarts view-id allocation before asking the runtime
     * for a garbage collection.
     */
    public void clearWindow(View currentViewRef) {
        MemoryManagement.unbindDrawables(currentViewRef);
        m_idManager.reset();
        System.gc();
    }

    /**
     * Same fade-then-exit pattern as the levels-page back button, but it returns to the current
     * level instead of leaving the lesson.
     */
    public void addExitQuestionButton(RelativeLayout questionLayout) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(final View viewElement) {
                m_examAudioPlayer.playClickExit();
                CViewAnimationService.fade(viewElement, 1, 0.5f, 80, 1,0 );

                Handler handler = new Handler();
                handler.postDelayed(new Runnable(){public void run(){
                    QuestionExitAdListener exitAdListener= new QuestionExitAdListener();

                    if(isAdsVersion()) {
                        m_adsMediator.randomlyLoadFullPageAd(exitAdListener, 50);
                    } else {
                        exitAdListener.onOpen();
                        exitAdListener.onClose();
                    }

                }}, 160 );
            }
        };


        ImageView backImageView =   addHeaderBackImage(questionLayout);
        backImageView.setOnClickListener(onClickListener);
    }

    /**
     * Maps a star drawable to its frame animation. Gold, and any drawable not listed, gets the
     * gold animation.
     */
    Integer getStarAnimation(Integer star) {

        if (star == R.drawable.star_blue) {
            return R.drawable.star_blue_animation;
        }
        if (star == R.drawable.star_green) {
            return R.drawable.star_green_animation;
        }
        if (star == R.drawable.star_pink) {
            return R.drawable.star_pink_animation;
        }

        if (star == R.drawable.star1) {
            return R.drawable.star1_animation;
        }
        if (star == R.drawable.star2) {
            return R.drawable.star2_animation;
        }
        if (star == R.drawable.star3) {
            return R.drawable.star3_animation;
        }

        return R.drawable.star_gold_animation;
    }

    /**
     * Plays applause after 700 ms and shows a full-page dialog where each of the 8 shuffled stars
     * drops from above the top edge. The first star starts at 200 ms and each next one 4 to 6
     * units of 150 ms later; a draw of 5 adds 750 ms. Star width is rand(8,10)*width/20, so a draw
     * of 9 on a 1280 wide screen gives 576. Tapping a star starts its sparkle frames and stops its
     * fall.
     */
    public  void showStarsGift() {

        final Handler clapsHandler = new Handler();
        clapsHandler.postDelayed(new Runnable() {
            public void run() {
                m_examAudioPlayer.playApplause();
            }
        }, 700);

        final Activity context =m_lesson.getContext();
        int width = m_displayService.getWidth();
        final int height = m_displayService.getHeight();

        final Dialog dialog = new Dialog(context);
        ViewService.SetFullPage(dialog);


        final RelativeLayout starsParent = new RelativeLayout(context);
        starsParent.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        ViewGroup.LayoutParams starsParentLayoutParams = new ViewGroup.LayoutParams(width,height);
        m_randomService.shuffle(m_stars);

        final int animationTime = 6000;
        int timePerStar = 150;
        int delay =200;


        for (int nStar=0;nStar<m_stars.length;nStar++){
            final int starWidth =m_randomService.rand(8,10)*width/20;
            final int marginLeft = m_randomService.rand(0,width-starWidth);

            final Integer starThumbId = m_stars[nStar];
            final Integer starAnimationId = getStarAnimation(starThumbId);
            if (nStar != 0) {
                delay += m_randomService.rand(4,6)*timePerStar;
            }
            final long startAnimationDelay = delay;

            Handler handler = new Handler();


            handler.postDelayed(new Runnable(){
                public void run() {

                    // The top margin of -starWidth starts the star just above the visible area,
                    // and the translation then carries it to 1.5 times the screen height over 6 s.
                    final ImageView starParentLayout =ImageService.addImageWithWidthToLayout(starThumbId,starWidth,starsParent,marginLeft,-starWidth,0,0,10,null);
                    starParentLayout.setBackgroundResource(starAnimationId);
                    final int finalHeight =15*height/10;

                    isSprintStar();
                    ObjectAnimator animation = ObjectAnimator.ofFloat(starParentLayout, "translationY",0, finalHeight);
                    animation.setDuration(animationTime);

                    final AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(animation);
                    animatorSet.start();

                    starParentLayout.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            m_examAudioPlayer.playRawAudioFile(R.raw.cartoon_sounds_gliss_01);
                            // The background was just set to the animation from getStarAnimation,
                            // which the cast here relies on.
                            AnimationDrawable starsAnimation = (AnimationDrawable) starParentLayout.getBackground();
                            starsAnimation.start();
                            animatorSet.cancel();
                        }

                    });


                    // This removal is posted from inside the already delayed runnable, so it fires
                    // about 2*startAnimationDelay + 7000 ms after showStarsGift; for the first
                    // star that is 200+200+7000 = 7400 ms.
                    Handler removeHandler = new Handler();
                    int removeTime = animationTime+1000;
                    removeHandler.postDelayed(new Runnable(){
                         public void run(){
                            if(!context.isFinishing()&& m_applicationIsActive) {
                                MemoryManagement.removeView(starParentLayout);
                            }
                        }}, startAnimationDelay+ removeTime);
                }}, startAnimationDelay);

        }

        // With every gap drawn as 750 ms, delay ends at 200 + 7*750 = 5450, so the dialog closes
        // at 9450 ms.
        int dialogShowDuration = delay+4000;

        dialog.setContentView(getSectionLayoutId());

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.4f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.addContentView(starsParent, starsParentLayoutParams);

        // The dialog is shown only while the activity is alive and the lesson active; the later
        // dismissal also checks isShowing, so a dialog that never appeared is left alone.
        if(!context.isFinishing() && m_applicationIsActive) {
            dialog.show();
        }

        clapsHandler.postDelayed(new Runnable(){
            public void run(){

                if(!context.isFinishing() && dialog.isShowing() && m_applicationIsActive) {
                    dialog.dismiss();
                    }

            }}, dialogShowDuration);


    }

    /**
     * True when the draw from 1 to 100 is below 20.
     */
    protected boolean isSprintStar() {
        int SprintStar =m_randomService.rand(1,100);
        return SprintStar<20;
    }

    boolean isSprintballoon() {
        int SprintStar = m_randomService.rand(1,100);
        return SprintStar<20;
    }

    /**
     * Plays applause after 700 ms and shows a lightly dimmed full-page dialog where the 15
     * balloons rise from below the screen. The first starts at 300 ms and each next one 1 to 4
     * units of 150 ms later. Width is rand(8,10)*width/35. Tapping a balloon hides it with a pop
     * sound and stops its rise; popped balloons stay in the layout until the dialog closes.
     */
    public  void showBalloonsGift() {

        final Handler applauseHandler = new Handler();
        applauseHandler.postDelayed(new Runnable() {
            public void run() {
                m_examAudioPlayer.playApplause();
            }
        }, 700);

        Context context =m_lesson.getContext();
        int width = m_displayService.getWidth();
        final int height = m_displayService.getHeight();
        final Dialog dialog = new Dialog(context);
        ViewService.SetFullPage(dialog);
        int balloonWidth = 600;
        int gwidth = width*balloonWidth/1280;
        final RelativeLayout MainBallonLayout = new RelativeLayout(context);
        MainBallonLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        ViewGroup.LayoutParams MainBallonLayoutparams = new ViewGroup.LayoutParams(width,height);

        final Integer[] ballons = m_balloons;
        final ImageView[] ballonsViews = new ImageView[ballons.length];
        m_randomService.shuffle(m_balloons);
        long offsetTime = 300;
        long PoppedOffset = 150;


        for (int nBallon=0;nBallon<m_balloons.length;nBallon++){

            final int ballonWidth =m_randomService.rand(8,10)*width/35;
            int marginLeft = m_randomService.rand(0,width-ballonWidth);


            final Integer ballonThumbId = ballons[nBallon];

            if (nBallon!=0) {
                offsetTime+=(m_randomService.rand(1,4))*PoppedOffset;

            }
            final int ballonNumber=nBallon;

            Handler handler = new Handler();
            final int finalMarginLeft = marginLeft;
            handler.postDelayed(new Runnable(){
                RelativeLayout layout = MainBallonLayout;
                int marginLeft =finalMarginLeft;
                public void run() {
                    final ImageView ballonParentLayout =ImageService.addImageWithWidthToLayout(ballonThumbId,ballonWidth,layout,marginLeft,0,0,0,12,null);

                    // Offsets grow by at least 150 ms per balloon, so the runnables run in launch
                    // order and every earlier slot is already filled when this loop reads it.
                    // After the loop, balloon 0 is frontmost, then 1, and so on, with the newest
                    // at the back.
                    ballonsViews[ballonNumber] = ballonParentLayout;
                    // keep earlier balloons in front of the newly added one
                    for(int nb = ballonNumber-1;nb>=0;nb--) {
                        ballonsViews[nb].bringToFront();
                    }

                    // The rise starts 20% of the screen height below the start position and ends
                    // 110% above it, so each balloon leaves through the top.
                    int startLoc=2*height/10;
                    int endLoc=-height*11/10;

                    final boolean sprintBallon  = isSprintballoon();
                    PropertyValuesHolder scaleXPropertyBallon = PropertyValuesHolder.ofFloat("scaleX", 0.1f, 1f);
                    PropertyValuesHolder scaleYPropertyBallon = PropertyValuesHolder.ofFloat("scaleY", 0.1f, 1f);
                    final ObjectAnimator ballonAnimation = ObjectAnimator.ofPropertyValuesHolder(ballonParentLayout, scaleXPropertyBallon, scaleYPropertyBallon);
                    ballonAnimation.setDuration(sprintBallon ? 100 : 200);

                    // A draw of 90 gives 6000*90/100 = 5400 ms. For a sprint balloon a further
                    // draw of 6 gives 5400*6/10 = 3240 ms.
                    long animationDuration = 6000;
                    long animationDuration2 = animationDuration*m_randomService.rand(80,100)/100;
                    if(sprintBallon) {
                        animationDuration = animationDuration2*m_randomService.rand(5,8)/10;
                    } else {
                        animationDuration = animationDuration2;
                    }

                    ObjectAnimator animation = ObjectAnimator.ofFloat(ballonParentLayout, "translationY",startLoc,  (endLoc));
                    animation.setDuration(animationDuration);
                    final AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(animation);
                    animatorSet.start();

                    ballonParentLayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            m_examAudioPlayer.playRawAudioFile(R.raw.balloon_pop);
                            ballonParentLayout.setVisibility(View.INVISIBLE);
                            animatorSet.cancel();

                        }
                    });


                }
            }, offsetTime);

        }

        // The dialog closes 4 s after the last balloon's start offset, measured from this call.
        long dialogDuration = offsetTime+4000;
        final Activity act = (Activity) context;
        dialog.setContentView(getSectionLayoutId());

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.1f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.addContentView(MainBallonLayout, MainBallonLayoutparams);

        if(!act.isFinishing() && m_applicationIsActive) {
            dialog.show();
        }
        applauseHandler.postDelayed(new Runnable(){
            public void run(){
                if(!act.isFinishing() && dialog.isShowing()  && m_applicationIsActive) {
                    dialog.dismiss();
                }
            }}, dialogDuration);


    }

    /**
     * Static, so one section type is shared by every instance. Star reads and writes in this class
     * use it, so setCurrentSectionType must run before building a levels page for another section.
     */
    public static CApplicationController.SectionType s_currentSectionType = CApplicationController.SectionType.LEVEL_1;

    public static void setCurrentSectionType(CApplicationController.SectionType sectionType){
        s_currentSectionType = sectionType;
    }


    /**
     * Returns false at the first question in any level that has 0 stars stored under the current
     * section type. It checks m_levelQuestionsNum questions per level, and with 0 levels it
     * returns true.
     */
    public boolean areAllQuestionsFinished(){
        for (int level = 1; level <= this.m_levelsNum; level++) {
            for (int questionNumber = 1; questionNumber <= this.m_levelQuestionsNum; questionNumber++) {
                int stars = m_applicationController.getQuestionStars(CMultiLevelsLessonData.s_currentSectionType, level, questionNumber);
                if(stars == 0){
                    return false;
                }
             }
            }

        return true;
    }

    /**
     * Records the lesson as finished and exits at once; the applause and congratulation audio are
     * posted for 500 ms later, so they play after exit has been called.
     */
    public void finishSection() {
        m_applicationController.finishLesson(m_lessonType);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                m_examAudioPlayer.playApplause();
                m_examAudioPlayer.playRawAudioFile(m_languageService.audio("congrats"));
            }
        }, 500);
        m_lesson.exit();
    }

    /**
     * Levels 1 and 2 get their own labels; any other value, including 0 or negatives, gets the
     * third.
     */
    String levelIdNumberDiffecultyString(int level) {
        if(level==1){
            return "Collection 1";
        }
        if(level==2){
            return "Collection 2";
        }
        return "Collection 3";
    }
}
