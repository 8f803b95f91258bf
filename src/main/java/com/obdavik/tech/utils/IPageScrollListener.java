package com.obdavik.tech.utils;

public interface IPageScrollListener {
    /**
     * The page, from 1, that has become current.
     */
    void startScrollToPage(int page);
}
