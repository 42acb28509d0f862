/*
 * Runs the second sign-up step: it reads the phone and code passed in by start(), collects a
 * nickname and a password typed twice, and registers through LoginApi.sinUp. Each field's text
 * watcher, and onCreate, call updateCommitStatus, which enables commit only when getEnabled
 * accepts the current input. Whether the two passwords match is checked only on tap, in sinUp. A
 * server errcode of 0 opens LoginActivity.
 */
package com.gardetec.app.client.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.gardetec.com.manager.modle.user.User;

import beauty.fenxingqiu.util.UIUtils;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.LoginApi;
import com.gardetec.app.client.app.BaseActivity;
import com.gardetec.app.client.login.LoginActivity;
import com.youxiachai.ajax.ICallback;

public class RegisterSuccessActivity extends BaseActivity {

    private EditText nickNameEt;
    private EditText passwordEt;
    private EditText passwordSecondEt;


    private View commit;
    /**
     * Extra keys shared by start() and onCreate, so both must use the same values.
     */
    private static String CODE = "code";
    private static String PHONE = "phone";

    /**
     * Set once in onCreate from the intent extras and sent unchanged with the sign-up request.
     */
    private String verifyCode;
    private String phone;

    public static void start(Context context, String phone, String vCode) {
        Intent intent = new Intent(context, RegisterSuccessActivity.class);
        intent.putExtra(CODE, vCode);
        intent.putExtra(PHONE, phone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        verifyCode = getIntent().getStringExtra(CODE);
        phone = getIntent().getStringExtra(PHONE);
        initView();
        // Runs after initView, so commit starts disabled while all three fields are empty.
        updateCommitStatus();
    }

    private void initView() {
        commit = findViewById(R.id.commit);
        nickNameEt = (EditText) findViewById(R.id.edit_nick_name);
        passwordEt = (EditText) findViewById(R.id.edit_password);
        passwordSecondEt = (EditText) findViewById(R.id.edit_password_second);

        // Listeners are attached here, after all views are found, because every watcher reads all
        // three fields through getEnabled.
        initListener();
    }

    private void initListener() {
        nickNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordSecondEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sinUp();
            }
        });

    }

    private void updateCommitStatus() {
        commit.setEnabled(getEnabled());
    }

    /**
     * Requires both passwords to be at least 6 characters and a nickname that is not empty. For
     * example, nick "a" with passwords "abcdef" and "abc" gives false, because the second has only
     * 3 characters. The nickname isn't trimmed, so a single space passes. The passwords needn't
     * match here, so "abcdef" and "ghijkl" enable commit.
     */
    public boolean getEnabled() {
        String pass1 = passwordEt.getText().toString();
        String pass2 = passwordSecondEt.getText().toString();
        String nick = nickNameEt.getText().toString();
        return pass1.length() >= 6 && pass2.length() >= 6 && !TextUtils.isEmpty(pass1) && !TextUtils.isEmpty(pass2) && !TextUtils.isEmpty(nick);
    }

    private void sinUp() {
        String pass1 = passwordEt.getText().toString();
        String pass2 = passwordSecondEt.getText().toString();
        final String nickName = nickNameEt.getText().toString();

        // Mismatched passwords stop here with a toast and no request. Only pass1 is sent, since at
        // that point both are equal.
        if (!pass1.equals(pass2)) {
            UIUtils.toast(this, "两次密码输入不同");
        } else {
            LoginApi.sinUp(this, phone, nickName, pass1, verifyCode, new ICallback<User>() {
                @Override
                public void onSuccess(User user, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                    if (ajaxStatus.getCode() == 200) {
                        if (user != null) {
                            // User.errcode is an int here, unlike the string errcode of the first
                            // step. A value of 0 opens LoginActivity, while other codes show
                            // errmsg and leave the form filled for another try.
                            if (user.errcode == 0) {
                                LoginActivity.start(RegisterSuccessActivity.this);
                            } else {
                                UIUtils.toast(RegisterSuccessActivity.this, user.errmsg);
                            }
                        } else {
                            UIUtils.toast(RegisterSuccessActivity.this, "错误");
                        }
                    } else {
                        UIUtils.toast(RegisterSuccessActivity.this, ajaxStatus.getMessage());
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // Request failures show the callback's message, and the form keeps what was
                    // typed.
                    UIUtils.toast(RegisterSuccessActivity.this, errorMessage);
                }
            });
        }
    }
}
