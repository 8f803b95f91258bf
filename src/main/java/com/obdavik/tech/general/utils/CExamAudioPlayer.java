/*
 * Plays short sounds by name through MediaPlayer, with a sound on/off flag kept in shared
 * preferences. Each named method passes its sound name to LanguageService, which resolves a raw
 * resource id. playRawAudioFile then creates, starts and returns a player that releases itself
 * when it finishes. The flag methods are static and use the preferences that the last constructed
 * instance stored, so an instance must exist before they are called.
 */
package com.obdavik.tech.general.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

/**
 * Plays the app's short sounds, each from its raw resource. The sound setting is kept across runs,
 * and no sound plays while it is off.
 */
public class CExamAudioPlayer {

    /**
     * Static, and set again by every constructor; isSoundOn and the two toggles need at least one
     * constructed instance first.
     */
    private static SharedPreferences s_preferences;

    private final Context m_context;
    private final LanguageService m_languageService;

    public CExamAudioPlayer(Context context, LanguageService languageService) {
        m_context = context;
        m_languageService = languageService;
        s_preferences = context.getSharedPreferences("families3", Context.MODE_PRIVATE);
    }

    public static boolean isSoundOn() {
        // Sound counts as on until it has been turned off once.
        return s_preferences.getBoolean("sound", true);
    }

    public static void turnSoundOn() {
        s_preferences.edit().putBoolean("sound", true).apply();
    }

    public static void turnSoundOff() {
        s_preferences.edit().putBoolean("sound", false).apply();
    }

    /**
     * Returns the player, which releases itself at the end, or null when nothing plays.
     */
    public MediaPlayer playRawAudioFile(Integer rawId) {
        // getIdentifier yields 0 for a missing resource, so an id of 0 is skipped like null.
        if (!isSoundOn() || rawId == null || rawId == 0) {
            return null;
        }
        MediaPlayer player = MediaPlayer.create(m_context, rawId);
        // MediaPlayer.create returns null when it cannot prepare the resource, so nothing plays.
        if (player == null) {
            return null;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is released once it ends, so a caller holding the returned reference
                // must not use it after completion.
                mp.release();
            }
        });
        player.start();
        return player;
    }

    private MediaPlayer play(String sound) {
        return playRawAudioFile(m_languageService.audio(sound));
    }

    public void playSimpleClickSound() {
        play("click");
    }

    public void playClickExit() {
        play("click_exit");
    }

    public void playClickSectionIcon() {
        play("click_section");
    }

    public void playClickQuestionIcon() {
        play("click_question");
    }

    public void playBeep() {
        play("beep");
    }

    public void playTimeOutAlarm() {
        play("time_out_alarm");
    }

    public void playApplause() {
        play("applause");
    }

    public void playFirstQuestionStart() {
        play("first_question_start");
    }

    /**
     * Unlike the other named sounds, this one returns its player, or null when nothing plays.
     */
    public MediaPlayer playIncorrectPeeb() {
        return play("incorrect_beep");
    }
}
