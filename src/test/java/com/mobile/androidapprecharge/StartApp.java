/*
 * Runs the app from launch through the first screens without asserting anything, and leaves
 * console text and PNG files as its output. It points AppConfig.baseUrl at a newly started
 * StubServer and builds SplashActivity. It advances the main looper's clock, then takes the Login
 * activity that follows and waits until its helpline text is filled. show prints the visible texts
 * of an activity, or of a dialog showing over it, and draws that view into a PNG. When the user
 * property is set, it fills in the login form and waits until either Login finishes or a message
 * dialog appears, then draws whichever resulted.
 */
package com.mobile.androidapprecharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start (README): starts the stub server, launches the launcher activity under Robolectric, lets the splash
 * time pass, prints the activity that then shows with its visible texts and writes a PNG of it. With
 * -Duser=… -Dpassword=… it then logs in there and shows the next screen the same way.
 * Run: mvn -B test -Dtest=StartApp [-Duser=9000000005 -Dpassword=1234]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        // Assigned before any activity is built, so every screen built afterwards sees the
        // server's address.
        AppConfig.baseUrl = server.baseUrl();
        AppTestBase.startProviders(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves Robolectric's main-looper clock forward three seconds and runs any delayed
        // posts that fall due in that span, so the splash's timed work runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity screen = AppTestBase.next(splash, Login.class);
        // Any non-empty helpline text ends the wait, so the screenshot shows Login after its data
        // arrived.
        AppTestBase.waitFor("helpline", () -> ((TextView) screen.findViewById(R.id.tvhelpline)).length() > 0);
        show(screen, "target/start-1.png");
        String user = System.getProperty("user");
        // Without -Duser only start-1.png is written; a missing password property becomes an empty
        // string.
        if (user != null) {
            ((TextView) screen.findViewById(R.id.etUsername)).setText(user);
            ((TextView) screen.findViewById(R.id.etPassword)).setText(System.getProperty("password", ""));
            ((Button) screen.findViewById(R.id.bttnLogin)).performClick();
            // Either outcome ends the wait: a successful login finishes Login, while a refusal
            // shows the message dialog.
            AppTestBase.waitFor("login reply", () -> screen.isFinishing() || dialogShown());
            // isFinishing is read again to tell which of the two outcomes ended the wait; both
            // write start-2.png.
            if (screen.isFinishing()) {
                Activity dashboard = AppTestBase.next(screen, MainActivity2.class);
                // One more second of looper time lets work posted by the dashboard run before it
                // is drawn.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                show(dashboard, "target/start-2.png");
            } else {
                show(screen, "target/start-2.png");
            }
        }
        server.stop();
    }

    /**
     * Only a showing dialog that holds tvDialogText counts, so a dialog of any other layout does
     * not end the login wait.
     */
    private static boolean dialogShown() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.tvDialogText) != null;
    }

    private static void show(Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows: " + AppTestBase.texts(root));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // When a dialog is showing, it replaces the activity as what gets drawn, yet the
        // activity's texts have already been printed.
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
            System.out.println("== dialog shows: " + AppTestBase.texts(root));
        }
        // Bitmap.createBitmap throws on a width or height of zero, so a view that has not been
        // laid out still yields a 1×1 image instead of failing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to " + png);
    }
}
