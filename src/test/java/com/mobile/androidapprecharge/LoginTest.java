/*
 * Robolectric tests of the login flow, each starting from SplashActivity as the app does when
 * launched. The splash waits on the main looper's clock, then starts Login, or MainActivity2 when
 * a login was remembered. Tests type credentials, click login and treat Login finishing as
 * success. They then follow the started activities with next and check the dashboard, the server's
 * error dialog, a field error or the hand-off to ChangePwd.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.State;

public class LoginTest extends AppTestBase {

    private Login openLogin() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time let the splash's delayed start run before next looks for
        // the started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(splash, Login.class);
    }

    /**
     * The remember box decides whether the next splash skips Login.
     */
    private void typeAndLogin(Login login, String user, String password, boolean remember) {
        ((TextView) login.findViewById(R.id.etUsername)).setText(user);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        ((android.widget.CheckBox) login.findViewById(R.id.chkRemember)).setChecked(remember);
        login.findViewById(R.id.bttnLogin).performClick();
    }

    /**
     * A closed dialog, or one without tvDialogText, yields null.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.tvDialogText);
        return t == null ? null : t.getText().toString();
    }

    @Test
    public void loginReachesDashboardWithServersBalanceAndName() {
        State.Account account = server.state.find("9000000005");
        Login login = openLogin();
        // The helpline text comes from the server; waiting for it lets that request finish before
        // login is tried.
        waitFor("helpline", () -> ((TextView) login.findViewById(R.id.tvhelpline)).length() > 0);
        typeAndLogin(login, account.username, account.password, false);
        waitFor("dashboard", login::isFinishing);
        MainActivity2 home = next(login, MainActivity2.class);
        TextView balance = home.findViewById(R.id.txt_balance);
        waitFor("balance", () -> balance.getText().toString().contains(State.money(account.balance)));
        assertEquals(account.name, ((TextView) home.findViewById(R.id.txt_name_home)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsServersMessage() {
        Login login = openLogin();
        typeAndLogin(login, "9000000005", "wrong", false);
        waitFor("message", () -> dialogText() != null);
        // The check ignores case, so it holds however the server capitalises its message.
        assertTrue(dialogText(), dialogText().toLowerCase().contains("invalid"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyUserNameIsRejectedBeforeAnyRequest() {
        Login login = openLogin();
        typeAndLogin(login, "", "1234", false);
        // A second of looper time passes, yet Login is still open and only the field error is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(((TextView) login.findViewById(R.id.etUsername)).getError());
        assertFalse(login.isFinishing());
    }

    @Test
    public void rememberedLoginGoesStraightToDashboardAtNextLaunch() {
        Login login = openLogin();
        // With remember set, the credentials are kept, so the second splash goes straight to
        // MainActivity2.
        typeAndLogin(login, "9000000005", server.state.find("9000000005").password, true);
        waitFor("dashboard", login::isFinishing);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        next(splash, MainActivity2.class);
    }

    @Test
    public void firstLoginOpensChangePassword() {
        State.Account account = server.state.find("9000000009");
        Login login = openLogin();
        typeAndLogin(login, account.username, account.password, false);
        waitFor("dashboard", login::isFinishing);
        MainActivity2 home = next(login, MainActivity2.class);
        // For a flagged account, the dashboard finishes at once and starts ChangePwd with the
        // firsttime extra set to "True".
        assertTrue(home.isFinishing());
        assertEquals("True", next(home, ChangePwd.class).getIntent().getStringExtra("firsttime"));
    }
}
