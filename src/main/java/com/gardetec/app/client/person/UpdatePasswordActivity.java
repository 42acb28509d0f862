/*
 * Lets the user change the password. There are three fields: the old password and the new one
 * typed twice, each with a clear button shown only while its field has text. Every text change
 * recomputes whether commit is enabled, which requires all three fields to be non-empty. On
 * commit, updatePassword checks again and requires the two new entries to match after trimming. It
 * then sends the old and new passwords to the server, and errcode 0 closes the screen while any
 * other code is shown as an error.
 */
package com.gardetec.app.client.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;

import app.gardetec.com.manager.modle.user.User;

import beauty.fenxingqiu.util.UIUtils;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.R;
import com.gardetec.app.apimanager.api.LoginApi;
import com.gardetec.app.client.app.SimpleBarActivity;
import com.youxiachai.ajax.ICallback;

public class UpdatePasswordActivity extends SimpleBarActivity {

    EditText oldPasswordEdit;
    EditText newPasswordEdit;
    EditText newPasswordSecondEdit;
    View clearOld;
    View clearNew;
    View clearNewSecond;
    TextView commitView;

    public static void start(Context context) {
        Intent intent = new Intent(context, UpdatePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because getTitleBar can return null, and called before the layout is set.
        initTitleBar();
        setContentView(R.layout.activity_update_password);
        initView();
    }

    private void initTitleBar() {
        if (getTitleBar() != null) {
            getTitleBar().setTitle("修改密码");
        }
    }


    private void initView() {
        oldPasswordEdit = findViewById(R.id.edit_old_password);
        newPasswordEdit = findViewById(R.id.edit_new_password);
        newPasswordSecondEdit = findViewById(R.id.edit_new_password_second);
        clearOld = findViewById(R.id.clear_empty_old);
        clearNew = findViewById(R.id.clear_empty_new);
        clearNewSecond = findViewById(R.id.clear_empty_new_second);
        commitView = findViewById(R.id.commit);
        // Listeners are wired only after every field is assigned, since each handler reads the
        // fields.
        initListener();
    }

    private void initListener() {
        clearOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                oldPasswordEdit.setText("");
            }
        });
        oldPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button tracks emptiness. It appears with the first character and hides
                // when the field is emptied.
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

        clearNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPasswordEdit.setText("");
            }
        });
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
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


        clearNewSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPasswordSecondEdit.setText("");
            }
        });
        newPasswordSecondEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearNewSecond.setVisibility(View.GONE);
                } else {
                    clearNewSecond.setVisibility(View.VISIBLE);
                }
                enableCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updatePassword();
            }
        });

    }

    /**
     * Called from all three watchers, so the button reflects the latest state of every field.
     */
    private void enableCommitStatus() {
        commitView.setEnabled(isCommitEnable());
    }


    private void updatePassword() {
        // The emptiness test runs before the match test, so a partly filled form gets the fill-in
        // hint rather than the mismatch hint.
        if (!isCommitEnable()) {
            UIUtils.toast(this, "请填完原密码，新密码");
        } else if (!newPasswordEdit.getText().toString().trim().equals(newPasswordSecondEdit.getText().toString().trim())) {
            UIUtils.toast(this, "输入两次的新密码不同，请重新输入");
        } else {
            // The old password is sent as typed and the new one trimmed, so the sent new password
            // is the value that passed the match check.
            LoginApi.updatePassword(this, oldPasswordEdit.getText().toString(), newPasswordEdit.getText().toString().trim(), new ICallback<User>() {
                @Override
                public void onSuccess(User user, Enum<?> anEnum, AjaxStatus status) {
                    if (status.getCode() == HttpURLConnection.HTTP_OK) {
                        // An HTTP 200 reply with no body shows nothing and keeps the screen open.
                        if (user != null) {
                            // errcode is an int here, and only 0 closes the screen.
                            if (user.errcode == 0) {
                                finish();
                            } else {
                                UIUtils.toastError(UpdatePasswordActivity.this, user.errmsg);
                            }
                        }
                    } else {
                        UIUtils.toast(UpdatePasswordActivity.this, status.getMessage());
                    }
                }

                @Override
                public void onError(int i, String s) {
                    UIUtils.toast(UpdatePasswordActivity.this, s);
                }
            });
        }
    }


    /**
     * Fields are not trimmed, so whitespace-only entries count as filled. Whether the two new
     * entries match is checked only in updatePassword.
     */
    public boolean isCommitEnable() {
        if (oldPasswordEdit.getText().toString().isEmpty() ||
                newPasswordEdit.getText().toString().isEmpty() || newPasswordSecondEdit.getText().toString().isEmpty()) {
            return false;
        }
        return true;
    }

}
