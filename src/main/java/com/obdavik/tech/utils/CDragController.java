package com.obdavik.tech.utils;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

public class CDragController {

    public static final int DRAG_ACTION_MOVE = 0;

    public CDragController(Context context) {
    }

    public void startDrag(View view, IDragSource source, Object dragInfo, int action) {
    }

    public void cancelDrag() {
    }

    public void setDragListener(CDragLayer dragLayer) {
    }

    public void setDropMap(HashMap<Integer, Integer> dragImageToDropImage) {
    }

    public void setDropResultTumbId(int dragImage, int thumb) {
    }

    public void setRawResource(int dragImage, Integer[] sounds) {
    }

    public void setDropBackgroundImageId(int imageId) {
    }

    public int getDropBackgroundImageId() {
        return 0;
    }
}
