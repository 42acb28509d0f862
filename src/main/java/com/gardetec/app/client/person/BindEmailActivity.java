/*
 * Binds an email address by sending it with a code received by mail. Views are looked up in
 * initView after setContentView, and text watchers keep the commit button enabled only while both
 * fields hold text. Tapping the code area starts a 59-second VerifyCountDownTimer and requests a
 * code for the trimmed email. Commit sends the email and code to LoginApi.bindEmail; on errcode
 * "0" the email is stored through UserAuthHandle and the screen closes. onDestroy cancels the
 * timer so its ticks stop updating views.
 */
package com.gardetec.app.client.person;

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
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.client.app.SimpleBarActivity;
import com.youxiachai.ajax.ICallback;

/**
 * Screen for binding an email address. The user enters it in emailEt, requests a code, then
 * submits.
 */
public class BindEmailActivity extends SimpleBarActivity {

    /**
     * Opens the screen with an empty intent, so the caller passes nothing in.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BindEmailActivity.class);
        context.startActivity(intent);
    }

    View clearOld;
    View verificationView;
    EditText emailEt;
    EditText verificationEt;
    TextView tvVerify;
    TextView commitView;
    /**
     * Replaced on each tap of the code area; onDestroy cancels whichever instance is held last.
     */
    VerifyCountDownTimer verifyTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setContentView(R.layout.activity_bind_emai);
        // initView must follow setContentView, because findViewById only finds views in the
        // inflated layout.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (verifyTimer != null) verifyTimer.cancel();
    }

    private void initTitleBar() {
        if (getTitleBar() != null) {
            getTitleBar().setTitle("绑定邮箱");
        }
    }

    private void initView() {
        // The email field sits under the layout id edit_new_password.
        emailEt = (EditText) findViewById(R.id.edit_new_password);
        verificationEt = (EditText) findViewById(R.id.edit_verification);
        verificationView = findViewById(R.id.verification_code);
        tvVerify = (TextView) findViewById(R.id.tv_verify_code);
        clearOld = findViewById(R.id.clear_empty_new);
        commitView = (TextView) findViewById(R.id.commit);
        initListener();
    }

    private void initListener() {
        clearOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailEt.setText("");
            }
        });
        emailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the email field has text.
                if (TextUtils.isEmpty(s.toString())) {
                    clearOld.setVisibility(View.GONE);
                } else {
                    clearOld.setVisibility(View.VISIBLE);
                }
                enableCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        verificationEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        verificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown and the request start on every tap, with no check on the email;
                // the first tick, delivered right after start, disables the code area until
                // onFinish.
                verifyTimer = new VerifyCountDownTimer(59 * 1000, 1000);
                verifyTimer.start();
                getVerification();
            }
        });
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindEmail();
            }
        });
    }

    private void enableCommitStatus() {
        commitView.setEnabled(isCommitEnable());
    }

    public boolean isCommitEnable() {
        // Whitespace counts as text here, although both requests trim the fields.
        return !emailEt.getText().toString().isEmpty() && !verificationEt.getText().toString().isEmpty();
    }

    public void getVerification() {
        String email = emailEt.getText().toString().trim();
        LoginApi.getVerify(BindEmailActivity.this, email, new ICallback<Verify>() {
            @Override
            public void onSuccess(Verify data, Enum<?> type, AjaxStatus status) {
                // A 200 status shows the server's errmsg as an error toast whatever errcode it
                // carries; any other status shows the HTTP message instead.
                if (status.getCode() == 200) {
                    if (data != null) {
                        UIUtils.toastError(BindEmailActivity.this, data.errmsg);
                    }
                } else {
                    UIUtils.toast(BindEmailActivity.this, status.getMessage());
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                UIUtils.toast(BindEmailActivity.this, errMsg);
            }
        });
    }

    private void bindEmail() {
        String email = emailEt.getText().toString().trim();
        String verifyCode = verificationEt.getText().toString().trim();
        LoginApi.bindEmail(this, email, verifyCode, new ICallback<Verify>() {
            @Override
            public void onSuccess(Verify data, Enum<?> type, AjaxStatus status) {
                if (status.getCode() == 200) {
                    if (data != null) {
                        // On errcode "0" the email is saved locally with a null phone and the
                        // screen finishes; the errmsg toast below runs in both cases.
                        if (data.errcode.equals("0")) {
                            UserAuthHandle.updateBinded(BindEmailActivity.this, null, email);
                            finish();
                        }
                        UIUtils.toastError(BindEmailActivity.this, data.errmsg);
                    }
                } else {
                    UIUtils.toast(BindEmailActivity.this, status.getMessage());
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                UIUtils.toast(BindEmailActivity.this, errMsg);
            }
        });
    }

    /**
     * Disables the code area and its label on every tick and re-enables them, the label with its
     * normal text, when the time runs out.
     */
    class VerifyCountDownTimer extends CountDownTimer {

        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verificationView.setEnabled(false);
            tvVerify.setEnabled(false);
            // The label shows whole seconds left: with 42500 ms remaining the format argument is
            // 42.
            tvVerify.setText(getString(R.string.get_verify_again, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            verificationView.setEnabled(true);
            tvVerify.setEnabled(true);
            tvVerify.setText(getString(R.string.get_verify));
        }
    }
}
