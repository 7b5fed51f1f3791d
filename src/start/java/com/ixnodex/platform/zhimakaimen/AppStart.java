package com.ixnodex.platform.zhimakaimen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import backend.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The start. Robolectric is the app's host here, and this does the host's part: it runs the
 * stand-in backend (or uses one started alone), puts the device online, starts the manifest's launcher activity, starts each
 * activity that the app asks for while its own code goes on, and writes a picture of each screen
 * under target/screens/. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final Duration WAIT_FOR_NEXT_SCREEN = Duration.ofSeconds(5);

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(StandInServer.DEFAULT_PORT);
        boolean ownServer = true;
        try {
            server.start();
        } catch (BindException e) {
            ownServer = false; // a stand-in started alone already serves the port
        }
        try {
            Application application = RuntimeEnvironment.getApplication();
            shadowOf(application.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            File screens = new File("target/screens");
            screens.mkdirs();
            Intent next = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            for (int screen = 1; next != null; screen++) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                File picture = new File(screens, String.format("%02d-%s.png", screen, type.getSimpleName()));
                save(activity.getWindow().getDecorView(), picture);
                System.out.println("Screen " + screen + ": " + type.getSimpleName() + " -> " + picture);
                next = waitForNextScreen(application);
            }
        } finally {
            if (ownServer) {
                server.stop();
            }
        }
    }

    private static Intent waitForNextScreen(Application application) throws InterruptedException {
        long end = System.nanoTime() + WAIT_FOR_NEXT_SCREEN.toNanos();
        Intent next;
        while ((next = shadowOf(application).getNextStartedActivity()) == null && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return next;
    }

    private static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
