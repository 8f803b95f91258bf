package com.obdavik.tech.families3.lib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class CMatchQuestion extends BaseAdapter {

    public CMatchQuestion(CMatchLesson lesson, Integer[] dropImages, int imageWidth, int imageHeight) {
    }

    public int getImageWidth() {
        return 0;
    }

    public int getImageHeight() {
        return 0;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
