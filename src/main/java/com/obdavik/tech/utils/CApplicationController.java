/*
 * Keeps one controller per application context, whose constructor opens the families3 preferences,
 * creates the language service and audio player, and reads the full-version purchase from the
 * billing helper. Settings, question stars, finished sections and popup counters live in those
 * preferences and are read on each call. onAppStart must run once per start, since the rate-us,
 * back-ad and ad-button checks compare against the stored start count. The purchase flag and the
 * last starred section live only in memory.
 */
package com.obdavik.tech.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;

import com.android.vending.billing.IabHelper;
import com.obdavik.tech.families3.lib.R;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.LanguageService;

import java.util.HashSet;
import java.util.Set;

/**
 * One per process: the settings, the progress and the cadence counters of the app, all kept across
 * runs in SharedPreferences, and the build's version, store and background music.
 */
public class CApplicationController {

    public enum SectionType {LEVEL_1, LEVEL_2, LEVEL_3, ADS_ICON}

    public enum TLessonType {MATCH}

    private static final String MATCH3_FULL = "com.obdavik.tech.families3.ads";
    private static final String MATCH3_PRO = "obdavik.tech.families3.full";
    private static final String FULL_VERSION_SKU = "full_version";
    private static final int BILLING_REQUEST_CODE = 10001;

    private static CApplicationController s_instance;

    public CExamAudioPlayer m_examAudioPlayer;
    public LanguageService m_languageService;

    private final Context m_context;
    private final SharedPreferences m_preferences;
    private final IabHelper m_billing;
    /**
     * Questions numbered above this need a purchase outside the full and ads builds: question 7 is
     * locked, question 6 is free.
     */
    private final int m_freeLevelQuestionsNum = 6;
    /**
     * Read once from the billing helper when the controller is built, and afterwards only set to
     * true, by a finished purchase of the full-version SKU.
     */
    private boolean m_fullVersionPurchased;
    /**
     * Set by setQuestionStars and read by finishLesson, so stars must be saved before the lesson
     * is finished; it is not stored, so a new controller starts at LEVEL_1.
     */
    private SectionType m_lastStarredSection = SectionType.LEVEL_1;
    private MediaPlayer m_music;

    /**
     * A new application (a new process) gets a new controller.
     */
    public static synchronized CApplicationController instance(Context context) {
        Context application = context.getApplicationContext();
        // A call with a different application context replaces the controller, so the new one
        // reads its settings and purchase state again.
        if (s_instance == null || s_instance.m_context != application) {
            s_instance = new CApplicationController(application);
        }
        return s_instance;
    }

    private CApplicationController(Context context) {
        m_context = context;
        m_preferences = context.getSharedPreferences("families3", Context.MODE_PRIVATE);
        m_languageService = new LanguageService(context);
        m_examAudioPlayer = new CExamAudioPlayer(context, m_languageService);
        m_billing = IabHelper.getInstance(context);
        m_fullVersionPurchased = m_billing.isPurchased(FULL_VERSION_SKU);
    }

    public boolean isMusicEnabled() {
        return m_preferences.getBoolean("music", true);
    }

    /**
     * Plays the background music; rememberSetting also stores that music is on.
     */
    public void turnMusicOn(boolean rememberSetting) {
        if (rememberSetting) {
            m_preferences.edit().putBoolean("music", true).apply();
        }
        // The player is created lazily and kept; MediaPlayer.create returns null when it fails,
        // and then nothing plays and the next call tries again.
        if (m_music == null) {
            m_music = MediaPlayer.create(m_context, R.raw.background_music);
            if (m_music == null) {
                return;
            }
            m_music.setLooping(true);
        }
        // A player paused by pauseMusic resumes from where it stopped instead of being created
        // again.
        if (!m_music.isPlaying()) {
            m_music.start();
        }
    }

    public void turnMusicOff() {
        m_preferences.edit().putBoolean("music", false).apply();
        stopMusic();
    }

    /**
     * Unlike turnMusicOff, this keeps the stored setting; releasing drops the player, so the next
     * turnMusicOn starts the track from the beginning.
     */
    public void stopMusic() {
        if (m_music != null) {
            m_music.release();
            m_music = null;
        }
    }

    public void pauseMusic() {
        if (m_music != null && m_music.isPlaying()) {
            m_music.pause();
        }
    }

    public boolean isQuestionTimerEnabled() {
        return m_preferences.getBoolean("question_timer", false);
    }

    public void turnQuestionTimer(boolean on) {
        m_preferences.edit().putBoolean("question_timer", on).apply();
    }

    private String starsKey(SectionType section, int level, int question) {
        // For example LEVEL_2, level 1, question 4 gives stars_LEVEL_2_1_4; a question never saved
        // reads as 0 stars.
        return "stars_" + section + "_" + level + "_" + question;
    }

    public int getQuestionStars(SectionType section, int level, int question) {
        return m_preferences.getInt(starsKey(section, level, question), 0);
    }

    public void setQuestionStars(SectionType section, int level, int question, int stars) {
        m_lastStarredSection = section;
        m_preferences.edit().putInt(starsKey(section, level, question), stars).apply();
    }

