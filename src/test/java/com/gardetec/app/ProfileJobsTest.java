/*
 * Drives the profile screens end to end under Robolectric against the stub server, checking each
 * change both on screen and in the stub's record, read back through login.json or an auth call.
 * Each flow test logs a user in, opens the profile page through the drawer, taps a row and fills
 * in the screen it opens. Shared helpers carry the steps: code asks the stub for a verification
 * code and types it, shoot and crop play the camera and crop screens by answering the host's
 * pending request, and resume brings the host back to the front so it rereads the stored user. The
 * last tests call PhotoUtils, ImageChooseController and CropImageActivity directly.
 */
package com.gardetec.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;


import com.gardetec.app.apimanager.auth.UserAuthHandle;
import com.gardetec.app.client.home.MainActivity;
import com.gardetec.app.client.login.LoginActivity;
import com.gardetec.app.client.person.BindEmailActivity;
import com.gardetec.app.client.person.BindPhoneActivity;
import com.gardetec.app.client.person.PersonDetailActivity;
import com.gardetec.app.client.person.PersonFragment;
import com.gardetec.app.client.person.UpdateBindPhoneActivity;
import com.gardetec.app.client.person.UpdatePasswordActivity;
import com.gardetec.app.client.person.UpdateUserNameActivity;
import com.gardetec.app.client.widget.EditInput;
import com.gardetec.app.picture.CropImageActivity;
import com.gardetec.app.picture.FaceChoose;
import com.gardetec.app.picture.ImageChooseController;
import com.gardetec.app.util.PhotoUtils;
import com.gardetec.app.util.PreferencesUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The profile page's rows, the avatar, and PersonDetailActivity, against the stub. */
public class ProfileJobsTest extends AppTestBase {

    /** Opens drawer row 13 and returns the profile page's view. */
    private static View profile(MainActivity main) {
        ListView rows = view(main, R.id.drawer_menu_list);
        // Position 13 exists only once the adapter holds at least fourteen rows, so the click
        // waits for that count.
        waitFor("menu", () -> rows.getAdapter().getCount() > 13);
        // No row view is passed; the list's click listener gets position 13 and id 13.
        rows.performItemClick(null, 13, 13);
        // Each call removes one intent from the shadow's queue, so the empty loop drains it and
        // later next(main, ...) calls see only screens opened from the profile page.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops the screens that logging in started
        }
        // Returns null when no PersonFragment is attached, and the caller's first findViewById
        // would then throw.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonFragment) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String masked(String phone) {
        // Keeps the first three characters and everything from index 9: "13912345678" becomes
        // "139*****78". Inputs shorter than ten characters make substring throw.
        return phone.substring(0, 3) + "*****" + phone.substring(9);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The host comes back to the front, as after a screen it opened closes. */
    private static void resume(Activity host) {
        // Pausing first matches the real order, since onResume is where the host rereads the
        // stored user.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host);
        // Runs work posted during onResume before the caller asserts on the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void toasted(String text) {
        // Only the latest toast's text is compared, so an earlier toast with the same text does
        // not count once another has shown.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks the gateway for a code through the screen's own button and types it in. */
    private static void code(Activity screen, String to) {
        click(screen, R.id.verification_code);
        // The stub records the code per destination; a non-null lastCode means the request reached
        // it.
        waitFor("code", () -> StubServer.lastCode(to) != null);
        // the screen's own answer (its toast) comes before the next step's
        waitForAnswers();
        // Reads lastCode again instead of keeping the first value, so it types whatever the stub
        // holds after the screen's answer.
        type(screen, R.id.edit_verification, StubServer.lastCode(to));
    }

    /** A wrong number starts no countdown; a code sent locks the code area while it runs. */
    private static void codeOnce(Activity screen, int field, String to) {
        // Dropping the first character gives a number one digit short, which must not start the
        // countdown, so the label stays at its idle text.
        type(screen, field, to.substring(1));
        click(screen, R.id.verification_code);
        waitForAnswers();
        assertEquals("获取验证码", text(screen.getWindow().getDecorView(), R.id.tv_verify_code));
        type(screen, field, to);
        code(screen, to);
        // The button stays disabled for as long as the countdown runs after a sent code.
        assertFalse(screen.findViewById(R.id.verification_code).isEnabled());
    }

    private static boolean logsIn(String user, String password) {
        // Success is judged on the raw response text, so any answer containing "errcode":0 counts
        // as a login.
        return post("login.json", "username", user, "passwd", password).contains("\"errcode\":0");
    }

    /** A picture as a camera or gallery would leave it. */
    private static File picture(File file, int width, int height) throws IOException {
        // Creates missing directories so ImageIO can write into a fresh folder.
        file.getParentFile().mkdirs();
        // An all-black image of the given size; the format follows the extension, ".png" giving
        // PNG and any other name JPEG.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB),
                file.getName().toLowerCase().endsWith(".png") ? "png" : "jpg", file);
        return file;
    }

