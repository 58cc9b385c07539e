/*
 * Robolectric tests for the bank-name and bank-account screens, run against the stub server. They
 * use the list, dialog and typing helpers imported from UsersTest, plus the base class's waitFor,
 * texts and next. Each admin test adds a record, edits it through a row's dialog, then deletes it,
 * and after each step checks the server's bankNames or bankAccounts. After an edit is confirmed,
 * the list screen finishes and relaunches itself, which okThenNext checks. The rows of the
 * original grid are still clicked afterwards.
 */
package com.mobile.androidapprecharge;

import static com.mobile.androidapprecharge.UsersTest.awaitMessage;
import static com.mobile.androidapprecharge.UsersTest.message;
import static com.mobile.androidapprecharge.UsersTest.open;
import static com.mobile.androidapprecharge.UsersTest.rows;
import static com.mobile.androidapprecharge.UsersTest.type;
import static com.mobile.androidapprecharge.UsersTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.State;

/**
 * The taller screen lets the grid lay out every bank-detail row, so rows can reach each child.
 */
@Config(qualifiers = "h1200dp") // the bank-details rows are tall: room for all of them
public class BanksTest extends AppTestBase {

    /**
     * The administrator signs in with RESERVED_PASSWORD, so every request must encode & and +.
     */
    private void asAdmin() {
        signInReserved("9000000001", "Administrator");
    }

