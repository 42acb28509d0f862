/*
 * Drives the first step of password recovery: the user enters a phone number or email address,
 * requests a verification code, types it in, and submits both for checking by the server. initView
 * binds the widgets and wires the listeners, and text watchers on both fields keep the submit view
 * enabled only while neither field is empty. Requesting a code starts a 59-second countdown that
 * disables the request button; onDestroy cancels it so it stops updating views once the activity
 * is gone. A validation that returns errcode "0" hands the trimmed address and code to
 * ResetPasswordActivity and finishes this screen.
 */
package com.gardetec.app.client.forget.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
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

/**
 * 重置密码
 */
public class ForgetPasswordActivity extends SimpleBarActivity {
    /**
     * View references filled by initView; they are null until onCreate has run.
     */
    EditText aimEt;
    EditText verifyEt;
    View clearBtn;
    TextView switchTv;
    View commitView;
    TextView tvVerifi;
    TextView tipTv;
    View verificationBtn;

    /**
     * Current recovery mode, true for phone and false for email; fillSwitchView keeps the labels,
     * hint and keyboard type in step with it, and the switch listener flips it.
     */
    private boolean initWayIsPhone = true;
    /**
     * Set while a validation request is in flight so repeated taps on submit send only one
     * request; both callbacks clear it again.
     */
    private boolean isValidate = false;
    /**
     * Replaced on every code request; onDestroy cancels only the latest one.
     */
    private VerifyCountDownTimer verifyTimer;

