/*
 * Robolectric tests that drive the account screens against the stub server that AppTestBase starts
 * for each test. Each test either logs in through Login or writes MyPrefs directly with signIn,
 * then builds a screen, types into its fields and clicks its buttons. It pumps the main looper
 * with waitFor until the server's reply shows, then checks both what the screen shows (dialog
 * text, toasts, field errors) and the stub server's State. The static helpers type, text,
 * dialogText and prefs read and write views and preferences, and next follows the activity that a
 * screen started. Credentials must be in MyPrefs before a screen that reads them is built.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.mobile.hadisamultirecharge.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

/** Account jobs: change password, profile, language, about/contact, hash market, forgot password, register. */
public class AccountTest extends AppTestBase {

    /** Logs in through the Login screen, which leaves the prefs the dashboards read. */
    static Login login(String user, String password) {
        // setup() runs create, start and resume, so the views exist before anything is typed.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.etUsername, user);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.bttnLogin).performClick();
        // The login request is answered asynchronously, so success is detected by pumping the
        // looper until Login finishes itself.
        waitFor("login", login::isFinishing);
        return login;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the my_dialog shown last, or null. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so the isShowing check makes this return null
        // once it is closed; a dialog without tvDialogText also gives null.
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.tvDialogText);
        return t == null ? null : t.getText().toString();
    }

    static SharedPreferences prefs() {
        // This uses the same file name and mode that AppTestBase.signIn writes to, so both helpers
        // see the same values.
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    private <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    @Test
    public void firstLoginChangesPasswordThenDashboardLogsInWithTheNewOne() {
        // Account 9000000009 is the seeded account that is flagged for a first-time password
        // change, as the firstTime check below shows.
        State.Account account = server.state.find("9000000009");
        login(account.username, "1234");
        // Built with this action, MainActivity finishes at once and starts ChangePwd, which next
        // picks up.
        MainActivity old = Robolectric.buildActivity(MainActivity.class, new Intent("OPEN_ACTIVITY_MainActivity")).setup().get();
        assertTrue(old.isFinishing());
        ChangePwd screen = next(old, ChangePwd.class);
        // The wrong current password "9999" is rejected on the screen itself: the layout error is
        // set right after the click, with no waiting.
        type(screen, R.id.etOldPwd, "9999");
        type(screen, R.id.etNewPwd, "5678");
        type(screen, R.id.etConPwd, "5678");
        screen.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Please enter current password", ((TextInputLayout) screen.findViewById(R.id.CustomTextInputLayout)).getError());
        type(screen, R.id.etOldPwd, "1234");
        // The confirmation "5679" does not match the new password "5678", so the screen shows a
        // dialog instead of sending a request.
        type(screen, R.id.etConPwd, "5679");
        screen.findViewById(R.id.bttnAdd).performClick();
        assertEquals("New password and confirm password not same", dialogText());
        // Neither rejected attempt reached the server: the stored password is still the seeded
        // one.
        assertEquals("1234", account.password);

        TextView confirm = screen.findViewById(R.id.etConPwd);
        confirm.setText("5678");
        screen.findViewById(R.id.imgPassword3).performClick(); // the eye shows the password, then hides it again
        assertFalse(confirm.getTransformationMethod() instanceof PasswordTransformationMethod);
        screen.findViewById(R.id.imgPassword3).performClick();
        assertTrue(confirm.getTransformationMethod() instanceof PasswordTransformationMethod);
        screen.findViewById(R.id.bttnAdd).performClick();
        // Only this third attempt goes to the server, so the test waits for the reply dialog.
        waitFor("reply", () -> "Password changed successfully".equals(dialogText()));
        assertEquals("5678", account.password);
        assertFalse(account.firstTime);
        // The screen rewrites MyPrefs, so later requests from the dashboard carry the new
        // password.
        assertEquals("5678", prefs().getString("Password", null));
        assertEquals("False", prefs().getString("firsttime", null));
        // Pressing OK finishes ChangePwd and starts MainActivity2.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        assertTrue(screen.isFinishing());
        MainActivity2 home = next(screen, MainActivity2.class);
        // The balance, formatted by State.money, appears only if the dashboard's request with the
        // new password was accepted.
        waitFor("balance", () -> text(home, R.id.txt_balance).contains(State.money(account.balance)));
        assertNotNull(server.state.login(account.username, "5678"));
    }

    @Test
    public void profileShowsAndSavesNameAndEmail() {
        // This only writes MyPrefs; no login request is sent.
        signIn("9000000005", "1234", "Retailer");
        EditProfile screen = open(EditProfile.class);
        waitFor("profile", () -> text(screen, R.id.etName).equals("Retailer"));
        assertEquals("9000000005", text(screen, R.id.etNumber));
        assertEquals("retailer@example.com", text(screen, R.id.etEmail));
        type(screen, R.id.etName, "Ravi Stores");
        type(screen, R.id.etEmail, "ravi@example.com");
        // Save is an options-menu item, so a RoboMenuItem with its id is passed straight to the
        // handler.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.mybutton));
        waitFor("reply", () -> "Profile updated".equals(dialogText()));
        assertEquals("Ravi Stores", server.state.find("9000000005").name);
        // A fresh screen loads the profile from the server again, which proves the email change
        // was stored there.
        EditProfile again = open(EditProfile.class);
        waitFor("profile", () -> text(again, R.id.etEmail).equals("ravi@example.com"));
    }

    @Test
    public void chosenLanguageIsSaved() {
        // No sign-in is needed for this screen.
        ChangeLanguage screen = open(ChangeLanguage.class);
        screen.findViewById(R.id.bttnSearch).performClick();
        // Tapping save before any choice stores the preselected language.
        assertEquals("english", prefs().getString("lang", null)); // the shown choice before any tap
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The RecyclerView lays out its rows on the looper, so the holder at position 2 may not
        // exist yet.
        waitFor("list", () -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The title switches to the chosen language as soon as the row is tapped, before anything
        // is saved.
        assertEquals("कृपया अपनी भाषा चुनें", text(screen, R.id.tvName));
        screen.findViewById(R.id.bttnSearch).performClick();
        assertEquals("hindi", prefs().getString("lang", null));
        assertEquals("Saved your language", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutUsShowsServersTextAndChecksForUpdate() {
        signIn("9000000005", "1234", "Retailer");
        AboutUs screen = open(AboutUs.class);
        // The about text comes from the server, so the test waits until it appears.
        waitFor("about", () -> text(screen, R.id.tvSubtext).startsWith("Multi Recharge lets retailers"));
        assertEquals("Version 1.0.2", text(screen, R.id.tvVersion));
        screen.findViewById(R.id.bttnAdd).performClick();
        // The update button answers with an AlertDialog, not a my_dialog, so ShadowAlertDialog is
        // used to find it.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void contactUsShowsServersNumbersHoursMailsAndAddress() {
        signIn("9000000005", "1234", "Retailer");
        ContactUs screen = open(ContactUs.class);
        // The settings arrive asynchronously, so the test waits for the first field to become
        // non-empty.
        waitFor("settings", () -> text(screen, R.id.tvCC).length() > 0);
        // The two customer-care numbers are shown joined by a comma, as the server sends them.
        assertEquals("1800 000 1111,1800 000 2222", text(screen, R.id.tvCC));
        assertEquals("Mon-Sat 9:00 AM - 7:00 PM", text(screen, R.id.tvHrs));
        assertEquals("support@example.com", text(screen, R.id.tvEmail));
        assertEquals("1 Example Street, Example City 400001", text(screen, R.id.tvAddress));
        assertTrue(text(screen, R.id.tvWelcome).endsWith("email us on support@example.com"));
    }

    @Test
    public void settingsRefusedShowServersMessage() {
        // The stored password is wrong, so the server refuses the settings request.
        signIn("9000000005", "wrong", "Retailer");
        ContactUs screen = open(ContactUs.class);
        waitFor("message", () -> dialogText() != null);
        assertEquals("Invalid user name or password", dialogText());
        // On refusal, the fields stay empty and only the message is shown.
        assertEquals("", text(screen, R.id.tvCC));
    }

    @Test
    public void forgotPasswordResetsThePasswordOfThatMobile() {
        State.Account account = server.state.find("9000000005");
        // The screen is built from an explicit intent for Forgot.
        Forgot screen = Robolectric.buildActivity(Forgot.class, new Intent(app, Forgot.class)).setup().get();
        type(screen, R.id.etMobile, "9000000005");
        screen.findViewById(R.id.bttnLogin).performClick();
        waitFor("reply", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("A new password has been sent to your mobile number", ShadowToast.getTextOfLatestToast());
        // After a successful reset, the mobile field is cleared.
        assertEquals("", text(screen, R.id.etMobile));
        assertNotEquals("1234", account.password);
        // The old password "1234" no longer works after the reset.
        assertNull(server.state.login("9000000005", "1234"));
        // Logging in with the password the server generated proves that the new password is
        // usable.
        login("9000000005", account.password);
    }

    @Test
    public void forgotPasswordRejectsShortAndUnknownMobiles() {
        Forgot screen = open(Forgot.class);
        // Five digits fail the length check on the screen, which sets an error on the field and
        // sends no request.
        type(screen, R.id.etMobile, "90000");
        screen.findViewById(R.id.bttnLogin).performClick();
        assertEquals("Please enter valid mobile no", ((TextView) screen.findViewById(R.id.etMobile)).getError().toString());
        // A well-formed number that the server does not know gets the server's refusal in a
        // dialog.
        type(screen, R.id.etMobile, "9876543210");
        screen.findViewById(R.id.bttnLogin).performClick();
        waitFor("reply", () -> dialogText() != null);
        assertEquals("Mobile number 9876543210 is not registered", dialogText());
    }

    @Test
    public void registeredAccountLogsInAndIsAskedForANewPassword() {
        // Login stays alive through registration and is reused below to sign in.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The register link starts Register from Login.
        login.findViewById(R.id.tvRegister).performClick();
        Register screen = next(login, Register.class);
        type(screen, R.id.etName, "Asha Traders");
        type(screen, R.id.etMobile, "9123456789");
        type(screen, R.id.etEmail, "asha@example.com");
        type(screen, R.id.etAddress, "2 Market Road");
        type(screen, R.id.etCity, "Surat");
        type(screen, R.id.etPostalCode, "395001");
        screen.findViewById(R.id.bttnSubmit).performClick();
        waitFor("reply", () -> dialogText() != null && dialogText().startsWith("Registration successful"));
        // On success, the form is cleared.
        assertEquals("", text(screen, R.id.etName));
        State.Account account = server.state.find("9123456789");
        assertEquals("Asha Traders", account.name);
        assertEquals("Surat", account.city);

        // The password comes from the server's State, since the account was created there.
        type(login, R.id.etUsername, "9123456789");
        type(login, R.id.etPassword, account.password);
        login.findViewById(R.id.bttnLogin).performClick();
        waitFor("login", login::isFinishing);
        // MainActivity2 hands a new account straight on to ChangePwd, with the firsttime extra set
        // to "True".
        assertEquals("True", next(next(login, MainActivity2.class), ChangePwd.class).getIntent().getStringExtra("firsttime"));
    }

    @Test
    public void registerChecksItsFieldsAndTheServerRefusesAKnownMobile() {
        Register screen = open(Register.class);
        type(screen, R.id.etName, "Asha Traders");
        type(screen, R.id.etMobile, "9000000005");
        // Name and mobile are filled in, so the missing email is the first field to fail; it fails
        // on the screen, with no waiting.
        screen.findViewById(R.id.bttnSubmit).performClick();
        assertEquals("Please enter email", dialogText());
        type(screen, R.id.etEmail, "asha@example.com");
        type(screen, R.id.etAddress, "2 Market Road");
        type(screen, R.id.etCity, "Surat");
        type(screen, R.id.etPostalCode, "395001");
        screen.findViewById(R.id.bttnSubmit).performClick();
        // The server refuses a mobile that is already registered.
        waitFor("reply", () -> dialogText() != null && dialogText().contains("already registered"));
        // On refusal, the form keeps what was typed.
        assertEquals("Asha Traders", text(screen, R.id.etName));
    }
}
