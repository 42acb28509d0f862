/*
 * A Drawable that strokes a 1-pixel, anti-aliased white outline along its bounds.
 */
package com.gardetec.app.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class FloatDrawable extends Drawable {

    private Context mContext;
    private Paint mLinePaint = new Paint();

    public FloatDrawable() {
        mLinePaint.setARGB(200, 50, 50, 50);
        mLinePaint.setStrokeWidth(1f);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.WHITE);
    }

    public FloatDrawable(Context context) {
        mLinePaint.setARGB(200, 50, 50, 50);
        mLinePaint.setStrokeWidth(1f);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(Color.WHITE);
        this.mContext = context;
    }

    @Override
    public void draw(Canvas canvas) {
        // A stroke is centred on the rect's edge, so half of the line width falls outside the
        // bounds.
        Rect rect = new Rect(getBounds());
        canvas.drawRect(rect, mLinePaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {

        // TRANSLUCENT tells the framework the drawable does not cover every pixel, so whatever
        // lies underneath is still drawn.
        return PixelFormat.TRANSLUCENT;
    }

}
