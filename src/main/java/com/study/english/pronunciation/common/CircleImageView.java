/*
 * Adds no behaviour of its own: each of the three constructors hands its arguments unchanged to
 * the matching AppCompatImageView constructor, so drawing and attribute handling stay the
 * parent's.
 */
package com.study.english.pronunciation.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view of the user's picture on the settings tab.
 */
public class CircleImageView extends AppCompatImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
