package com.obdavik.tech.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.obdavik.tech.general.utils.CExamAudioPlayer;

import java.util.HashMap;

/**
 * Runs the drag of one card at a time and keeps what a drop needs: the drop image of each drag
 * image, the thumbnail and the sounds of a placed card, and the background of a filled cell. Its
 * drag listener, the drag layer, moves the card and drops it.
 */
public class CDragController {

    public static final int DRAG_ACTION_MOVE = 0;

    private CExamAudioPlayer m_examAudioPlayer;

    private CDragLayer m_dragListener;

    private HashMap<Integer, Integer> m_dropMap = new HashMap<Integer, Integer>();

    private HashMap<Integer, Integer> m_dropResultTumbIds = new HashMap<Integer, Integer>();

    private HashMap<Integer, Integer[]> m_rawResources = new HashMap<Integer, Integer[]>();

    private int m_dropBackgroundImageId;

    private View m_dragView;

    private IDragSource m_dragSource;

    public CDragController(Context context) {
        m_examAudioPlayer = CApplicationController.instance(context).m_examAudioPlayer;
    }

    /**
     * A source that allows no drag, such as a card under the top one, starts none.
     */
    public void startDrag(View view, IDragSource source, Object dragInfo, int action) {
        if (source.allowDrag()) {
            m_dragView = view;
            m_dragSource = source;
        }
    }

    boolean isDragging() {
        return m_dragSource != null;
    }

    View getDragView() {
        return m_dragView;
    }

    /**
     * Ends the running drag on target, a grid cell or null: the card takes its place there on
     * success, else it goes back to the pile.
     */
    void drop(View target, boolean success) {
        IDragSource source = m_dragSource;
        m_dragView = null;
        m_dragSource = null;
        source.onDropCompleted(target, success);
        m_dragListener.invalidate();
    }

    /**
     * Ends a drag that no drop ended, as CMatchLesson does after a tap on a wrong cell: the card
     * stays in the pile, and the question counts a mistake.
     */
    public void cancelDrag() {
        if (isDragging()) {
            m_dragListener.countMistake();
            drop(null, false);
        }
    }

    /**
     * A card sits on its partner cell: its drag ends, its sounds play and the drag layer counts it.
     */
    void onDropCompleted(int dragImage) {
        m_dragView = null;
        m_dragSource = null;
        Integer[] sounds = m_rawResources.get(dragImage);
        if (sounds != null) {
            playSounds(sounds, 0);
        }
        m_dragListener.onCardPlaced();
    }

    /**
     * One sound after the other; one that does not play is passed over.
     */
    private void playSounds(final Integer[] sounds, final int index) {
        if (index >= sounds.length) {
            return;
        }
        MediaPlayer player = m_examAudioPlayer.playRawAudioFile(sounds[index]);
        if (player == null) {
            playSounds(sounds, index + 1);
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                playSounds(sounds, index + 1);
            }
        });
    }

    public void setDragListener(CDragLayer dragLayer) {
        m_dragListener = dragLayer;
    }

    public void setDropMap(HashMap<Integer, Integer> dragImageToDropImage) {
        m_dropMap = dragImageToDropImage;
    }

    /**
     * An image without a pair is dropped on itself.
     */
    int getDropId(int dragImage) {
        Integer dropImage = m_dropMap.get(dragImage);
        return dropImage != null ? dropImage : dragImage;
    }

    public void setDropResultTumbId(int dragImage, int thumb) {
        m_dropResultTumbIds.put(dragImage, thumb);
    }

    /**
     * What a filled cell shows: the result thumbnail of the drag image, or else the image itself.
     */
    int getDropResultTumbId(int dragImage) {
        Integer thumb = m_dropResultTumbIds.get(dragImage);
        return thumb != null ? thumb : dragImage;
    }

    public void setRawResource(int dragImage, Integer[] sounds) {
        m_rawResources.put(dragImage, sounds);
    }

    public void setDropBackgroundImageId(int imageId) {
        m_dropBackgroundImageId = imageId;
    }

    public int getDropBackgroundImageId() {
        return m_dropBackgroundImageId;
    }
}
