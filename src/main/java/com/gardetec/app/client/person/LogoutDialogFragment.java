/*
 * Bottom sheet built from dialog_logout, with a logout action and a cancel action. The logout tap
 * calls the listener, if one was set through setListener, and then dismisses. Cancel only
 * dismisses, so the host is not told about it.
 */
package com.gardetec.app.client.person;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardetec.app.R;
import com.gardetec.app.client.app.BottomPushDialogFragment;

public class LogoutDialogFragment extends BottomPushDialogFragment {


    View logoutView;
    View cancel;
    /**
     * Must be set before the user taps; otherwise the logout tap only closes the dialog.
     */
    OnLogOut listener;

    public void setListener(OnLogOut listener) {
        this.listener = listener;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_logout, null);
        logoutView = rootView.findViewById(R.id.log_out);
        cancel = rootView.findViewById(R.id.cancel);
        initListener();
        return rootView;
    }

    private void initListener() {
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLogout();
                }
                // Dismissal follows the callback, so the host's onLogout runs while the dialog is
                // still attached.
                dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Host callback, invoked once per logout tap and never for cancel.
     */
    interface OnLogOut {
        void onLogout();
    }
}
