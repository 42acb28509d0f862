/*
 * Final step of password recovery: takes the address and verification code passed from
 * ForgetPasswordActivity as intent extras, asks for the new password twice and submits it. The
 * submit view is enabled only while both password fields are non-empty. After a reset the server
 * confirms with errcode "0", the app returns to MainActivity with the activities above it cleared.
 */
package com.gardetec.app.client.forget.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.gardetec.com.manager.modle.index.Verify;

import beauty.fenxingqiu.util.UIUtils;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.LoginApi;
import com.gardetec.app.client.app.SimpleBarActivity;
import com.gardetec.app.client.home.MainActivity;
import com.youxiachai.ajax.ICallback;

public class ResetPasswordActivity extends SimpleBarActivity {
    /**
     * Extra keys shared by start and onCreate; both must use the same names or the values arrive
     * as null.
     */
    private static String CODE = "code";
    private static String PHONE = "phone";
    /**
     * etOld holds the repeated entry, not a current password; it is only compared with etNew.
     */
    EditText etOld, etNew;
    View commit;

    /**
     * Read once in onCreate; if the activity is started without these extras both stay null and
     * are passed to the server call as null.
     */
    private String verifyCode;
    private String phone;

    /**
     * phone may hold an email address, since the caller passes whatever was typed into its address
     * field.
     */
    public static void start(Context mAct, String phone, String vCode) {
        Intent intent = new Intent(mAct, ResetPasswordActivity.class);
        intent.putExtra(CODE, vCode);
        intent.putExtra(PHONE, phone);
        mAct.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        verifyCode = getIntent().getStringExtra(CODE);
        phone = getIntent().getStringExtra(PHONE);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        if (getTitleBar() != null) getTitleBar().setTitle("重置密码");
    }

    private void initView() {
        etOld = (EditText) findViewById(R.id.edit_old_password);
        etNew = (EditText) findViewById(R.id.edit_new_password);
        commit = findViewById(R.id.reset_commit);
        initListener();
    }

    private void initListener() {
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });

        etNew.addTextChangedListener(new TextWatcher() {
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

        etOld.addTextChangedListener(new TextWatcher() {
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
    }

    private void enableCommit() {
        // No trimming, so spaces count as input and become part of the password that is sent.
        if (TextUtils.isEmpty(etOld.getText().toString()) || TextUtils.isEmpty(etNew.getText().toString())) {
            commit.setEnabled(false);
        } else {
            commit.setEnabled(true);
        }
    }


    private void resetPassword() {
        // Both entries must match. etNew's text is then sent together with the phone and code
        // carried over from ForgetPasswordActivity.
        if (!etOld.getText().toString().equals(etNew.getText().toString())) {
            UIUtils.toast(this, "两次密码输入不同");
            return;
        }
        LoginApi.resetPassword(this, phone, etNew.getText().toString(), verifyCode, new ICallback<Verify>() {
            @Override
            public void onSuccess(Verify verify, Enum<?> type, AjaxStatus ajaxStatus) {
                // A 200 response with a null body does nothing: no toast and no navigation.
                if (ajaxStatus.getCode()==200) {
                    if (verify != null) {
                        if (verify.errcode.equals("0")) {
                            toHome(ResetPasswordActivity.this);
                            // Removes this screen as well; ForgetPasswordActivity already finished
                            // itself before launching it.
                            finish();
                        } else {
                            UIUtils.toast(ResetPasswordActivity.this, verify.errmsg);
                        }
                    }
                } else {
                    UIUtils.toast(ResetPasswordActivity.this, ajaxStatus.getMessage());
                }
            }

            @Override
            public void onError(int code, String message) {
                UIUtils.toast(ResetPasswordActivity.this, message);
            }
        });
    }

    /**
     * CLEAR_TOP finishes any activities above an existing MainActivity in the task, SINGLE_TOP
     * reuses that instance instead of creating another, and NEW_TASK allows the call from any
     * Context.
     */
    private static void toHome(Context mAct) {
        Intent intent = new Intent();
        intent.setClass(mAct, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mAct.startActivity(intent);
    }

}
