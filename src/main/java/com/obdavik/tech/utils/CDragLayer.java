package com.obdavik.tech.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.obdavik.tech.families3.lib.ILesson;

/**
 * The layer over the question screen that moves a dragged card with the finger and drops it on
 * the grid cell under it. It counts the mistakes of the current question and finishes the
 * question when the pile is empty.
 */
public class CDragLayer extends FrameLayout {

    private ILesson m_lesson;
    private CDragController m_dragController;
    private FrameLayout m_dragLayout;
    private GridView m_dropGridView;
    private int m_level;
    private int m_question;
    private int m_cardsCount;
    private int m_mistakes;

    /**
     * Where the gesture went down, and how far the finger has moved since.
     */
    private float m_downX;
    private float m_downY;
    private float m_dragX;
    private float m_dragY;

    private final Rect m_dragViewPlace = new Rect();

    public CDragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLesson(ILesson lesson) {
        m_lesson = lesson;
    }

    public void setDragController(CDragController dragController) {
        m_dragController = dragController;
    }

    public void setDragLayout(FrameLayout pile) {
        m_dragLayout = pile;
    }

    public void setDropGridView(GridView gridView) {
        m_dropGridView = gridView;
    }

    public void setCurrentQuestion(int level, int question, int cardsCount) {
        m_level = level;
        m_question = question;
        m_cardsCount = cardsCount;
        m_mistakes = 0;
    }

    /**
     * A drag that the touched card started takes the rest of the gesture from it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            m_downX = event.getX();
            m_downY = event.getY();
        }
        return isDragging() && onTouchEvent(event);
    }

    /**
     * The gift dialogs show the same layout, with no drag controller in it.
     */
    private boolean isDragging() {
        return m_dragController != null && m_dragController.isDragging();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isDragging()) {
            return false;
        }
        m_dragX = event.getX() - m_downX;
        m_dragY = event.getY() - m_downY;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || !m_dragController.getDragView().isAttachedToWindow()) {
            // the gesture was taken away, or the question was left or loaded again meanwhile
            m_dragController.drop(null, false);
        } else if (action == MotionEvent.ACTION_UP) {
            drop((int) event.getX(), (int) event.getY());
        } else {
            // the card leaves the pile's place while its copy follows the finger
            m_dragController.getDragView().setAlpha(0f);
            invalidate();
        }
        return true;
    }

    /**
     * The card is placed when the cell under the finger still accepts a drop and is its partner.
     * A wrong cell counts as a mistake; a drop beside the grid does not.
     */
    private void drop(int x, int y) {
        Rect grid = new Rect();
        offsetDescendantRectToMyCoords(m_dropGridView, grid);
        int position = m_dropGridView.pointToPosition(x - grid.left, y - grid.top);
        CDragableImageView cell = null;
        if (position != AdapterView.INVALID_POSITION) {
            cell = (CDragableImageView) m_dropGridView.getChildAt(position - m_dropGridView.getFirstVisiblePosition());
        }
        CDragableImageView card = (CDragableImageView) m_dragController.getDragView();
        boolean success = cell != null && cell.m_acceptDrop && cell.getId() == card.getDropId();
        if (cell != null && !success) {
            countMistake();
        }
        m_dragController.drop(cell, success);
    }

    void countMistake() {
        m_mistakes++;
    }

    /**
     * After the last card: three stars without a mistake, two with fewer mistakes than a third of
     * the cards, else one.
     */
    void onCardPlaced() {
        if (m_dragLayout.getChildCount() > 0) {
            return;
        }
        int stars = 3;
        if (m_mistakes > 0) {
            stars--;
        }
        if (m_mistakes >= m_cardsCount / 3) {
            stars--;
        }
        m_lesson.finishQuestion(m_level, m_question, stars);
    }

    /**
     * Draws the dragged card over the screen, moved with the finger.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View dragView = isDragging() ? m_dragController.getDragView() : null;
        if (dragView != null && dragView.isAttachedToWindow()) {
            m_dragViewPlace.setEmpty();
            offsetDescendantRectToMyCoords(dragView, m_dragViewPlace);
            canvas.save();
            canvas.translate(m_dragViewPlace.left + m_dragX, m_dragViewPlace.top + m_dragY);
            dragView.draw(canvas);
            canvas.restore();
        }
    }
}
