package com.gardetec.app.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is drawn clipped to a circle (avatars). The circle is centred in the
 * view's content area with a diameter of its shorter side, so any drawable set on it (a loaded
 * bitmap or a placeholder) shows round.
 */
public class RoundedImageView extends ImageView {

    private Path mClipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float contentWidth = w - getPaddingLeft() - getPaddingRight();
        float contentHeight = h - getPaddingTop() - getPaddingBottom();
        mClipPath.reset();
        mClipPath.addCircle(getPaddingLeft() + contentWidth / 2, getPaddingTop() + contentHeight / 2,
                Math.min(contentWidth, contentHeight) / 2, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
