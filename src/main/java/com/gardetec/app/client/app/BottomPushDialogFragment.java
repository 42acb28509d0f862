package com.gardetec.app.client.app;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 底部弹出的对话框：the subclass's content sits at the bottom of the screen, full width, and
 * slides up from below when shown.
 */
public abstract class BottomPushDialogFragment extends DialogFragment {

    private static final long DURATION = 300L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = getContentView(inflater, container, savedInstanceState);
        // Moves up from one content height below its place.
        Animation push = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        push.setDuration(DURATION);
        contentView.startAnimation(push);
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window's own background would add padding around the content, so it is cleared.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The dialog's content, built by the subclass.
     */
    protected abstract View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
}
