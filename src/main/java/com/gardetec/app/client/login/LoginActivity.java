package com.gardetec.app.client.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.gardetec.com.manager.modle.user.User;

import beauty.fenxingqiu.util.GsonUtil;
import beauty.fenxingqiu.util.UIUtils;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.LoginApi;
import com.gardetec.app.apimanager.api.MyCookie;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.client.app.BaseActivity;
import com.gardetec.app.client.forget.password.ForgetPasswordActivity;
import com.gardetec.app.client.register.RegisterActivity;
import com.gardetec.app.client.widget.LoadingProgress;
import com.gardetec.app.share.ThirdLoginSdkController;
import com.youxiachai.ajax.ICallback;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.ArrayList;
import java.util.List;

/**
 * 登陆界面
 */


public class LoginActivity extends BaseActivity {

    TextView loginTv;
    EditText passwordEd;
    EditText phoneEd;
    View forgetView;
    View vRegister;

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a LoginActivity already in the task and drops the
     * activities above it, instead of stacking a second copy. NEW_TASK lets callers pass a
     * non-Activity context.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        new ThirdLoginSdkController(this);
        // Runs once before any typing, so the login button starts disabled while both fields are
        // empty.
        updateCommitStatus();
    }


    private void initView() {
        vRegister = findViewById(R.id.v_register);
        loginTv = (TextView) findViewById(R.id.login_tv);
        passwordEd = (EditText) findViewById(R.id.password_ed);
        phoneEd = (EditText) findViewById(R.id.phone_ed);
        forgetView = findViewById(R.id.forget_password);
        initListener();
    }

    private void initListener() {
        phoneEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke in either field re-evaluates the login button.
                updateCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEd.addTextChangedListener(new TextWatcher() {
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
        vRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.start(LoginActivity.this);
            }
        });
        loginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPasswordActivity.start(LoginActivity.this);
            }
        });
    }

    /**
     * The login button is enabled only when both phone and password hold at least one character.
     * The check uses untrimmed text, but login() trims, so a field of only spaces passes here and
     * is sent as an empty string.
     */
    private void updateCommitStatus() {
        if (TextUtils.isEmpty(phoneEd.getText().toString()) || TextUtils.isEmpty(passwordEd.getText().toString())) {
            loginTv.setEnabled(false);
        } else {
            loginTv.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //登陆类型
    public enum TYPE {
        WEIBO("sina"), QQ("qq"), WEIXIN("wechat"), PHONE("phone"), EMAIL("email");

        TYPE(String value) {
            this.value = value;
        }

        public String value;
    }




    /**
     * Both fields are trimmed before sending.
     */
    private void login() {
        String passwordStr = passwordEd.getText().toString().trim();
        String phoneStr = phoneEd.getText().toString().trim();
        LoginApi.login(LoginActivity.this, phoneStr, passwordStr, new ICallback<User>() {
            @Override
            public void onSuccess(User user, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                // Both loading indicators are dismissed first on any success callback, whatever
                // the result. onError dismisses only LoadingProgress.
                LoadingProgress.dismissLoading();
                UIUtils.dismissProgress();
                if (user != null) {
                    // An errcode of 0 means the login succeeded. Any other value shows the
                    // server's errmsg and stores nothing.
                    if (user.errcode == 0) {
                        // Every response cookie is wrapped in MyCookie and stored together with
                        // the user serialized as JSON. With no cookies, the user JSON is still
                        // stored, with an empty cookie list.
                        List<Cookie> list = new ArrayList<>();
                        for (int i = 0; i < ajaxStatus.getCookies().size(); i++) {
                            MyCookie myCookie = new MyCookie(ajaxStatus.getCookies().get(i));
                            list.add(myCookie);
                        }
                        UserAuthHandle.setUserInfo(LoginActivity.this, list, GsonUtil.getGson().toJson(user));
                    } else {
                        UIUtils.toast(LoginActivity.this, user.errmsg);
                    }
                } else {
                    // A null user means no result was parsed, so the AjaxStatus error text is
                    // shown.
                    UIUtils.toast(LoginActivity.this, ajaxStatus.getError());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                LoadingProgress.dismissLoading();
                UIUtils.toast(LoginActivity.this, message);
            }
        });
    }
}
