package com.obdavik.tech.utils;

import android.view.View;

/**
 * What CDragController needs of a dragged view.
 */
public interface IDragSource {
    boolean allowDrag();

    void setDragController(CDragController dragController);

    void onDropCompleted(View target, boolean success);
}
