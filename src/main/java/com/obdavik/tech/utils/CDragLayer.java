package com.obdavik.tech.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.obdavik.tech.families3.lib.ILesson;

public class CDragLayer extends FrameLayout {

    public CDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLesson(ILesson lesson) {
    }

    public void setDragController(CDragController dragController) {
    }

    public void setDragLayout(FrameLayout pile) {
    }

    public void setDropGridView(GridView gridView) {
    }

    public void setCurrentQuestion(int level, int question, int cardsCount) {
    }
}
