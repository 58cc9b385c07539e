/*
 * Drives the user-management screens and checks both what they show and the inherited server's
 * state: adding downline users, listing distributors and super distributors, transferring balance,
 * and raising and deciding payment requests. Each test signs in as one of the reserved accounts
 * through as and opens a screen. It types into fields and clicks, then reads the in-app message
 * dialog and compares accounts, ledger and payment requests in server.state. Results that need a
 * server reply are read only after waitFor confirms they appeared. Input checks that answer at
 * once are read directly with message.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubserver.State;

public class UsersTest extends AppTestBase {

    /**
     * Seeded numbers by role; the tests below assert starting balances of 10000 for DIST, 5000 for
     * RETAILER and 25000 for SD.
     */
    static final String ADMIN = "9000000001", SUPER_ADMIN = "9000000002", SD = "9000000003", DIST = "9000000004", RETAILER = "9000000005";

    /**
     * Passes the usertype stored for that number, so the signed-in session carries the role the
     * account has in server state.
     */
    private void as(String user) {
        signInReserved(user, server.state.find(user).usertype);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist and are
     * visible; screens opened this way receive no intent extras.
     */
    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The text of the message dialog (my_dialog) on show, or null. */
    static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Yields null unless the latest dialog is showing and holds tvDialogText, so a
        // confirmation AlertDialog on top reads as no message.
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.tvDialogText);
        return t == null ? null : t.getText().toString();
    }

    /**
     * Used where the message follows a server round trip; validation messages shown at once are
     * read with message directly.
     */
    static String awaitMessage() {
        waitFor("message", () -> message() != null);
        return message();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Goes through the decor view so the same View overload also serves dialog windows, as decide
     * does.
     */
    static void type(Activity a, int id, String text) {
        type(a.getWindow().getDecorView(), id, text);
    }

    static void yes() {
        // Idling the main looper after the click lets the button's handler run before the caller
        // continues.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> items(Spinner spinner) {
        List<String> out = new ArrayList<>();
        // Reads every position, so the placeholder at index 0 is part of the returned list.
        for (int i = 0; i < spinner.getCount(); i++) out.add(spinner.getItemAtPosition(i).toString());
        return out;
    }

    /** Waits for n rows of the grid to be laid out. */
    static GridView rows(Activity a, int n) {
        GridView grid = a.findViewById(R.id.gridView);
        // Both the adapter count and the laid-out child count must equal n: after the search
        // below, the grid goes from 2 rows to exactly 1 before getChildAt(0) is used.
        waitFor(n + " rows", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == n && grid.getChildCount() == n);
        return grid;
    }

    @Test
    public void superAdminAddsRetailerWhoCanThenLogIn() {
        as(SUPER_ADMIN);
        Adduser add = open(Adduser.class);
        Spinner types = add.findViewById(R.id.spUsertype);
        assertEquals(Arrays.asList(" - Select Usertype - ", "Super Distributor", "Distributor", "Retailer"), items(types));
        // Index 3 is "Retailer" in the list asserted just above.
        types.setSelection(3);
        // Idling lets the spinner's selection listener run before the form is filled.
        shadowOf(Looper.getMainLooper()).idle();
        type(add, R.id.etName, "Ravi Kumar");
        type(add, R.id.etNumber, "9100000001");
        type(add, R.id.etUsername, "Ravi Stores");
        type(add, R.id.etEmail, "ravi@example.com");
        type(add, R.id.etCity, "Pune");
        type(add, R.id.etPostalCode, "411001");
        type(add, R.id.etAddress, "1 Market Road");
        add.findViewById(R.id.bttnAdd).performClick();
        // The awaited text is passed as the assertion message, so a failure shows what the dialog
        // said.
        assertTrue(awaitMessage(), message().contains("added successfully"));
        assertEquals("", ((TextView) add.findViewById(R.id.etName)).getText().toString());
        State.Account a = server.state.find("9100000001");
        assertEquals("Retailer", a.usertype);
        // The new account's parent is the signed-in creator.
        assertEquals(SUPER_ADMIN, a.parent);
        assertEquals("Ravi Stores", a.shop);

        Login login = open(Login.class);
        type(login, R.id.etUsername, "9100000001");
        // Logs in with the password the server stored for the new account.
        type(login, R.id.etPassword, a.password);
        login.findViewById(R.id.bttnLogin).performClick();
        waitFor("login", login::isFinishing);
        assertEquals(MainActivity2.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addUserOffersTypesByUsertypeAndChecksInput() {
        as(DIST);
        Adduser add = open(Adduser.class);
        // Across these cases the offered types are the ones below the signed-in role: DIST gets
        // Retailer only, while SD gets Distributor and Retailer.
        assertEquals(Arrays.asList(" - Select Usertype - ", "Retailer"), items(add.findViewById(R.id.spUsertype)));
        add.findViewById(R.id.bttnAdd).performClick();
        // With the placeholder still selected, the refusal appears at once, so no wait is needed.
        assertEquals("Please select usertype", message());
        as(SD);
        assertEquals(Arrays.asList(" - Select Usertype - ", "Distributor", "Retailer"), items(open(Adduser.class).findViewById(R.id.spUsertype)));
    }

    @Test
    public void downlineListSearchesResendsPasswordAndOpensTransfer() {
        as(DIST);
        Intent hub = new Intent(app, ActivityRechargeService.class).putExtra("title", "Users");
        ActivityRechargeService users = Robolectric.buildActivity(ActivityRechargeService.class, hub).setup().get();
        GridView tiles = users.findViewById(R.id.grid_view_image_text);
        tiles.performItemClick(null, 2, 0); // Add Users, Balance Transfer, Retailer List
        DistributorList list = next(users, DistributorList.class);
        // Two rows: RETAILER and the account 9000000009 ("New User"), both under DIST.
        GridView grid = rows(list, 2);
        List<String> shown = texts(grid);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Retailer", RETAILER, "₹ 5000.00", "New User")));
        grid.performItemClick(grid.getChildAt(0), 0, 0); // a tap on a row does nothing
        assertFalse(list.isFinishing());

        // Searching "New" narrows the grid to the single row for 9000000009.
        type(list, R.id.etNo, "New");
        list.findViewById(R.id.bttnSearch).performClick();
        grid = rows(list, 1);
        assertTrue(texts(grid).contains("9000000009"));

        grid.getChildAt(0).findViewById(R.id.imgForgot).performClick();
        // The password resend asks for confirmation first, and yes accepts it.
        yes();
        assertTrue(awaitMessage(), message().contains("Password sent"));

        grid.getChildAt(0).findViewById(R.id.bttnTransfer).performClick();
        // The transfer button opens CreditBalance with the row's number already filled in.
        CreditBalance transfer = next(list, CreditBalance.class);
        assertEquals("9000000009", ((TextView) transfer.findViewById(R.id.etUsername)).getText().toString());
    }

    @Test
    public void superDistributorListShowsThemAndIgnoresRowTaps() {
        as(ADMIN);
        SDList list = open(SDList.class);
        GridView grid = rows(list, 1);
        assertTrue(texts(grid).containsAll(Arrays.asList("Super Distributor", SD, "₹ 25000.00")));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertFalse(list.isFinishing());
    }

    private CreditBalance transfer(String user, String amount, boolean debit) {
        CreditBalance screen = open(CreditBalance.class);
        // Credit is the default; debit is chosen only by checking rbDebit.
        if (debit) ((android.widget.RadioButton) screen.findViewById(R.id.rbDebit)).setChecked(true);
        type(screen, R.id.etUsername, user);
        type(screen, R.id.etAmount, amount);
        type(screen, R.id.etRemarks, "float");
        screen.findViewById(R.id.bttnAdd).performClick();
        // Waits for the reply so callers can read message and server state straight away.
        awaitMessage();
        return screen;
    }

    @Test
    public void balanceTransferCreditsAndDebitsBothAccountsInTheLedger() {
        as(DIST);
        int before = server.state.ledger.size();
        // Crediting 700 moves it from DIST to RETAILER: 10000 − 700 = 9300 and 5000 + 700 = 5700.
        // One ledger row is written per account, and the sender's stored "Balance" preference and
        // tvMain show 9300.00.
        CreditBalance screen = transfer(RETAILER, "700", false);
        assertTrue(message(), message().contains("credited"));
        assertEquals(9300, server.state.find(DIST).balance, 0.001);
        assertEquals(5700, server.state.find(RETAILER).balance, 0.001);
        assertEquals(before + 2, server.state.ledger.size());
        assertEquals("9300.00", app.getSharedPreferences("MyPrefs", 0).getString("Balance", null));
        assertTrue(((TextView) screen.findViewById(R.id.tvMain)).getText().toString().contains("9300.00"));

        // Debiting 200 reverses the direction: DIST 9300 + 200 = 9500 and RETAILER 5700 − 200 =
        // 5500. The newest ledger row is DIST's credit of 200.
        screen = transfer(RETAILER, "200", true);
        assertEquals("DEBIT BALANCE", ((TextView) screen.findViewById(R.id.bttnAdd)).getText().toString());
        assertEquals(9500, server.state.find(DIST).balance, 0.001);
        assertEquals(5500, server.state.find(RETAILER).balance, 0.001);
        State.LedgerEntry last = server.state.ledger.get(server.state.ledger.size() - 1);
        assertEquals(DIST, last.user);
        assertEquals(200, last.credit, 0.001);
    }

    @Test
    public void balanceTransferChecksInputAndShowsRefusal() {
        as(DIST);
        CreditBalance screen = open(CreditBalance.class);
        screen.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Please enter mobile no", message());
        // Nine digits are refused as an invalid mobile number.
        type(screen, R.id.etUsername, "900000000");
        screen.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Please enter valid mobile no", message());
        // 20000 exceeds DIST's 10000, so the server refuses it and the balance stays at 10000.
        transfer(RETAILER, "20000", false);
        assertTrue(message(), message().startsWith("Insufficient balance"));
        assertEquals(10000, server.state.find(DIST).balance, 0.001);
    }

    @Test
    public void paymentRequestGoesToUplineAndIsListed() {
        as(RETAILER);
        Paymentreq screen = open(Paymentreq.class);
        Spinner banks = screen.findViewById(R.id.spBanks);
        // Three entries: the placeholder plus two bank accounts loaded from the server.
        waitFor("banks", () -> banks.getCount() == 3);
        assertEquals(" - Select Bank - ", banks.getItemAtPosition(0));
        screen.findViewById(R.id.bttnAdd).performClick();
        assertEquals("Please select payment mode", message());
        ((Spinner) screen.findViewById(R.id.spPaymentMode)).setSelection(3); // D. D
        // Position 2 maps to bankAccounts.get(1) because position 0 is the placeholder, which is
        // what the bankId assertion checks.
        banks.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        type(screen, R.id.etAmount, "1500");
        type(screen, R.id.etReference, "UTR123");
        type(screen, R.id.etRemarks, "deposit");
        screen.findViewById(R.id.bttnAdd).performClick();
        // The request goes to DIST, the retailer's parent.
        assertTrue(awaitMessage(), message().contains("sent to " + DIST));
        State.PaymentRequest r = server.state.paymentRequests.get(0);
        assertEquals("UTR123", r.reference);
        assertEquals("D. D", r.mode);
        assertEquals(server.state.bankAccounts.get(1).id, r.bankId);
        assertEquals(1500, r.amount, 0.001);

        // Opening the screen again lists the request just sent as a history row.
        Paymentreq again = open(Paymentreq.class);
        GridView history = rows(again, 1);
        assertTrue(texts(history).toString(), texts(history).containsAll(Arrays.asList("Pending", "D. D", "₹ 1500.00")));
        history.performItemClick(history.getChildAt(0), 0, 0);
        assertFalse(again.isFinishing());
    }

    /**
     * Adds a request straight into server state, with the user's parent as approver, so it appears
     * on that parent's approval screen without going through the form.
     */
    private State.PaymentRequest request(String user, double amount) {
        State.PaymentRequest r = new State.PaymentRequest();
        r.id = server.state.nextId();
        r.user = user;
        r.approver = server.state.find(user).parent;
        r.bankId = server.state.bankAccounts.get(0).id;
        r.amount = amount;
        r.mode = "NEFT";
        r.reference = "UTR9";
        r.remarks = "";
        r.balanceType = "Main";
        r.date = new Date();
        server.state.paymentRequests.add(r);
        return r;
    }

    private void decide(UserPaymentRequest screen, int rows, int button, String remarks) {
        rows(screen, rows).getChildAt(0).findViewById(button).performClick();
        // The confirmation must be accepted first, because only then does the remarks AlertDialog
        // exist for getLatestAlertDialog to return.
        yes();
        AlertDialog remarksDialog = ShadowAlertDialog.getLatestAlertDialog();
        type(remarksDialog.getWindow().getDecorView(), R.id.etRemarks, remarks);
        remarksDialog.findViewById(R.id.bttnSubmit).performClick();
        awaitMessage();
    }

    @Test
    public void approverAcceptsOneRequestAndRejectsAnother() {
        // Both requesters are under DIST, so DIST's screen lists two rows, and row 0 holds
        // RETAILER's 800.
        State.PaymentRequest accept = request(RETAILER, 800), reject = request("9000000009", 300);
        as(DIST);
        UserPaymentRequest screen = open(UserPaymentRequest.class);
        assertTrue(texts(rows(screen, 2)).toString(), texts(rows(screen, 2)).containsAll(Arrays.asList(RETAILER, "NEFT (Ref UTR9)", "800.00")));
        decide(screen, 2, R.id.bttnAccept, "received");
        assertTrue(message(), message().contains("accepted"));
        assertEquals("Accepted", accept.status);
        assertEquals("received", accept.reply);
        // Accepting 800 moves it from approver to requester: 10000 − 800 = 9200 and 5000 + 800 =
        // 5800.
        assertEquals(9200, server.state.find(DIST).balance, 0.001);
        assertEquals(5800, server.state.find(RETAILER).balance, 0.001);

        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // Pressing OK on the result leads to a fresh UserPaymentRequest that now lists only the
        // remaining request.
        screen = next(screen, UserPaymentRequest.class);
        decide(screen, 1, R.id.bttnReject, "no deposit seen");
        assertEquals("Rejected", reject.status);
        // After rejecting the 300, the requester's balance reads 500.
        assertEquals(500, server.state.find("9000000009").balance, 0.001);

        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        UserPaymentRequest empty = next(screen, UserPaymentRequest.class);
        // With no requests left, the reopened screen finishes itself and shows the toast checked
        // below.
        waitFor("finish", empty::isFinishing);
        assertEquals("No payment request found", ShadowToast.getTextOfLatestToast());
    }
}
