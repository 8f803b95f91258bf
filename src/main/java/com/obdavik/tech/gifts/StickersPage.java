package com.obdavik.tech.gifts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdavik.tech.families3.lib.R;
import com.obdavik.tech.general.utils.CExamAudioPlayer;
import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.general.utils.OnActivityFinishListener;
import com.obdavik.tech.general.utils.RandomService;
import com.obdavik.tech.general.utils.ViewService;
import com.obdavik.tech.utils.CApplicationController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The sticker album: a full page of the stickers prefix + 1..count on the board, the received ones
 * shown and the rest marked as not yet got. Unless it only shows the inventory, it first gives one
 * sticker not yet received, at random, and keeps it across runs. Closing it tells the listener.
 */
public class StickersPage {

    private static final String s_receivedKey = "received_stickers";

    private Context m_context;

    private StickersPageData m_data;

    private OnActivityFinishListener m_listener;

    private LanguageService m_languageService;

    private DisplayService m_displayService;

    private CExamAudioPlayer m_examAudioPlayer;

    public StickersPage(Context context, StickersPageData data, OnActivityFinishListener listener, LanguageService languageService) {
        m_context = context;
        m_data = data;
        m_listener = listener;
        m_languageService = languageService;
        m_displayService = new DisplayService(context);
        m_examAudioPlayer = CApplicationController.instance(context).m_examAudioPlayer;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("stickers", Context.MODE_PRIVATE);
    }

    /**
     * The names of the received stickers, in a set of its own that the caller may change.
     */
    private static Set<String> getReceivedStickers(Context context) {
        return new HashSet<String>(getPreferences(context).getStringSet(s_receivedKey, new HashSet<String>()));
    }

    public static int GetReceivedStickersNumber(Context context) {
        return getReceivedStickers(context).size();
    }

    /**
     * Gives one of the stickers not yet received, at random, and keeps it. Returns its number, or 0
     * when every sticker has been received.
     */
    private int giveNewSticker(Set<String> received) {
        ArrayList<Integer> notReceived = new ArrayList<Integer>();
        for (int sticker = 1; sticker <= m_data.m_count; sticker++) {
            if (!received.contains(m_data.m_prefix + sticker)) {
                notReceived.add(sticker);
            }
        }

        if (notReceived.isEmpty()) {
            return 0;
        }

        int newSticker = notReceived.get(RandomService.rand(0, notReceived.size() - 1));
        received.add(m_data.m_prefix + newSticker);
        getPreferences(m_context).edit().putStringSet(s_receivedKey, received).apply();
        return newSticker;
    }

    public void Show() {
        Set<String> received = getReceivedStickers(m_context);
        int newSticker = m_data.m_isJustShowInventory ? 0 : giveNewSticker(received);

        int width = m_displayService.getWidth();
        int height = m_displayService.getHeight();

        final Dialog dialog = new Dialog(m_context);
        ViewService.SetFullPage(dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout layout = new RelativeLayout(m_context);
        layout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        layout.setBackgroundResource(m_data.m_boardBackground);

        // The back button sits in the top left corner, a tenth of the width wide.
        int margin = m_displayService.getRegularSideMargin();
        int backWidth = width / 10;
        ImageService.addImageWithWidthToLayout(m_data.m_backButton, backWidth, layout, margin, margin, 0, 0, -1, null).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        m_examAudioPlayer.playClickExit();
                        dialog.dismiss();
                    }
                });

        // The stickers fill the board below the back button in rows of square cells, as large as
        // both the width and the height allow. For example, 28 stickers in 4 columns take 7 rows.
        int top = 2 * margin + ImageService.getScalledHeight(m_context, m_data.m_backButton, backWidth);
        int columns = 4;
        int rows = (m_data.m_count + columns - 1) / columns;
        int cellSize = Math.min((width - 2 * margin) / columns, (height - top - margin) / rows);
        int stickerWidth = cellSize * 9 / 10;
        int left = (width - columns * cellSize + cellSize - stickerWidth) / 2;

        for (int sticker = 1; sticker <= m_data.m_count; sticker++) {
            String name = m_data.m_prefix + sticker;
            int imageId = received.contains(name) ? m_languageService.image(name) : R.drawable.sticker_not_got;
            int x = left + (sticker - 1) % columns * cellSize;
            int y = top + (sticker - 1) / columns * cellSize;

            ImageView stickerView = ImageService.addImageWithWidthToLayout(imageId, stickerWidth, layout, x, y, 0, 0, -1, null);

            if (sticker == newSticker) {
                stickerView.startAnimation(AnimationUtils.loadAnimation(m_context, R.anim.grow_from_center_with_bounce));
                m_examAudioPlayer.playApplause();
            }
        }

        // The back button and the back key both close the page through dismiss.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                m_listener.finishActivity();
            }
        });

        dialog.setContentView(layout, new ViewGroup.LayoutParams(width, height));
        dialog.show();
    }
}
