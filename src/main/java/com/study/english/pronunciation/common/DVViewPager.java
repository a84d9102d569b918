package com.study.english.pronunciation.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Display;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the practice cards. It keeps the page object registered at each index, the display
 * it is shown on and the page selected last.
 */
public class DVViewPager extends ViewPager {
    public SparseArray<Object> pages = new SparseArray<>();
    public Display display;
    public int currentPage;

    public DVViewPager(Context context) {
        super(context);
    }

    public DVViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A page instantiated again at the same index replaces the old entry.
     */
    public void registerPage(Object page, int index) {
        pages.put(index, page);
    }

    public void setDisplay(Display display) {
        this.display = display;
    }

    public void updateCurrentPage(int position) {
        currentPage = position;
    }
}
