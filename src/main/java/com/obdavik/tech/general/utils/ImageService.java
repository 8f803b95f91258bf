package com.obdavik.tech.general.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Places images in layouts and scales them from their intrinsic sizes.
 */
public class ImageService {

    private static Drawable drawable(Context context, int id) {
        return context.getResources().getDrawable(id);
    }

    public static int getScalledHeight(Context context, int id, int width) {
        Drawable image = drawable(context, id);
        return width * image.getIntrinsicHeight() / image.getIntrinsicWidth();
    }

    public static int getScalledWidth(Context context, int id, int height) {
        Drawable image = drawable(context, id);
        return height * image.getIntrinsicWidth() / image.getIntrinsicHeight();
    }

    /**
     * The image's width on a screen screenWidth wide, where the background fills the width.
     */
    public static int getImageWidthOnBackground(Context context, int id, int backgroundId, int screenWidth) {
        return drawable(context, id).getIntrinsicWidth() * screenWidth / drawable(context, backgroundId).getIntrinsicWidth();
    }

    public static int getImageHeightOnBackground(Context context, int id, int backgroundId, int screenHeight) {
        return drawable(context, id).getIntrinsicHeight() * screenHeight / drawable(context, backgroundId).getIntrinsicHeight();
    }

    /**
     * Adds the image as a view's background, width wide and as high as its ratio gives, at the
     * margins given; rule is a RelativeLayout rule, or -1 for none.
     */
    public static ImageView addImageWithWidthToLayout(int id, int width, RelativeLayout layout, int left, int top,
                                                      int right, int bottom, int rule, View.OnClickListener listener) {
        ImageView imageView = new ImageView(layout.getContext());
        imageView.setBackgroundResource(id);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, getScalledHeight(layout.getContext(), id, width));
        params.setMargins(left, top, right, bottom);
        if (rule != -1) {
            params.addRule(rule);
        }
        if (listener != null) {
            imageView.setOnClickListener(listener);
        }
        layout.addView(imageView, params);
        return imageView;
    }

    public static ImageView addImageToLayout(int id, int width, int height, int left, int top, int right, int bottom, LinearLayout layout) {
        ImageView imageView = new ImageView(layout.getContext());
        imageView.setBackgroundResource(id);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(left, top, right, bottom);
        layout.addView(imageView, params);
        return imageView;
    }
}
