/*
 * Binds a phone number by sending it with a code received by SMS. initView finds the views after
 * setContentView and initListener wires them, and commit is enabled only while both fields are
 * non-empty. getVerification rejects numbers whose trimmed length is not 11; otherwise it starts
 * VerifyCountDownTimer and requests a code. bindPhone posts the number and code, and on errcode
 * "0" stores the phone through UserAuthHandle and finishes. onDestroy cancels the timer so its
 * callbacks stop after the screen is gone.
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

public class BindPhoneActivity extends SimpleBarActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        context.startActivity(intent);
    }

    View clearOld;
    View verificationView;
    EditText phoneEt;
    EditText verificationEt;
    TextView tvVerify;
    TextView commitView;
    /**
     * Null until a number passes the length check, which is why onDestroy guards before
     * cancelling.
     */
    VerifyCountDownTimer verifyTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setContentView(R.layout.activity_bind_phone);
        // initView must come after setContentView so that findViewById finds the layout's views.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (verifyTimer != null) verifyTimer.cancel();
    }

    private void initTitleBar() {
        if (getTitleBar() != null) {
            getTitleBar().setTitle("绑定手机");
        }
    }

    private void initView() {
        // The phone field sits under the layout id edit_new_password.
        phoneEt = (EditText) findViewById(R.id.edit_new_password);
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
                phoneEt.setText("");
            }
        });
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button is shown only while the phone field has text.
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
                // The tap itself does not lock the area; getVerification starts the countdown only
                // for a number of valid length.
                getVerification();
            }
        });
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
    }

    private void enableCommitStatus() {
        commitView.setEnabled(isCommitEnable());
    }

    public boolean isCommitEnable() {
        // Whitespace counts as text here, although bindPhone trims both fields.
        return !phoneEt.getText().toString().isEmpty() && !verificationEt.getText().toString().isEmpty();
    }

    public void getVerification() {
        String phone = phoneEt.getText().toString().trim();
        // Only the length is checked: a 12-character entry is rejected before any request or
        // countdown, and any 11 characters pass, digits or not.
        if (phone.length() != 11) {
            UIUtils.toast(BindPhoneActivity.this, "请输入正确的手机号码");
            return;
        }
        // The countdown starts only once the number passes, and locks the code area for about 59 s.
        verifyTimer = new VerifyCountDownTimer(59 * 1000, 1000);
        verifyTimer.start();
        LoginApi.getVerify(BindPhoneActivity.this, phone, new ICallback<Verify>() {
            @Override
            public void onSuccess(Verify data, Enum<?> type, AjaxStatus status) {
                // A 200 status shows the server's errmsg whatever errcode it carries; any other
                // status shows the HTTP message.
                if (status.getCode() == 200) {
                    if (data != null) {
                        UIUtils.toastError(BindPhoneActivity.this, data.errmsg);
                    }
                } else {
                    UIUtils.toast(BindPhoneActivity.this, status.getMessage());
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                UIUtils.toast(BindPhoneActivity.this, errMsg);
            }
        });
    }

    private void bindPhone() {
        String phone = phoneEt.getText().toString().trim();
        String verifyCode = verificationEt.getText().toString().trim();
        LoginApi.bindPhone(this, phone, verifyCode, new ICallback<Verify>() {
            @Override
            public void onSuccess(Verify data, Enum<?> type, AjaxStatus status) {
                if (status.getCode() == 200) {
                    if (data != null) {
                        // The server message is shown first, for success and failure alike; on
                        // errcode "0" the phone is then stored with a null email and the screen
                        // closes.
                        UIUtils.toast(BindPhoneActivity.this, data.errmsg);
                        if (data.errcode.equals("0")) {
                            UserAuthHandle.updateBinded(BindPhoneActivity.this, phone, null);
                            finish();
                        }
                    }
                } else {
                    UIUtils.toast(BindPhoneActivity.this, status.getMessage());
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                UIUtils.toast(BindPhoneActivity.this, errMsg);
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
