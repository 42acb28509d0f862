/*
 * Shows a drop-down menu anchored under a parent view and marks the chosen item by its text
 * colour. initPopupMenu inflates the layout once, from the constructor, and attaches one shared
 * click handler to every child of the root's first child. A click dismisses the window, greys
 * every TextView item, colours the clicked one and passes the view on to the caller's listener.
 * The optional show listener hears onPopShow from show and onPopDismiss from the window's own
 * dismiss callback, so it must be set before show to hear both.
 */
package com.gardetec.app.client.home;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardetec.app.R;

public class PopupMenu {

    private Activity mAct;

    private PopupWindow mPopupWindow;

    private ViewGroup menuLayout;

    private View mParent;

    private View.OnClickListener onClickListener;

    private OnPopupWindowShowListener listener;

    public PopupMenu(Activity act, View parent, View.OnClickListener onClickListener) {
        this.mAct = act;
        this.mParent = parent;
        this.onClickListener = onClickListener;
        initPopupMenu();
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing first makes the dismiss listener fire before the caller's click handler
            // runs.
            dismiss();
            updateChoseStatus();
            // When no caller listener is set, or the view is not a TextView, every item stays grey
            // and none is marked.
            if (onClickListener != null && (v instanceof TextView)) {
                TextView textView = (TextView) v;
                textView.setTextColor(v.getResources().getColor(R.color.menu_text_chose));
                onClickListener.onClick(v);
            }
        }
    };

    private void updateChoseStatus() {

        // Assumes the root's first child is the ViewGroup that holds the menu items, the same one
        // initPopupMenu wires up.
        ViewGroup popupContent = (ViewGroup) menuLayout.getChildAt(0);

        for (int i = 0; i < popupContent.getChildCount(); i++) {
            View childView = popupContent.getChildAt(i);
            if (childView instanceof TextView) {
                TextView textView = (TextView) childView;
                textView.setTextColor(textView.getResources().getColor(R.color.menu_text_un_chose));
            }
        }

    }

    public void setPopWindowListener(OnPopupWindowShowListener listener) {
        this.listener = listener;
    }

    private void initPopupMenu() {
        menuLayout = (ViewGroup) mAct.getLayoutInflater().inflate(R.layout.popup_menu, null);
        View content = menuLayout.findViewById(R.id.container);
        // Inflating with a null parent leaves the root without layout params, so it takes those of
        // the container view.
        menuLayout.setLayoutParams(content.getLayoutParams());

        mPopupWindow = new PopupWindow(menuLayout, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        BitmapDrawable dw = new BitmapDrawable();
        mPopupWindow.setBackgroundDrawable(dw);

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onPopDismiss();
                }
            }
        });

        ViewGroup popupContent = (ViewGroup) menuLayout.getChildAt(0);

        for (int i = 0; i < popupContent.getChildCount(); i++) {
            popupContent.getChildAt(i).setOnClickListener(menuClickListener);
        }

    }

    public void show() {
        if (listener != null) {
            listener.onPopShow();
        }
        // The listener hears onPopShow before the window actually appears.
        mPopupWindow.showAsDropDown(mParent);
    }


    public void dismiss() {
        mPopupWindow.dismiss();
    }


    public interface OnPopupWindowShowListener {
        void onPopShow();

        void onPopDismiss();
    }


}
