/*
 * Draws one filled, anti-aliased gray circle sized to the view's width, using the dimensions
 * cached when the layout assigns a size.
 */
package com.study.english.pronunciation.common.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CradleBall extends View {
    public int width;
    public int height;

    public Paint paint;

    public CradleBall(Context context, AttributeSet attrs){
        super(context, attrs);
        initPaint();
    }

    @Override
    public void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // The radius is half the width, so a 40x60 view gets a circle centered at (20, 30) with
        // radius 20; until onSizeChanged runs, both fields are 0.
        canvas.drawCircle(width/2, height/2, width/2, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#5f635f"));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

}
