/*
 * Drives the account screens end to end under Robolectric against a stub server: registration,
 * login with wrong and right passwords, the third-party login buttons, both forgotten-password
 * routes, when commit buttons become enabled, and what happens once the server refuses a stored
 * cookie. Server answers arrive asynchronously, so the private helpers click views by id and then
 * wait for a started activity or a toast. Launching, typing, signing up and waiting come from
 * AppTestBase.
 */
package com.gardetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.gardetec.com.manager.modle.index.Verify;
import app.gardetec.com.manager.modle.user.User;

import com.androidquery.callback.AjaxStatus;
import com.gardetec.app.apimanager.api.LoginApi;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.client.forget.password.ForgetPasswordActivity;
import com.gardetec.app.client.forget.password.ResetPasswordActivity;
import com.gardetec.app.client.home.MainActivity;
import com.gardetec.app.client.login.LoginActivity;
import com.gardetec.app.client.register.RegisterActivity;
import com.gardetec.app.client.register.RegisterSuccessActivity;
import com.youxiachai.ajax.ICallback;

import java.util.Objects;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Login, registration and the forgotten password, through the screens against the stub. */
public class AccountJobsTest extends AppTestBase {

    /** Waits until {@code from} starts an activity (after a server answer), then builds it. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Both the activity's and the application's queues of started activities are checked,
        // because a screen may be started from either context; peek leaves the intent queued.
        waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** Drops the screens that set-up steps started. */
    private static void drain(Activity from) {
        // getNextStartedActivity removes each intent it returns, so the empty loop keeps popping
        // until both queues are empty, and later peeks see only screens started after this point.
        while (shadowOf(from).getNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static boolean enabled(Activity activity, int id) {
        return activity.findViewById(id).isEnabled();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void toasted(String text) {
        // A wait is needed because the toast follows a server answer; only the latest toast is
        // compared, so an earlier toast with the same text would also satisfy it.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static LoginActivity loginFromDrawer(MainActivity main) {
        // Checks that the drawer still shows its logged-out name before tapping the user area,
        // which then opens LoginActivity.
        assertEquals("点击登录", text(main, R.id.drawer_name_tv));
        click(main, R.id.drawer_user_container);
        return next(main, LoginActivity.class);
    }

    @Test
    public void registerThroughTheScreensThenLogInStoresTheLoginCookie() {
        LoginActivity login = loginFromDrawer(launch());
        click(login, R.id.v_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        String phone = newPhone();
        type(register, R.id.edit_phone, phone);
        click(register, R.id.verification_code);
        // The stub records each code it issues per phone, and the test reads the code back from
        // there.
        waitFor("sms code", () -> StubServer.lastCode(phone) != null);
        String code = StubServer.lastCode(phone);
        waitForAnswers();

        // Appending a digit gives a code that differs from the issued one, so the server refuses
        // it and no screen opens.
        type(register, R.id.edit_verification, code + "9");
        click(register, R.id.register_commit);
        toasted("验证码错误");
        assertNull(shadowOf(register).peekNextStartedActivity());

        type(register, R.id.edit_verification, code);
        click(register, R.id.register_commit);
        RegisterSuccessActivity success = opened(register, RegisterSuccessActivity.class);
        // A successful check finishes RegisterActivity as it opens the next step.
        assertTrue(register.isFinishing());
        type(success, R.id.edit_nick_name, "新设计师");
        type(success, R.id.edit_password, "abc123");
        type(success, R.id.edit_password_second, "abc123");
        click(success, R.id.commit);

        LoginActivity relogin = opened(success, LoginActivity.class);
        type(relogin, R.id.phone_ed, phone);
        type(relogin, R.id.password_ed, "abc123");
        click(relogin, R.id.login_tv);
        waitFor("login", UserAuthHandle::isLogin);
        // The wp_logged_in_ cookie (matched by part of its name) is the login token; PHPSESSID is kept apart.
        assertTrue(UserAuthHandle.getCookieKey(relogin).startsWith("wp_logged_in_"));
        assertFalse(UserAuthHandle.getAuthCookie(relogin).isEmpty());
        assertFalse(UserAuthHandle.getSession(relogin).isEmpty());
        // The session and the login cookie must be stored as different values.
        assertFalse(UserAuthHandle.getSession(relogin).equals(UserAuthHandle.getAuthCookie(relogin)));
        assertEquals(phone, UserAuthHandle.getUserInfo(relogin).data.login);
        // The nickname chosen during registration appears in the drawer of the MainActivity that
        // login opens.
        assertEquals("新设计师", text(next(relogin, MainActivity.class), R.id.drawer_name_tv));
    }

    @Test
    public void loginRefusesAWrongPasswordThenLogsInAndTheThirdPartyButtonsAreRefused() {
        String phone = signUp("登录者", "pass1234");
        LoginActivity login = loginFromDrawer(launch());
        // The dialog count is taken before the taps; an unchanged count afterwards shows that none
        // of the three buttons opened a dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        for (int id : new int[]{R.id.login_weixin, R.id.login_qq, R.id.login_weibo}) {
            View button = login.findViewById(id);
            // hasOnClickListeners confirms each button is wired, so the later checks do not pass
            // merely because a click did nothing.
            assertTrue(button.hasOnClickListeners());
            button.performClick();
        }
        // Runs queued main-thread work so that callbacks posted after the clicks have run before
        // the dialogs are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // ShareSDK's stand-in refuses through onError: no verifying dialog, no login, no screen.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(login).peekNextStartedActivity());

        // The login button stays disabled until both the phone and the password fields are filled.
        assertFalse(enabled(login, R.id.login_tv));
        type(login, R.id.phone_ed, phone);
        assertFalse(enabled(login, R.id.login_tv));
        type(login, R.id.password_ed, "wrong99");
        assertTrue(enabled(login, R.id.login_tv));
        click(login, R.id.login_tv);
        toasted("密码错误");
        // A refused password leaves no login state and no stored user info.
        assertFalse(UserAuthHandle.isLogin());
        assertNull(UserAuthHandle.getUserInfo(login));
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, R.id.password_ed, "pass1234");
        click(login, R.id.login_tv);
        waitFor("login", UserAuthHandle::isLogin);
        // A successful login finishes LoginActivity and opens MainActivity.
        assertTrue(login.isFinishing());
        assertEquals("登录者", text(next(login, MainActivity.class), R.id.drawer_name_tv));
    }

    /** Sends a code to {@code to}, validates it and sets the new password: the flow ends on MainActivity. */
    private static void reset(ForgetPasswordActivity forget, String to, String password) {
        // The previous code is kept so the wait ends only when a new one arrives; this matters for
        // the mail reset, because a code was already sent to that address during binding.
        String before = StubServer.lastCode(to);
        type(forget, R.id.edit_aim, to);
        click(forget, R.id.verification_code);
        waitFor("code for " + to, () -> !Objects.equals(StubServer.lastCode(to), before));
        type(forget, R.id.edit_verification, StubServer.lastCode(to));
        click(forget, R.id.register_commit);
        // Both password fields get the same value, since the last test shows that differing values
        // are refused.
        ResetPasswordActivity reset = opened(forget, ResetPasswordActivity.class);
        type(reset, R.id.edit_old_password, password);
        type(reset, R.id.edit_new_password, password);
        click(reset, R.id.reset_commit);
        opened(reset, MainActivity.class);
        // Both steps of the flow are finished once MainActivity opens.
        assertTrue(forget.isFinishing() && reset.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetByPhoneAndByMail() {
        String phone = signUp("忘记者", "old12345");
        String mail = "u" + phone + "@mail.example";
        LoginActivity first = login(phone, "old12345");
        // Binding needs a code sent to the mail address, so the send_sms request is given the
        // address in its phone field.
        post("send_sms.json", "phone", mail);
        boolean[] bound = {false};
        LoginApi.bindEmail(first, mail, StubServer.lastCode(mail), new ICallback<Verify>() {
            @Override
            public void onSuccess(Verify verify, Enum<?> type, AjaxStatus status) {
                // An errcode of "0" is success; any other answer leaves the flag false, so the
                // wait below does not end.
                bound[0] = "0".equals(verify.errcode);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        waitFor("mail bound", () -> bound[0]);
        UserAuthHandle.logout(first);
        // Drops any screens the logout started so they are not taken for the next screen.
        drain(first);

        LoginActivity login = loginFromDrawer(launch());
        click(login, R.id.forget_password);
        reset(next(login, ForgetPasswordActivity.class), phone, "new12345");

        // Built directly rather than through login, to test the mail route on a fresh screen.
        ForgetPasswordActivity byMail = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        // The switch moves the target field to a mail address: its own label and the field's hint
        // change, as the next two asserts check.
        click(byMail, R.id.find_by_way_switch);
        assertEquals("使用手机号找回密码", text(byMail, R.id.find_by_way_switch));
        assertEquals("请输入您的注册邮箱地址", ((TextView) byMail.findViewById(R.id.edit_aim)).getHint().toString());
        reset(byMail, mail, "mail1234");

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.phone_ed, phone);
        type(again, R.id.password_ed, "new12345");
        click(again, R.id.login_tv);
        // The mail reset ran last, so the password set by phone no longer works and mail1234 does.
        toasted("密码错误");
        assertFalse(UserAuthHandle.isLogin());
        login(phone, "mail1234");
    }

    @Test
    public void commitButtonsWaitForTheirFields() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertFalse(enabled(register, R.id.register_commit));
        type(register, R.id.edit_phone, "13912345678");
        // A verification code of only spaces still leaves the button disabled, so blank text does
        // not count as filled.
        type(register, R.id.edit_verification, "  ");
        assertFalse(enabled(register, R.id.register_commit));
        type(register, R.id.edit_verification, "123456");
        assertTrue(enabled(register, R.id.register_commit));

        // The screen is given the phone and code extras directly instead of reaching it through
        // registration.
        Intent intent = new Intent(context(), RegisterSuccessActivity.class)
                .putExtra("phone", "13912345678").putExtra("code", "123456");
        RegisterSuccessActivity success = Robolectric.buildActivity(RegisterSuccessActivity.class, intent).setup().get();
        assertFalse(enabled(success, R.id.commit));
        type(success, R.id.edit_nick_name, "名");
        type(success, R.id.edit_password, "12345");
        type(success, R.id.edit_password_second, "123456");
        // With a five-character first password, commit stays disabled although both fields are
        // filled. After a six-character one it enables even though the two differ, and the
        // mismatch is caught only on click.
        assertFalse(enabled(success, R.id.commit));
        type(success, R.id.edit_password, "654321");
        assertTrue(enabled(success, R.id.commit));
        click(success, R.id.commit);
        assertEquals("两次密码输入不同", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(success).peekNextStartedActivity());

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.edit_aim, "13912345678");
        // Typing in the target field shows its clear button; clicking that button empties the
        // field and disables commit again.
        assertEquals(View.VISIBLE, forget.findViewById(R.id.clear_empty).getVisibility());
        assertFalse(enabled(forget, R.id.register_commit));
        type(forget, R.id.edit_verification, "123456");
        assertTrue(enabled(forget, R.id.register_commit));
        click(forget, R.id.clear_empty);
        assertFalse(enabled(forget, R.id.register_commit));

        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(reset, R.id.edit_new_password, "123456");
        // The reset button needs both password fields filled, in either order.
        assertFalse(enabled(reset, R.id.reset_commit));
        type(reset, R.id.edit_old_password, "123456");
        assertTrue(enabled(reset, R.id.reset_commit));
    }

    @Test
    public void storedCookieAuthorisesUntilTheServerRefusesItThenTheUserIsLoggedOut() {
        UserAuthHandle handle = new UserAuthHandle(context());
        for (int code : new int[]{401, 403, 500}) {
            // Statuses 401, 403 and 500 all count as an expired login, while 200 does not.
            assertTrue(handle.expired(null, new AjaxStatus(code, "")));
        }
        assertFalse(handle.expired(null, new AjaxStatus(200, "OK")));

        String phone = signUp("会话者", "pass1234");
        LoginActivity login = login(phone, "pass1234");
        int[] renamed = {-1};
        ICallback<User> rename = new ICallback<User>() {
            @Override
            public void onSuccess(User user, Enum<?> type, AjaxStatus status) {
                renamed[0] = user == null ? status.getCode() : user.errcode;
            }

            @Override
            public void onError(int code, String message) {
            }
        };
        LoginApi.updateUserName(login, "改名者", rename);
        // A successful rename shows the stored cookie is accepted; renamed holds the errcode, or
        // the HTTP status when no user was parsed.
        waitFor("rename with the cookie", () -> renamed[0] == 0);

        boolean[] ended = {false};
        LoginApi.logout(login, new ICallback<User>() {
            @Override
            public void onSuccess(User user, Enum<?> type, AjaxStatus status) {
                ended[0] = true;
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        // The session is ended on the server while the local login state stays, as the next assert
        // shows, so the stored cookie is now one the server refuses.
        waitFor("session ended on the server", () -> ended[0]);
        drain(login);
        assertTrue(UserAuthHandle.isLogin());
        LoginApi.updateUserName(login, "再改名", rename);
        // AQuery calls reauth on its network thread: the logout's last step opens LoginActivity.
        opened(login, LoginActivity.class);
        // The refused rename logs the user out and clears the stored user info.
        assertFalse(UserAuthHandle.isLogin());
        assertNull(UserAuthHandle.getUserInfo(login));
        // one login screen, not two
        waitForAnswers();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aSentCodeLocksItsButtonAndAResetNeedsTheSamePasswordTwice() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edit_phone, newPhone());
        click(register, R.id.verification_code);
        waitForAnswers();
        // Once a code has been sent, the code button stays disabled.
        assertFalse(enabled(register, R.id.verification_code));

        String phone = signUp("重置者", "old12345");
        // The code for the reset intent comes from a send_sms request made by the test itself, not
        // through a screen.
        post("send_sms.json", "phone", phone);
        Intent intent = new Intent(context(), ResetPasswordActivity.class)
                .putExtra("phone", phone).putExtra("code", StubServer.lastCode(phone));
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        type(reset, R.id.edit_old_password, "new12345");
        type(reset, R.id.edit_new_password, "new12346");
        click(reset, R.id.reset_commit);
        assertEquals("两次密码输入不同", ShadowToast.getTextOfLatestToast());
        waitForAnswers();
        // The old password still logs in, so the refused reset changed nothing on the server.
        assertTrue(post("login.json", "username", phone, "passwd", "old12345").contains("\"errcode\":0"));
    }
}
