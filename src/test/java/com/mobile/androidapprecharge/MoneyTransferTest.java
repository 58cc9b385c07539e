/*
 * Robolectric tests that drive the sender, beneficiary and transfer screens against a stub server
 * whose State holds senders, beneficiaries, OTPs, transfers and user balances. Each test seeds
 * that State, signs in, opens SendMoney and follows the intents it starts into Dmr, its tab
 * fragments and the child activities those tabs start. The test then checks both what the screens
 * show and how the server's State changed. The helpers must run in order: a sender has to be
 * seeded before openDmr, because the search only reaches Dmr for a mobile the server knows.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mobile.hadisamultirecharge.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

public class MoneyTransferTest extends AppTestBase {

    /**
     * USER is the signed-in retailer; SENDER is the ten-digit remitter that seedSender places on
     * the server, and the first test shows that nine digits are refused.
     */
    static final String USER = "9000000005", SENDER = "9800000001";

    /**
     * This is the same preferences file the app reads and writes; tests check senderid,
     * sendermobile and data in it and preset Balance2.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** A sender on the server with one beneficiary, as a test's starting data. */
    private State.Sender seedSender(boolean verified) {
        State.Sender s = new State.Sender();
        s.id = server.state.nextId();
        s.mobile = SENDER;
        s.name = "Ravi Kumar";
        s.verified = verified;
        // The 5000 consumed limit underlies the Dmr figures: with the 25000 total the tests
        // expect, the remaining limit is 25000 - 5000 = 20000.
        s.consumedLimit = 5000;
        State.Beneficiary b = new State.Beneficiary();
        b.id = server.state.nextId();
        b.name = "Asha Devi";
        b.account = "123456789012";
        b.ifsc = "SBIN0001234";
        b.bank = "State Bank";
        s.beneficiaries.add(b);
        // Senders are keyed by mobile, so the app's search for SENDER finds this entry.
        server.state.senders.put(s.mobile, s);
        return s;
    }

    private SendMoney openSendMoney() {
        signIn(USER, "1234", "Retailer");
        // The balance is written after sign-in and before the activity is built, so it is in place
        // when SendMoney renders tvBalance as "₹ 2000.00".
        prefs().edit().putString("Balance2", "2000.00").commit();
        // setup() runs the activity through create, start and resume, so its views and listeners
        // exist on return.
        return Robolectric.buildActivity(SendMoney.class).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void search(SendMoney sm, String mobile) {
        type(sm, R.id.etMobile, mobile);
        sm.findViewById(R.id.bttnSearch).performClick();
    }

    /**
     * Null is returned when there is no dialog or it is dismissed, so a wait keeps polling instead
     * of reading the text of a closed dialog; the text comes from the app's own tvDialogText view.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.tvDialogText);
        return t == null ? null : t.getText().toString();
    }

    private static void waitDialog(String containing) {
        // The condition re-reads the latest dialog on every check, so it matches the first dialog
        // that shows the wanted text.
        waitFor("dialog " + containing, () -> dialogText() != null && dialogText().contains(containing));
    }

    private static void confirm() {
        // Validate, delete and transfer all ask for confirmation in an AlertDialog; this waits for
        // it and presses the positive button.
        waitFor("confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Looks up the seeded sender as a user would and returns the money-transfer home it opens. */
    private Dmr openDmr() {
        SendMoney sm = openSendMoney();
        search(sm, SENDER);
        Dmr dmr = started(sm, Dmr.class);
        // The wait covers both the Beneficiaries and Dmrlist tabs, so callers can read rows of
        // either without waiting again.
        waitFor("tabs", () -> tab(dmr, Beneficiaries.class) != null && tab(dmr, Dmrlist.class) != null);
        return dmr;
    }

    /** The activity that from started last, once it is started (SendMoney's permission request is one too). */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        waitFor(type.getSimpleName(), () -> {
            // peek does not consume the intent, so earlier starts such as SendMoney's permission
            // request keep the wait going until an intent for the wanted class is next; next then
            // takes it.
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName());
        });
        return next(from, type);
    }

    private static <T extends Fragment> T tab(Dmr dmr, Class<T> type) {
        for (Fragment f : dmr.getSupportFragmentManager().getFragments()) {
            // A fragment counts only once its view exists, so a tab that is attached but not yet
            // inflated yields null and the callers' waits continue.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    private static <T extends Fragment> T show(Dmr dmr, int position, Class<T> type) {
        ((ViewPager) dmr.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        waitFor("tab " + type.getSimpleName(), () -> tab(dmr, type) != null);
        return tab(dmr, type);
    }

    private static GridView grid(Fragment f) {
        GridView g = f.getView().findViewById(R.id.gridView);
        // A GridView creates its child rows only during layout, so an explicit measure and layout
        // at 1080x1920 is needed before getChildAt can return them.
        g.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        g.layout(0, 0, 1080, 1920);
        return g;
    }

    private static View row(Fragment f, int position) {
        GridView g = grid(f);
        // The assertion names the missing row, so a short list fails with a message rather than a
        // null view.
        assertTrue("row " + position, g.getChildCount() > position);
        return g.getChildAt(position);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void waitToast(String containing) {
        // String.valueOf turns a missing toast into "null", so the check simply fails until a
        // toast arrives instead of throwing.
        waitFor("toast " + containing, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(containing));
    }

    @Test
    public void unverifiedSenderConfirmsWithOtpThenOpensDmr() {
        State.Sender s = seedSender(false);
        SendMoney sm = openSendMoney();
        assertEquals("₹ 2000.00", ((TextView) sm.findViewById(R.id.tvBalance)).getText().toString());
        assertNotNull(((ImageView) sm.findViewById(R.id.GifImageView)).getDrawable());
        // A nine-digit number is rejected locally, so the dialog can be read at once without
        // waiting.
        search(sm, "980000000");
        assertEquals("Enter valid mobile no", dialogText());
        search(sm, SENDER);
        View otpField = sm.findViewById(R.id.etOTP);
        waitFor("OTP field", otpField::isShown);
        // For an unverified sender the search locks the mobile field and shows the OTP field; the
        // same search button then submits the OTP.
        assertFalse(sm.findViewById(R.id.etMobile).isEnabled());
        type(sm, R.id.etOTP, "0000");
        sm.findViewById(R.id.bttnSearch).performClick();
        waitDialog("Invalid OTP");
        assertFalse(s.verified);
        // This is the OTP the stub server generated for this mobile.
        type(sm, R.id.etOTP, server.state.otps.get(SENDER));
        sm.findViewById(R.id.bttnSearch).performClick();
        started(sm, Dmr.class);
        assertTrue(sm.isFinishing() && s.verified);
        SharedPreferences p = prefs();
        assertEquals(String.valueOf(s.id), p.getString("senderid", null));
        assertEquals(SENDER, p.getString("sendermobile", null));
        assertTrue(p.getString("data", "").contains("Asha Devi"));
    }

    @Test
    public void unknownNumberRegistersSenderWithOtpAndOpensItsDmr() {
        seedSender(true);
        // Opening Dmr for the seeded sender first leaves its beneficiaries in the data preference,
        // so the empty grid at the end shows that the new sender's list is not built from that
        // earlier data.
        openDmr(); // an earlier sender leaves its beneficiaries in pref data
        SendMoney sm = openSendMoney();
        String mobile = "9811111111";
        search(sm, mobile);
        addremitter add = started(sm, addremitter.class);
        assertEquals(mobile, ((TextView) add.findViewById(R.id.etMobile)).getText().toString());
        type(add, R.id.etName, "Meena");
        add.findViewById(R.id.bttnSubmit).performClick();
        // The missing surname is caught before any request, so the dialog is checked without
        // waiting.
        assertEquals("Please enter surname", dialogText());
        type(add, R.id.etSurname, "Shah");
        type(add, R.id.etPincode, "400001");
        add.findViewById(R.id.bttnSubmit).performClick();
        waitFor("OTP field", add.findViewById(R.id.etOTP)::isShown);
        State.Sender s = server.state.senders.get(mobile);
        assertFalse(s.verified);
        type(add, R.id.etOTP, "0000");
        add.findViewById(R.id.bttnOTP).performClick();
        waitDialog("Invalid OTP");
        type(add, R.id.etOTP, server.state.otps.get(mobile));
        add.findViewById(R.id.bttnOTP).performClick();
        Dmr dmr = started(add, Dmr.class);
        assertTrue(add.isFinishing() && s.verified);
        assertEquals(String.valueOf(s.id), prefs().getString("senderid", null));
        // tvDetails shows the name and then the mobile with the +91 prefix.
        assertEquals("Meena (+91 " + mobile + ")", ((TextView) dmr.findViewById(R.id.tvDetails)).getText().toString());
        waitFor("tabs", () -> tab(dmr, Beneficiaries.class) != null);
        assertEquals(0, grid(tab(dmr, Beneficiaries.class)).getCount());
    }

    @Test
    public void dmrShowsSenderLimitsAndThreeTabs() {
        seedSender(true);
        Dmr dmr = openDmr();
        assertEquals("Ravi Kumar (+91 " + SENDER + ")", ((TextView) dmr.findViewById(R.id.tvDetails)).getText().toString());
        assertEquals("Total limit:\n₹ 25000.00", ((TextView) dmr.findViewById(R.id.tvTotalLimit)).getText().toString());
        assertEquals("Consumed limit:\n₹ 5000.00", ((TextView) dmr.findViewById(R.id.tvConsumedLimit)).getText().toString());
        assertEquals("Remaining limit:\n₹ 20000.00", ((TextView) dmr.findViewById(R.id.tvRemainingLimit)).getText().toString());
        TabLayout tabs = dmr.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"Beneficiaries", "Transactions", "Add"};
        // The first text in each tab's custom view is its title.
        for (int i = 0; i < 3; i++) assertEquals(titles[i], texts(tabs.getTabAt(i).getCustomView()).get(0));
        assertTrue(texts(show(dmr, 2, AddBene.class).getView()).contains("Add"));
    }

    @Test
    public void beneficiariesTabListsTheSendersBeneficiaries() {
        seedSender(true);
        View r = row(tab(openDmr(), Beneficiaries.class), 0);
        assertEquals("Asha Devi", text(r, R.id.tvAccountName));
        assertEquals("123456789012", text(r, R.id.tvAccountNo));
        assertEquals("State Bank", text(r, R.id.tvBank));
        assertEquals("SBIN0001234", text(r, R.id.tvIFSC));
    }

    private static void addBene(AddBene f, String name, String account, String ifsc, String bank) {
        View v = f.getView();
        ((TextView) v.findViewById(R.id.etName)).setText(name);
        ((TextView) v.findViewById(R.id.etAccountNo)).setText(account);
        ((TextView) v.findViewById(R.id.etIFSC)).setText(ifsc);
        ((TextView) v.findViewById(R.id.etBankName)).setText(bank);
        v.findViewById(R.id.bttnAdd).performClick();
    }

    @Test
    public void addTabAddsBeneficiaryShownInBeneficiariesTab() {
        State.Sender s = seedSender(true);
        Dmr dmr = openDmr();
        addBene(show(dmr, 2, AddBene.class), "Kiran Rao", "998877665544", "HDFC0000123", "HDFC Bank");
        waitToast("added");
        // The new beneficiary is appended after the seeded one, so it is at index 1 on the server
        // and in row 1 of the Beneficiaries tab.
        assertEquals(2, s.beneficiaries.size());
        assertEquals("998877665544", s.beneficiaries.get(1).account);
        View r = row(show(dmr, 0, Beneficiaries.class), 1);
        assertEquals("Kiran Rao", text(r, R.id.tvAccountName));
    }

    @Test
    public void addTabRefusesMissingFieldsAndServersRejection() {
        State.Sender s = seedSender(true);
        AddBene f = show(openDmr(), 2, AddBene.class);
        // An empty name is refused at once; the short IFSC on the next call is reported only
        // later, hence waitDialog, and the server still holds one beneficiary.
        addBene(f, "", "998877665544", "HDFC0000123", "HDFC Bank");
        assertEquals("Please enter beneficiary name", dialogText());
        addBene(f, "Kiran Rao", "998877665544", "HDFC123", "HDFC Bank");
        waitDialog("valid IFSC");
        assertEquals(1, s.beneficiaries.size());
    }

    @Test
    public void validateButtonVerifiesAccountWithServer() {
        State.Sender s = seedSender(true);
        row(tab(openDmr(), Beneficiaries.class), 0).findViewById(R.id.bttnValidate).performClick();
        confirm();
        waitDialog("Account verified");
        assertTrue(s.beneficiaries.get(0).verified);
    }

    @Test
    public void deleteButtonDeletesBeneficiaryAfterOtp() {
        State.Sender s = seedSender(true);
        Dmr dmr = openDmr();
        row(tab(dmr, Beneficiaries.class), 0).findViewById(R.id.bttnDelete).performClick();
        confirm();
        // After confirmation, deletion continues in a DeleteBene screen started from Dmr, which
        // asks for the sender's OTP.
        DeleteBene del = started(dmr, DeleteBene.class);
        assertEquals("Asha Devi", ((TextView) del.findViewById(R.id.tvAccountName)).getText().toString());
        type(del, R.id.etOTP, "0000");
        del.findViewById(R.id.bttnTransfer).performClick();
        waitDialog("Invalid OTP");
        assertEquals(1, s.beneficiaries.size());
        type(del, R.id.etOTP, server.state.otps.get(SENDER));
        del.findViewById(R.id.bttnTransfer).performClick();
        waitFor("deleted", del::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("deleted"));
        assertTrue(s.beneficiaries.isEmpty());
        // The data preference no longer contains the deleted beneficiary's name element.
        assertFalse(prefs().getString("data", "").contains("<name>Asha Devi<"));
    }

    private TransferMoney openTransfer(Dmr dmr) {
        row(tab(dmr, Beneficiaries.class), 0).findViewById(R.id.bttnTransfer).performClick();
        return started(dmr, TransferMoney.class);
    }

    private static void transfer(TransferMoney t, String amount) {
        type(t, R.id.etAmount, amount);
        t.findViewById(R.id.bttnTransfer).performClick();
        confirm();
    }

    @Test
    public void transferSendsMoneyAndShowsInTransactions() {
        State.Sender s = seedSender(true);
        TransferMoney t = openTransfer(openDmr());
        assertEquals("Asha Devi", ((TextView) t.findViewById(R.id.tvAccountName)).getText().toString());
        transfer(t, "1000");
        waitDialog("sent to Asha Devi");
        assertEquals(1, server.state.transfers.size());
        State.Transfer tr = server.state.transfers.get(0);
        // The 2000 balance falls to 990 after a 1000 transfer, so 10 more than the amount is
        // taken; likewise the consumed limit rises from 5000 to 6000.
        assertEquals(990, server.state.find(USER).dmrBalance, 0.001);
        assertEquals(6000, s.consumedLimit, 0.001);
        // Dmr is opened again so that the limits and the transaction list are reloaded after the
        // transfer.
        Dmr dmr = openDmr();
        assertEquals("Consumed limit:\n₹ 6000.00", ((TextView) dmr.findViewById(R.id.tvConsumedLimit)).getText().toString());
        Dmrlist list = tab(dmr, Dmrlist.class);
        waitFor("transactions", () -> grid(list).getCount() == 1);
        View r = row(list, 0);
        assertEquals("Asha Devi", text(r, R.id.tvAccountName));
        assertEquals("₹ 1000.00", text(r, R.id.tvAmount));
        assertEquals("₹ 990.00", text(r, R.id.tvBalance));
        assertEquals("Success", text(r, R.id.tvStatus));
        assertEquals(tr.reference, text(r, R.id.tvTransactionId));
    }

    @Test
    public void transferOverBalanceOrRemainingLimitFailsWithMessage() {
        State.Sender s = seedSender(true);
        TransferMoney t = openTransfer(openDmr());
        t.findViewById(R.id.bttnTransfer).performClick();
        assertEquals("Please enter amount", dialogText());
        // 1995 is below the 2000 balance, but the extra 10 seen in the previous test would bring
        // the total to 2005, which the server refuses as insufficient.
        transfer(t, "1995");
        waitDialog("Insufficient");
        // With 24500 consumed of 25000, only 500 remains, so 1000 fails on the limit although the
        // balance would cover it.
        s.consumedLimit = 24500;
        transfer(t, "1000");
        waitDialog("remaining limit");
        assertTrue(server.state.transfers.isEmpty());
        assertEquals(2000, server.state.find(USER).dmrBalance, 0.001);
        // After both refusals nothing has been sent, the balance is unchanged and the typed amount
        // is kept for another try.
        assertEquals("1000", ((TextView) t.findViewById(R.id.etAmount)).getText().toString());
    }
}
