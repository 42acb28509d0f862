package com.gardetec.app.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that reports the soft keyboard: when the window resizes for the keyboard this view's
 * height shrinks (shown) or grows back (hidden) while its width stays the same.
 */
public class KeyBoardListenerView extends RelativeLayout {

    private KeyBoardListener keyBoardListener;

    public KeyBoardListenerView(Context context) {
        super(context);
    }

    public KeyBoardListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyBoardListenerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        this.keyBoardListener = keyBoardListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old height 0) and rotations (width changed) are not keyboard changes.
        if (keyBoardListener == null || oldh == 0 || w != oldw) {
            return;
        }
        if (h < oldh) {
            keyBoardListener.onKeyboardShow();
        } else if (h > oldh) {
            keyBoardListener.onKeyboardHide();
        }
    }

    public interface KeyBoardListener {
        void onKeyboardShow();

        void onKeyboardHide();
    }
}
