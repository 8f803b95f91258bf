/*
 * Picks the app's language code and looks up drawable and raw resources by name, preferring a
 * variant with the language suffix. getCode reads the saved choice from the same preferences file
 * the audio player uses. Without a saved choice it takes the device language when that is one of
 * the twelve listed codes, and English otherwise. s_codes and s_flags are parallel arrays, so a
 * flag's index gives its code and a code's index gives its flag.
 */
package com.obdavik.tech.general.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdavik.tech.families3.lib.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * The app's language: the device language when the app has it, else English, until one is chosen
 * by its flag; the choice is kept across runs. Images and sounds are looked up by name, a variant
 * named NAME_CODE of the current language first where one exists.
 */
public class LanguageService {

    /**
     * s_codes[i] and s_flags[i] must name the same language; reordering one array without the
     * other changes what each flag selects.
     */
    private static final String[] s_codes = {"en", "de", "nl", "pl", "ar", "ru", "ja", "pt", "fr", "it", "es", "tr"};

    private static final Integer[] s_flags = {R.drawable.flag_en, R.drawable.flag_de, R.drawable.flag_nl, R.drawable.flag_pl,
            R.drawable.flag_ar, R.drawable.flag_ru, R.drawable.flag_ja, R.drawable.flag_pt, R.drawable.flag_fr,
            R.drawable.flag_it, R.drawable.flag_es, R.drawable.flag_tr};

    private final Context m_context;
    private final SharedPreferences m_preferences;

    public LanguageService(Context context) {
        m_context = context;
        m_preferences = context.getSharedPreferences("families3", Context.MODE_PRIVATE);
    }

    private String getCode() {
        String device = Locale.getDefault().getLanguage();
        // A saved choice always wins. Without one, a device language of "de" gives "de", while
        // "zh" gives "en" because it is not listed.
        return m_preferences.getString("language", Arrays.asList(s_codes).contains(device) ? device : "en");
    }

    private int resource(String name, String type) {
        String packageName = m_context.getPackageName();
        // In German, "click" is looked up as "click_de" first and then as "click". getIdentifier
        // yields 0 for a missing name, so 0 comes back when neither exists.
        int id = m_context.getResources().getIdentifier(name + "_" + getCode(), type, packageName);
        return id != 0 ? id : m_context.getResources().getIdentifier(name, type, packageName);
    }

    public int image(String name) {
        return resource(name, "drawable");
    }

    public Integer audio(String name) {
        return resource(name, "raw");
    }

    public Integer[] getFlags() {
        // Returns a copy, so callers cannot change the shared flag order.
        return s_flags.clone();
    }

    public int getCurrentflagIndex() {
        // indexOf gives -1 when the code is not in s_codes.
        return Arrays.asList(s_codes).indexOf(getCode());
    }

    public void setCurrentflag(Integer flag) {
        // A flag that is not in s_flags gives -1, and nothing is saved.
        int index = Arrays.asList(s_flags).indexOf(flag);
        if (index >= 0) {
            m_preferences.edit().putString("language", s_codes[index]).apply();
        }
    }

    public Integer getCurrentLanguageFlagIcon() {
        return s_flags[getCurrentflagIndex()];
    }

    /**
     * Each isX check uses the current code, so the device-language fallback counts as well as a
     * saved choice.
     */
    public boolean isGerman() {
        return getCode().equals("de");
    }

    public boolean isDutch() {
        return getCode().equals("nl");
    }

    public boolean isPolish() {
        return getCode().equals("pl");
    }

    public boolean isArabic() {
        return getCode().equals("ar");
    }

    public boolean isRussian() {
        return getCode().equals("ru");
    }

    public boolean isJapanese() {
        return getCode().equals("ja");
    }

    public boolean isPortuguese() {
        return getCode().equals("pt");
    }

    public boolean isFrench() {
        return getCode().equals("fr");
    }

    public boolean isItalian() {
        return getCode().equals("it");
    }

    public boolean isSpanish() {
        return getCode().equals("es");
    }

    public boolean isTurkish() {
        return getCode().equals("tr");
    }
}
