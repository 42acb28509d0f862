/*
 * Bottom dialog built from the dialog_bind_phone layout, with its action label set to a fixed
 * email-binding text. Tapping the label hands isBindPhone to the listener and dismisses, while
 * cancel only dismisses. Nothing in this class assigns isBindPhone, so it holds false unless set
 * from elsewhere in the package.
 */
package com.gardetec.app.client.person;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardetec.app.R;
import com.gardetec.app.client.app.BottomPushDialogFragment;

public class BindEmailDialogFragment extends BottomPushDialogFragment {

    TextView bindPhoneTv;
    View cancel;
    /**
     * Optional; when it is null, a tap on the label only dismisses the dialog.
     */
    OnBindPhone listener;
    boolean isBindPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setListener(OnBindPhone listener) {
        this.listener = listener;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both views are found before initListener runs, since it attaches click listeners to each
        // of them.
        View rootView = inflater.inflate(R.layout.dialog_bind_phone, null);
        bindPhoneTv = (TextView) rootView.findViewById(R.id.update_bind_phone);
        fillBindPhoneView();
        cancel = rootView.findViewById(R.id.cancel);
        initListener();
        return rootView;
    }

    private void fillBindPhoneView() {
        bindPhoneTv.setText("绑定邮箱");
    }

    private void initListener() {
        bindPhoneTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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


    /**
     * Implemented by the host to react to the tap; the flag is whatever isBindPhone held at that
     * moment.
     */
    interface OnBindPhone {
        void onBind(boolean isBindPhone);
    }
}
