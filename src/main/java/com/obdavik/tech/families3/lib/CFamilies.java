/*
 * Runs the portrait, full-screen main menu: a home screen with play, settings and purchase or rate
 * buttons, a horizontal pager of four section icons whose last page shows an app ad, and a
 * settings screen with music, sound and timer toggles. Every screen is rebuilt in code inside the
 * single main_layout container, and m_onSectionsPage records which screen is up so it survives
 * recreation. CApplicationController supplies the shared audio player, language service, version
 * checks and popup policy, while LanguageService maps image names to the current language's
 * resources. Tapping a level icon starts CMatchLesson and keeps the music running, and the
 * language, rate and ad popups are shown as Dialogs over the current screen.
 */
package com.obdavik.tech.families3.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.adsutils.AppAd;
import com.obdavik.tech.adsutils.AppAdsProvider;
import com.obdavik.tech.adsutils.ObdavikAdsServices;
import com.obdavik.tech.adsutils.ObdavikAppAddsPage;
import com.obdavik.tech.general.utils.AnalyticsLogger;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.MemoryManagement;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.utils.CApplicationController;
import com.obdavik.tech.utils.CApplicationController.SectionType;
import com.obdavik.tech.utils.CHorizontalPageScrollView;
import com.obdavik.tech.utils.CViewAnimationService;
import com.obdavik.tech.utils.IPageScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CFamilies extends Activity implements IPageScrollListener
{
    /**
     * Package names of this app's three variants; the main menu's rate button opens the store page
     * of the one that matches the running version (pro, ads or default).
     */
    private static String   MATCH3 = "com.obdavik.tech.families3";
    private static String   MATCH3_FULL = "com.obdavik.tech.families3.ads";
    private static String MATCH3_PRO = "obdavik.tech.families3.full";

    /**
     * Package names of other apps; several of them are handed to AppAd entries for the
     * section-page ad and the popup ads.
     */
    private final String KIDSBRAIN = "brilliant.sari";
    private final String KIDSUNI = "obdavik.tech.iq_brain_trainer";

    private final String PUZZLES1 = "air.com.obdavik.tech.puzzles.free";

    private final String    PUZZLES99_FREE  = "com.obdavik.tech.A99puzzles.free";
    private final String    PUZZLES99       = "com.obdavik.tech.A99puzzles";

    private final String    ANIMALS_MEMORY  = "air.com.obdavik.tech.AnimalsMemory";

    private final String    MBT   = "com.obdavik.tech.memory";

    private final String    PRE1  = "obdavik.tech.families1";

    private final String    MATH_SCHOOL  = "com.obdavik.tech.mathschool";

    private final String    MATH_MEMORY  = "com.obdavik.tech.math_memory";

    private final String PRINCESS_PUZZLES = "com.obdavik.tech.PrincessPuzzles";
    private final String PRINCESS_PUZZLES_FREE = "com.obdavik.tech.PrincessPuzzles.free";

    private final String PRINCESS_MEMORY = "com.obdavik.tech.PrincessMemory";

    private final String MEMORY_CARS = "com.obdavik.tech.CarsMemory";

    private final String DINO_MEMORY = "com.obdavik.tech.DinoMemory";

    private final String KIDS_PUZZLES = "com.obdavik.tech.KidsPuzzles";

    private final String    KDG             = "obdavik.tech.shadow";
    private final String    KDG_ADS         = "obdavik.tech.shadow.ads";

    public final String    SUPER_MATH      = "com.obdavik.tech.KidsSuperMath";

    public final String    ANIMALS_COLORING   = "com.obdavik.tech.AnimalsColoring";
    public final String    DINO_COLORING   = "com.obdavik.tech.DinoColoring";
    public final String    CARS_COLORING   = "com.obdavik.tech.CarsColoring";
    public final String    KIDS_COLORING   = "com.obdavik.tech.KidsColoring";

    private final String    BACK_SCHOOL_MEMORY   = "com.obdavik.tech.BackToSchoolMemory";

    private final String DINO_PUZZLES = "com.obdavik.tech.DinoPuzzles";

    private final String PRINCESS_PRE_PUZZLES = "air.com.obdavik.tech.princesspreschoolpuzzles";


    public enum                         TSectionOpenMethod {PURCHASE, UNKOWN_METHOD};

    /**
     * Set just before CMatchLesson is started, so onPause, onStop and onDestroy leave the music
     * alone during the switch; onStart clears it when this activity becomes visible again.
     */
    private                             boolean      m_keepMusicWhenStoppingActivity;

    /**
     * Number of pages in the section pager. The last page holds the app ad, and the dots images
     * and child indexes all assume pages numbered from 1 up to this value.
     */
    private                             int     s_sectionsNumber = 4;
    /**
     * Page-indicator images indexed by page number minus one, so the array needs one entry per
     * page.
     */
    private Integer[]                   s_dots = {R.drawable.dots_1, R.drawable.dots_2, R.drawable.dots_3, R.drawable.dots_4};
    /**
     * Section types for pages 1 to 3, indexed by page number minus one; addSectionIcon assigns
     * ADS_ICON to the last page itself and never reads the final entry.
     */
    private SectionType[]               s_shadowSections = {SectionType.LEVEL_1, SectionType.LEVEL_2, SectionType.LEVEL_3, SectionType.ADS_ICON};

    private CApplicationController      m_applicationController;
    private LanguageService             m_languageService;
    private CExamAudioPlayer            m_examAudioPlayer;
    private DisplayService              m_displayService;
    /**
     * True while the section pages are showing; it is saved in the instance state so a recreated
     * activity reopens the same screen.
     */
    private boolean                     m_onSectionsPage;
    private ImageView                   m_moreApps;
    private ImageView                   m_title;
    private RelativeLayout              m_winIconslayout;
    /**
     * 1-based number of the page in view. startScrollToPage compares it with its previous value to
     * detect leaving the ad page.
     */
    private int                         m_activeSection;
    private ImageView                   m_dotsImage;
    private ImageView                   m_languageFlag;
    private ImageView                   m_playImage;
    private ImageView                   m_settingsImage;
    private View                        m_rateUsOrFullVersion;
    private RelativeLayout              m_sectionIconsLayout;
    private AppAdsProvider              m_appAdsProvider;
    private ObdavikAdsServices           m_adsServices;
    private ObdavikAppAddsPage           m_obdavikAdsPage;
    /**
     * Highlighted cell of the chosen flag in the open flags dialog; its background is cleared when
     * another flag is picked.
     */
    private RelativeLayout              m_currflagBG;
    private boolean                     m_isKDGAd = false;
    private boolean                     m_isPuzzlesAd = false;
    private boolean                     m_isPuzzles99Ad = false;
    /**
     * Candidate popup ads built by fillpopUpAds; ShowPopUpAd reorders this list in place each time
     * it runs.
     */
    private List<AppAd>                 m_appAds;
    private ImageView                   m_adsIconTitle;
    private AnalyticsLogger m_analyticsLogger;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which is why these
        // window calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.main_menu);

        m_displayService = new DisplayService(this);

        // The shared controller has to be fetched before the audio player and language service it
        // holds are read below.
        m_applicationController = CApplicationController.instance(this);

        m_examAudioPlayer = m_applicationController.m_examAudioPlayer;

        m_languageService = m_applicationController.m_languageService;

        // Created before fillpopUpAds, which asks this page for the target of the kids-garden ad.
        m_obdavikAdsPage = new ObdavikAppAddsPage(this, true);

        m_adsServices = new ObdavikAdsServices(this);

        m_analyticsLogger = new AnalyticsLogger(this);

        // Left null so that loadMainMenu finds no pager button to stop until loadSectionPages
        // creates one.
        m_moreApps = null;

        m_applicationController.onAppStart();

        // The ad view shares the section icon size; on a 1080-pixel-wide screen that is 756 by 882
        // pixels.
        int iconWidth = getSectionIconWidth();
        int iconHeight = getSectionIconHeight(iconWidth);

        // Each ad for the last section page is paired with an integer, and AppAdsProvider receives
        // that integer along with the ad.
        List<Pair<AppAd, Integer> > appAds = new ArrayList<>();

        appAds.add(Pair.create(new AppAd("preschool_puzzles", R.drawable.puzzles_app, PUZZLES1, this), 15));
        appAds.add(Pair.create(new AppAd("kbt", R.drawable.kbt_app, KIDSBRAIN, this), 14));
        appAds.add(Pair.create(new AppAd("math_school", R.drawable.math_school_app, MATH_SCHOOL, this), 13));
        appAds.add(Pair.create(new AppAd("kids_garden", R.drawable.kids_garden_app, KDG, this), 30));
        appAds.add(Pair.create(new AppAd("pizza_mania", R.drawable.pizza_mania_app, "com.obdavik.tech.PizzaMania", this), 20));
        appAds.add(Pair.create(new AppAd("fireman", R.drawable.fireman_app, "com.obdavik.tech.Fireman", this), 20));
        appAds.add(Pair.create(new AppAd("kideo_town", R.drawable.kideo_town_app, "com.obdavik.tech.kideo.town.learn.professions", this), 20));
        appAds.add(Pair.create(new AppAd("little_pet", R.drawable.little_pet_app, "com.obdavik.tech.doctor.animal", this), 20));

        fillpopUpAds();

        // The provider has to exist before any section page is built, because addSectionIcon and
        // updateNexAppAdIcon take their ad view from it. The badge image is localized, and the
        // flags dialog swaps it when the language changes.
        m_appAdsProvider = new AppAdsProvider(appAds, iconWidth, iconHeight, image("google_play_badge"), this, m_applicationController.isFullVersion());

        // A saved state reopens the section pages at page 1. A fresh start shows the main menu
        // with fadeIn false, so only the rate dialog or a popup ad approved by the controller can
        // appear.
        m_onSectionsPage = false;
        if (savedInstanceState != null)
        {
            m_onSectionsPage = savedInstanceState.getBoolean("onSectionsPage");
        }
        if (m_onSectionsPage)
        {
            loadSectionPages(1);
        }
        else
        {
            loadMainMenu( /* fadeIn */ false);
        }
    }

    /**
     * Fills the popup ad pool. The kids-garden entry takes its target from m_obdavikAdsPage, so
     * this must run after that page is created.
     */
    void fillpopUpAds() {
        m_appAds = new ArrayList<>();
        m_appAds.add(new AppAd("kbt", R.drawable.pop_up_kids_brain_trainer, KIDSBRAIN, this));
        m_appAds.add(new AppAd("jobs", R.drawable.pop_up_jobs_1, "com.obdavik.tech.Jobs", this));
        m_appAds.add(new AppAd("kdg", R.drawable.pop_up_kdg, m_obdavikAdsPage.GetKdgAd(), this));
        m_appAds.add(new AppAd("princess_mem", R.drawable.pop_up_princess_memory, "com.obdavik.tech.PrincessMemory", this));
        m_appAds.add(new AppAd("princess_coloring", R.drawable.pop_up_coloring_princess, "com.obdavik.tech.PrincessColoring", this));
        m_appAds.add(new AppAd("animals_coloring", R.drawable.pop_up_coloring_animals, "com.obdavik.tech.AnimalsColoring", this));

    }

    /**
     * Builds the rate dialog over a transparent window. Coordinates come from a 768 by 900 design
     * scaled to a popup that is 700/768 of the screen width; on a 768-pixel screen the popup is
     * 700 by 820, and the rate button is 274 wide at 36, 602.
     */
    private void ShowRateUs() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is given the activity layout first, and the popup layout is then laid over it
        // with addContentView.
        dialog.setContentView(R.layout.main_menu);

        int popupBackgroundId = R.drawable.rate_pop_up;
        int popupWidth = m_displayService.getWidth() * 700/768;
        int popupHeight = popupWidth * 900/768;

        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        LayoutParams layoutPars = new LayoutParams(popupWidth, popupHeight);
        layout.setBackgroundResource(popupBackgroundId);

        int posX = 40*popupWidth/768;
        int posY = 661*popupHeight/900;
        int btnWidth = 301*popupWidth/768;

        ImageView image = ImageService.addImageWithWidthToLayout(R.drawable.rate_it, btnWidth, layout, posX, posY, 0, 0, -1, null);
        image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_applicationController.showAppAtMarket(m_applicationController.getApkName());
            }
        });

        // The decline button is narrower and sits lower right; in a 700-pixel popup it is 237 wide
        // at 423, 625, and it only dismisses the dialog.
        btnWidth = 261*popupWidth/768;

        posX = 465*popupWidth/768;
        posY = 687*popupHeight/900;

        image = ImageService.addImageWithWidthToLayout(R.drawable.rate_no, btnWidth, layout, posX, posY, 0, 0, -1, null);
        image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.addContentView(layout, layoutPars);

        // Touches outside do not close the dialog, so it ends through the decline button or the
        // back key.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        // Recorded right after the dialog is shown, so the controller's rate-us policy counts this
        // display.
        m_applicationController.registerRateUsShow();

        // The animation runs on the popup layout itself once the dialog is showing.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.flyin_from_top_with_overshoot);
        layout.startAnimation(animation);
    }

    private void ShowShareApp() {
        new ShareAppDialog(this).Show();
    }

    /**
     * Shows one popup ad when the caller forces it or the controller allows it. Collections.sort
     * is stable, so shuffling first puts ads that compare as equal under AppAd's ordering in
     * random order, and ties rotate among the first-ranked ads.
     */
    void ShowPopUpAd(boolean shallShowRateUs) {
        if (shallShowRateUs || m_applicationController.shallShowObdavikPopupAd()) {

            Collections.shuffle(m_appAds);
            Collections.sort(m_appAds);

            m_obdavikAdsPage.ShowPopUpAd(R.layout.main_menu, m_appAds.get(0));
        }
    }

    /**
     * True only when the controller reports Arabic, Portuguese, Spanish or Turkish.
     */
    private boolean shallShowAdsApps() {
        return m_applicationController.isArabic() ||
                m_applicationController.isPortoguese() ||
                m_applicationController.isSpanish() ||
                m_applicationController.isTurkish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Only the screen flag is saved and the page number is not, so a restored session reopens
        // the section pages at page 1.
        outState.putBoolean("onSectionsPage", m_onSectionsPage);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has already read this value and built the screen, so this only keeps the field
        // in step and rebuilds nothing.
        m_onSectionsPage = savedInstanceState.getBoolean("onSectionsPage");
    }

    @Override
    protected void onStart()
    {
        // Applies the stored music preference each time the activity becomes visible, and clears
        // the keep-music flag that a lesson launch set.
        super.onStart();
        if (m_applicationController.isMusicEnabled())
        {
            m_applicationController.turnMusicOn(false);
        }
        else
        {
            m_applicationController.turnMusicOff();
        }
        m_keepMusicWhenStoppingActivity = false;
    }

    @Override
    protected void onStop()
    {
        // Stops music unless a lesson launch asked to keep it playing across the switch.
        super.onStop();
        if (!m_keepMusicWhenStoppingActivity)
        {
            m_applicationController.stopMusic();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (!m_keepMusicWhenStoppingActivity)
        {
            m_applicationController.stopMusic();
        }
    }

    @Override
    public void onResume()
    {
        // Resumes music if it is enabled, puts a new ad on the last section page, and hides the
        // system bars again.
        super.onResume();
        if (m_applicationController.isMusicEnabled())
        {
            m_applicationController.turnMusicOn(true);
        }
        updateNexAppAdIcon();

        ViewService.hideSystemUI(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus comes back after a dialog closes or the bars are swiped in, so the system UI is
        // hidden again each time this happens.
        if (hasFocus) {
            ViewService.hideSystemUI(this);
        }
    }

    /**
     * Replaces the contents of the last page icon with a new ad view from the provider. It does
     * nothing until the section pages have been built once.
     */
    private void updateNexAppAdIcon()
    {
        if (m_sectionIconsLayout == null || m_appAdsProvider == null) {
            return;
        }

        // The ad page is the child at index s_sectionsNumber minus one, because addSectionIcon
        // inserts each page at its number minus one.
        RelativeLayout layout = (RelativeLayout) m_sectionIconsLayout.getChildAt(s_sectionsNumber - 1);
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        layout.addView(m_appAdsProvider.getAppAd());
    }

    @Override
    public void onPause()
    {
        // Pauses rather than stops, and skips even that while a lesson launch keeps the music
        // going.
        if (!m_keepMusicWhenStoppingActivity)
        {
            m_applicationController.pauseMusic();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // In the limited version the controller may turn a back press into showing the ads page.
        // The press is then consumed, the display is recorded, and the activity stays open.
        if (!m_applicationController.isFullVersion() &&
                m_applicationController.shallShowObdavikAdOnBack()) 
        {
            m_obdavikAdsPage.Load(R.layout.main_menu, this);

            m_applicationController.obdavikAdWasShownOnBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * Runs the platform's back behaviour directly and skips the ads check in onBackPressed.
     */
    protected void originalOnBackPressed() {

        super.onBackPressed();
    }

    /**
     * Looks up the current language's drawable for a name. Localized buttons therefore have to be
     * fetched again after a language switch, as updateMainMenu does.
     */
    private int image(String picture)
    {
        return m_languageService.image(picture);
    }

    /**
     * The same lookup for localized sounds.
     */
    private Integer audio(String sound)
    {
        return m_languageService.audio(sound);
    }

    /**
     * Rebuilds the main menu in main_layout and then shows at most one popup. fadeIn is true only
     * when coming back from the section pages in a non-paid version; from settings and at start it
     * is false.
     */
    private void loadMainMenu(boolean fadeIn)
    {
        // The more-apps button may still be running the endless pulse started on the section
        // pages; clearing it stops that animation.
        if (m_moreApps != null)
        {
            m_moreApps.clearAnimation();
        }
        m_onSectionsPage = false;
        RelativeLayout layout = findViewById(R.id.main_layout);
        // Releases the old screen's drawables before the new background and images are added.
        MemoryManagement.unbindDrawables(layout);

        layout.setBackgroundResource(R.drawable.bg);
        int width = m_displayService.getWidth();

        // The title image spans the full screen width at the top; it is kept in a field so
        // updateMainMenu can localize it again.
        m_title = ImageService.addImageWithWidthToLayout(image("title_bg"), width, layout, 0, 0, 0, 0, 10, null);

        addButtons(layout);

        // Priority is the rate dialog first, then the full ads page on a return from the sections,
        // and otherwise a popup ad, which ShowPopUpAd shows without asking the controller when
        // fadeIn is true.
        if(m_applicationController.shallShowRateUs()) {
            ShowRateUs();
        }
        else {
            if(fadeIn && m_applicationController.shallShowAppIconsPopUp()) {
                m_obdavikAdsPage.Load(R.layout.main_menu, this);
            }
            else {
                ShowPopUpAd(fadeIn);
            }
        }
    }

    /**
     * Exchanges two entries in place; when i equals j the array is unchanged, and an index outside
     * the array throws.
     */
    public static final <T> void swap (T[] a, int i, int j) {
        T t = a[i];
        a[i] = a[j];
        a[j] = t;
    }

    // show dialog with image of flags
    public void loadFlagsPopUp()
    {
        // The dialog is 650/768 of the screen width, and its height follows the aspect of
        // flags_bg. The flag grid is a square 600/950 of that height, placed 20/950 of it from the
        // top.
        int width = m_displayService.getWidth() * 650/768;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.main_menu);
        final RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        int height = ImageService.getScalledHeight(this, R.drawable.flags_bg, width);

        LayoutParams layoutPars = new LayoutParams(width, height);
        layout.setBackgroundResource(R.drawable.flags_bg);

        RelativeLayout flagGrid = new RelativeLayout(this);
        int gridSize = height * 600/950;
        RelativeLayout.LayoutParams grid = new RelativeLayout.LayoutParams(gridSize, gridSize);
        grid.addRule(RelativeLayout.CENTER_HORIZONTAL);
        grid.setMargins(0, height*20/950, 0, 0);

        layout.addView(flagGrid, grid);

        Integer[] flags = m_languageService.getFlags();
        // Moves the current language's flag to slot 0, so it lands in the top-left cell and gets
        // the highlight below.
        swap(flags, 0, m_languageService.getCurrentflagIndex());
        int flagsInRow = 3;
        // Rows round up: 10 flags give 3 full rows plus one partial row, so 4 rows.
        int rowsInGrid = (int) Math.floor(flags.length / flagsInRow) + (flags.length % flagsInRow > 0 ? 1 : 0);

        // Cells are sized by the larger of 3 and the row count, so three columns fit across the
        // square grid. With a 600-pixel grid and 4 rows, a flag is 150 times 9/10, which is 135
        // pixels.
        int flagSize = (gridSize / Math.max(3, rowsInGrid)) * 9 / 10;

        final Integer flag_bg = R.drawable.choose_flag;

        LinearLayout prevLayout = null;
        for (int row = 0; row < rowsInGrid; row++)
        {
            LinearLayout rowLayout = new LinearLayout(this);
            // Row ids start at 100, so each row can be placed below the previous one by id.
            rowLayout.setId(100 + row);
            RelativeLayout.LayoutParams rowLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, gridSize / rowsInGrid);
            // The leftover width is split into four gaps for three flags: 600 minus 405, divided
            // by 4, gives 48 pixels, and the last gap is the row's right padding.
            final Integer flagMargin = (gridSize - (flagsInRow * flagSize)) / (flagsInRow + 1);
            rowLayout.setPadding(0, 0, flagMargin, 0);
            // Centres each flag vertically in its row: 150 minus 135, halved, gives 7 pixels above
            // and below.
            final int flagsMarginTopBottom = (gridSize / rowsInGrid - flagSize) / 2;

            for (int col = 0; col < flagsInRow; col++)
            {
                int flagsIndex = row * flagsInRow + col;
                // The last row may be partial, so the loop stops at the end of the flag list.
                if (flagsIndex == flags.length)
                {
                    break;
                }

                final Integer flagThumbId = flags[flagsIndex];

                final RelativeLayout flagBG = new RelativeLayout(this);
                LinearLayout.LayoutParams flagBGLayoutParams = new LinearLayout.LayoutParams(flagSize, flagSize);
                flagBGLayoutParams.setMargins(flagMargin, flagsMarginTopBottom, 0, flagsMarginTopBottom);

                final ImageView flag = new ImageView(this);
                flag.setImageResource(flagThumbId);
                // After the swap, slot 0 holds the current flag, so its cell starts highlighted
                // and becomes m_currflagBG.
                if (flagsIndex == 0) {
                    flagBG.setBackgroundResource(flag_bg);
                    m_currflagBG = flagBG;
                }
                flag.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v)
                    {
                        // Clears the old highlight, switches the language, highlights the tapped
                        // cell and localizes the ad badge again, then closes the dialog and
                        // localizes the main menu buttons again.
                        m_currflagBG.setBackgroundResource(0);

                        m_languageService.setCurrentflag(flagThumbId);

                        flagBG.setBackgroundResource(flag_bg);

                        m_appAdsProvider.setPlayBadge(image("google_play_badge"));

                        // The flag's parent is the same flagBG cell that was highlighted above.
                        m_currflagBG = (RelativeLayout)flag.getParent();
                        dialog.dismiss();
                        updateMainMenu();
                    }
                });

                // The flag icon is inset 8 percent on each side of its cell; a 135-pixel cell
                // gives 135 minus 2 times 10, which is 115 pixels.
                int flagIconSize = flagSize - ((flagSize * 8)/100) * 2;
                RelativeLayout.LayoutParams flagLayoutParams = new RelativeLayout.LayoutParams(flagIconSize, flagIconSize);
                flagLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                flagBG.addView(flag, flagLayoutParams);

                rowLayout.addView(flagBG, flagBGLayoutParams);
            }

            // Each row after the first is chained below the row before it, and every row is
            // centred horizontally.
            if (prevLayout != null) {
                rowLayoutParams.addRule(RelativeLayout.BELOW, prevLayout.getId());
            }
            rowLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            flagGrid.addView(rowLayout, rowLayoutParams);

            prevLayout = rowLayout;
        }

        // Dims the screen behind to 60 percent and makes the window background transparent, so
        // only the flags_bg image shows.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = .6f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.addContentView(layout, layoutPars);


        // A touch on the dialog body that no flag consumes closes the dialog, and so does a touch
        // outside it.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                dialog.dismiss();
                return true;
            }
        });

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.grow_from_center_with_bounce);
        layout.startAnimation(animation);

        dialog.show();
    }

    private void updateMainMenu()
    {
        // Applies the language-dependent images to the buttons again. This uses the fields set by
        // addButtons, so it works only after the main menu has been built.
        m_title.setBackgroundResource(image("title_bg"));

        m_playImage.setBackgroundResource(image("play"));

        m_settingsImage.setBackgroundResource(image("settings"));

        Integer flag = m_languageService.getCurrentLanguageFlagIcon();

        m_languageFlag.setBackgroundResource(flag);

        // Uses the same version test as addButtons: full and ads versions show rate_us, and the
        // others show purchase.
        Integer imageId = image(m_applicationController.isFullVersion() || m_applicationController.isAdsVersion() ? "rate_us" : "purchase");

        m_rateUsOrFullVersion.setBackgroundResource(imageId);
    }

    private void addButtons(RelativeLayout layout)
    {
        // Buttons are placed on a 768 by 1280 design grid scaled to the screen. On a 1080 by 1920
        // screen, play sits at 499, 841, settings at y 1060, and the rate or purchase button at y
        // 1305.
        int width = m_displayService.getWidth();
        int height = m_displayService.getHeight();

        // Ads versions count as full here, so only the plain version gets the purchase flow.
        boolean fullVersion = m_applicationController.isFullVersion() || m_applicationController.isAdsVersion();

        // Button width is the play image's width relative to the background at screen width,
        // reduced to 90 percent; the three main buttons share it.
        int btnWidth = ImageService.getImageWidthOnBackground(this, R.drawable.play, R.drawable.bg, m_displayService.getWidth() ) * 9/10;

        int posX = 355*width/768;
        int posY = 561*height/1280;
        m_playImage = ImageService.addImageWithWidthToLayout(image("play"), btnWidth, layout, posX, posY, 0, 0, -1, null);
        m_playImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // Fades the button and plays a click, then switches screens after 300 ms, once the
                // 150 ms fade has run.
                CViewAnimationService.fade(view, 1f, 0.3f, 150, 1, 0);
                m_examAudioPlayer.playSimpleClickSound();

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Stops the flag's pulse before the main menu views are replaced.
                        m_languageFlag.clearAnimation();
                        loadSectionPages(1);
                    }
                }, 300);
            }
        });

        posY = 707*height/1280;
        m_settingsImage = ImageService.addImageWithWidthToLayout(image("settings"), btnWidth, layout, posX, posY, 0, 0, -1, null);
        m_settingsImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                CViewAnimationService.fade(view, 1f, 0.3f, 150, 1, 0);

                m_examAudioPlayer.playSimpleClickSound();

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        m_languageFlag.clearAnimation();
                        loadSettingsPage();
                    }
                }, 300);
            }
        });

        posY = 870*height/1280;
        m_rateUsOrFullVersion = ImageService.addImageWithWidthToLayout(image(fullVersion ? "rate_us" : "purchase"), btnWidth, layout, posX, posY, 0, 0, -1, null);
        // In the plain version outside the Amazon store, a tap only shows the press-and-hold hint
        // for 2 seconds, and a long press starts the purchase.
        if (!fullVersion && !m_applicationController.isAmazonStore())
        {
            m_rateUsOrFullVersion.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0)
                {
                    m_examAudioPlayer.playSimpleClickSound();
                    m_applicationController.purchaseFullVersion(CFamilies.this);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            m_rateUsOrFullVersion.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    m_rateUsOrFullVersion.setBackgroundResource(image("press_and_hold"));

                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            m_rateUsOrFullVersion.setBackgroundResource(image("purchase"));
                        }
                    }, 2000);
                }
            });
        }
        else
        {
            m_rateUsOrFullVersion.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Pro is checked before ads, so a build that reports both links to the pro
                    // package.
                    String packageName = m_applicationController.isProVersion() ? MATCH3_PRO :
                            (m_applicationController.isAdsVersion() ? MATCH3_FULL : MATCH3);
                    m_applicationController.showAppAtMarket(packageName);
                }
            });
        }

        // The flag sits in the bottom-left corner, 30/768 of the width from the edges; on a 1080
        // by 1920 screen it is 140 pixels wide at 42, 1738.
        Integer flag = m_languageService.getCurrentLanguageFlagIcon();
        int sidemargin = 30*width/768;
        int flagWidth = 100*width/768;
        posX = sidemargin;
        posY = height - flagWidth - sidemargin;
        m_languageFlag = ImageService.addImageWithWidthToLayout(flag, flagWidth, layout, posX, posY, 0, 0, -1, null);
        m_languageFlag.setId(13);
        m_languageFlag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                loadFlagsPopUp();
            }
        });

        // One second later the flag pulses up to 1.2 times its size; a repeat count of 1 plays the
        // pulse twice.
        pump(m_languageFlag, 1.2f, 1000, 1000, 1);

        // Hint images twice the flag width are added centred over the share and rate buttons. They
        // are shifted left by half a flag width, raised by their height plus a sixth, and left
        // invisible.
        int stillImageHeight = ImageService.getScalledHeight(this, R.drawable.press_and_hold_2, flagWidth * 2);
        int btnPosX = flagWidth + (sidemargin * 2);
        ImageView shareApp = ImageService.addImageWithWidthToLayout(R.drawable.share_btn, flagWidth, layout, btnPosX, posY, 0, 0, -1, null);
        ImageService.addImageWithWidthToLayout(R.drawable.press_and_hold_2, flagWidth * 2, layout, btnPosX - ((flagWidth * 2 - flagWidth) / 2), posY - (stillImageHeight + stillImageHeight / 6), 0, 0, -1, null).setVisibility(View.INVISIBLE);
        // The rate button sits one more flag width and one more margin to the right of the share
        // button.
        btnPosX = (flagWidth * 2) + (sidemargin * 3);
        ImageView rateUsBtn = ImageService.addImageWithWidthToLayout(R.drawable.rate_us_btn, flagWidth, layout, btnPosX, posY, 0, 0, -1, null);
        ImageService.addImageWithWidthToLayout(R.drawable.press_and_hold_2, flagWidth * 2, layout, btnPosX - ((flagWidth * 2 - flagWidth) / 2), posY - (stillImageHeight + stillImageHeight / 6), 0, 0, -1, null).setVisibility(View.INVISIBLE);

        rateUsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                m_analyticsLogger.logEvent("rates_us_click");
                ShowRateUs();
            }
        });

        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                m_analyticsLogger.logEvent("share", "button", "clicked");
                new ShareAppDialog(CFamilies.this).Show();
            }
        });
    }

    /**
     * Schedules a scale pulse around the view's centre after startAfter ms. The pivot comes from
     * the layout params, so the view needs explicit pixel width and height there. numberOfLoops
     * adds that many replays, and Animation.INFINITE repeats until the animation is cleared.
     */
    public void pump(final View view, final float sizeRatio, final long animationDuration, final long startAfter, final int numberOfLoops)  {
        final int width = view.getLayoutParams().width;
        final int height = view.getLayoutParams().height;
        // The curve rises as sin(2x·π) to a peak of 1 at a quarter of the duration; from x equal
        // to one third it follows sin((x+1)/2·π) back to 0. The scale therefore goes from 1 up to
        // sizeRatio and back to 1.
        Interpolator interpolator = new Interpolator() {
            public float getInterpolation(float input) {
                double value;
                if (input < 0.33333334f) {
                    value = input * 2L;
                }
                else {
                    value = (input + 1f) / 2L;
                }
                return (float)Math.sin(value * Math.PI);
            }
        };
        final ScaleAnimation pulse = new ScaleAnimation(1f, sizeRatio, 1f, sizeRatio, width/2, height/2);
        pulse.setDuration(animationDuration);
        pulse.setInterpolator(interpolator);
        pulse.setRepeatCount(numberOfLoops);
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                view.startAnimation(pulse);
            }
        }, startAfter);
    }



    /**
     * Builds the section screen: a header with a back button and medal icons, a horizontal pager
     * of section icons, and a page-indicator image, then scrolls to sectionNumber. Numbers outside
     * 1 to s_sectionsNumber return without changing the screen.
     */
    private void loadSectionPages(int sectionNumber)
    {
        m_applicationController.shallShowObdavikAdSectionIcon();

        if (sectionNumber < 1  ||  sectionNumber > s_sectionsNumber)
        {
            return;
        }

        m_onSectionsPage = true;

        RelativeLayout mainLayout = findViewById(R.id.main_layout);
        MemoryManagement.unbindDrawables(mainLayout);

        mainLayout.setBackgroundResource(R.drawable.sections_bg);
        int width = m_displayService.getWidth();

        int height = m_displayService.getHeight();
        // The height is split into 15 percent for the header, 52 percent for the pager and the
        // remaining 33 for the dots; on a 1920-pixel screen that is 288, 998 and 634.
        int buttonsLayoutHeight = height*52/100;
        int       backLayoutHeightFactor = 15;
        int       backLayoutHeight = height*backLayoutHeightFactor/100;

        RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, backLayoutHeight);
        RelativeLayout backLayout = new RelativeLayout(this);
        // Ids 12, 13 and 14 let the pager sit below the header and the dots below the pager.
        backLayout.setId(12);

        int buttons_layout_id = 13;
        RelativeLayout.LayoutParams buttonsLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, buttonsLayoutHeight);
        buttonsLayoutParams.addRule(RelativeLayout.BELOW, backLayout.getId());
        RelativeLayout buttonsLayout = new RelativeLayout(this);
        buttonsLayout.setId(buttons_layout_id);

        int       dotsLayoutHeight = height - buttonsLayoutHeight - backLayoutHeight;
        RelativeLayout.LayoutParams dotsLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dotsLayoutHeight);
        dotsLayoutParams.addRule(RelativeLayout.BELOW, buttons_layout_id);
        RelativeLayout dotsLayout = new RelativeLayout(this);
        dotsLayout.setId(14);

        mainLayout.addView(backLayout, backLayoutParams);
        mainLayout.addView(buttonsLayout, buttonsLayoutParams);
        mainLayout.addView(dotsLayout, dotsLayoutParams);

        ImageView   backImage = addHeaderBackImage(backLayout);
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                m_examAudioPlayer.playClickExit();
                CViewAnimationService.fade(view, 1f, 0.5f, 60, 1, 0);
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        // Non-paid versions return with fadeIn true, which enables the ads-page
                        // popup path in loadMainMenu.
                        loadMainMenu(!m_applicationController.isPaidVersion());
                    }
                }, 120);
            }
        });
        addWinIcons(backLayout);

        // On a 1080-wide screen the side margin is 108, icons are 756 by 882, the page width is
        // 810, and the scroll content is 810 times 4 plus 270, which is 3510 pixels.
        int       sideMargin = width*10/100;
        int             iconWidth = getSectionIconWidth();

        int             iconHeight = getSectionIconHeight(iconWidth);

        int pageWidth = iconWidth + (sideMargin/2);
        // This activity is passed as the scroll view's IPageScrollListener, whose
        // startScrollToPage it implements.
        CHorizontalPageScrollView   pageScrollView = new CHorizontalPageScrollView(this, this, s_sectionsNumber, pageWidth);
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
                pageWidth * s_sectionsNumber + (int)(sideMargin * 2.5), buttonsLayoutHeight);
        pageScrollView.setHorizontalScrollBarEnabled(false);

        // icons sit at the bottom of the buttons area
        int iconMargin = buttonsLayoutHeight - iconHeight;

        // Kept in a field because startScrollToPage and updateNexAppAdIcon find pages in it by
        // child index.
        m_sectionIconsLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams sectionIconsLayoutParams = new RelativeLayout.LayoutParams(pageWidth * s_sectionsNumber + (int)(sideMargin * 2.5), LayoutParams.MATCH_PARENT);
        pageScrollView.addView(m_sectionIconsLayout, sectionIconsLayoutParams);

        // After this loop, addSectionIcon has left m_activeSection at the last page number.
        RelativeLayout prevIcon = null;
        for (int sectionIndex = 1; sectionIndex <= s_sectionsNumber; sectionIndex++)
        {
            prevIcon = addSectionIcon(sectionIndex, prevIcon, iconWidth, iconHeight, sideMargin, iconMargin);
        }

        int         dotWidth = ImageService.getImageWidthOnBackground(
                this,
                R.drawable.dots_1,
                R.drawable.sections_bg,
                m_displayService.getWidth() );

        buttonsLayout.addView(pageScrollView, scrollViewParams);

        // The dots image starts at sectionNumber's indicator, and startScrollToPage keeps it in
        // step afterwards.
        m_dotsImage = ImageService.addImageWithWidthToLayout(getDotsImageThumbId(sectionNumber), dotWidth, dotsLayout, 0, 0, 0, 0, RelativeLayout.CENTER_HORIZONTAL, null);

        // Optional more-apps button in the bottom-left corner, 120/768 of the width. Full versions
        // open the ads page only on a long press; other versions open it on a tap and add a fly-in
        // and an endless pulse.
        if (m_applicationController.shallShowObdavikAdButton())
        {
            int         iconSize = width*120/768;

            int posX = sideMargin/4;
            m_moreApps = ImageService.addImageWithWidthToLayout(
                    R.drawable.more_apps_icon_animation, iconSize,
                    mainLayout, posX, height - iconSize - sideMargin/4,
                    0, 0, -1, null);

            View.OnLongClickListener l_listener = null;
            View.OnClickListener l_clickListener = null;
            if (m_applicationController.isFullVersion())
            {
                final Context context = this;

                l_listener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {
                        m_obdavikAdsPage.Load(R.layout.main_menu, context);
                        return true;
                    }
                };

                m_moreApps.setOnLongClickListener(l_listener);
            }
            else
            {
                final Context context = this;

                l_clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        m_obdavikAdsPage.Load(R.layout.main_menu, context);
                    }
                };

                m_moreApps.setOnClickListener(l_clickListener);
                pump(m_moreApps, 1.07f, 1000, 1000, Animation.INFINITE);


                Animation animation = AnimationUtils.loadAnimation(this, R.anim.obdavik_ad_flyin_from_left);
                m_moreApps.startAnimation(animation);
            }

            // The cast requires this drawable to be a frame animation set as the view's
            // background; starting it plays the icon's frames.
            AnimationDrawable frameAnimation = (AnimationDrawable) m_moreApps.getBackground();
            frameAnimation.start();
        }

        // The build loop left m_activeSection at the last page, so this first call counts as
        // leaving the ad page. It refreshes the ad after 500 ms and, if the more-apps button
        // exists, shows it and pulses it again in non-full versions.
        startScrollToPage(sectionNumber);
    }

    /**
     * Icons keep a 600 by 700 aspect; a width of 756 gives a height of 882.
     */
    private int getSectionIconHeight(int iconWidth) {
        return iconWidth * 700/600;
    }

    /**
     * Icons take 70 percent of the screen width.
     */
    private int getSectionIconWidth() {
        return m_displayService.getWidth()*70/100;
    }

    /**
     * Called on every page change. It expects sectionIndex from 1 to s_sectionsNumber and a built
     * section screen, since it reads the dots view and the icon at that index.
     */
    @Override
    public void startScrollToPage(int sectionIndex)
    {
        final int                     scaleAnimationDuration = 800;
        final float             scaleFactor = 1.05f;

        // The previous page decides whether the ad page was just left.
        int prevSection = m_activeSection;
        m_activeSection = sectionIndex;
        Integer     dotThumbId = getDotsImageThumbId(sectionIndex);
        m_dotsImage.setBackgroundResource(dotThumbId);
        final View sectionIcon = m_sectionIconsLayout.getChildAt(m_activeSection - 1);
        int initialWidth = sectionIcon.getLayoutParams().width;
        int initialHeight = sectionIcon.getLayoutParams().height;
        Interpolator interpolator =
                new Interpolator()
                {
                    public float getInterpolation(float input)
                    {
                        double value;
                        if (input < 0.33333334f)
                        {
                            value = input * 2L;
                        }
                        else
                        {
                            value = (input + 1f) / 2L;
                        }
                        return (float)Math.sin(value * Math.PI);
                    }
                };
        // Pulses the icon from 1 to 1.05 about its centre over 800 ms, using the same
        // rise-and-fall curve as pump.
        final ScaleAnimation pulse =
                new ScaleAnimation(
                        1f, 1f + (scaleFactor - 1f),
                        1f, 1f + (scaleFactor - 1f),
                        initialWidth/2,
                        initialHeight/2);
        pulse.setDuration(scaleAnimationDuration);
        pulse.setInterpolator(interpolator);


        // Starts 300 ms later, and only if no other page has been reached in the meantime.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_activeSection != sectionIndex)
                {
                    return;
                }
                sectionIcon.startAnimation(pulse);
            }
        }, 300);

        // Leaving the ad page puts a new ad view on it 500 ms later.
        if (prevSection == s_sectionsNumber)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    updateNexAppAdIcon();
                }
            }, 500);
        }

        // The more-apps button is hidden on the ad page and shown again on leaving it; only
        // non-full versions pulse it.
        if (m_moreApps != null)
        {
            if (m_activeSection == s_sectionsNumber)
            {
                m_moreApps.clearAnimation();
                m_moreApps.setVisibility(View.GONE);
            }
            else if (prevSection == s_sectionsNumber)
            {
                m_moreApps.setVisibility(View.VISIBLE);
                if (!m_applicationController.isFullVersion())
                {
                    pump(m_moreApps, 1.07f, 1000, 1000, Animation.INFINITE);
                }
            }
        }
    }

    /**
     * Page numbers above the last reuse the last dots image; callers must pass at least 1.
     */
    private Integer getDotsImageThumbId(int sectionIndex)
    {
        return sectionIndex <= s_sectionsNumber ?
                s_dots[sectionIndex - 1] : s_dots[s_sectionsNumber - 1];
    }

    /**
     * Adds one page icon to m_sectionIconsLayout at index sectionNumber minus one and returns it,
     * so the next icon can be placed to its right. It also sets m_activeSection to sectionNumber.
     */
    private RelativeLayout addSectionIcon(
            int sectionNumber,
            RelativeLayout prevIcon,
            int iconWidth, int iconHeight, int sideMargin, int iconMargin)
    {
        m_activeSection = sectionNumber;

        RelativeLayout sectionIconLayout = new RelativeLayout(this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
        SectionType sectionType = (sectionNumber < s_sectionsNumber) ?
                s_shadowSections[sectionNumber - 1] : SectionType.ADS_ICON;

        // The ad page holds the provider's view and gets no id. Level pages take their number as
        // id so the next page's RIGHT_OF rule can find them; the ad page comes last, so nothing
        // refers to it.
        if (sectionType == SectionType.ADS_ICON) {
            sectionIconLayout.addView(m_appAdsProvider.getAppAd());
        }
        else {
            Integer sectionIconBG = getSectionBackgroundIcon(sectionType);
            sectionIconLayout.setBackgroundResource(sectionIconBG);
            sectionIconLayout.setId(sectionNumber);
            addSectionTitle(sectionIconLayout, iconWidth, iconHeight, sectionType);
        }

        if (prevIcon != null) {
            layoutParams.addRule(RelativeLayout.RIGHT_OF, prevIcon.getId());
        }

        // The first icon is inset by 1.5 side margins and later ones by 0.5. The top margin aligns
        // icons with the bottom of the pager: 998 minus 882 gives 116 pixels.
        double leftMarginFactor = prevIcon != null ? 0.5 : 1.5;
        layoutParams.setMargins((int) (sideMargin * leftMarginFactor), iconMargin, 0, 0);

        final SectionType section = sectionType;
        sectionIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_examAudioPlayer.playClickSectionIcon();
                // The section type is stored on CMatchLesson before launch. A tap on the ad page
                // stores ADS_ICON but starts nothing here.
                CMatchLesson.setCurrentSectionType(section);
                if (section != SectionType.ADS_ICON) {
                    // Keeps the music playing while this activity stops for the lesson.
                    m_keepMusicWhenStoppingActivity = true;
                    Intent intent = new Intent(CFamilies.this, CMatchLesson.class);
                    startActivity(intent);
                }
            }
        });

        m_sectionIconsLayout.addView(sectionIconLayout, m_activeSection - 1, layoutParams);
        return sectionIconLayout;
    }

    /**
     * Adds the level title image, placed on a 600 by 700 icon design; a 756 by 882 icon gets a
     * title 289 wide at 365, 459.
     */
    private void addSectionTitle(RelativeLayout layout, int iconWidth, int iconHeight, SectionType sectionType) {

        if (sectionType == SectionType.ADS_ICON) {
            return;
        }

        int titleIconThumbId = getSectionTitleIcon(sectionType);

        int posX = 290*iconWidth/600;
        int posY = 365*iconHeight/700;
        int width = 230*iconWidth/600;
        ImageView icon = ImageService.addImageWithWidthToLayout(titleIconThumbId, width, layout, posX, posY, 0, 0, -1, null);

        if (sectionType == SectionType.ADS_ICON) {
            m_adsIconTitle = icon;
        }
    }

    /**
     * Types other than the three levels get the level 3 background.
     */
    private int getSectionBackgroundIcon(SectionType sectionType) {
        switch (sectionType) {
            case LEVEL_1: return R.drawable.level_1_1;
            case LEVEL_2: return R.drawable.level_2_1;
            case LEVEL_3: return R.drawable.level_3_1;
            default: return R.drawable.level_3_1;
        }
    }

    /**
     * Level titles are localized by name. Other types choose among three titles using the ad
     * flags, with m_isKDGAd checked first.
     */
    private int getSectionTitleIcon(SectionType sectionType) {
        switch (sectionType) {
            case LEVEL_1: return image("level_1");
            case LEVEL_2: return image("level_2");
            case LEVEL_3: return image("level_3");
            default: return m_isKDGAd ? image("kids_garden_title") : image(m_isPuzzlesAd ? "puzzles_btn" : "math_school_title");
        }
    }

    /**
     * Types other than the three levels map to math_free.
     */
    private String getSectionName(SectionType sectionType) {
        switch (sectionType) {
            case LEVEL_1: return "level_1";
            case LEVEL_2: return "level_2";
            case LEVEL_3: return "level_3";
            default: return "math_free";
        }
    }

    /**
     * Rebuilds the three medals in the header. Medal n shows as earned when the finished-lesson
     * count is at least n, so with 2 finished lessons the first two show md_1 and md_2 and the
     * third shows md_x.
     */
    private void updateWinIcons()
    {
        if (m_winIconslayout == null)
        {
            return;
        }
        MemoryManagement.unbindDrawables(m_winIconslayout);
        
        final int cups_number = 3;

        int height = m_displayService.getHeight();
        // Medal height comes from the cup image scaled against the sections background at screen
        // height, and each medal's width follows its own image's aspect.
        int cupHeight = ImageService.getImageHeightOnBackground(
                this, R.drawable.cup, R.drawable.sections_bg, height);
        int iconMargin = cupHeight/10;

        ImageView prevIcon = null;
        for (int icon_index = 1; icon_index <= cups_number; icon_index++)
        {
            final ImageView icon = new ImageView(this);
            // Ids 51 to 53 chain the medals left to right through RIGHT_OF.
            icon.setId(icon_index + 50);
            boolean isEarned = icon_index <= m_applicationController.getFinishedLessonsNumber();
            Integer pic_id = getWinIconId(icon_index, isEarned);
            icon.setImageResource(pic_id);

            int cupWidth = ImageService.getScalledWidth(this, pic_id, cupHeight);
            final int          currPrizeIndex = icon_index;
            final Integer iconId = pic_id;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cupWidth, cupHeight);
            if (prevIcon != null) {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, prevIcon.getId());
            }
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            layoutParams.setMargins(iconMargin, 0, 0, 0);
            m_winIconslayout.addView(icon, layoutParams);
            prevIcon = icon;

            // Tapping an unearned medal flashes it between the earned and the locked image: six
            // 600 ms frames, 3.6 seconds in all, played once and ending on the locked image.
            if (!isEarned)
            {
                icon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        m_examAudioPlayer.playClickExit();

                        Integer pic_id = getWinIconId(currPrizeIndex, true);
                        AnimationDrawable animation = new AnimationDrawable();
                        animation.setOneShot(true);
                        Resources resources = getResources();
                        int duration = 600;
                        animation.addFrame(resources.getDrawable(pic_id), duration);
                        animation.addFrame(resources.getDrawable(iconId), duration);
                        animation.addFrame(resources.getDrawable(pic_id), duration);
                        animation.addFrame(resources.getDrawable(iconId), duration);
                        animation.addFrame(resources.getDrawable(pic_id), duration);
                        animation.addFrame(resources.getDrawable(iconId), duration);
                        icon.setImageDrawable(animation);
                        animation.start();
                    }
                });
            }
        }
    }

    /**
     * Creates the right-aligned medal container inside the header, as tall as one medal;
     * updateWinIcons then fills it, and it returns early unless this field is set.
     */
    private void addWinIcons(RelativeLayout backLayout)
    {
        m_winIconslayout = new RelativeLayout(this);

        int height = m_displayService.getHeight();
        int sideMargin = m_displayService.getRegularSideMargin();

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ImageService.getImageHeightOnBackground(
                        this, R.drawable.cup,
                        R.drawable.sections_bg,
                        height));
        lp.setMargins(0, sideMargin, sideMargin, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        backLayout.addView(m_winIconslayout, lp);
        updateWinIcons();
    }

    private int getBackLayoutHeight() {
        // 10 percent of screen height, which is less than the 15 percent header that
        // loadSectionPages builds.
        return m_displayService.getHeight() * 10/100;
    }

    /**
     * The back image's height is that value minus the side margin, its width follows the image's
     * aspect, and it is placed one side margin from the top left.
     */
    private ImageView addHeaderBackImage(RelativeLayout backLayout)
    {
        Context context = backLayout.getContext();

        int backLayoutHeight = getBackLayoutHeight();

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.fd_back);

        int sideMargin = m_displayService.getRegularSideMargin();

        int height = backLayoutHeight - sideMargin;
        int scalledWidth = ImageService.getScalledWidth(context, R.drawable.fd_back, height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(scalledWidth, height);
        params.setMargins(sideMargin, sideMargin, 0, 0);
        backLayout.addView(imageView, params);

        return imageView;
    }

    /**
     * Unlike the other screens, this also removes all views before it adds the three toggles and
     * the back button.
     */
    protected void loadSettingsPage()
    {
        RelativeLayout layout = findViewById(R.id.main_layout);
        MemoryManagement.unbindDrawables(layout);
        layout.removeAllViews();

        layout.setBackgroundResource(R.drawable.settings_bg);
        int width = m_displayService.getWidth();
        int sideMargin = m_displayService.getRegularSideMargin();

        addMusicSetting(layout);
        addSoundSetting(layout);
        addTimerSetting(layout);

        int btnWidth = ImageService.getImageWidthOnBackground(this, R.drawable.back_settings, R.drawable.settings_bg, width);

        int posX = sideMargin;
        int posY = sideMargin;
        ImageView image = ImageService.addImageWithWidthToLayout(R.drawable.back_settings, btnWidth, layout, posX, posY, 0, 0, 10, null);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_examAudioPlayer.playSimpleClickSound();
                // Returns with fadeIn false, so only the rate dialog or a popup ad approved by the
                // controller can follow.
                loadMainMenu(/*fadeIn*/ false);
            }
        });
    }

    /**
     * Indices 1 to 3 map to medal images, and above 3 returns -1. isEarned true selects the
     * earned image.
     */
    private Integer getWinIconId(int prizeIndex, boolean isEarned)
    {
        final Integer defaultId = -1;
        if (prizeIndex > 3)
        {
            return defaultId;
        }
        switch(prizeIndex)
        {
            case 1:
                return isEarned ? R.drawable.md_1 : R.drawable.md_x;
            case 2:
                return isEarned ? R.drawable.md_2 : R.drawable.md_x;
            case 3:
                return isEarned ? R.drawable.md_3 : R.drawable.md_x;
            default:
                return isEarned ? R.drawable.cup : R.drawable.cup_x;
        }
    }

    /**
     * Adds a line one third as tall as settingLayout; that layout must already have pixel width
     * and height in its params.
     */
    private LinearLayout addSettingLine(LinearLayout settingLayout)
    {
        LinearLayout.LayoutParams lineLayoutParams;
        LinearLayout lineLayout = new LinearLayout(this);

        int layoutWidth = settingLayout.getLayoutParams().width;
        int layoutHeight = settingLayout.getLayoutParams().height;
        lineLayoutParams = new LinearLayout.LayoutParams(layoutWidth, layoutHeight/3);

        settingLayout.addView(lineLayout, lineLayoutParams);

        return lineLayout;
    }


    /**
     * The timer toggle sits at 575/768 of the width and 770/1280 of the height, sized like the
     * sound button.
     */
    private void addTimerSetting(RelativeLayout layout)
    {
        int width = m_displayService.getWidth();
        int height = m_displayService.getHeight();

        int imgWidth = ImageService.getImageWidthOnBackground(this, R.drawable.sound_on, R.drawable.settings_bg, width);
        int posY = 770*height/1280;

        int posX = 575*width/768;

        int picId = m_applicationController.isQuestionTimerEnabled() ? R.drawable.timer_on : R.drawable.timer_off;
        final ImageView timer = ImageService.addImageWithWidthToLayout(picId, imgWidth, layout, posX, posY, 0, 0, -1, null);
        timer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                m_examAudioPlayer.playSimpleClickSound();
                revertTimerSetting();
            }

            // Reads the stored state, flips it, and switches the image to match.
            private void revertTimerSetting() {
                if (m_applicationController.isQuestionTimerEnabled())
                {
                    m_applicationController.turnQuestionTimer(false);
                    timer.setBackgroundResource(R.drawable.timer_off);
                }
                else
                {
                    m_applicationController.turnQuestionTimer(true);
                    timer.setBackgroundResource(R.drawable.timer_on);
                }
            }
        });
    }

    /**
     * Sound state is kept statically in CExamAudioPlayer, not in the controller, and the toggle
     * reads and flips it there.
     */
    private void addSoundSetting(RelativeLayout layout)
    {

        int width = m_displayService.getWidth();
        int height = m_displayService.getHeight();

        int btnWidth = ImageService.getImageWidthOnBackground(this, R.drawable.sound_on, R.drawable.settings_bg, width);

        int posX = 340*width/768;
        int posY = 750*height/1280;
        int picId = CExamAudioPlayer.isSoundOn() ? R.drawable.sound_on : R.drawable.sound_off;
        final ImageView sound = ImageService.addImageWithWidthToLayout(picId, btnWidth, layout, posX, posY, 0, 0, -1, null);
        sound.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                m_examAudioPlayer.playSimpleClickSound();
                revertSoundSetting();
            }

            private void revertSoundSetting() {
                if (CExamAudioPlayer.isSoundOn())
                {
                    CExamAudioPlayer.turnSoundOff();
                    sound.setBackgroundResource(R.drawable.sound_off);
                }
                else
                {
                    CExamAudioPlayer.turnSoundOn();
                    sound.setBackgroundResource(R.drawable.sound_on);
                }
            }
        });
    }

    /**
     * The music toggle sits at 105/768 of the width and 710/1280 of the height; tapping it flips
     * the controller's music setting and swaps the image.
     */
    private void addMusicSetting(RelativeLayout layout)
    {
        int width = m_displayService.getWidth();
        int height = m_displayService.getHeight();

        int imgWidth = ImageService.getImageWidthOnBackground(this, R.drawable.music_on, R.drawable.settings_bg, width);
        int posY = 710*height/1280;

        int posX = 105*width/768;

        int picId = m_applicationController.isMusicEnabled() ? R.drawable.music_on : R.drawable.music_off;
        final ImageView music = ImageService.addImageWithWidthToLayout(picId, imgWidth, layout, posX, posY, 0, 0, -1, null);
        music.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                m_examAudioPlayer.playSimpleClickSound();
                revertMusicSetting();
            }

            private void revertMusicSetting() {
                if (m_applicationController.isMusicEnabled())
                {
                    m_applicationController.turnMusicOff();
                    music.setBackgroundResource(R.drawable.music_off);
                }
                else
                {
                    m_applicationController.turnMusicOn(true);
                    music.setBackgroundResource(R.drawable.music_on);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Every activity result goes to the controller's billing handler, whatever its request
        // code.
        m_applicationController.handleBillingActivityResult(requestCode, resultCode, data);
    }
}
