package com.obdavik.tech.gifts;

/**
 * What the sticker album shows: its board and back button, the stickers named prefix + 1..count,
 * and whether it only shows the stickers already received or first gives a new one.
 */
public class StickersPageData {

    public int m_boardBackground;

    public int m_backButton;

    public String m_prefix;

    public int m_count;

    public boolean m_isJustShowInventory;

    public StickersPageData(int boardBackground, int backButton, String prefix, int count, boolean flag, boolean isJustShowInventory) {
        m_boardBackground = boardBackground;
        m_backButton = backButton;
        m_prefix = prefix;
        m_count = count;
        m_isJustShowInventory = isJustShowInventory;
    }
}