    /** Makes the camera's picture where its intent asks and hands the host the camera's answer. */
    private static void shoot(Activity host) throws IOException {
        IntentForResult camera = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to the EXTRA_OUTPUT file, so the 300 by 200 picture goes to that path.
        picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 200);
        // The result carries no data intent, as a camera that wrote to EXTRA_OUTPUT returns; the
        // host must read the file from the path it chose.
        shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    private static int[] size(String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // Reads only the header into outWidth and outHeight, without allocating pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        return new int[]{opt.outWidth, opt.outHeight};
    }

    /** Runs the crop screen the host started and hands the host its result. */
    private static void crop(Activity host) {
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // Keeps the low 16 bits, where a support FragmentActivity keeps a fragment's own request
        // code when the fragment starts the activity.
        assertEquals(FaceChoose.FROM_CROP, started.requestCode & 0xffff);
        // setup runs create, start and resume, so the confirm button is live.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        click(crop, R.id.confirm_btn);
        // Passing the host's own intent back lets the shadow match the pending request and deliver
        // onActivityResult.
        shadowOf(host).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** The stub's answer to an auth call made with this login token. */
    private static int status(String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(API + "/get_unread_notice.json").openConnection();
            // The auth cookie decides the answer: 200 while the token is valid, 401 once logout
            // has reached the stub.
            c.setRequestProperty("Cookie", "wp_logged_in_=" + token);
            return c.getResponseCode();
        } catch (IOException e) {
            // Wrapped unchecked so status can be called inside waitFor lambdas.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void nameAndEmailRows() {
        // signUp returns the new account's phone number, which is also its login name.
        String phone = signUp("阿青", "secret1");
        login(phone, "secret1");
        MainActivity main = launch();
        View person = profile(main);
        assertEquals("阿青", text(person, R.id.user_name_tv));
        assertEquals(masked(phone), text(person, R.id.user_phone_tv));
        // 未绑定 is the text for a field with no value bound.
        assertEquals("未绑定", text(person, R.id.user_email_tv));

        person.findViewById(R.id.display_name_lin).performClick();
        UpdateUserNameActivity edit = next(main, UpdateUserNameActivity.class);
        EditInput input = view(edit, R.id.edit_name);
        assertEquals("阿青", input.getText().toString());
        input.setText("青山");
        // The done action on the keyboard submits the name; the screen finishes only after the
        // stub answers.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("nickname", edit::isFinishing);
        assertEquals("青山", UserAuthHandle.getUserInfo(main).data.display_name);
        // The stub's own record now carries the new name, not just the stored user.
        assertTrue(post("login.json", "username", phone, "passwd", "secret1").contains("青山"));
        // The drawer header and the profile row show the new name only after the host resumes and
        // rereads.
        resume(main);
        assertEquals("青山", text(main.getWindow().getDecorView(), R.id.drawer_name_tv));
        assertEquals("青山", text(person, R.id.user_name_tv));

        person.findViewById(R.id.display_email_lin).performClick();
        BindEmailActivity email = next(main, BindEmailActivity.class);
        String address = phone + "@mail.example";
        // The address goes into the field with id edit_new_password, the one this screen uses for
        // the address.
        type(email, R.id.edit_new_password, address);
        // "x" is never a valid code, so the stub refuses it and the screen stays open.
        type(email, R.id.edit_verification, "x");
        click(email, R.id.commit);
        toasted("验证码错误");
        assertFalse(email.isFinishing());
        code(email, address);
        click(email, R.id.commit);
        waitFor("e-mail bound", email::isFinishing);
        // A bound address works as a login name with the same password.
        assertTrue(logsIn(address, "secret1"));
        resume(main);
        assertEquals(address, text(person, R.id.user_email_tv));
        // A bound e-mail row opens no screen on tap.
        person.findViewById(R.id.display_email_lin).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void phoneRowsBindThenChange() {
        // designer04 has no phone: the row binds one; back on the page, the stored user has it and the row changes it.
        login("designer04", "123456");
        MainActivity main = launch();
        View person = profile(main);
        assertEquals("未绑定", text(person, R.id.user_phone_tv));
        // designer04 already has an e-mail, so its row is inert from the start.
        assertEquals("qinghe@design.example", text(person, R.id.user_email_tv));
        person.findViewById(R.id.display_email_lin).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        person.findViewById(R.id.display_phone_lin).performClick();
        BindPhoneActivity bind = next(main, BindPhoneActivity.class);
        String first = newPhone();
        codeOnce(bind, R.id.edit_new_password, first);
        click(bind, R.id.commit);
        waitFor("phone bound", bind::isFinishing);
        resume(main);
        assertEquals(masked(first), text(person, R.id.user_phone_tv));
        person.findViewById(R.id.display_phone_lin).performClick();
        UpdateBindPhoneActivity change = next(main, UpdateBindPhoneActivity.class);
        String second = newPhone();
        // 13000000000 is not the bound number, so commit must fail with 原手机号不正确 and keep the
        // screen open.
        type(change, R.id.edit_phone_old, "13000000000");
        codeOnce(change, R.id.edit_phone, second);
        click(change, R.id.commit);
        toasted("原手机号不正确");
        assertFalse(change.isFinishing());
        // Only the old number is corrected; the new number and code typed earlier stay in their
        // fields.
        type(change, R.id.edit_phone_old, first);
        click(change, R.id.commit);
        waitFor("phone changed", change::isFinishing);
        resume(main);
        assertEquals(masked(second), text(person, R.id.user_phone_tv));
        // After the change, the second number logs in and the first no longer does.
        assertTrue(logsIn(second, "123456"));
        assertFalse(logsIn(first, "123456"));
    }

    @Test
    public void passwordRowThenLogout() {
        String phone = signUp("改密", "oldpass1");
        login(phone, "oldpass1");
        MainActivity main = launch();
        View person = profile(main);
        person.findViewById(R.id.update_password_lin).performClick();
        UpdatePasswordActivity password = next(main, UpdatePasswordActivity.class);
        type(password, R.id.edit_old_password, "oldpass1");
        type(password, R.id.edit_new_password, "newpass1");
        // The check order matters: differing new passwords are refused first, then one under six
        // characters, and only then does the stub check the old password.
        type(password, R.id.edit_new_password_second, "newpass2");
        click(password, R.id.commit);
        toasted("输入两次的新密码不同，请重新输入");
        // "short" has five characters, one under the six-character minimum.
        type(password, R.id.edit_new_password, "short");
        type(password, R.id.edit_new_password_second, "short");
        click(password, R.id.commit);
        toasted("密码至少六位");
        assertFalse(password.isFinishing());
        // Both new fields now match and are long enough, so the wrong old password reaches the
        // stub.
        type(password, R.id.edit_old_password, "oldpass2");
        type(password, R.id.edit_new_password, "newpass1");
        type(password, R.id.edit_new_password_second, "newpass1");
        click(password, R.id.commit);
        toasted("原密码错误");
        type(password, R.id.edit_old_password, "oldpass1");
        click(password, R.id.commit);
        waitFor("password changed", password::isFinishing);
        // The old password no longer logs in, proving the change reached the stub.
        assertFalse(logsIn(phone, "oldpass1"));

        // The token is read before logout clears it, so status can test it afterwards.
        String token = UserAuthHandle.getAuthCookie(main);
        assertEquals(200, status(token));
        person.findViewById(R.id.update_password_lin).performClick();
        // This screen is kept open across the logout for the last step.
        UpdatePasswordActivity left = next(main, UpdatePasswordActivity.class);
        person.findViewById(R.id.layout_lin).performClick();
        waitFor("sheet", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.log_out).performClick();
        // Logout clears the local login and stored user at once, while the stub's session ends
        // only when logout.json arrives, hence the wait below.
        assertFalse(UserAuthHandle.isLogin());
        assertNull(UserAuthHandle.getUserInfo(main));
        assertTrue(main.isFinishing());
        next(main, LoginActivity.class);
        waitFor("logout.json", () -> status(token) == 401);
        // Logout ends the session only; the changed password still works.
        assertTrue(logsIn(phone, "newpass1"));
        // a change sent from the screen left open after the logout fails, and says so
        type(left, R.id.edit_old_password, "newpass1");
        type(left, R.id.edit_new_password, "newpass2");
        type(left, R.id.edit_new_password_second, "newpass2");
        click(left, R.id.commit);
        toasted("请先登录");
    }

    @Test
    public void avatarFromCameraThenGallery() throws Exception {
        String phone = signUp("头像", "secret1");
        login(phone, "secret1");
        MainActivity main = launch();
        View person = profile(main);
        // The avatar before any upload, so the wait can spot a change.
        String before = UserAuthHandle.getUserInfo(main).data.avatar;

        person.findViewById(R.id.head_container).performClick();
        waitFor("sheet", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_picture).performClick();
        shoot(main);
        crop(main);
        // The upload is asynchronous; the stored avatar changes once the stub answers.
        waitFor("camera avatar", () -> !UserAuthHandle.getUserInfo(main).data.avatar.equals(before));
        String first = UserAuthHandle.getUserInfo(main).data.avatar;
        // The stub serves uploads under API + "/uploads/"; the message shows the actual value on
        // failure.
        assertTrue(first, first.startsWith(API + "/uploads/"));

        person.findViewById(R.id.head_container).performClick();
        // A dialog from the earlier tap may still be the latest, so the wait is for one that has
        // the album row.
        waitFor("sheet", () -> ShadowDialog.getLatestDialog().findViewById(R.id.chose_album) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.chose_album).performClick();
        IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // A 200 by 300 portrait PNG, the opposite shape of the camera's 300 by 200 picture.
        File picked = picture(new File(context().getExternalFilesDir(null), "picked.png"), 200, 300);
        // The gallery answers with the picked file's URI as the intent's data.
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(main);
        waitFor("gallery avatar", () -> !UserAuthHandle.getUserInfo(main).data.avatar.equals(first));
        String second = UserAuthHandle.getUserInfo(main).data.avatar;
        // The stub's login answer carries the new avatar URL, so the upload was stored there.
        assertTrue(post("login.json", "username", phone, "passwd", "secret1").contains(second));
    }

    @Test
    public void personDetailActivity() throws Exception {
        login(signUp("先前", "secret1"), "secret1");
        // Built on its own, without MainActivity, so it reads the stored user directly.
        PersonDetailActivity detail = Robolectric.buildActivity(PersonDetailActivity.class).setup().get();
        assertEquals("先前", text(detail.getWindow().getDecorView(), R.id.name_tv));
        // another user logs in: back on the screen, it shows the stored user
        String phone = signUp("详情", "secret1");
        login(phone, "secret1");
        // A second login replaces the stored user, and the screen shows it only after it resumes.
        resume(detail);
        assertEquals("详情", text(detail.getWindow().getDecorView(), R.id.name_tv));
        click(detail, R.id.user_name_edit_container);
        next(detail, UpdateUserNameActivity.class);

        click(detail, R.id.image_container);
        // Item 0 of the chooser dialog leads to the camera; shoot asserts the capture intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shoot(detail);
        crop(detail);
        waitFor("avatar stored", () -> UserAuthHandle.getUserInfo(detail).data.avatar.contains("/uploads/"));
        assertTrue(post("login.json", "username", phone, "passwd", "secret1").contains("/uploads/"));

        // Seeds the follow preference so the logout below can be seen clearing it.
        PreferencesUtil.PreferencesProxy.getPreferencesProxy("follow").putString("follow", "{\"data\":[]}");
        String token = UserAuthHandle.getAuthCookie(detail);
        click(detail, R.id.layout_lin);
        assertFalse(UserAuthHandle.isLogin());
        // The default "x" tells a removed key from an emptied one: "" means the key is kept with
        // an empty value.
        assertEquals("", PreferencesUtil.PreferencesProxy.getPreferencesProxy("follow").getString("follow", "x"));
        assertTrue(detail.isFinishing());
        next(detail, LoginActivity.class);
        waitFor("logout.json", () -> status(token) == 401);
    }

    @Test
    public void onlyElevenDigitPhonesAreMasked() throws Exception {
        // phoneShow is private, so it is reached through reflection.
        Method show = PersonFragment.class.getDeclaredMethod("phoneShow", String.class);
        show.setAccessible(true);
        // A ten-digit number comes back unchanged; only eleven-digit numbers are masked.
        assertEquals("1391234567", show.invoke(new PersonFragment(), "1391234567"));
    }

    @Test
    public void photoUtilsSampleSizeRotationAndFormat() throws Exception {
        // Each pair of sizes pins its expected factor; 1620 by 2880 is one and a half times the
        // 1080 by 1920 target on each side, yet expects no reduction.
        assertEquals(2, PhotoUtils.getOptInSampleSize(4000, 3000, 1080, 1920));
        assertEquals(1, PhotoUtils.getOptInSampleSize(1620, 2880, 1080, 1920));
        assertEquals(2, PhotoUtils.getOptInSampleSize(100, 6000, 1080, 1920));
        assertEquals(6, PhotoUtils.getOptInSampleSize(10000, 1000, 1080, 1920));

        File dir = context().getExternalFilesDir(null);
        // Indexed by EXIF orientation value: 3 means 180 degrees, 6 means 90 and 8 means 270; 1
        // and unused slots are 0.
        int[] degrees = {0, 0, 0, 180, 0, 0, 90, 0, 270};
        for (int orientation : new int[]{1, 3, 6, 8}) {
            File f = picture(new File(dir, "o" + orientation + ".jpg"), 60, 40);
            ExifInterface exif = new ExifInterface(f.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
            exif.saveAttributes();
            assertEquals(degrees[orientation], PhotoUtils.readPictureDegree(f.getAbsolutePath()));
            int[] upright = size(PhotoUtils.getCorrectPhoto(f).getAbsolutePath());
            // A 60 by 40 picture turned by 90 or 270 degrees comes back 40 wide; unturned or 180
            // it stays 60.
            assertEquals(degrees[orientation] % 180 == 0 ? 60 : 40, upright[0]);
        }
        // A missing file reads as 0 degrees instead of throwing.
        assertEquals(0, PhotoUtils.readPictureDegree(new File(dir, "missing.jpg").getAbsolutePath()));

        // A .png photo stays PNG; others become JPEG.
        File png = PhotoUtils.getCorrectPhoto(picture(new File(dir, "p.png"), 30, 20));
        File jpg = PhotoUtils.getCorrectPhoto(picture(new File(dir, "p.jpeg"), 30, 20));
        assertTrue(png.getName().endsWith(".png"));
        // 0x89 is the first byte of the PNG signature; 0xff below is the first byte of a JPEG
        // start marker.
        assertEquals(0x89, Files.readAllBytes(png.toPath())[0] & 0xff);
        assertEquals(0xff, Files.readAllBytes(jpg.toPath())[0] & 0xff);
        // So does a .png crop.
        String crop = PhotoUtils.saveCrop(new File(dir, "c.png").getAbsolutePath(), BitmapFactory.decodeFile(jpg.getPath()));
        assertEquals(0x89, Files.readAllBytes(new File(crop).toPath())[0] & 0xff);
    }

    /** A picked file that is no picture is refused with a toast (legacy graphics would decode it). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadablePickIsRefused() throws Exception {
        File broken = new File(context().getExternalFilesDir(null), "broken.png");
        // Three bytes that no image decoder accepts.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback fails the test if called, so a refused pick must never hand on a path.
        ImageChooseController.onActivityResult(ImageChooseController.REQUEST_CODE_GALLERY, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(broken)), null, host, path -> fail(path));
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cropImageActivitySizeAndResult() throws Exception {
        File dir = context().getExternalFilesDir(null);
        String source = picture(new File(dir, "crop.jpg"), 800, 600).getAbsolutePath();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Uri out = Uri.fromFile(new File(dir, "out.jpg"));
        FaceChoose.startCropImage(host, source, out);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // The crop frame's width is the screen width minus the padding, and with no aspect extras
        // the frame is square.
        int width = host.getResources().getDisplayMetrics().widthPixels
                - host.getResources().getDimensionPixelOffset(R.dimen.crop_image_padding);
        assertEquals(Pair.create(width, width), crop.getCropSizePair());
        click(crop, R.id.confirm_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The result intent's action carries the output URI as a string.
        assertEquals(out.toString(), shadowOf(crop).getResultIntent().getAction());
        // A source of 800 by 600 gives a saved file of 640 by 640.
        assertArrayEquals(new int[]{640, 640}, size(out.getPath()));

        // 4:3, with the bitmap handed back as "data".
        intent = new Intent(intent).putExtra("aspectX", 4).putExtra("aspectY", 3).putExtra("return-data", true);
        crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // 4:3 keeps the width and sets height to width * 3 / 4, so 1000 gives 750.
        assertEquals(Pair.create(width, width * 3 / 4), crop.getCropSizePair());
        click(crop, R.id.confirm_btn);
        Bitmap data = shadowOf(crop).getResultIntent().getParcelableExtra("data");
        // The returned bitmap is still 640 by 640, as the saved file was.
        assertArrayEquals(new int[]{640, 640}, new int[]{data.getWidth(), data.getHeight()});

        // No picture to crop: the caller gets RESULT_CANCELED.
        intent = new Intent(intent).setDataAndType(Uri.fromFile(new File(dir, "none.jpg")), "image/*");
        crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        click(crop, R.id.confirm_btn);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }
}
