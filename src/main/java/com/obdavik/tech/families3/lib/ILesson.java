/*
 * Declares the calls a lesson screen answers. They cover loading the levels page and single
 * questions by level and question index, recording a question's grade and a finished level, and
 * supplying question icons. They also cover exit and time-out handling, the start time of the last
 * question, the full-version purchase and the complexity setting.
 */
package com.obdavik.tech.families3.lib;

import android.app.Activity;
import android.widget.ImageView;

import com.obdavik.tech.utils.CApplicationController;

import java.util.Date;

/**
 * A lesson of levels of questions, as CMultiLevelsLessonData and the drag layer drive it.
 */
public interface ILesson {
    Activity getContext();

    CApplicationController.TLessonType getType();

    void loadLevelsPage(int level, boolean playMusic);

    void loadQuestion(int level, int question);

    void finishQuestion(int level, int question, int grade);

    void finishLevel(int level);

    void setIconView(int level, int question, ImageView icon);

    Integer getQuestionIcon(int level, int question);

    void handleExitQuestion(int level);

    void exit();

    void handleTimeOut();

    Date getLastQuestionStartTime();

    void purchaseFullVersion();

    boolean isNewQuestion(int level, int question);

    void setComplexityLevel(int complexityLevel);

    int getComplexityLevel();

    boolean isExiting();
}
