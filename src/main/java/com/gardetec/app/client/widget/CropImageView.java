package com.gardetec.app.client.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an image fitted into the view with a crop frame (FloatDrawable) over it. Dragging inside
 * the frame moves it; dragging one of its corners resizes it with its aspect ratio kept. The frame
 * always stays inside the image. getCropImage returns the framed part of the image scaled to the
 * output size.
 */
public class CropImageView extends View {

    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    private static final int MODE_RESIZE = 2;

    private Drawable mDrawable;
    private FloatDrawable mFloatDrawable;
    /** Where the image is drawn, in view coordinates. */
    private Rect mDrawableSrc = new Rect();
    /** The crop frame, in view coordinates. */
    private Rect mDrawableFloat = new Rect();
    private Paint mShadowPaint = new Paint();

    private int cropWidth;
    private int cropHeight;
    private int outputX;
    private int outputY;

    private int mode = MODE_NONE;
    /** The frame corner opposite the dragged one, which stays put while resizing. */
    private int anchorX;
    private int anchorY;
    /** Whether the dragged corner is right of and below the anchor. */
    private boolean toRight;
    private boolean toBottom;
    private float lastX;
    private float lastY;
    private int touchSize;
    private int minSize;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFloatDrawable = new FloatDrawable(context);
        // Dims the image outside the frame.
        mShadowPaint.setARGB(125, 0, 0, 0);
        float density = getResources().getDisplayMetrics().density;
        touchSize = (int) (24 * density);
        minSize = (int) (48 * density);
    }

    /**
     * @param drawable   the image to crop
     * @param cropWidth  the frame's starting width in pixels on screen
     * @param cropHeight the frame's starting height in pixels on screen
     * @param outputX    the width of the image getCropImage returns
     * @param outputY    the height of the image getCropImage returns
     */
    public void setDrawable(Drawable drawable, int cropWidth, int cropHeight, int outputX, int outputY) {
        this.mDrawable = drawable;
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.outputX = outputX;
        this.outputY = outputY;
        configureBounds();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        configureBounds();
    }

    /**
     * Fits the image into the view, centred, and puts the frame of the asked size in the middle,
     * shrunk with its ratio kept when the image is smaller than it.
     */
    private void configureBounds() {
        if (mDrawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int dw = mDrawable.getIntrinsicWidth();
        int dh = mDrawable.getIntrinsicHeight();
        float scale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
        int w = Math.round(dw * scale);
        int h = Math.round(dh * scale);
        int left = (getWidth() - w) / 2;
        int top = (getHeight() - h) / 2;
        mDrawableSrc.set(left, top, left + w, top + h);
        mDrawable.setBounds(mDrawableSrc);

        float frameScale = Math.min(1f, Math.min((float) w / cropWidth, (float) h / cropHeight));
        int fw = (int) (cropWidth * frameScale);
        int fh = (int) (cropHeight * frameScale);
        int fl = (getWidth() - fw) / 2;
        int ft = (getHeight() - fh) / 2;
        mDrawableFloat.set(fl, ft, fl + fw, ft + fh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawable == null || mDrawableFloat.isEmpty()) {
            return;
        }
        mDrawable.draw(canvas);
        canvas.drawRect(mDrawableSrc.left, mDrawableSrc.top, mDrawableSrc.right, mDrawableFloat.top, mShadowPaint);
        canvas.drawRect(mDrawableSrc.left, mDrawableFloat.bottom, mDrawableSrc.right, mDrawableSrc.bottom, mShadowPaint);
        canvas.drawRect(mDrawableSrc.left, mDrawableFloat.top, mDrawableFloat.left, mDrawableFloat.bottom, mShadowPaint);
        canvas.drawRect(mDrawableFloat.right, mDrawableFloat.top, mDrawableSrc.right, mDrawableFloat.bottom, mShadowPaint);
        mFloatDrawable.setBounds(mDrawableFloat);
        mFloatDrawable.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDrawable == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = getTouchMode((int) x, (int) y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_MOVE) {
                    moveFrame((int) (x - lastX), (int) (y - lastY));
                    lastX = x;
                    lastY = y;
                } else if (mode == MODE_RESIZE) {
                    resizeFrame(x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                break;
        }
        return true;
    }

    /**
     * A touch near a corner resizes (the opposite corner becomes the anchor); one inside the frame
     * moves it.
     */
    private int getTouchMode(int x, int y) {
        Rect f = mDrawableFloat;
        boolean nearLeft = Math.abs(x - f.left) <= touchSize;
        boolean nearRight = Math.abs(x - f.right) <= touchSize;
        boolean nearTop = Math.abs(y - f.top) <= touchSize;
        boolean nearBottom = Math.abs(y - f.bottom) <= touchSize;
        if ((nearLeft || nearRight) && (nearTop || nearBottom)) {
            toRight = !nearLeft;
            toBottom = !nearTop;
            anchorX = toRight ? f.left : f.right;
            anchorY = toBottom ? f.top : f.bottom;
            return MODE_RESIZE;
        }
        if (f.contains(x, y)) {
            return MODE_MOVE;
        }
        return MODE_NONE;
    }

    private void moveFrame(int dx, int dy) {
        Rect f = mDrawableFloat;
        dx = Math.max(mDrawableSrc.left - f.left, Math.min(dx, mDrawableSrc.right - f.right));
        dy = Math.max(mDrawableSrc.top - f.top, Math.min(dy, mDrawableSrc.bottom - f.bottom));
        f.offset(dx, dy);
    }

    /**
     * Sets the frame between the anchor and the finger with the asked ratio, no smaller than minSize
     * and no larger than the image leaves room for on the dragged side.
     */
    private void resizeFrame(float x, float y) {
        float ratio = (float) cropWidth / cropHeight;
        float maxWidth = toRight ? mDrawableSrc.right - anchorX : anchorX - mDrawableSrc.left;
        float maxHeight = toBottom ? mDrawableSrc.bottom - anchorY : anchorY - mDrawableSrc.top;
        maxWidth = Math.min(maxWidth, maxHeight * ratio);

        float width = Math.max(toRight ? x - anchorX : anchorX - x, (toBottom ? y - anchorY : anchorY - y) * ratio);
        width = Math.max(Math.min(width, maxWidth), Math.min(minSize, maxWidth));
        int w = (int) width;
        int h = (int) (width / ratio);
        int left = toRight ? anchorX : anchorX - w;
        int top = toBottom ? anchorY : anchorY - h;
        mDrawableFloat.set(left, top, left + w, top + h);
    }

    /**
     * @return the part of the image inside the frame, outputX by outputY; null when there is no
     * image or it has not been laid out yet
     */
    public Bitmap getCropImage() {
        if (mDrawable == null || mDrawableFloat.isEmpty()) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) mDrawable).getBitmap();
        float scale = (float) bitmap.getWidth() / mDrawableSrc.width();
        int x = (int) ((mDrawableFloat.left - mDrawableSrc.left) * scale);
        int y = (int) ((mDrawableFloat.top - mDrawableSrc.top) * scale);
        int w = Math.min((int) (mDrawableFloat.width() * scale), bitmap.getWidth() - x);
        int h = Math.min((int) (mDrawableFloat.height() * scale), bitmap.getHeight() - y);
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, w, h);
        return Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
    }
}
