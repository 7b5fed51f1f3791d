/*
 * Covers the way into the app: registering a new account, logging in by hand, and logging in again
 * at start-up from stored preferences. It also checks the messages shown when a login or
 * registration is refused or the network is off. Tests act on real views, then read the next
 * started activity, the latest dialog or a message to see the outcome. They confirm what was kept
 * through the customer row or the zhimakaimen preferences. The static helpers are shared with
 * other tests: pickFigure answers a gallery pick, decode turns a stored figure back into a bitmap,
 * and pref reads one preference.
 */
package com.ixnodex.platform.zhimakaimen;

import static com.ixnodex.platform.zhimakaimen.AppTestSupport.click;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.latestDialog;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.message;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.newPassport;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.online;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.register;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.start;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.startNext;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.type;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** A red picture that the gallery of the shared photos hands back for request 100. */
    static void pickFigure(Activity activity, int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // The supplier builds a new stream on each call, so the uri can be read more than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    static Bitmap decode(String figure) {
        // Stored figures are Base64 text without line breaks; decodeByteArray returns null if the
        // bytes are not an image.
        byte[] jpeg = Base64.decode(figure, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    static String pref(String key) {
        // An absent key reads as an empty string, which is what tests compare against for a
        // cleared password.
        return RuntimeEnvironment.getApplication().getSharedPreferences("zhimakaimen", Context.MODE_PRIVATE).getString(key, "");
    }

    @Test
    public void aNewAccountRegistersAndThenLogsIn() throws Exception {
        online(true);
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.linkRegister);
        RegisterActivity register = startNext(login, RegisterActivity.class);
        // The fresh passport later has to appear in the confirm dialog and in the customer row.
        String passport = newPassport();
        type(register, R.id.txtNickName, "悟空");
        click(register, R.id.radioFemale);
        TextView sexName = (TextView) register.findViewById(R.id.txtSexName);
        assertEquals("女", sexName.getText().toString());
        // Choosing female changes both the label and its colour.
        assertEquals(register.getResources().getColor(R.color.sex_female_color), sexName.getCurrentTextColor());
        type(register, R.id.txtPassport, passport);
        type(register, R.id.txtPassword, "secret1");
        // The eye checkbox switches the password between shown and masked; a second click restores
        // masking.
        click(register, R.id.chkBoxEye);
        assertTrue(((TextView) register.findViewById(R.id.txtPassword)).getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(register, R.id.chkBoxEye);
        assertTrue(((TextView) register.findViewById(R.id.txtPassword)).getTransformationMethod() instanceof PasswordTransformationMethod);
        click(register, R.id.txtLinkRecNumber);
        assertEquals(View.VISIBLE, register.findViewById(R.id.lytRecNumberOpen).getVisibility());
        type(register, R.id.txtRecNumber, "12345");
        // Clearing the rec number both empties the field and hides its section again.
        click(register, R.id.btnClearRecNumber);
        assertEquals(View.GONE, register.findViewById(R.id.lytRecNumberOpen).getVisibility());
        assertEquals("", ((TextView) register.findViewById(R.id.txtRecNumber)).getText().toString());
        register.findViewById(R.id.myFigure).performClick();
        // A 200 by 400 pick becomes a 300 by 300 figure, so the picture is resized to a square
        // rather than keeping its ratio.
        pickFigure(register, 200, 400);
        Bitmap figure = decode(register.Figure);
        assertEquals(300, figure.getWidth());
        assertEquals(300, figure.getHeight());

        // Registration first asks for confirmation, showing the passport; only the OK button goes
        // on.
        click(register, R.id.btnRegister);
        Dialog confirm = latestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.confirm_dialog_message)).getText().toString().contains(passport));
        confirm.findViewById(R.id.confirm_dialog_okButton).performClick();
        message("注册成功");
        // The register screen finishes after success, which returns to the login screen that
        // started it.
        waitFor(register::isFinishing);
        Cursor row = AppTestSupport.customer(login, passport, "nickname", "sex");
        assertEquals("悟空", row.getString(0));
        // Female is stored as sex 0, the same value the profile test expects.
        assertEquals(0, row.getInt(1));
        row.close();

        type(login, R.id.txtPassport, passport);
        type(login, R.id.txtPassword, "secret1");
        click(login, R.id.btnLogin);
        // A successful login opens HomeActivity and finishes login. The password is stored as its
        // MD5, and the figure is stored with the same 300 width.
        startNext(login, HomeActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(MySecurity.MD5Encrypt("secret1"), pref("password"));
        assertEquals(figure.getWidth(), decode(pref("figure")).getWidth());
    }

    @Test
    public void aLaterStartLogsInAgainWithTheStoredPassword() throws Exception {
        String passport = newPassport();
        register(passport, "secret1");
        online(true);
        // Only the first flag, the passport and the MD5 password are stored; LoadActivity then
        // goes straight to HomeActivity.
        RuntimeEnvironment.getApplication().getSharedPreferences("zhimakaimen", Context.MODE_PRIVATE).edit()
                .putBoolean("first", false).putString("passport", passport)
                .putString("password", MySecurity.MD5Encrypt("secret1")).commit();
        LoadActivity load = start(LoadActivity.class, new Intent());
        startNext(load, HomeActivity.class);
        assertTrue(load.isFinishing());
    }

    @Test
    public void refusedLoginsAndRegistrationsSayWhy() throws Exception {
        online(true);
        LoginActivity login = start(LoginActivity.class, new Intent());
        click(login, R.id.linkHelp);
        assertEquals(login.getString(R.string.app_help_url), startNext(login, WebActivity.class).getIntent().getStringExtra("url"));
        TextView passport = (TextView) login.findViewById(R.id.txtPassport);
        // Login stays disabled until both fields have text. The four-character passport enables it
        // but gets its own message on click, distinct from the one for an unknown account.
        type(login, R.id.txtPassport, "abcd");
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        type(login, R.id.txtPassword, "secret1");
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        click(login, R.id.btnLogin);
        message("账号或密码错误");
        type(login, R.id.txtPassport, newPassport());
        click(login, R.id.btnLogin);
        message("账号不存在或密码错误");
        // The test waits for the button to be enabled again before the next click.
        waitFor(() -> login.findViewById(R.id.btnLogin).isEnabled());
        online(false);
        click(login, R.id.btnLogin);
        message("请检查网络是否连通");
        click(login, R.id.btnClearPassport);
        assertEquals("", passport.getText().toString());
        assertFalse(login.findViewById(R.id.btnLogin).isEnabled());
        // None of the refused attempts started an activity; the help page was already taken off
        // the queue above.
        assertNull(shadowOf(login).getNextStartedActivity());

        online(true);
        String taken = newPassport();
        register(taken, "secret1");
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        // Each case is nickname, passport, password and expected message. A nickname of one space
        // counts as empty, and passport and password each need at least six characters; only one
        // field fails per case.
        String[][] cases = {{" ", "abcdefg", "secret1", "请填写昵称"}, {"n", "abc", "secret1", "账号至少6位"},
                {"n", "abcdefg", "123", "密码至少6位"}};
        for (String[] fields : cases) {
            type(register, R.id.txtNickName, fields[0]);
            type(register, R.id.txtPassport, fields[1]);
            type(register, R.id.txtPassword, fields[2]);
            click(register, R.id.btnRegister);
            message(fields[3]);
        }
        // An existing passport passes the local checks and is refused only after confirmation,
        // leaving the screen open.
        type(register, R.id.txtPassword, "secret1");
        type(register, R.id.txtPassport, taken);
        click(register, R.id.btnRegister);
        latestDialog().findViewById(R.id.confirm_dialog_okButton).performClick();
        message("账号已存在");
        assertFalse(register.isFinishing());

        // With an empty stored password, start-up goes to login, and the login screen shows the
        // stored passport.
        RuntimeEnvironment.getApplication().getSharedPreferences("zhimakaimen", Context.MODE_PRIVATE).edit()
                .putBoolean("first", false).putString("passport", taken).putString("password", "").commit();
        startNext(start(LoadActivity.class, new Intent()), LoginActivity.class);
        assertEquals(taken, ((TextView) start(LoginActivity.class, new Intent()).findViewById(R.id.txtPassport)).getText().toString());
        RuntimeEnvironment.getApplication().getSharedPreferences("zhimakaimen", Context.MODE_PRIVATE).edit()
                .putString("password", MySecurity.MD5Encrypt("secret1")).commit();
        // Even with a stored password, having the network off sends start-up to LoginActivity.
        online(false);
        startNext(start(LoadActivity.class, new Intent()), LoginActivity.class);
    }
}
