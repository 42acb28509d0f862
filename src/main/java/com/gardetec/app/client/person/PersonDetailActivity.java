/*
 * Shows the signed-in user's avatar and display name, re-read from UserAuthHandle on every resume,
 * and offers three actions: change the avatar, edit the name in UpdateUserNameActivity, or log
 * out. A new avatar takes several steps. The click keeps the path from ImageChooseController in
 * imagePath. The chooser's result returns through onActivityResult with that path, and a resolved
 * uri starts the crop screen. The cropped file is uploaded, and a 200 answer is stored as the user
 * before the views are refilled. Because the avatar click and the later result both use imagePath,
 * they must happen in that order.
 */
package com.gardetec.app.client.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.gardetec.com.manager.modle.user.User;

import com.androidquery.callback.AjaxStatus;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.LoginApi;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.apimanager.manager.ImageLoaderManager;
import com.gardetec.app.apimanager.manager.ImageUploadManager;
import com.gardetec.app.client.app.SimpleBarActivity;
import com.gardetec.app.client.widget.LoadingProgress;
import com.gardetec.app.client.widget.RoundedImageView;
import com.gardetec.app.picture.FaceChoose;
import com.gardetec.app.picture.ImageChooseController;
import com.gardetec.app.util.FollowHelp;
import com.youxiachai.ajax.ICallback;

import cz.msebera.android.httpclient.Header;

public class PersonDetailActivity extends SimpleBarActivity implements View.OnClickListener {

    /**
     * Starts the screen with no extras, because everything it shows comes from the stored user.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PersonDetailActivity.class);
        context.startActivity(intent);
    }


    private RoundedImageView avatarImage;
    private TextView nameTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info_detail);
        initView();
        initListener();
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fillData();
    }

    /**
     * If there is no stored user, or it has no data block, the views keep whatever they already
     * show.
     */
    private void fillData() {
        User user = UserAuthHandle.getUserInfo(this);
        User.Info info = null;
        if (user != null) {
            info = user.data;
        }
        if (info != null) {
            ImageLoaderManager.loadImage(this, info.avatar, avatarImage, R.drawable.avatar_default);
            nameTv.setText(info.display_name);
        }
    }

    private void initListener() {
        findViewById(R.id.image_container).setOnClickListener(this);
        findViewById(R.id.user_name_edit_container).setOnClickListener(this);
        findViewById(R.id.layout_lin).setOnClickListener(this);
    }

    private void initView() {
        avatarImage = (RoundedImageView) findViewById(R.id.user_image);
        nameTv = (TextView) findViewById(R.id.name_tv);
    }

    private void initTitleBar() {
        getTitleBar().setTitle("编辑个人资料");
    }

    /**
     * Set when the avatar row is clicked and read when the chooser's result arrives, so the result
     * can be resolved against the same path.
     */
    private String imagePath;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_container:
                imagePath = ImageChooseController.showImageChooser(this);
                break;
            case R.id.user_name_edit_container:
                // The name is taken from what the view shows, so the edit screen opens with the
                // current value.
                String name = nameTv.getText().toString();
                UpdateUserNameActivity.start(this, name);
                break;
            case R.id.layout_lin:
                // Order: the server logout (its outcome is ignored), the local logout, which opens
                // the login screen, then the saved follow data is cleared and this screen closes.
                LoginApi.logout(this, new ICallback<User>() {
                    @Override
                    public void onSuccess(User user, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
                UserAuthHandle.logout(this);
                FollowHelp.newInstance().saveFollowData(null);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, so cancelling the chooser or the crop leaves
        // the avatar as it was.
        if (resultCode == RESULT_OK) {
            // result of the crop screen
            if (FaceChoose.FROM_CROP == requestCode) {
                String imagePath = data.getAction();
                if (!TextUtils.isEmpty(imagePath)) {
                    imagePath = imagePath.replace("file://", "");
                    uploadFile(imagePath);
                }
            } else {
                // Any other request code goes through the chooser. Once it yields a uri, the crop
                // screen starts, and its result comes back here as FROM_CROP.
                ImageChooseController.onActivityResult(requestCode, resultCode, data, imagePath, this, new ImageChooseController.OnImageHandleListener() {
                    @Override
                    public void onHandled(String uri) {
                        FaceChoose.startCropImage(PersonDetailActivity.this, uri, null);
                    }
                });
            }
        }
    }

    private void uploadFile(String imagePath) {
        // The loading indicator is shown before the request and dismissed in both callbacks. A
        // success with a status other than 200 only dismisses it, and stores nothing.
        LoadingProgress.showLoading(this);
        ImageUploadManager.newInstance().uploadFile(this, imagePath, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A 200 answer is the updated user: it is stored and the views are refilled.
                if (statusCode == 200) {
                    // The body is decoded with the platform default charset and stored as the new
                    // user, so fillData reads the new avatar from it.
                    UserAuthHandle.setAuthUserInfo(PersonDetailActivity.this, new String(responseBody));
                    fillData();
                }
                LoadingProgress.dismissLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LoadingProgress.dismissLoading();
            }
        });
    }
}