    /**
     * Takes no extras, so the screen always opens in phone mode.
     */
    public static void start(Context mAct) {
        Intent intent = new Intent(mAct, ForgetPasswordActivity.class);
        mAct.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_find_password);
        initTitleBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick calls, which would otherwise touch this activity's views
        // after it is destroyed.
        if (verifyTimer != null) verifyTimer.cancel();
    }

    private void initTitleBar() {
        if (getTitleBar() != null) getTitleBar().setTitle("重置密码");
    }

    private void initView() {
        tipTv = (TextView) findViewById(R.id.find_for_tip);
        aimEt = (EditText) findViewById(R.id.edit_aim); //手机号/邮箱
        verificationBtn = findViewById(R.id.verification_code); //获取验证码按钮
        tvVerifi = (TextView) findViewById(R.id.tv_verify_code); //获取验证码按钮文字
        verifyEt = (EditText) findViewById(R.id.edit_verification); //验证码
        clearBtn = findViewById(R.id.clear_empty);   //清空按钮
        switchTv = (TextView) findViewById(R.id.find_by_way_switch); //换方式找回文字
        commitView = findViewById(R.id.register_commit); //提交

        fillSwitchView(initWayIsPhone);
        initListener();
    }

    /**
     * Only the prompt, switch label, hint, field width in ems and keyboard type change; text
     * already typed in aimEt is kept when the mode switches.
     */
    private void fillSwitchView(boolean isPhone) {
        initWayIsPhone = isPhone;
        if (isPhone) { //用户是输入手机号 点击切换为用邮箱回复
            tipTv.setText("通过您的手机号码找回密码");
            switchTv.setText("使用邮箱找回密码");
            aimEt.setMaxEms(11);
            aimEt.setHint("请输入您的手机号");
            aimEt.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {//用户是输入邮箱  点击切换为用手机号回复
            tipTv.setText("请输入您的注册邮箱地址，一以便接收重置密码邮件");
            switchTv.setText("使用手机号找回密码");
            aimEt.setHint("请输入您的注册邮箱地址");
            aimEt.setMaxEms(50);
            aimEt.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    private void initListener() {
        verificationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 59000 ms with 1000 ms ticks gives about 59 one-second label updates; the
                // countdown starts before the request is sent, so the button is disabled even if
                // the request fails.
                verifyTimer = new VerifyCountDownTimer(59000, 1000);
                verifyTimer.start();

                getVerification();
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aimEt.setText("");
            }
        });

        aimEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty here, so the clear button stays hidden,
                // while enableCommit, which does not trim, still treats it as input.
                int length = s.toString().trim().length();
                if (clearBtn != null) clearBtn.setVisibility(length == 0 ? View.INVISIBLE : View.VISIBLE);

                enableCommit();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        verifyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableCommit();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        aimEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button reappears on the next text change, not when focus returns.
                if (clearBtn != null && !hasFocus) clearBtn.setVisibility(View.INVISIBLE);
            }
        });

        switchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillSwitchView(!initWayIsPhone);
            }
        });

        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postValidate();
            }
        });
    }

    private void enableCommit() {
        // No trimming: a single space in each field enables the submit view, though postValidate
        // then trims those spaces to empty strings before sending.
        if (TextUtils.isEmpty(aimEt.getText().toString()) || TextUtils.isEmpty(verifyEt.getText().toString())) {
            commitView.setEnabled(false);
        } else {
            commitView.setEnabled(true);
        }
    }

    private void postValidate() {
        final String verifyStr = verifyEt.getText().toString().trim();
        // The same value is sent as the phone argument whether the current mode is phone or email.
        final String phoneStr = aimEt.getText().toString().trim();

        // A tap while a request is pending is ignored rather than queued.
        if (!isValidate) {
            isValidate = true;
            LoginApi.postValidate(this, phoneStr, verifyStr, new ICallback<Verify>() {
                @Override
                public void onSuccess(Verify verify, Enum<?> type, AjaxStatus ajaxStatus) {
                    isValidate = false;
                    // Moving on needs HTTP 200, a non-null body and errcode "0"; any other result
                    // shows a toast and leaves the user here to retry.
                    if (ajaxStatus.getCode() == 200) {
                        if (verify !=null) {
                            if (verify.errcode.equals("0")) {
                                // Passes the trimmed values so the next screen sends the same
                                // address and code with the new password; finish removes this step
                                // from the back stack.
                                ResetPasswordActivity.start(ForgetPasswordActivity.this, phoneStr, verifyStr);
                                finish();
                            } else {
                                UIUtils.toast(ForgetPasswordActivity.this, verify.errmsg);
                            }
                        } else {
                            UIUtils.toast(ForgetPasswordActivity.this, "错误");
                        }
                    } else {
                        UIUtils.toast(ForgetPasswordActivity.this, ajaxStatus.getMessage());
                    }
                }

                @Override
                public void onError(int code, String message) {
                    isValidate = false;
                    UIUtils.toastError(ForgetPasswordActivity.this, message);
                }
            });

        }
    }

    /**
     * Sends the untrimmed field text, unlike postValidate. On HTTP 200 the server's errmsg is
     * shown through toastError whenever a body is present, whatever errcode holds; other statuses
     * show the AjaxStatus message.
     */
    public void getVerification() {
        LoginApi.getVerify(this, aimEt.getText().toString(), new ICallback<Verify>() {
            @Override
            public void onSuccess(Verify verify, Enum<?> type, AjaxStatus ajaxStatus) {
                if (ajaxStatus.getCode()==200) {
                    if (verify !=null)
                        UIUtils.toastError(ForgetPasswordActivity.this, verify.errmsg);
                } else {
                    UIUtils.toast(ForgetPasswordActivity.this, ajaxStatus.getMessage());
                }
            }

            @Override
            public void onError(int code, String message) {
                UIUtils.toast(ForgetPasswordActivity.this, message);
            }
        });
    }

    /**
     * Declared as an inner class so its callbacks can reach verificationBtn and tvVerifi of the
     * enclosing activity.
     */
    class VerifyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verificationBtn.setEnabled(false);
            // Whole seconds left by integer division: 58400 ms shows 58.
            tvVerifi.setText(getString(R.string.get_verify_again, millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            // Re-enables the request button and restores its normal label once the countdown ends.
            verificationBtn.setEnabled(true);
            tvVerifi.setText(getString(R.string.get_verify));
        }
    }
}
