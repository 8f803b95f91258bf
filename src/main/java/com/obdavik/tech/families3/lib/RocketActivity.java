/*
 * Shows a rocket flying up across a transparent full-screen dialog while applause plays.
 * StartActivity builds the layout, then starts a translationY animation and the sound together. It
 * also posts a Runnable, delayed by the flight length, that closes the dialog and calls the
 * listener's finishActivity. Each StartActivity call therefore ends in one finishActivity call
 * after the flight time.
 */
package com.obdavik.tech.families3.lib;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.utils.CApplicationController;

/**
 * The rocket gift: a rocket rises from below the screen to above it on a full page dialog, which
 * closes by itself when the flight is over and then tells the listener.
 */
public class RocketActivity {

    /**
     * In milliseconds. It is used both as the animation length and as the delay before the dialog
     * closes, so changing it keeps the two in step.
     */
    private static int s_flightDuration = 3000;

    private Activity m_activity;

    private OnActivityFinishListener m_listener;

    public RocketActivity(Activity activity, OnActivityFinishListener listener) {
        m_activity = activity;
        m_listener = listener;
    }

    public void StartActivity() {
        DisplayService displayService = new DisplayService(m_activity);
        int width = displayService.getWidth();
        int height = displayService.getHeight();

        final Dialog dialog = new Dialog(m_activity);
        // Must run before setContentView below, since requestWindowFeature is only allowed before
        // content is set.
        ViewService.SetFullPage(dialog);

        RelativeLayout layout = new RelativeLayout(m_activity);
        layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        // The rocket is a quarter of the width, centred, and starts just below the bottom edge.
        int rocketWidth = width / 4;
        int rocketHeight = ImageService.getScalledHeight(m_activity, R.drawable.rocket, rocketWidth);
        ImageView rocket = ImageService.addImageWithWidthToLayout(R.drawable.rocket, rocketWidth, layout, (width - rocketWidth) / 2, 0, 0, 0,
                RelativeLayout.ALIGN_PARENT_BOTTOM, null);

        // The animation starts at +rocketHeight, which pushes the bottom-aligned rocket just below
        // the bottom edge. It ends at -height, a full screen higher, where the rocket's bottom
        // meets the top edge. For example, with height 1920 and rocketHeight 400 it runs from +400
        // to -1920.
        ObjectAnimator flight = ObjectAnimator.ofFloat(rocket, "translationY", rocketHeight, -height);
        flight.setDuration(s_flightDuration);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layout, new ViewGroup.LayoutParams(width, height));
        dialog.show();

        flight.start();
        CApplicationController.instance(m_activity).m_examAudioPlayer.playApplause();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The dialog may already be closed, for example by the back key. The check skips a
                // second dismiss, and finishActivity is still called either way.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                m_listener.finishActivity();
            }
        }, s_flightDuration);
    }
}
