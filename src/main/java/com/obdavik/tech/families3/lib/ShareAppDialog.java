/*
 * Shows a share prompt whose background and two buttons are placed by scaling coordinates from a
 * 768 by 900 design to the screen. Show builds the dialog and animates it in from the top. The yes
 * button calls shareAppLink, which builds a text/plain ACTION_SEND intent holding a store link
 * made from the app's apk name plus the app icon bitmap, and opens a chooser. The no button only
 * closes the dialog; the yes button leaves it open.
 */
package com.obdavik.tech.families3.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.utils.CApplicationController;

/**
 * The pop-up that offers to share the app: "yes" sends its store link with ACTION_SEND in a
 * chooser, "no" closes it.
 */
public class ShareAppDialog {

    private Activity m_activity;

    private DisplayService m_displayService;

    private CApplicationController m_applicationController;

    public ShareAppDialog(Activity activity) {
        m_activity = activity;
        m_displayService = new DisplayService(activity);
        m_applicationController = CApplicationController.instance(activity);
    }

    /**
     * Same 768x900 layout as the rate-us dialog. Unlike that one, touches outside use the Dialog
     * default.
     */
    public void Show() {
        final Dialog dialog = new Dialog(m_activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The main_menu layout is set as content first; the pop-up layout is laid over it by
        // addContentView below.
        dialog.setContentView(R.layout.main_menu);

        int popupBackgroundId = R.drawable.share_pop_up;
        // The pop-up is 700/768 of the screen width, and its height keeps the 900:768 ratio: on a
        // 1080-pixel screen that is 984 by 1153.
        int popupWidth = m_displayService.getWidth() * 700/768;
        int popupHeight = popupWidth * 900/768;

        RelativeLayout layout = new RelativeLayout(m_activity);
        layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        LayoutParams layoutPars = new LayoutParams(popupWidth, popupHeight);
        layout.setBackgroundResource(popupBackgroundId);

        // Each value is multiplied before it is divided, so integer division rounds only once.
        // With popupWidth 984, the yes button is 301 * 984 / 768 = 385 wide at x = 51 and y = 661
        // * 1153 / 900 = 846.
        int btnWidth = 301 * popupWidth/768;

        int posX = 40*popupWidth/768;
        int posY = 661*popupHeight/900;

        ImageView image = ImageService.addImageWithWidthToLayout(R.drawable.share_yes, btnWidth, layout, posX, posY, 0, 0, -1, null);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAppLink();
            }
        });

        // btnWidth, posX and posY are reused for the no button, which is 261 design pixels wide at
        // (465, 687).
        btnWidth = 261 * popupWidth/768;

        posX = 465*popupWidth/768;
        posY = 687*popupHeight/900;

        image = ImageService.addImageWithWidthToLayout(R.drawable.share_no, btnWidth, layout, posX, posY, 0, 0, -1, null);
        image.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // Dims the activity behind the pop-up.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.addContentView(layout, layoutPars);
        dialog.show();

        // The animation runs on the layout after the dialog is shown, so the pop-up itself flies
        // in rather than the dialog window.
        Animation animation = AnimationUtils.loadAnimation(m_activity, R.anim.flyin_from_top_with_overshoot);
        layout.startAnimation(animation);
    }

    private void shareAppLink() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The cast holds only while app_icon resolves to a bitmap drawable. Any other drawable
        // type throws ClassCastException here.
        final BitmapDrawable drawable = (BitmapDrawable) m_activity.getResources().getDrawable(R.drawable.app_icon);
        // The link is the store's details URL for the package name that getApkName returns.
        final String description = "https://play.google.com/store/apps/details?id=" + m_applicationController.getApkName() + "&feature=search_result";
        sendIntent.putExtra(Intent.EXTRA_TEXT, description);
        // The icon bitmap goes along as an extra next to the text.
        sendIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, drawable.getBitmap());

        // A chooser is opened, so the user picks the target app on every share.
        m_activity.startActivity(Intent.createChooser(sendIntent, "Share Preschool Adventures-3"));
    }
}
