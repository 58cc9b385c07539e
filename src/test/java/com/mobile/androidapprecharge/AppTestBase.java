package com.mobile.androidapprecharge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** Starts the stub server for each test and points the app at it; helpers to drive screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** A password with characters that a query has to encode. */
    protected static final String RESERVED_PASSWORD = "12&34+5";

    protected StubServer server;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream console = System.out;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true));
        server = StubServer.start(0);
        AppConfig.baseUrl = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        startProviders(app);
    }

    /** Starts the content providers that the manifest declares, as Android does when the app starts. */
    public static void startProviders(Application app) {
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.setOut(console);
        // The next test is a new start of the app, whose provider makes its own initializer and WorkManager.
        forget(AppInitializer.class, "sInstance");
        forget(WorkManagerImpl.class, "sDelegatedInstance");
        forget(WorkManagerImpl.class, "sDefaultInstance");
        // No address the app asked for holds a password: the credentials go in the request's body.
        for (String address : server.addresses) assertFalse(address, address.toLowerCase().contains("password"));
        // Nor does the app print one: a logged address shows the page, or its password masked.
        Matcher shown = Pattern.compile("Password=[^*&\\s]+").matcher(printed.toString("UTF-8"));
        boolean leaked = shown.find();
        assertFalse(leaked ? shown.group() : "", leaked);
    }

    private static void forget(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Asks the stub server for a page as the app does, its query posted as a form body, returning the reply. */
    protected String post(String page) throws Exception {
        String[] parts = page.split("\\?", 2);
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + parts[0]).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(parts[1].getBytes("UTF-8"));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, failing after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in an account whose password is RESERVED_PASSWORD. */
    protected void signInReserved(String username, String usertype) {
        server.state.find(username).password = RESERVED_PASSWORD;
        signIn(username, RESERVED_PASSWORD, usertype);
    }

    /** What Login leaves in MyPrefs for a signed-in user, for screens reached after login. */
    protected void signIn(String username, String password, String usertype) {
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("Username", username).putString("Password", password)
                .putString("Usertype", usertype).commit();
    }

    /** Launches the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started from " + from, intent != null);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The texts (or hints) of the shown text views under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.add(s.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
