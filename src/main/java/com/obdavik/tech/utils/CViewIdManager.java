package com.obdavik.tech.utils;

/**
 * Hands out the ids of a window's views; a new window starts again from the first.
 */
public class CViewIdManager {

    private static final int FIRST_ID = 1000;

    private int m_nextId = FIRST_ID;

    public void reset() {
        m_nextId = FIRST_ID;
    }
}
