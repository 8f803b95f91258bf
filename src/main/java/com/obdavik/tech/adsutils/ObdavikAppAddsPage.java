/*
 * Builds cross-promotion pages and shows each one in a dialog. ShowPopUpAd and Load both lay out a
 * RelativeLayout page sized from the screen width. They attach tap listeners that ask
 * CApplicationController to open a package's store page, then hand the page to showPage, which
 * wraps it in a transparent, untitled dialog and adds the close button. ShowPopUpAd also counts
 * the show on the AppAd, so AppAd.compareTo sees one more show afterwards. The
 * close-on-outside-touch choice is fixed at construction and applies to every page this instance
 * shows.
 */
package com.obdavik.tech.adsutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.families3.lib.R;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.utils.CApplicationController;

/**
 * The maker's own cross-promotion pages: a pop-up ad for one app, and the "more apps" page that
 * lists several. A tap on an app opens its store page; the close button closes the page.
 */
public class ObdavikAppAddsPage {

    private static final String KDG = "obdavik.tech.shadow";
    private static final String KDG_ADS = "obdavik.tech.shadow.ads";
    /**
     * Sets both how many images share a row and each image's share of the page width.
     */
    private static final int APPS_IN_ROW = 3;

    private final Activity m_activity;
    /**
     * Passed to setCanceledOnTouchOutside of every dialog that showPage opens.
     */
    private final boolean m_closeOnTouchOutside;
    private final CApplicationController m_applicationController;

    public ObdavikAppAddsPage(Activity activity, boolean closeOnTouchOutside) {
        m_activity = activity;
        m_closeOnTouchOutside = closeOnTouchOutside;
        m_applicationController = CApplicationController.instance(activity);
    }

    /**
     * The kids-garden app of the same kind of build: its ads build for the ads build.
     */
    public String GetKdgAd() {
        // Picks one of two fixed package names by build kind; Load puts the result in the third
        // slot of its package list.
        return m_applicationController.isAdsVersion() ? KDG_ADS : KDG;
    }

    public void ShowPopUpAd(int layout, AppAd appAd) {
        // The pop-up is 80% of the screen width, for example 864 pixels on a 1080-pixel screen;
        // the image height follows from its aspect ratio.
        int width = new DisplayService(m_activity).getWidth() * 8 / 10;
        RelativeLayout page = new RelativeLayout(m_activity);
        // Rule -1 adds no alignment, so the image sits at the page's top-left, and a tap on it
        // opens the ad's store page.
        ImageService.addImageWithWidthToLayout(appAd.getImage(), width, page, 0, 0, 0, 0, -1, getOpenAtMarketListener(appAd.getPackageName()));
        showPage(m_activity, layout, page, width);
        // The show is counted as soon as the dialog is shown, whether or not the user taps the ad.
        appAd.registerShow();
    }

    /**
     * The "more apps" page: the maker's apps in rows of three.
     */
    public void Load(int layout, Context context) {
        // images and packageNames are parallel arrays: the image at index i opens the package at
        // index i, so both must keep the same length and order.
        int[] images = {R.drawable.kbt_app, R.drawable.math_school_app, R.drawable.kids_garden_app,
                R.drawable.puzzles_app, R.drawable.pizza_mania_app, R.drawable.fireman_app};
        String[] packageNames = {"brilliant.sari", "com.obdavik.tech.mathschool", GetKdgAd(),
                "air.com.obdavik.tech.puzzles.free", "com.obdavik.tech.PizzaMania", "com.obdavik.tech.Fireman"};

        // On a 1080-pixel screen, width is 972, appWidth is 324, margin is 32 and each image is
        // 324 - 64 = 260 wide.
        int width = new DisplayService(context).getWidth() * 9 / 10;
        int appWidth = width / APPS_IN_ROW;
        int margin = appWidth / 10;
        RelativeLayout page = new RelativeLayout(context);
        page.setBackgroundColor(Color.WHITE);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rowsParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The rows start below the close button.
        rowsParams.setMargins(0, getCloseButtonWidth(width), 0, margin);
        page.addView(rows, rowsParams);

        LinearLayout row = null;
        for (int index = 0; index < images.length; index++) {
            // A row opens at indices 0, 3 and so on, so six images give two rows of three; index 0
            // always creates a row before the first image is added.
            if (index % APPS_IN_ROW == 0) {
                row = new LinearLayout(context);
                rows.addView(row);
            }
            int imageWidth = appWidth - 2 * margin;
            // The height comes from the drawable's intrinsic ratio, so each image keeps its
            // proportions at the chosen width.
            int imageHeight = ImageService.getScalledHeight(context, images[index], imageWidth);
            // Left and right margins of one margin each make every cell take imageWidth + 2 *
            // margin = appWidth, so three cells fill the row: 3 * (260 + 64) = 972.
            ImageService.addImageToLayout(images[index], imageWidth, imageHeight, margin, margin, margin, 0, row)
                    .setOnClickListener(getOpenAtMarketListener(packageNames[index]));
        }
        showPage(context, layout, page, width);
    }

    /**
     * Each listener captures its own package name, so a tap opens the store page of the image it
     * was made for.
     */
    private View.OnClickListener getOpenAtMarketListener(final String packageName) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                m_applicationController.showAppAtMarket(packageName);
            }
        };
    }

    private int getCloseButtonWidth(int pageWidth) {
        // One eighth of the page width, 121 for a 972-wide page. The same value sizes the close
        // button in showPage and sets the rows' top margin in Load, which keeps the two from
        // overlapping.
        return pageWidth / 8;
    }

    /**
     * Shows the page in a dialog on the given layout, with a close button at its top right.
     */
    private void showPage(Context context, int layout, RelativeLayout page, int width) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The given layout becomes the dialog content first; addContentView later lays the page
        // over it.
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(m_closeOnTouchOutside);
        // Removes the dialog's default background, so only the layout and the page are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The button is added after the page's other children, so RelativeLayout draws it above
        // them. ALIGN_PARENT_RIGHT with zero margins puts it in the top-right corner.
        ImageService.addImageWithWidthToLayout(R.drawable.ad_close, getCloseButtonWidth(width), page, 0, 0, 0, 0,
                RelativeLayout.ALIGN_PARENT_RIGHT, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

        // The width is fixed to the page width, and the height wraps the page's content.
        dialog.addContentView(page, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }
}
