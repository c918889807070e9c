/*
 * Draws a small filled circle just below a line's baseline as its background, offset left of the
 * line's center.
 */
package com.qualavel.mobile.decorators;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.LineBackgroundSpan;

public class MyCustomEventSpan implements LineBackgroundSpan {

    private float radius = 5F;
    private int color = 0;

    public MyCustomEventSpan(int size, int color) {

    }

    @Override
    public void drawBackground(Canvas c, Paint p, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lnum)
    {
        int oldColor = p.getColor();
        // A color of 0 means the circle uses the paint's existing color.
        if (color != 0) {
            p.setColor(color);
        }
        // Integer division happens first: for left 0 and right 101, (0+101)/2 is 50, so the center
        // is at 35.
        float centerX = ((left + right) / 2) - 15;
        c.drawCircle(centerX, baseline + radius, radius, p);
        // Restoring the color keeps the span from tinting text drawn afterwards with the same
        // Paint.
        p.setColor(oldColor);
    }




}
