/*
 * Profile tab that fills the avatar, name, masked phone and email from the stored user. It refills
 * on view creation, on every resume and after an avatar upload. An avatar click takes a fresh path
 * from ImageChooseController and opens PictureChoseDialogFragment, which offers the camera
 * (writing to that path) or the gallery. The result goes through ImageChooseController to the crop
 * screen and then to upload, as in the detail screen. The other rows open the name, phone, email
 * and password screens, and the phone and email rows choose their target by whether a value is
 * bound. Logout asks for confirmation first. The isBindEmail flag is set while filling the views
 * and read by the email row's click.
 */
package com.gardetec.app.client.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.gardetec.com.manager.modle.user.User;

import com.androidquery.callback.AjaxStatus;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.LoginApi;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.apimanager.manager.ImageLoaderManager;
import com.gardetec.app.apimanager.manager.ImageUploadManager;
import com.gardetec.app.client.app.BaseFragment;
import com.gardetec.app.client.home.MainActivity;
import com.gardetec.app.client.widget.LoadingProgress;
import com.gardetec.app.client.widget.RoundedImageView;
import com.gardetec.app.picture.FaceChoose;
import com.gardetec.app.picture.ImageChooseController;
import com.youxiachai.ajax.ICallback;

import cz.msebera.android.httpclient.Header;

public class PersonFragment extends BaseFragment {
    View avatarContainer;
    RoundedImageView avatarImageView;
    TextView nameTv;
    View layoutLin;
    View updateNameContainer;
    View phoneContainer;
    View passwordContainer;
    TextView phoneTv;
    TextView emailTv;
    View emailContainer;
    /**
     * Starts false and is updated only when the stored user has a binded block; otherwise it keeps
     * its previous value.
     */
    private boolean isBindEmail;
    private View rootView;

    public static PersonFragment newInstance() {

        PersonFragment fragment = new PersonFragment();
        return fragment;
    }