    /**
     * Counts the section of the last finished question as finished, once.
     */
    public void finishLesson(TLessonType lessonType) {
        // The stored set is copied before adding, as the set returned by SharedPreferences must
        // not be changed; being a set, finishing the same section twice, such as MATCH_LEVEL_1,
        // still counts once.
        Set<String> finished = new HashSet<>(m_preferences.getStringSet("finished_sections", new HashSet<String>()));
        finished.add(lessonType + "_" + m_lastStarredSection);
        m_preferences.edit().putStringSet("finished_sections", finished).apply();
    }

    public int getFinishedLessonsNumber() {
        return m_preferences.getStringSet("finished_sections", new HashSet<String>()).size();
    }

    public boolean isQuestionForPurchase(TLessonType lessonType, int level, int question) {
        return !isFullVersion() && !isAdsVersion() && question > m_freeLevelQuestionsNum;
    }

    public String getApkName() {
        return m_context.getPackageName();
    }

    public boolean isProVersion() {
        return MATCH3_PRO.equals(getApkName());
    }

    public boolean isAdsVersion() {
        return MATCH3_FULL.equals(getApkName());
    }

    public boolean isFullVersion() {
        return isProVersion() || m_fullVersionPurchased;
    }

    public boolean isPaidVersion() {
        return isFullVersion();
    }

    public boolean isAmazonStore() {
        return "com.amazon.venezia".equals(m_context.getPackageManager().getInstallerPackageName(getApkName()));
    }

    public void purchaseFullVersion(Activity activity) {
        m_billing.launchPurchaseFlow(activity, FULL_VERSION_SKU, BILLING_REQUEST_CODE, new IabHelper.OnPurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(boolean purchased, String sku) {
                if (purchased && FULL_VERSION_SKU.equals(sku)) {
                    m_fullVersionPurchased = true;
                }
            }
        });
    }

    public void handleBillingActivityResult(int requestCode, int resultCode, Intent data) {
        m_billing.handleActivityResult(requestCode, resultCode, data);
    }

    public void showAppAtMarket(String packageName) {
        // The link scheme follows the installer; if no app opens it, a web page of the store opens
        // instead. FLAG_ACTIVITY_NEW_TASK is needed because the context is the application, not an
        // activity.
        String market = isAmazonStore() ? "amzn://apps/android?p=" : "market://details?id=";
        try {
            m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            m_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public boolean isArabic() {
        return m_languageService.isArabic();
    }

    public boolean isPortoguese() {
        return m_languageService.isPortuguese();
    }

    public boolean isSpanish() {
        return m_languageService.isSpanish();
    }

    public boolean isTurkish() {
        return m_languageService.isTurkish();
    }

    private int getInt(String key) {
        return m_preferences.getInt(key, 0);
    }

    /**
     * Reads the stored value, adds one, stores it and returns the new value, so the first call on
     * a key returns 1.
     */
    private int increment(String key) {
        int value = getInt(key) + 1;
        m_preferences.edit().putInt(key, value).apply();
        return value;
    }

    public void onAppStart() {
        increment("app_starts");
    }

    /**
     * From the third start on, every fifth start, and not again in a start where it was shown.
     */
    public boolean shallShowRateUs() {
        int starts = getInt("app_starts");
        // Starts 3, 8, 13 and so on qualify; registerRateUsShow stores the current start, so after
        // a show in start 8 the check is false until start 13.
        return starts >= 3 && (starts - 3) % 5 == 0 && getInt("rate_us_start") != starts;
    }

    public void registerRateUsShow() {
        m_preferences.edit().putInt("rate_us_start", getInt("app_starts")).apply();
    }

    /**
     * Every sixth time it is asked, and at most once a start.
     */
    public boolean showSharePopUp() {
        // The count goes up on every call, even when the popup was already shown this start; that
        // turn is then lost and the next chance comes six asks later.
        return increment("share_asks") % 6 == 0 && getInt("share_start") != getInt("app_starts");
    }

    public void registerSharePopUp() {
        m_preferences.edit().putInt("share_start", getInt("app_starts")).apply();
    }

    public boolean shallShowObdavikPopupAd() {
        // True on the 3rd, 6th, 9th call and so on, counted across runs; shallShowAppIconsPopUp
        // works the same way on every 4th call.
        return increment("popup_ad_asks") % 3 == 0;
    }

    public boolean shallShowAppIconsPopUp() {
        return increment("app_icons_asks") % 4 == 0;
    }

    /**
     * Every second start, once in that start.
     */
    public boolean shallShowObdavikAdOnBack() {
        int starts = getInt("app_starts");
        // True in starts 2, 4, 6 and so on, until obdavikAdWasShownOnBack stores that start.
        return starts % 2 == 0 && getInt("back_ad_start") != starts;
    }

    public void obdavikAdWasShownOnBack() {
        m_preferences.edit().putInt("back_ad_start", getInt("app_starts")).apply();
    }

    public boolean shallShowObdavikAdSectionIcon() {
        return !isFullVersion();
    }

    /**
     * The first start stays free of the "more apps" button.
     */
    public boolean shallShowObdavikAdButton() {
        // Counts the starts recorded by onAppStart, so it is false until that has run twice.
        return getInt("app_starts") >= 2;
    }
}
