/*
 * Exercises the settings reached from the fourth home tab: binding a phone, changing the password,
 * the about page's version check and update download, and the two sign-out choices. It also checks
 * the messages for refused phone numbers, codes and passwords. openSettings gives each test a new
 * logged-in account with SettingActivity open. Results come back through returnResult. Outcomes
 * are read from views, the customer row, the preferences, the cookie store and the download
 * manager shadow. The version test changes server() fields and resets them in finally, so later
 * tests again see version 1.0 and no apk url.
 */
package com.ixnodex.platform.zhimakaimen;

import static com.ixnodex.platform.zhimakaimen.AppTestSupport.bindPhone;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.click;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.latestDialog;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.logIn;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.message;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.newPassport;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.refusedAtOnce;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.returnResult;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.server;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.start;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.startNext;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.type;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.waitFor;
import static com.ixnodex.platform.zhimakaimen.AppTestSupport.whileServerDown;
import static com.ixnodex.platform.zhimakaimen.LoginTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Set again before each test, so no test sees another's account.
     */
    String passport;
    HomeActivity home;
    SettingActivity setting;

    @Before
    public void openSettings() throws Exception {
        passport = newPassport();
        home = logIn(passport);
        click(home, R.id.radio4);
        click(home, R.id.lytSetting);
        setting = startNext(home, SettingActivity.class);
    }

    AccountActivity account() {
        click(setting, R.id.lytAccount);
        return startNext(setting, AccountActivity.class);
    }

    /**
     * Shadow of the app's DownloadManager; its request count tells how many downloads were
     * enqueued.
     */
    static ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @Test
    public void aBoundPhoneShowsOnTheAccount() throws Exception {
        AccountActivity account = account();
        assertEquals(passport, ((TextView) account.findViewById(R.id.txtPassport)).getText().toString());
        // A new account has no phone and shows the unbound label.
        assertEquals("未绑定", ((TextView) account.findViewById(R.id.txtPhone)).getText().toString());
        click(account, R.id.lytPhone);
        PhoneActivity phone = startNext(account, PhoneActivity.class);
        bindPhone(phone, "13800138000");
        returnResult(phone, account);
        assertEquals("13800138000", ((TextView) account.findViewById(R.id.txtPhone)).getText().toString());
        // Binding updates both the label and the customer row, where phone_confirmed becomes 1.
        Cursor row = AppTestSupport.customer(account, passport, "phone", "phone_confirmed");
        assertEquals("13800138000", row.getString(0));
        assertEquals(1, row.getInt(1));
        row.close();
    }

    @Test
    public void aNewPasswordReplacesTheOldOne() throws Exception {
        AccountActivity account = account();
        click(account, R.id.lytPassword);
        PasswordActivity password = startNext(account, PasswordActivity.class);
        type(password, R.id.txtPassword, "secret1");
        type(password, R.id.txtNewPassword, "secret2");
        type(password, R.id.txtReNewPassword, "secret2");
        // With the server down, the change fails; the fields are filled in again before the retry.
        whileServerDown(() -> {
            click(password, R.id.btnSave);
            message("密码设置失败");
        });
        type(password, R.id.txtPassword, "secret1");
        type(password, R.id.txtNewPassword, "secret2");
        type(password, R.id.txtReNewPassword, "secret2");
        click(password, R.id.btnSave);
        message("密码设置成功");
        waitFor(password::isFinishing);
        // A successful change clears the stored password rather than storing the new hash.
        assertEquals("", pref("password"));

        LoginActivity login = start(LoginActivity.class, new Intent());
        // Login keeps the passport; the old password is refused and the new one is accepted.
        assertEquals(passport, ((TextView) login.findViewById(R.id.txtPassport)).getText().toString());
        type(login, R.id.txtPassword, "secret1");
        click(login, R.id.btnLogin);
        message("账号不存在或密码错误");
        type(login, R.id.txtPassword, "secret2");
        waitFor(() -> login.findViewById(R.id.btnLogin).isEnabled());
        click(login, R.id.btnLogin);
        startNext(login, HomeActivity.class);
    }

    @Test
    public void aboutShowsTheVersionAndFetchesANewerOne() throws Exception {
        click(setting, R.id.lytAbout);
        AboutActivity about = startNext(setting, AboutActivity.class);
        assertEquals("芝麻开门", ((TextView) about.findViewById(R.id.txtAppName)).getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.txtVersion)).getText().toString());
        click(about, R.id.btnCheckVersion);
        message("当前版本已是最新版本");
        // When the app is already current, no download is enqueued.
        assertEquals(0, downloads().getRequestCount());

        // Raising the reported version to code 2, name 1.1 makes the check offer an update.
        server().versionCode = 2;
        server().versionName = "1.1";
        try {
            click(about, R.id.btnCheckVersion);
            // The dialog is matched by its title and by being shown, since latestDialog may still
            // return an earlier dialog.
            Dialog update = waitFor(() -> {
                Dialog dialog = latestDialog();
                TextView title = (TextView) dialog.findViewById(R.id.confirm_dialog_title);
                return title != null && dialog.isShowing() && title.getText().toString().equals("版本更新") ? dialog : null;
            });
            update.findViewById(R.id.confirm_dialog_okButton).performClick();
            waitFor(() -> downloads().getRequestCount() == 1);
            // With apkUrl unset, the download uri carries the version name 1.1; once apkUrl is set
            // below, that url is used as it is.
            assertEquals("http://127.0.0.1:18080/apk/zhimakaimen-1.1.apk",
                    shadowOf(downloads().getRequest(0)).getUri().toString());

            // Setting the last update time one millisecond more than a day (86400000 ms) back lets
            // the next HomeActivity start check again. The second start right after, given a
            // second on the main looper, adds no third request.
            RuntimeEnvironment.getApplication().getSharedPreferences("zhimakaimen", Context.MODE_PRIVATE).edit()
                    .putLong("apkupdatetime", System.currentTimeMillis() - 86400001L).commit();
            server().apkUrl = "http://img1.cdn.example/zhimakaimen-1.1.apk";
            start(HomeActivity.class, new Intent());
            waitFor(() -> downloads().getRequestCount() == 2);
            assertEquals(server().apkUrl, shadowOf(downloads().getRequest(1)).getUri().toString());
            start(HomeActivity.class, new Intent());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(2, downloads().getRequestCount());
        } finally {
            server().versionCode = 1;
            server().versionName = "1.0";
            server().apkUrl = null;
        }
    }

    @Test
    public void signingOutOfTheAccountOrTheApp() throws Exception {
        // Signing out of the account finishes settings, removes the server cookie and clears the
        // stored password. Home then finishes and goes through LoadActivity to a login screen that
        // keeps the passport.
        click(setting, R.id.lytSignout);
        latestDialog().findViewById(R.id.radioSignoutAccount).performClick();
        assertTrue(setting.isFinishing());
        assertNull(new MyCookieManager(home).getCookie("http://127.0.0.1:18080/"));
        assertEquals("", pref("password"));
        returnResult(setting, home);
        assertTrue(home.isFinishing());
        LoadActivity load = startNext(home, LoadActivity.class);
        LoginActivity login = startNext(load, LoginActivity.class);
        assertEquals(passport, ((TextView) login.findViewById(R.id.txtPassport)).getText().toString());

        HomeActivity again = logIn(newPassport());
        click(again, R.id.radio4);
        click(again, R.id.lytSetting);
        SettingActivity exit = startNext(again, SettingActivity.class);
        click(exit, R.id.lytSignout);
        // Signing out of the app also removes the cookie, but after home finishes no activity is
        // started.
        latestDialog().findViewById(R.id.radioSignoutApp).performClick();
        assertNull(new MyCookieManager(again).getCookie("http://127.0.0.1:18080/"));
        returnResult(exit, again);
        assertTrue(again.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void refusedPhonesCodesAndPasswordsSayWhy() throws Exception {
        PhoneActivity phone = start(PhoneActivity.class, new Intent());
        click(phone, R.id.btnStatus);
        type(phone, R.id.txtPhone, "2380013800");
        // A ten-digit number starting with 2 is refused with the phone-number message.
        refusedAtOnce(phone, R.id.btnSave, "手机号错误");
        type(phone, R.id.txtPhone, "13700137000");
        click(phone, R.id.btnSave);
        message("短信发送成功");
        waitFor(() -> ((TextView) phone.findViewById(R.id.btnSave)).getText().toString().equals("确定"));
        String code = server().sentCode("13700137000");
        // sentCode gives the code actually sent; typing a different six digits guarantees a
        // mismatch.
        type(phone, R.id.txtValidCode, code.equals("000000") ? "111111" : "000000");
        click(phone, R.id.btnSave);
        message("验证码错误");
        assertFalse(phone.isFinishing());
        // After a wrong code the screen stays open, and it finishes by the time 91 seconds have
        // passed on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(phone.isFinishing());

        RuntimeEnvironment.getApplication().getSharedPreferences("zhimakaimen", Context.MODE_PRIVATE).edit()
                .putString("password", MySecurity.MD5Encrypt("secret1")).commit();
        PasswordActivity password = start(PasswordActivity.class, new Intent());
        // Each case is old password, new password, repeated new password and expected message. The
        // two wrong old passwords give messages that differ only by a trailing mark, so the short
        // one and the wrong six-character one are refused by separate checks.
        String[][] cases = {{"12345", "secret2", "secret2", "原密码错误"}, {"secret1", "12345", "12345", "新密码至少6位"},
                {"secret1", "secret2", "secret3", "新密码不一致"}, {"secret9", "secret2", "secret2", "原密码错误！"}};
        for (String[] fields : cases) {
            type(password, R.id.txtPassword, fields[0]);
            type(password, R.id.txtNewPassword, fields[1]);
            type(password, R.id.txtReNewPassword, fields[2]);
            click(password, R.id.btnSave);
            message(fields[3]);
        }
        assertFalse(password.isFinishing());
    }
}
