/*
 * onCreate reads the stored user and sets isBindPhone to true when no bound phone is recorded. It
 * is also true when the user, its data or binded is missing. getContentView labels the action from
 * that flag. A tap hands the same flag to the listener before dismissing, so the host can tell a
 * first binding from a change of number.
 */
package com.gardetec.app.client.person;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.gardetec.com.manager.modle.user.User;

import com.gardetec.app.R;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.client.app.BottomPushDialogFragment;

/**
 * Bottom sheet offering to bind a phone, or to change the bound one, or cancel.
 */
public class BindPhoneDialogFragment extends BottomPushDialogFragment {

    TextView bindPhoneTv;
    View cancel;
    OnBindPhone listener;
    /**
     * True means no phone is bound yet; it is computed once in onCreate and not refreshed while
     * the dialog lives.
     */
    boolean isBindPhone;

    User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = UserAuthHandle.getUserInfo(getActivity());
        if (user != null && user.data != null && user.data.binded != null) {
            // An empty or null phone string counts as not bound, so the label offers a first
            // binding.
            isBindPhone = TextUtils.isEmpty(user.data.binded.phone);
        } else {
            isBindPhone = true;
        }
    }

    public void setListener(OnBindPhone listener) {
        this.listener = listener;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_bind_phone, null);
        bindPhoneTv = (TextView) rootView.findViewById(R.id.update_bind_phone);
        fillBindPhoneView();
        cancel = rootView.findViewById(R.id.cancel);
        initListener();
        return rootView;
    }

    private void fillBindPhoneView() {
        bindPhoneTv.setText(isBindPhone ? "绑定手机" : "改绑手机");
    }

    private void initListener() {
        bindPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one the tap only dismisses the dialog.
                if (listener != null) {
                    listener.onBind(isBindPhone);
                }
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


    interface OnBindPhone {
        void onBind(boolean isBindPhone);
    }
}
