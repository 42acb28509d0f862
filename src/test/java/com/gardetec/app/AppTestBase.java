package com.gardetec.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AbstractAjaxCallback;
import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.client.home.MainActivity;
import com.gardetec.app.client.login.LoginActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server, which starts before any app class reads
 * the gardetec.api setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final String API = StubServer.start();
    /** Above the stub's seeded 139000000xx phones. */
    private static final AtomicInteger PHONES = new AtomicInteger(100000 + (int) Math.floorMod(System.nanoTime(), 100000L));

    /**
     * Robolectric makes a new application for each test, but ResourceHelper keeps the first one it was given
     * (one per process on a device): hand it this test's, or isLogin() reads an earlier test's preferences.
     */
    @Before
    public void prepareResourceHelper() throws ReflectiveOperationException {
        java.lang.reflect.Field holder = beauty.fenxingqiu.util.ResourceHelper.class.getDeclaredField("contextHolder");
        holder.setAccessible(true);
        holder.set(null, context());
        org.robolectric.Robolectric.setupContentProvider(launcher.MediaScanner.class, "media");
    }

    /** AQuery's pool and its handler outlive a test: this test's answers come here, not in the next test. */
    @After
    public void waitForThisTestsAnswers() {
        waitForAnswers();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, so the app's HTTP answers come back. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs the main looper until AQuery has no request queued or running and the main looper has nothing left
     * to do, so every answer has been handed on.
     */
    public static void waitForAnswers() {
        waitFor("answers", () -> {
            ThreadPoolExecutor pool = aqueryPool();
            return (pool == null || pool.getActiveCount() == 0 && pool.getQueue().isEmpty())
                    && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    private static ThreadPoolExecutor aqueryPool() {
        try {
            java.lang.reflect.Field pool = AbstractAjaxCallback.class.getDeclaredField("fetchExe");
            pool.setAccessible(true);
            return (ThreadPoolExecutor) pool.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app the way its users do: the manifest's launcher activity, once its menu is shown. */
    public static MainActivity launch() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return menuShown((MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    /**
     * Waits for both answers to the menu: the drawer's rows and the pager's pages come from two requests, and a
     * row tapped before the pager's answer opens no page.
     */
    public static MainActivity menuShown(MainActivity main) {
        ListView drawer = main.findViewById(R.id.drawer_menu_list);
        ViewPager pager = main.findViewById(R.id.view_pager);
        waitFor("menu", () -> drawer.getAdapter().getCount() > 0 && pager.getAdapter().getCount() > 0);
        return main;
    }

    /** Builds the activity that {@code from} started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet());
    }

    /** A form POST straight to the stub, for setting up accounts that a test is not about. */
    public static String post(String call, String... form) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(form[i]).append('=')
                        .append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(API + "/" + call).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                return in.useDelimiter("\\A").hasNext() ? in.next() : "";
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Signs a new phone user up on the stub; returns the phone. */
    public static String signUp(String name, String password) {
        String phone = newPhone();
        post("send_sms.json", "phone", phone);
        post("signup.json", "username", phone, "display_name", name, "pass", password,
                "vcode", StubServer.lastCode(phone), "type", "phone");
        return phone;
    }

    /** Logs in through LoginActivity, as a user does. */
    public static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_ed, phone);
        type(login, R.id.password_ed, password);
        login.findViewById(R.id.login_tv).performClick();
        // Finishing marks this login's answer (a user already logged in passes isLogin at once).
        waitFor("login", () -> login.isFinishing() && UserAuthHandle.isLogin());
        return login;
    }
}
