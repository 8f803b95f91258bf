package com.obdavik.tech.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A card of the drag pile, or a cell of the grid that a card is dropped on. Its id is its image.
 */
public class CDragableImageView extends ImageView implements IDragSource {

    public boolean m_enableDrag;
    public boolean m_acceptDrop;

    private CDragController m_dragController;

    public CDragableImageView(Context context) {
        super(context);
    }

    @Override
    public boolean allowDrag() {
        return m_enableDrag;
    }

    @Override
    public void setDragController(CDragController dragController) {
        m_dragController = dragController;
    }

    /**
     * The image of the cell that this card belongs on.
     */
    public int getDropId() {
        return m_dragController.getDropId(getId());
    }

    /**
     * On success the card leaves the pile for the target cell, which shows the drop background and
     * the card's result, and the next card of the pile shows and can be dragged. Else the card
     * shows again on the pile.
     */
    @Override
    public void onDropCompleted(View target, boolean success) {
        if (!success) {
            setAlpha(1f);
            return;
        }
        CDragableImageView cell = (CDragableImageView) target;
        cell.m_acceptDrop = false;
        cell.setBackgroundResource(m_dragController.getDropBackgroundImageId());
        cell.setImageResource(m_dragController.getDropResultTumbId(getId()));

        ViewGroup pile = (ViewGroup) getParent();
        pile.removeView(this);
        if (pile.getChildCount() > 0) {
            CDragableImageView nextCard = (CDragableImageView) pile.getChildAt(pile.getChildCount() - 1);
            nextCard.setAlpha(1f);
            nextCard.m_enableDrag = true;
        }
        m_dragController.onDropCompleted(getId());
    }
}
