/*
 * Bottom dialog with three buttons: take a picture, choose from the album, and cancel. The first
 * two call the matching listener method and then dismiss the dialog, and cancel only dismisses it.
 * The listener must be set before showing; without one, both choices just close the dialog.
 */
package com.gardetec.app.client.person;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardetec.app.R;
import com.gardetec.app.client.app.BottomPushDialogFragment;

public class PictureChoseDialogFragment extends BottomPushDialogFragment {
    View takePicture;

    OnChosePictureListener listener;
    View choseAlbum;
    View cancel;

    /**
     * Held in a plain field; callers set it before calling show, as PersonFragment does.
     */
    public void setListener(OnChosePictureListener listener) {
        this.listener = listener;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root view's own layout params are not applied.
        View rootView = inflater.inflate(R.layout.dialog_picture_chose, null);
        takePicture = rootView.findViewById(R.id.take_picture);
        choseAlbum = rootView.findViewById(R.id.chose_album);
        cancel = rootView.findViewById(R.id.cancel);
        initListener();
        return rootView;
    }

    private void initListener() {

        takePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before dismiss, so the caller can start the camera or
                // gallery while the dialog still exists.
                if (listener != null) {
                    listener.onTakePicture();
                }
                dismiss();
            }
        });
        choseAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChoseAlbum();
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
     * Package-private, so only classes in this package can implement it.
     */
    interface OnChosePictureListener {
        void onTakePicture();

        void onChoseAlbum();
    }
}