    /**
     * Set only when the host is a MainActivity; the logout handler uses it to switch the drawer
     * selection.
     */
    MainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof MainActivity) {
            activity = (MainActivity) getActivity();
        }


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_persion, container, false);
        avatarContainer = rootView.findViewById(R.id.head_container);
        avatarImageView = (RoundedImageView) rootView.findViewById(R.id.user_avatar_iv);
        nameTv = (TextView) rootView.findViewById(R.id.user_name_tv);
        layoutLin = rootView.findViewById(R.id.layout_lin);
        updateNameContainer = rootView.findViewById(R.id.display_name_lin);
        phoneContainer = rootView.findViewById(R.id.display_phone_lin);
        passwordContainer = rootView.findViewById(R.id.update_password_lin);
        phoneTv = (TextView) rootView.findViewById(R.id.user_phone_tv);
        emailTv = (TextView) rootView.findViewById(R.id.user_email_tv);
        emailContainer = rootView.findViewById(R.id.display_email_lin);
        initListener();
        // Views are filled here, on every resume and after a successful avatar upload.
        fillViewData();
        return rootView;
    }

    /**
     * The path handed to the camera is kept here so that onActivityResult can pass the same path
     * back to ImageChooseController.
     */
    private String imagePath;

    private void initListener() {


        avatarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new path is taken on every click, before the dialog opens, so the camera
                // branch and the later result share it.
                imagePath = ImageChooseController.getPath();
                PictureChoseDialogFragment dialogFragment = new PictureChoseDialogFragment();
                dialogFragment.setListener(new PictureChoseDialogFragment.OnChosePictureListener() {
                    @Override
                    public void onTakePicture() {
                        ImageChooseController.chooseImageFromCamera(PersonFragment.this, imagePath);

                    }

                    @Override
                    public void onChoseAlbum() {
                        ImageChooseController.chooseImageFromGallery(PersonFragment.this);
                    }
                });
                dialogFragment.show(getFragmentManager(), null);
            }
        });
        layoutLin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LogoutDialogFragment dialogFragment = new LogoutDialogFragment();
                dialogFragment.setListener(new LogoutDialogFragment.OnLogOut() {
                    @Override
                    public void onLogout() {
                        // Order: the server logout is sent and its outcome ignored, the local
                        // session is cleared, then the drawer switches to item 0 with an empty
                        // title.
                        requestLogout();
                        UserAuthHandle.logout(getActivity());
                        activity.onNavigationDrawerItemSelected(0, "");
                    }
                });
                dialogFragment.show(getFragmentManager(), null);
            }
        });
        updateNameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = UserAuthHandle.getUserInfo(getActivity());

                // An empty string is passed when there is no stored user or data, so the edit
                // screen always gets a non-null name.
                UpdateUserNameActivity.start(getActivity(), user == null || user.data == null ? "" : user.data.display_name);
            }
        });
        phoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = UserAuthHandle.getUserInfo(getActivity());
                // True sends the user to BindPhoneActivity. It stays true when the user, data or
                // binded block is missing, and otherwise is true only when the phone is empty. For
                // example, phone "" gives BindPhoneActivity, and any non-empty phone gives
                // UpdateBindPhoneActivity.
                boolean isBindPhone = true;
                if (user != null && user.data != null && user.data.binded != null) {
                    isBindPhone = TextUtils.isEmpty(user.data.binded.phone);
                }

                if (isBindPhone) {
                    BindPhoneActivity.start(getActivity());
                } else {
                    UpdateBindPhoneActivity.start(getActivity());
                }


            }
        });
        emailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When an email is already bound, the click does nothing.
                if (!isBindedEmail()) {
                    BindEmailActivity.start(getActivity());
                }

            }
        });
        passwordContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdatePasswordActivity.start(getContext());
            }
        });

    }

    /**
     * Both callbacks are empty, so the local logout goes ahead whatever the server answers.
     */
    private void requestLogout() {
        LoginApi.logout(getActivity(), new ICallback<User>() {
            @Override
            public void onSuccess(User user, Enum<?> anEnum, AjaxStatus ajaxStatus) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from an edit or bind screen: shows what the stored user holds now.
        fillViewData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * With no binded block, phone and email stay "", so both rows show the placeholder text from
     * phoneShow and emailShow.
     */
    private void fillViewData() {
        User user = UserAuthHandle.getUserInfo(getActivity());
        if (user != null && user.data != null) {
            ImageLoaderManager.loadImage(getActivity(), user.data.avatar, avatarImageView,
                    R.drawable.avatar_default, R.drawable.default_image_bg);
            nameTv.setText(user.data.display_name);
            String phone = "";
            String email = "";
            if (user.data.binded != null) {
                phone = user.data.binded.phone;
                email = user.data.binded.email;
                isBindEmail = !TextUtils.isEmpty(email);
            }
            phoneTv.setText(phoneShow(phone));
            emailTv.setText(emailShow(email));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // result of the crop screen
            if (FaceChoose.FROM_CROP == requestCode) {
                String imagePath = data.getAction();
                if (!TextUtils.isEmpty(imagePath)) {
                    imagePath = imagePath.replace("file://", "");
                    uploadFile(imagePath);
                }
            } else {
                // Passes the field, not the local of the crop branch, so a camera result is
                // resolved against the path chosen at click time.
                ImageChooseController.onActivityResult(requestCode, resultCode, data, this.imagePath, getActivity(), new ImageChooseController.OnImageHandleListener() {
                    @Override
                    public void onHandled(String uri) {
                        FaceChoose.startCropImage(PersonFragment.this, uri, null);
                    }
                });
            }
        }
    }

    private void uploadFile(String imagePath) {
        // The loading indicator appears in onStart and is dismissed in both onSuccess and
        // onFailure; a 200 body is stored as the user before the views are refilled.
        ImageUploadManager.newInstance().uploadFile(getActivity(), imagePath, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                LoadingProgress.showLoading(getActivity());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    UserAuthHandle.setAuthUserInfo(getActivity(), new String(responseBody));
                    fillViewData();
                }
                LoadingProgress.dismissLoading();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LoadingProgress.dismissLoading();
            }
        });
    }

    /**
     * Only 11-character numbers are masked: the first 3 chars, five asterisks, then the chars from
     * index 9. For example, "12345678901" becomes "123*****01". Other lengths are returned
     * unchanged, and null or empty gives the placeholder text.
     */
    private String phoneShow(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            if (phone.length() == 11) {
                StringBuilder stringBuilder = new StringBuilder(11);
                stringBuilder.append(phone.substring(0, 3));
                stringBuilder.append("*****");
                stringBuilder.append(phone.substring(9));
                phone = stringBuilder.toString();
            }
        } else {
            phone = "未绑定";
        }
        return phone;
    }

    /**
     * A non-empty email is shown as is; null or empty gives the same placeholder as an unbound
     * phone.
     */
    private String emailShow(String email) {
        if (!TextUtils.isEmpty(email)) {
            return email;
        } else {
            return "未绑定";
        }
    }

    /**
     * Reflects the last fillViewData call, so it is current only after the views have been filled.
     */
    public boolean isBindedEmail() {
        return isBindEmail;
    }


}
