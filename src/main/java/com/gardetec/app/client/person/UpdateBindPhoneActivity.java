/*
 * Lets the user move the account to a new phone number. The screen takes the old number, the new
 * number and a verification code, and enables the commit button only while all three fields hold
 * text. A clear button shows beside each phone field while that field is non-empty. Tapping the
 * code area checks that both numbers are 11 characters long, starts a countdown that locks the
 * code area, and asks the server to send a code to the new number. Commit sends old number, new
 * number and code, and a server errcode of "0" updates the stored bound phone and closes the
 * screen.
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

import java.net.HttpURLConnection;

import app.gardetec.com.manager.modle.index.Verify;

import beauty.fenxingqiu.util.UIUtils;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.LoginApi;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.client.app.SimpleBarActivity;
import com.youxiachai.ajax.ICallback;

public class UpdateBindPhoneActivity extends SimpleBarActivity {

    EditText phoneOldEt;
    EditText phoneEt;
    EditText verificationEt;
    View verificationView;
    TextView tvVerify;
    View clearOld;
    View clearNew;
    TextView commitView;
    /**
     * Holds the running countdown so onDestroy can cancel it. It is null until the first request
     * that passes the length check, and each later passing request replaces it.
     */
    VerifyCountDownTimer mVerifyTimerCount;

    public static void start(Context context) {
        Intent intent = new Intent(context, UpdateBindPhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set before the layout is inflated, and the call is guarded because
        // getTitleBar can return null.
        initTitleBar();
        setContentView(R.layout.activity_update_bind_phone);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from writing into the views of a destroyed screen. The
        // null check covers a visit in which no code was ever requested.
        if (mVerifyTimerCount != null) mVerifyTimerCount.cancel();
    }

    private void initTitleBar() {
        if (getTitleBar() != null) {
            getTitleBar().setTitle("改绑手机");
        }
    }

    private void initView() {
        phoneOldEt = findViewById(R.id.edit_phone_old);
        phoneEt = findViewById(R.id.edit_phone);
        verificationEt = findViewById(R.id.edit_verification);
        verificationView = findViewById(R.id.verification_code);
        tvVerify = findViewById(R.id.tv_verify_code);
        clearOld = findViewById(R.id.clear_empty_old);
        clearNew = findViewById(R.id.clear_empty);
        commitView = findViewById(R.id.commit);

        // Listeners are attached only after every view field is assigned, because each watcher and
        // click handler reads those fields.
        initListener();
    }

    private void initListener() {
        clearOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneOldEt.setText("");
            }
        });
        clearNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneEt.setText("");
            }
        });
        phoneOldEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button tracks whether the field is empty. Typing the first digit shows
                // it, and deleting the last digit hides it.
                if (TextUtils.isEmpty(s.toString())) {
                    clearOld.setVisibility(View.GONE);
                } else {
                    clearOld.setVisibility(View.VISIBLE);
                }
                // Each of the three watchers recomputes the commit state, so the button follows
                // whichever field changed last.
                enableCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearNew.setVisibility(View.GONE);
                } else {
                    clearNew.setVisibility(View.VISIBLE);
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
            public void onClick(View view) {
                getVerification();
            }
        });

        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindPhone();
            }
        });
    }

    /**
     * Called on every text change in any of the three fields.
     */
    private void enableCommitStatus() {
        commitView.setEnabled(isCommitEnable());
    }

    /**
     * Returns true only when all three fields hold at least one character. Text is not trimmed, so
     * a field holding only a space counts as filled. The numbers' format is not checked here.
     */
    public boolean isCommitEnable() {
        if (phoneEt.getText().toString().isEmpty() ||
                verificationEt.getText().toString().isEmpty() || phoneOldEt.getText().toString().isEmpty()) {
            return false;
        }
        return true;
    }


    /**
     * Inner class, so it can reach tvVerify and getString. The code area and tvVerify stay disabled
     * from the first tick until onFinish.
     */
    class VerifyCountDownTimer extends CountDownTimer {
        public VerifyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long milliSeconds) {
            verificationView.setEnabled(false);
            tvVerify.setEnabled(false);
            // The string resource is formatted with the whole seconds left, passed as a long.
            tvVerify.setText(getString(R.string.get_verify_again, milliSeconds / 1000));
        }

        @Override
        public void onFinish() {
            verificationView.setEnabled(true);
            tvVerify.setEnabled(true);
            tvVerify.setText(getString(R.string.get_verify));
        }
    }

    /**
     * The code is requested only for the new number, and the old number is only length-checked.
     * Only the length is tested, not whether the characters are digits.
     */
    public void getVerification() {
        final String phone = phoneEt.getText().toString().trim();
        String oldPhone = phoneOldEt.getText().toString();

        if (phone.length() == 11 && oldPhone.length() == 11) {
            // The countdown starts only once both numbers pass. 59 s total with one tick per
            // second. Each tick shows the whole seconds left: 42 900 ms left shows 42 through
            // integer division.
            mVerifyTimerCount = new VerifyCountDownTimer(59 * 1000, 1000);
            mVerifyTimerCount.start();
            // The request is sent after the countdown has started, so the code area stays locked
            // for the full countdown even when the request fails.
            LoginApi.getVerify(this, phone, new ICallback<Verify>() {
                @Override
                public void onSuccess(Verify verify, Enum<?> anEnum, AjaxStatus status) {
                    // With HTTP 200, the server's errmsg is shown whenever a body came back. Any
                    // other status shows the transport message instead.
                    if (status.getCode() == HttpURLConnection.HTTP_OK) {
                        if (verify != null) {
                            UIUtils.toastError(UpdateBindPhoneActivity.this, verify.errmsg);
                        }
                    } else {
                        UIUtils.toast(UpdateBindPhoneActivity.this, status.getMessage());
                    }
                }

                @Override
                public void onError(int code, String errMsg) {
                    UIUtils.toast(UpdateBindPhoneActivity.this, errMsg);
                }
            });
        } else {
            // A number that is shorter or longer than 11 characters only shows a hint. No timer
            // starts and no request is sent.
            UIUtils.toast(this, "请输入正确的手机号码");
        }
    }

    /**
     * All three inputs are trimmed before sending. No format check is made here, so the enabled
     * state from isCommitEnable is the only guard.
     */
    private void bindPhone() {
        String phone = phoneEt.getText().toString().trim();
        String verifyCode = verificationEt.getText().toString().trim();
        String oldPhone = phoneOldEt.getText().toString().trim();
        LoginApi.updateBindPhone(this, oldPhone, phone, verifyCode, new ICallback<Verify>() {
            @Override
            public void onSuccess(Verify verify, Enum<?> anEnum, AjaxStatus status) {
                if (status.getCode() == HttpURLConnection.HTTP_OK) {
                    if (verify != null) {
                        // The server message is shown for every HTTP 200 reply with a body, before
                        // the errcode is examined.
                        UIUtils.toast(UpdateBindPhoneActivity.this, verify.errmsg);
                        // errcode is compared as the string "0". Only then is the new number
                        // written into the stored user data and the screen closed. Any other code
                        // keeps the screen open for another try.
                        if (verify.errcode.equals("0")) {
                            UserAuthHandle.updateBinded(UpdateBindPhoneActivity.this, phone, null);
                            finish();
                        }
                    }
                } else {
                    UIUtils.toast(UpdateBindPhoneActivity.this, status.getMessage());
                }
            }

            @Override
            public void onError(int code, String errMsg) {
                UIUtils.toast(UpdateBindPhoneActivity.this, errMsg);
            }
        });
    }


}
