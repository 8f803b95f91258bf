/*
 * Pages scroll sideways in a HorizontalScrollView; scrollToPage jumps to a page without telling
 * the listener, while the end of a swipe snaps to the nearest page and reports it only when it
 * differs from the current one.
 */
package com.obdavik.tech.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroller of pages of one width. When a swipe ends it settles on the nearest page
 * and tells its listener which page, from 1, is now current.
 */
public class CHorizontalPageScrollView extends HorizontalScrollView {

    private final IPageScrollListener m_listener;
    private final int m_pagesNumber;
    private final int m_pageWidth;
    private int m_currentPage = 1;

    public CHorizontalPageScrollView(Context context, IPageScrollListener listener, int pagesNumber, int pageWidth) {
        super(context);
        m_listener = listener;
        m_pagesNumber = pagesNumber;
        m_pageWidth = pageWidth;
    }

    public void scrollToPage(final int page) {
        m_currentPage = page;
        // Posted so the jump runs after pending layout, once the content is wide enough to scroll
        // to.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo((page - 1) * m_pageWidth, 0);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Width 300 and scrollX 460 give round(1.53) + 1 = page 3, then clamped to
            // 1..pagesNumber.
            int page = Math.max(1, Math.min(m_pagesNumber, Math.round((float) getScrollX() / m_pageWidth) + 1));
            smoothScrollTo((page - 1) * m_pageWidth, 0);
            if (page != m_currentPage) {
                m_currentPage = page;
                m_listener.startScrollToPage(page);
            }
        }
        return handled;
    }
}
