package com.obdavik.tech.families3.lib;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.obdavik.tech.utils.CApplicationController;
import com.obdavik.tech.utils.CDragableImageView;

/**
 * The grid of a question: one cell for each drop image, in the given order. A cell's id is its
 * image, and it accepts a drop until its card is placed on it.
 */
public class CMatchQuestion extends BaseAdapter {

    private final Integer[] m_dropImages;

    private final int m_imageWidth;

    private final int m_imageHeight;

    /**
     * The cells are made once, so a cell keeps its state however often the grid asks for it.
     */
    private final CDragableImageView[] m_cells;

    public CMatchQuestion(CMatchLesson lesson, Integer[] dropImages, int imageWidth, int imageHeight) {
        m_dropImages = dropImages;
        m_imageWidth = imageWidth;
        m_imageHeight = imageHeight;
        m_cells = new CDragableImageView[dropImages.length];

        int cellBackground = CApplicationController.instance(lesson).m_languageService.image("card_white_4");
        int imagePadding = imageWidth * 5 / 100;
        for (int i = 0; i < dropImages.length; i++) {
            CDragableImageView cell = new CDragableImageView(lesson);
            cell.setId(dropImages[i]);
            cell.setBackgroundResource(cellBackground);
            cell.setImageResource(dropImages[i]);
            cell.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
            cell.setLayoutParams(new GridView.LayoutParams(imageWidth, imageHeight));
            cell.m_acceptDrop = true;
            m_cells[i] = cell;
        }
    }

    public int getImageWidth() {
        return m_imageWidth;
    }

    public int getImageHeight() {
        return m_imageHeight;
    }

    @Override
    public int getCount() {
        return m_dropImages.length;
    }

    @Override
    public Object getItem(int position) {
        return m_dropImages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return m_cells[position];
    }
}
