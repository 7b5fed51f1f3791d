package com.ixnodex.platform.zhimakaimen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import backend.StandInServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the tests share: the stand-in backend in this JVM, the host's part, and waiting. */
public class AppTestSupport {
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();
    static StandInServer server;

    static synchronized StandInServer server() throws Exception {
        if (server == null) {
            StandInServer standIn = new StandInServer(StandInServer.DEFAULT_PORT);
            standIn.start();
            server = standIn;
        }
        return server;
    }

    static void online(boolean connected) throws Exception {
        server();
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** Runs the step while the stand-in can't be reached, then starts it again. */
    static void whileServerDown(Runnable step) throws Exception {
        server().stop();
        try {
            step.run();
        } finally {
            server.start();
        }
    }

    static String newPassport() {
        return "user" + System.nanoTime() % 100000000 + ACCOUNTS.incrementAndGet();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the activity that the given one asked for last, as the host would. */
    static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Hands a finished activity's result back to the activity that started it for a result. */
    static void returnResult(Activity child, Activity parent) {
        assertEquals(true, child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Makes an account on the stand-in directly, as another device of the user would have. */
    static void register(String passport, String password) throws Exception {
        server();
        HttpURLConnection connection = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.app_register_url)).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("passport=" + passport + "&password=" + MySecurity.MD5Encrypt(password) + "&nickname=n&sex=1").getBytes("UTF-8"));
        assertEquals(200, connection.getResponseCode());
        connection.getInputStream().close();
    }

    /** A new account, logged in through LoginActivity: the HomeActivity it opens. */
    static HomeActivity logIn(String passport) throws Exception {
        register(passport, "secret1");
        online(true);
        RuntimeEnvironment.getApplication().getSharedPreferences("zhimakaimen", Context.MODE_PRIVATE).edit()
                .putBoolean("first", false).commit();
        LoginActivity login = start(LoginActivity.class, new Intent());
        type(login, R.id.txtPassport, passport);
        type(login, R.id.txtPassword, "secret1");
        click(login, R.id.btnLogin);
        return startNext(login, HomeActivity.class);
    }

    /** Binds the number through PhoneActivity, with the code that the stand-in printed. */
    static void bindPhone(PhoneActivity phone, String number) throws Exception {
        click(phone, R.id.btnStatus);
        type(phone, R.id.txtPhone, number);
        click(phone, R.id.btnSave);
        message("短信发送成功");
        waitFor(() -> ((TextView) phone.findViewById(R.id.btnSave)).getText().toString().equals("确定"));
        type(phone, R.id.txtValidCode, server().sentCode(number));
        click(phone, R.id.btnSave);
        message("验证成功");
        waitFor(phone::isFinishing);
    }

    /** The server's answer to a GET in the app's session. */
    static JSONObject ask(Activity activity, int url) throws Exception {
        return new JSONObject(new MyHttpURLConnection(activity).getServerReturnString(activity.getString(url), null));
    }

    /** The app's customer row of the passport, on its first row. */
    static Cursor customer(Activity activity, String passport, String... columns) {
        MyDatabase database = new MyDatabase(activity);
        database.openDatabase(MyDatabase.DatabaseType.ReadableDatabase);
        Cursor row = database.query("customer", columns, "passport=?", new String[]{passport}, null, null, null, null);
        assertEquals(true, row.moveToFirst());
        return row;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work and the main looper go on until the value is there (10 s at most). */
    static <V> V waitFor(Callable<V> value) {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        try {
            while (System.nanoTime() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                V result = value.call();
                if (result != null && !Boolean.FALSE.equals(result)) {
                    return result;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
        return null;
    }

    /** The text of the message dialog (dialog_message) last shown, once it shows. */
    static String message(String expected) {
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.message_dialog_message);
            return text != null && dialog.isShowing() && text.getText().toString().equals(expected) ? expected : null;
        });
    }

    /** Clicks and reads the message shown before the main looper runs again, so before any
     *  request's answer could: a refusal made on the spot. The message must differ from the last. */
    static void refusedAtOnce(Activity activity, int id, String expected) {
        activity.findViewById(id).performClick();
        Dialog dialog = latestDialog();
        TextView text = (TextView) dialog.findViewById(R.id.message_dialog_message);
        assertEquals(expected, text == null || !dialog.isShowing() ? null : text.getText().toString());
        idle();
    }

    static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }
}
