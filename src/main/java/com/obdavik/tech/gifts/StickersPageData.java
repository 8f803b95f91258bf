package com.obdavik.tech.gifts;

public class StickersPageData {

    public StickersPageData(int boardBackground, int backButton, String prefix, int count, boolean flag, boolean isJustShowInventory) {
    }
}
