/*
 * Edits the user's nickname. The current name arrives as an intent extra under NAME and is placed
 * in the EditInput, and the input's done action sends the new name to the server. A progress
 * indicator covers the request. When the reply carries errcode 0, the returned user replaces the
 * stored auth user info and the screen closes.
 */
package com.gardetec.app.client.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;

import app.gardetec.com.manager.modle.user.User;

import beauty.fenxingqiu.util.UIUtils;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.LoginApi;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.client.app.SimpleBarActivity;
import com.gardetec.app.client.widget.EditInput;
import com.youxiachai.ajax.ICallback;

public class UpdateUserNameActivity extends SimpleBarActivity {

    /**
     * This extra key is shared by start and initBundleData, and both must read the same value for
     * the name to arrive.
     */
    public static String NAME = "name";
    EditInput editInput;
    private String name = "";

    public static void start(Context context, String name) {
        Intent intent = new Intent(context, UpdateUserNameActivity.class);
        intent.putExtra(NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extra before initView, which copies name into the input. getStringExtra yields
        // null when the extra is absent, which replaces the empty default.
        initBundleData();
        initTitleBar();
        setContentView(R.layout.activity_update_user_name);
        initView();
    }

    private void initTitleBar() {
        if (getTitleBar() != null) {
            getTitleBar().setTitle("修改昵称");
        }
    }

    private void initBundleData() {
        name = getIntent().getStringExtra(NAME);
    }

    private void initView() {
        editInput = (EditInput) findViewById(R.id.edit_name);
        editInput.setInputType(InputType.TYPE_CLASS_TEXT);
        editInput.setText(name);
        editInput.setInputHint("请输入您的昵称");
        editInput.setOnActionListener(new EditInput.OnActionListener() {
            @Override
            public void onActionDone(String inputStr) {
                // TextUtils.isEmpty treats both null and "" as empty. In that case only a hint is
                // shown: no progress appears and no request starts.
                if (TextUtils.isEmpty(inputStr)) {
                    UIUtils.toast(UpdateUserNameActivity.this, "请输入您的昵称");
                } else {
                    UIUtils.showProgress(UpdateUserNameActivity.this);
                    LoginApi.updateUserName(UpdateUserNameActivity.this, inputStr, new ICallback<User>() {
                        @Override
                        public void onSuccess(User user, Enum<?> anEnum, AjaxStatus status) {
                            // A null body or a non-zero errcode shows no message and leaves the
                            // screen open. The progress is dismissed on every success callback
                            // either way.
                            if (user != null && user.errcode == 0) {
                                UserAuthHandle.updateAuthUserInfo(UpdateUserNameActivity.this, user);
                                finish();
                            }
                            UIUtils.dismissProgress();
                        }

                        @Override
                        public void onError(int i, String s) {
                            // Failure dismisses the progress first, then shows the error text.
                            UIUtils.dismissProgress();
                            UIUtils.toastError(UpdateUserNameActivity.this, s);
                        }
                    });
                }
            }
        });
    }


}
