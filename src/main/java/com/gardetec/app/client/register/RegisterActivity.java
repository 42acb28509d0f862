/*
 * Runs the first sign-up step: the user enters a phone number or email, asks for a code, types the
 * code and submits both for checking. Two flags, phoneEmpty and verifyCodeEmpty, are kept current
 * by text watchers and decide whether the submit view is enabled. Tapping the code button starts a
 * 59-second VerifyCountDownTimer and sends LoginApi.getVerify. Submitting calls
 * LoginApi.postValidate, with only one request in flight at a time. An errcode of "0" hands the
 * phone and code to RegisterSuccessActivity and closes this screen.
 */
package com.gardetec.app.client.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Verify;

import beauty.fenxingqiu.util.UIUtils;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.LoginApi;
import com.gardetec.app.client.app.SimpleBarActivity;
import com.youxiachai.ajax.ICallback;

public class RegisterActivity extends SimpleBarActivity {

    private View verifyBtn;
    private View commitView;
    private EditText editPhone;
    private EditText editVerifycode;
    private TextView tvVerify;
    /**
     * Both flags start true in initView, so submit begins disabled. Each flag holds whether its
     * field's trimmed text is empty, so a field holding only spaces counts as empty.
     */
    boolean phoneEmpty;
    boolean verifyCodeEmpty;
    /**
     * Guard against overlapping validate requests.
     */
    private boolean isValidate = false;
    /**
     * Holds only the most recently started timer, which onDestroy cancels.
     */
    private VerifyCountDownTimer verifyTimer;

    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initTitleBar();
        initView();
        updateCommitEnable();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick and onFinish calls, which would otherwise keep changing
        // the views of a destroyed screen.
        if (verifyTimer != null) verifyTimer.cancel();
    }

    private void initTitleBar() {
        if (getTitleBar() != null) {
            getTitleBar().setTitle("注册");
        }
    }

    private void initListener() {
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneStr = editPhone.getText().toString().trim();
                // An empty or all-space entry only shows a toast, so no timer is started and no
                // request goes out.
                if (TextUtils.isEmpty(phoneStr)) {
                    UIUtils.toast(RegisterActivity.this, "请输入手机号码或者邮箱");
                } else {
                    // The countdown starts before the request and runs its full 59000 ms however
                    // the request ends. Ticks every 1000 ms keep the button disabled until
                    // onFinish.
                    verifyTimer = new VerifyCountDownTimer(59000, 1000);
                    verifyTimer.start();
                    getVerifyCode(phoneStr);
                }
            }
        });

        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerCommit();
            }
        });

        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged gets the whole current text, so each edit recomputes the flag from
                // scratch rather than from the change.
                phoneEmpty = TextUtils.isEmpty(s.toString().trim());
                updateCommitEnable();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editVerifycode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                verifyCodeEmpty = TextUtils.isEmpty(s.toString().trim());
                updateCommitEnable();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void updateCommitEnable() {
        if (phoneEmpty || verifyCodeEmpty) {
            commitView.setEnabled(false);
        } else {
            commitView.setEnabled(true);
        }
    }

    private void initView() {
        editPhone = (EditText) findViewById(R.id.edit_phone);
        editVerifycode = (EditText) findViewById(R.id.edit_verification);
        verifyBtn = findViewById(R.id.verification_code);
        commitView = findViewById(R.id.register_commit);
        tvVerify = (TextView) findViewById(R.id.tv_verify_code);
        phoneEmpty = true;
        verifyCodeEmpty = true;
        updateCommitEnable();
    }

    /**
     * @param phoneStr 输入的号码
     */
    public void getVerifyCode(String phoneStr) {
        LoginApi.getVerify(this, phoneStr, new ICallback<Verify>() {
            @Override
            public void onSuccess(Verify verify, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                // On HTTP 200 the body's errmsg is shown through toastError when a body exists.
                // Any other status shows the AjaxStatus message instead.
                if (ajaxStatus.getCode() == 200) {
                    if (verify != null) {
                        UIUtils.toastError(RegisterActivity.this, verify.errmsg);
                    }
                } else {
                    UIUtils.toast(RegisterActivity.this, ajaxStatus.getMessage());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                UIUtils.toastError(RegisterActivity.this, errorMessage);
            }
        });
    }

    private void registerCommit() {
        // Both values are trimmed and captured for the callback, which forwards them unchanged to
        // RegisterSuccessActivity.
        final String verifyStr = editVerifycode.getText().toString().trim();
        final String phoneStr = editPhone.getText().toString().trim();
        if (isValidate) {
            return;
        }
        // Set before the request, so a second tap before the reply returns at the guard above.
        // Both callbacks reset it.
        isValidate = true;
        LoginApi.postValidate(this, phoneStr, verifyStr, new ICallback<Verify>() {
            @Override
            public void onSuccess(Verify verify, Enum<?> anEnum, AjaxStatus ajaxStatus) {
                isValidate = false;
                if (ajaxStatus.getCode() == 200) {
                    if (verify != null) {
                        // errcode is compared as the string "0". Any other value shows the
                        // server's errmsg and keeps this screen open.
                        if (verify.errcode.equals("0")) {
                            RegisterSuccessActivity.start(RegisterActivity.this, phoneStr, verifyStr);
                            // finish() removes this screen, so going back from the next step does
                            // not return here.
                            finish();
                        } else {
                            UIUtils.toast(RegisterActivity.this, verify.errmsg);
                        }
                    } else {
                        UIUtils.toast(RegisterActivity.this, "错误");
                    }
                } else {
                    UIUtils.toast(RegisterActivity.this, ajaxStatus.getMessage());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                isValidate = false;
                UIUtils.toastError(RegisterActivity.this, errorMessage);
            }
        });
    }

    /**
     * Drives the tvVerify label and keeps the code button off until it ends. The seconds shown are
     * millisUntilFinished / 1000, so 42300 ms shows 42.
     */
    class VerifyCountDownTimer extends CountDownTimer {

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verifyBtn.setEnabled(false);
            tvVerify.setEnabled(false);
            tvVerify.setText(getString(R.string.get_verify_again, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Restores both views and the plain label once the 59 s pass.
            verifyBtn.setEnabled(true);
            tvVerify.setEnabled(true);
            tvVerify.setText(getString(R.string.get_verify));
        }
    }
}
