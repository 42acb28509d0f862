/*
 * A single-line text field that passes its text to a listener when the keyboard's done action
 * fires. The three constructors chain to the last one, which sets single-line mode, the done
 * action and an editor-action handler. The handler reads the listener field when the action
 * arrives, so the listener can be set or replaced at any time. While the listener is null, the
 * action is ignored.
 */
package com.gardetec.app.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A one-line text input whose keyboard shows a done key; pressing it hands the typed text to the
 * OnActionListener.
 */
public class EditInput extends EditText {

    private OnActionListener onActionListener;

    public EditInput(Context context) {
        this(context, null);
    }

    public EditInput(Context context, AttributeSet attrs) {
        // Passing the platform's edit-text style attribute keeps the usual EditText look when the
        // view is built without a style of its own.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine();
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && onActionListener != null) {
                    onActionListener.onActionDone(getText().toString());
                }
                // Not consumed, so the done key still closes the keyboard.
                return false;
            }
        });
    }

    public void setInputHint(CharSequence hint) {
        setHint(hint);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    public interface OnActionListener {
        void onActionDone(String inputStr);
    }
}
