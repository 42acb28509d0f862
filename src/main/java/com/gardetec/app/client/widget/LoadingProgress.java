/*
 * Keeps at most one loading dialog for the whole app in a static field. showLoading dismisses any
 * existing dialog before showing a new one, and dismissLoading closes it and clears the field.
 */
package com.gardetec.app.client.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.gardetec.app.R;

public class LoadingProgress {
    /**
     * Holds the shown dialog, and with it its context, until it is dismissed.
     */
    private static Dialog dialog;

    public static void showLoading(Context context) {
        // A null context does nothing and leaves any previous dialog showing.
        if (context != null) {
            dismissLoading();
            dialog = new Dialog(context, R.style.ProgressLoading);
            View loadingView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
            dialog.setContentView(loadingView);
            // The back key cancels the dialog but an outside touch does not. A back-key cancel
            // does not clear the static field; only dismissLoading does.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    public static void dismissLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
