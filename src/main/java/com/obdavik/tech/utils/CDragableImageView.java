package com.obdavik.tech.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class CDragableImageView extends ImageView implements IDragSource {

    public boolean m_enableDrag;
    public boolean m_acceptDrop;

    public CDragableImageView(Context context) {
        super(context);
    }

    @Override
    public boolean allowDrag() {
        return m_enableDrag;
    }

    @Override
    public void setDragController(CDragController dragController) {
    }

    public int getDropId() {
        return 0;
    }

    @Override
    public void onDropCompleted(View target, boolean success) {
    }
}