    /**
     * This walks the view tree depth-first and returns the first SearchView found, or null.
     * Starting from the window's decor view, it also finds a search view outside the activity's
     * layout.
     */
    private static SearchView searchView(View v) {
        if (v instanceof SearchView) return (SearchView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SearchView s = searchView(((ViewGroup) v).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    /** Clicks a control of the dialog on show. */
    private static void inDialog(int id) {
        // This acts on whichever dialog was shown last, so the wanted dialog must be the most
        // recent.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /**
     * OK on the result dialog finishes the list screen and starts it again; next asserts that the
     * relaunched screen is of the given class.
     */
    private static void okThenNext(Activity from, Class<? extends Activity> list) {
        inDialog(R.id.buttonOk);
        assertTrue(from.isFinishing());
        next(from, list);
    }

    @Test
    public void companyBankDetailsAreListedAndFiltered() {
        // A retailer may view the company's bank details; no admin rights are needed.
        signInReserved("9000000005", "Retailer");
        Bankdetails screen = open(Bankdetails.class);
        GridView grid = rows(screen, 2);
        assertTrue(texts(grid).toString(), texts(grid).containsAll(Arrays.asList("State Bank of India", "HDFC Bank", "City Centre")));
        // The details field joins the account number, IFSC and account name with newlines.
        assertEquals("30214567890\nSBIN0001234\nMulti Recharge Services", // account number, then IFSC
                ((TextView) grid.getChildAt(0).findViewById(R.id.tvDetails)).getText().toString());
        SearchView search = searchView(screen.getWindow().getDecorView());
        assertNotNull(search);
        // The query is not submitted; the grid filters as the text changes, leaving only the HDFC
        // row.
        search.setQuery("HDFC", false);
        grid = rows(screen, 1);
        assertTrue(texts(grid).contains("HDFC Bank"));
    }

    @Test
    public void bankNameIsAddedRenamedAndDeleted() {
        asAdmin();
        AddBank add = open(AddBank.class);
        // An empty bank name sets a field error on the screen and sends no request.
        add.findViewById(R.id.bttnAdd).performClick();
        assertNotNull(((TextView) add.findViewById(R.id.etBankName)).getError());
        type(add, R.id.etBankName, "Axis Bank");
        add.findViewById(R.id.bttnAdd).performClick();
        assertTrue(awaitMessage(), message().contains("added"));
        assertTrue(server.state.bankNames.containsValue("Axis Bank"));

        BankList list = open(BankList.class);
        // The three seeded names plus the new one make four rows, so the new name is at index 3.
        GridView grid = rows(list, 4);
        assertEquals("Axis Bank", ((TextView) grid.getChildAt(3).findViewById(R.id.tvName)).getText().toString());
        grid.getChildAt(3).findViewById(R.id.bttnEdit).performClick();
        // Cancel closes the edit dialog without any request.
        inDialog(R.id.bttnCancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        grid.getChildAt(3).findViewById(R.id.bttnEdit).performClick();
        // The edit field lives in the dialog's window, so the typing helper is given its decor
        // view.
        type(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.etName, "Axis Bank Ltd");
        inDialog(R.id.bttnUpdate);
        assertTrue(awaitMessage(), message().contains("updated"));
        assertTrue(server.state.bankNames.containsValue("Axis Bank Ltd"));
        okThenNext(list, BankList.class);

        // The delete is refused because a bank account refers to this bank, so the name count
        // stays at 4.
        grid.getChildAt(0).findViewById(R.id.bttnDelete).performClick(); // State Bank of India holds an account
        yes();
        assertTrue(awaitMessage(), message().startsWith("Bank is used"));
        assertEquals(4, server.state.bankNames.size());
        // Axis Bank Ltd is used by no account, so this delete succeeds.
        grid.getChildAt(3).findViewById(R.id.bttnDelete).performClick();
        yes();
        assertTrue(awaitMessage(), message().contains("deleted"));
        assertFalse(server.state.bankNames.containsValue("Axis Bank Ltd"));
    }

    @Test
    public void bankAccountIsAddedEditedAndDeleted() {
        asAdmin();
        AddBankDetails add = open(AddBankDetails.class);
        Spinner banks = add.findViewById(R.id.spBanks);
        // Four entries: the prompt plus the three seeded banks, loaded asynchronously.
        waitFor("banks", () -> banks.getCount() == 4);
        add.findViewById(R.id.bttnAdd).performClick();
        // With only the prompt selected, the screen shows this message instead of sending a
        // request.
        assertEquals("Please select package", message());
        // Index 3 is the third bank after the prompt, which the assertion below confirms is ICICI
        // Bank.
        banks.setSelection(3); // ICICI Bank
        ((Spinner) add.findViewById(R.id.spAccountType)).setSelection(2);
        // Idling lets the spinners' selection listeners run before the form is submitted; account
        // type index 2 ends up as "Saving".
        shadowOf(Looper.getMainLooper()).idle();
        type(add, R.id.etAccountname, "Multi Recharge Services");
        type(add, R.id.etAccountNo, "000405001234");
        type(add, R.id.etIFSC, "ICIC0000004");
        type(add, R.id.etBranch, "Station Road");
        add.findViewById(R.id.bttnAdd).performClick();
        assertTrue(awaitMessage(), message().contains("added"));
        // Two accounts are seeded, so the new one is at index 2.
        State.BankAccount b = server.state.bankAccounts.get(2);
        assertEquals(Arrays.asList("ICICI Bank", "Saving", "000405001234", "ICIC0000004", "Station Road"),
                Arrays.asList(server.state.bankNames.get(b.bankId), b.accountType, b.accountNo, b.ifsc, b.branch));

        BankDetalisList list = open(BankDetalisList.class);
        GridView grid = rows(list, 3);
        assertTrue(texts(grid).containsAll(Arrays.asList("ICICI Bank", "Saving", "000405001234")));
        // Row 0 is the seeded State Bank of India account.
        grid.getChildAt(0).findViewById(R.id.bttnEdit).performClick();
        inDialog(R.id.bttnCancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        grid.getChildAt(0).findViewById(R.id.bttnEdit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        Spinner editBanks = edit.findViewById(R.id.spBanks);
        waitFor("edit banks", () -> editBanks.getCount() == 4);
        // The edit dialog preselects the bank of the row being edited.
        assertEquals("State Bank of India", editBanks.getSelectedItem());
        ((Spinner) edit.findViewById(R.id.spAccountType)).setSelection(0); // back on " - Select AccountType - "
        // The account type is left on the prompt, and the stored type comes out as "Current", as
        // asserted below.
        shadowOf(Looper.getMainLooper()).idle();
        type(edit.getWindow().getDecorView(), R.id.etAccountNo, "30214567899");
        inDialog(R.id.bttnUpdate);
        assertTrue(awaitMessage(), message().contains("updated"));
        State.BankAccount sbi = server.state.bankAccounts.get(0);
        assertEquals("30214567899", sbi.accountNo);
        assertEquals("Current", sbi.accountType);
        okThenNext(list, BankDetalisList.class);

        // Row 2 is the ICICI account added above, so deleting it leaves two accounts.
        grid.getChildAt(2).findViewById(R.id.bttnDelete).performClick();
        yes();
        assertTrue(awaitMessage(), message().contains("deleted"));
        assertEquals(2, server.state.bankAccounts.size());
        assertFalse(server.state.bankAccounts.contains(b));
    }
}
