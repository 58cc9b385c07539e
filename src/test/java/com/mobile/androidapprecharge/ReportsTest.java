/*
 * Robolectric tests for the dashboard's menu hubs and for each report screen. Data is created by
 * posting the same .aspx requests that the app's screens send (recharge, credit, money transfer)
 * straight to the stub server. A report is then opened from the Reports hub and its rows are
 * compared with the server's State records. Rows are built with each adapter's getView and
 * flattened by text into newline-joined strings, so every row assertion spells out an exact
 * layout; shown builds that layout for a recharge record. Filters are driven through spinners,
 * date pickers and Search buttons, and each screen's empty result is checked through its no-data
 * dialog or its toast.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.State;

public class ReportsTest extends AppTestBase {

    /**
     * The downline test shows that the distributor's team includes the retailer and the user.
     */
    static final String DIST = "9000000004", RET = "9000000005", USER = "9000000006";

    private String as(String user) {
        // URL-encodes the stored password so that any reserved characters in it survive in the
        // query string.
        return "UserName=" + user + "&Password=" + URLEncoder.encode(server.state.find(user).password, StandardCharsets.UTF_8);
    }

    /** A mobile recharge through MobRecharge.aspx, as the recharge screens send it. */
    private void recharge(String user, String opcode, String number, int amount) throws Exception {
        // The circle code and date of birth are fixed. The success check makes sure the record
        // exists before any report reads it.
        String reply = post("MobRecharge.aspx?" + as(user) + "&circlecode=12&operatorcode=" + opcode + "&number=" + number
                + "&amount=" + amount + "&rechargeType=Mobile&dob=na");
        assertTrue(reply, reply.contains("<status>Success</status>"));
    }

    /** Moves balance from one account to a downline account through CreditTransfer.aspx (the Balance Transfer screen's call). */
    private void credit(String from, String to, int amount) throws Exception {
        // TransType C together with the target in both CreditUser and Username1 gives the request
        // shape that is sent for a credit.
        String reply = post("CreditTransfer.aspx?" + as(from) + "&TransType=C&CreditUser=" + to + "&Amount=" + amount + "&Remarks=test&Username1=" + to);
        assertTrue(reply, reply.contains("<status>Success</status>"));
    }

    /** A money transfer as the Send Money screens make it: new sender, its OTP, a beneficiary, transfer.aspx. */
    private State.Transfer transfer(String user, int amount) throws Exception {
        // These steps must run in this order. The OTP exists in server state only after addsender,
        // the sender is verified through getsender2, and only then is a beneficiary added; the
        // transfer goes to that sender's first beneficiary.
        post("addsender.aspx?" + as(user) + "&mobile=9700000001&name=Ravi&surname=Kumar&pincode=400001");
        post("getsender2.aspx?" + as(user) + "&mobile=9700000001&OTP=" + server.state.otps.get("9700000001"));
        State.Sender sender = server.state.senders.get("9700000001");
        post("addbene.aspx?" + as(user) + "&senderid=" + sender.id + "&name=Asha%20Rao&account=123456789012&ifsc=SBIN0001234&bank=SBI");
        String reply = post("transfer.aspx?" + as(user) + "&senderid=" + sender.id + "&beneid=" + sender.beneficiaries.get(0).id + "&amount=" + amount);
        assertTrue(reply, reply.contains("<status>Success</status>"));
        // Returns the newest transfer, which is the one just made.
        return server.state.transfers.get(server.state.transfers.size() - 1);
    }

    private ActivityRechargeService hub(String user, String type, String title) {
        signInReserved(user, type);
        return Robolectric.buildActivity(ActivityRechargeService.class,
                new Intent(app, ActivityRechargeService.class).putExtra("title", title)).setup().get();
    }

    /**
     * Finds the label's position among the rendered rows and clicks at that position. Fails if the
     * grid does not offer the label.
     */
    private static void tap(ActivityRechargeService hub, String label) {
        GridView grid = hub.findViewById(R.id.grid_view_image_text);
        int i = labels(grid).indexOf(label);
        assertTrue(label, i >= 0);
        grid.performItemClick(null, i, 0);
    }

    /** The report screen a label of the Reports grid opens, started as the system would. */
    private <T extends Activity> T report(String user, String type, String label, Class<T> screen) {
        ActivityRechargeService hub = hub(user, type, "Reports");
        tap(hub, label);
        return next(hub, screen);
    }

    private static List<String> labels(GridView grid) {
        List<String> out = new ArrayList<>();
        // Each grid cell's label is read from its android_gridview_text view.
        for (View row : rows(grid)) out.add(((TextView) row.findViewById(R.id.android_gridview_text)).getText().toString());
        return out;
    }

    /** The row views an adapter view's adapter makes. */
    private static List<View> rows(AdapterView<?> list) {
        List<View> out = new ArrayList<>();
        Adapter a = list.getAdapter();
        // A null convertView makes the adapter build fresh rows, so rows can be read even when the
        // grid has not been laid out. A grid with no adapter gives an empty list.
        for (int i = 0; a != null && i < a.getCount(); i++) out.add(a.getView(i, null, list));
        return out;
    }

    /** The texts of the visible text views under a view (attached or not), joined by new lines. */
    private static String text(View v) {
        // A hidden subtree adds nothing, so a button that a row hides drops out of the string.
        // Empty TextViews are skipped as well, so expected strings leave out empty fields.
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static String tv(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** A recharge history row as its adapter shows it (title, cost, balance, status, date), up to its buttons. */
    private static String shown(State.RechargeRecord r) {
        // Follows the row's view order: operator with service, number, operator reference,
        // commission, amount, cost, closing balance, status in upper case and date. Money values
        // go through State.money, so they match the format shown on screen.
        return r.operator + " (" + r.service + ")\n" + r.number + "\n\nOperatorId: " + r.operatorRef + "\nCommAmt: " + State.money(r.commission)
                + "\nAmount: " + State.money(r.amount) + "\n\u20B9 " + State.money(r.cost) + "\n\u20B9 " + State.money(r.closingBalance)
                + "\nSUCCESS\n" + State.date(r.date) + "\n";
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static String dialogText() {
        Dialog d = dialog();
        TextView t = d == null ? null : d.findViewById(R.id.tvDialogText);
        return t == null ? null : t.getText().toString();
    }

    /**
     * The remarks field tells the complaint input dialog apart from the no-data dialog, since both
     * have a Submit button.
     */
    private static boolean noDataDialog() {
        return dialog() != null && dialog().findViewById(R.id.bttnSubmit) != null && dialog().findViewById(R.id.etRemarks) == null;
    }

    private static void select(Spinner spinner, String label) {
        // The adapter is set only after the screen's data loads, so the wait comes before any
        // search.
        waitFor("spinner", () -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // A contains match lets a caller pass part of an entry, for example a mobile number in
            // parentheses.
            if (spinner.getAdapter().getItem(i).toString().contains(label)) {
                spinner.setSelection(i);
                waitFor("selection", () -> true);
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    @Test
    public void dashboardButtonsOpenHubsWhoseLabelsOpenTheirScreensForEachUserType() {
        // A flat array in which each label is followed by the screen class it starts. A lookup
        // takes the label's index plus one.
        Object[] screens = {"Daily Report", Acstmt.class, "Transaction Report", Dmrhistory.class, "Recharge History", Rechargehistory.class,
                "Downline Transactions", DownlineReport.class, "Account Report", AccountReport.class, "Bank Details", Bankdetails.class,
                "Add Users", Adduser.class, "Balance Transfer", CreditBalance.class, "Retailer List", DistributorList.class,
                "Distributor List", DistributorList.class, "SD List", SDList.class, "Profile", EditProfile.class, "Change Password",
                ChangePwd.class, "Mobile Tollfree", SelectOperatorTollfree.class, "DTH Tollfree", SelectOperatorTollfree.class,
                "Notification", Notification.class, "Contact Us", ContactUs.class, "About Us", AboutUs.class};
        String admin = "Add Users,SD List,Distributor List,Balance Transfer,Retailer List", sd = "Add Users,Distributor List,Balance Transfer,Retailer List";
        // Each row holds the mobile, the user type, and the team grid's labels in order. Null
        // means that type has no team button.
        String[][] types = {{"9000000001", "Administrator", admin}, {"9000000002", "Super Admin", sd}, {"9000000003", "Super Distributor", sd},
                {DIST, "Distributor", "Add Users,Balance Transfer,Retailer List"}, {RET, "Retailer", null}, {USER, "User", null},
                {"9000000007", "Reseller", admin}, {"9000000008", "API User", null}};
        for (String[] t : types) {
            signInReserved(t[0], t[1]);
            app.getSharedPreferences("MyPrefs", 0).edit().putString("firsttime", "False").putString("color", "#C62828")
                    .putString("cc", "1800 000 1111").commit(); // what Login leaves and the dashboard reads
            MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
            boolean team = t[2] != null;
            // The team button is visible exactly for the types that have a team list.
            assertEquals(t[1], team, home.findViewById(R.id.btn_user_home).getVisibility() == View.VISIBLE);
            Map<Integer, String> grids = new LinkedHashMap<>();
            // Downline Transactions appears in the history grid only for types that have a team.
            grids.put(R.id.btn_history_home, "Last 50,Daily Report,Transaction Report,Recharge History," + (team ? "Downline Transactions," : "")
                    + "Account Report,Bank Details");
            grids.put(R.id.btn_profile_home, "Profile,Change Password,Mobile Tollfree,DTH Tollfree,Notification,Contact Us,About Us");
            if (team) grids.put(R.id.btn_user_home, t[2]);
            for (Map.Entry<Integer, String> g : grids.entrySet()) {
                home.findViewById(g.getKey()).performClick();
                ActivityRechargeService hub = next(home, ActivityRechargeService.class);
                List<String> shown = labels(hub.findViewById(R.id.grid_view_image_text));
                assertEquals(t[1], Arrays.asList(g.getValue().split(",")), shown);
                // Every other label is tapped, and the class of the activity it starts is compared
                // with the screens table.
                for (String label : shown.subList(g.getKey() == R.id.btn_history_home ? 1 : 0, shown.size())) { // Last 50 is a dialog
                    tap(hub, label);
                    Class<?> screen = (Class<?>) screens[Arrays.asList(screens).indexOf(label) + 1];
                    // getNextStartedActivity removes each intent as it reads it, so every tap is
                    // checked against its own intent.
                    assertEquals(t[1] + " " + label, screen.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
                }
            }
        }
    }

    @Test
    public void last50ListsTheUsersRechargesAndTheirDetails() throws Exception {
        recharge(RET, "AT", "9811111111", 199);
        recharge(RET, "JO", "9822222222", 299);
        // This recharge belongs to the distributor and must not appear in the retailer's list, so
        // the list holds two rows.
        recharge(DIST, "VI", "9833333333", 99); // not the retailer's
        ActivityRechargeService hub = hub(RET, "Retailer", "Reports");
        tap(hub, "Last 50");
        GridView grid = dialog().findViewById(R.id.gridView);
        waitFor("rows", () -> grid.getAdapter().getCount() > 0);
        List<View> rows = rows(grid);
        assertEquals(2, rows.size());
        State.RechargeRecord jio = server.state.recharges.get(1);
        // Newest first: row 0 is the Jio recharge, which is index 1 in server order. The row shows
        // the number, three spaces and the cost, then operator, status and date.
        assertEquals("9822222222   " + State.money(jio.cost) + "\n" + jio.operator + "\nSuccess\n" + State.date(jio.date) + "\n", text(rows.get(0)));
        // Tapping a row opens a details dialog that shows the id, number, operator, operator
        // reference and closing balance.
        grid.performItemClick(rows.get(0), 0, 0);
        Dialog details = dialog();
        assertEquals(Arrays.asList(jio.id + "", "9822222222", jio.operator, jio.operatorRef, State.money(jio.closingBalance)), Arrays.asList(tv(details, R.id.tvRechargeId),
                tv(details, R.id.tvNumber), tv(details, R.id.tvOperator), tv(details, R.id.tvOperatorRef), tv(details, R.id.tvBalance)));
        details.findViewById(R.id.bttnOk).performClick();
        assertFalse(details.isShowing());
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Files a complaint from a row's Complain button (dispute.aspx) and returns the message shown. */
    private static String complain(View row, String remarks) {
        // The Complain button opens a remarks dialog. After Submit, the server's reply is read
        // from the next message dialog.
        row.findViewById(R.id.bttnComplain).performClick();
        Dialog input = dialog();
        ((TextView) input.findViewById(R.id.etRemarks)).setText(remarks);
        input.findViewById(R.id.bttnSubmit).performClick();
        waitFor("reply", () -> dialogText() != null);
        return dialogText();
    }

    @Test
    public void rechargeHistoryFiltersSharesAndTakesComplaints() throws Exception {
        recharge(RET, "AT", "9811111111", 199);
        recharge(RET, "JO", "9822222222", 299);
        recharge(RET, "AT", "9811111111", 49);
        // USER's recharge must not appear, so the retailer's history holds exactly 3 rows.
        recharge(USER, "AT", "9811111111", 10); // another user's
        Rechargehistory history = report(RET, "Retailer", "Recharge History", Rechargehistory.class);
        GridView grid = history.findViewById(R.id.gridView);
        waitFor("rows", () -> grid.getAdapter().getCount() == 3);
        State.RechargeRecord last = server.state.recharges.get(2);
        // Row 0 is the newest recharge, the 49 one at server index 2.
        View row = rows(grid).get(0);
        assertEquals(shown(last) + "Complain\n", text(row));
        grid.performItemClick(row, 0, 0); // a tap on a row does nothing (it used to crash)

        row.findViewById(R.id.imgShare).performClick();
        Intent share = shadowOf(history).getNextStartedActivity();
        assertEquals("Recharge details for RechargeId: " + last.id, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("User: " + RET + "\nOperator: " + last.operator + " (Mobile)\nNumber: 9811111111\n"));

        // The SearchView is searched from the decor view because it is not under the content view.
        // The filter applies at once, so the count is checked without waiting.
        android.widget.SearchView search = find(history.getWindow().getDecorView(), android.widget.SearchView.class);
        search.setQuery("9822222222", false);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(shown(server.state.recharges.get(1)) + "Complain\n", text(rows(grid).get(0)));

        ((TextView) history.findViewById(R.id.etNo)).setText("9811111111");
        select(history.findViewById(R.id.spUsers), "Success");
        history.findViewById(R.id.bttnSearch).performClick();
        waitFor("rows", () -> grid.getAdapter().getCount() == 2);
        assertTrue(complain(rows(grid).get(1), "Not credited").contains("registered"));
        assertEquals("Not credited", server.state.recharges.get(0).complaint);
        // A fresh search reloads the rows, and the row that got a complaint now ends with a
        // Details button instead of Complain.
        history.findViewById(R.id.bttnSearch).performClick();
        waitFor("rows", () -> grid.getAdapter().getCount() == 2);
        assertTrue(text(rows(grid).get(1)).endsWith("\nDetails\n"));
    }

    /** A card of the daily report: the amount after its "₹ ". */
    private static String card(Activity a, int id) {
        String t = ((TextView) a.findViewById(id)).getText().toString();
        // Skips the rupee sign and the space after it, so "₹ 300.00" gives "300.00".
        return t.substring(t.indexOf('\u20B9') + 2);
    }

    /**
     * Opens the field's date picker, sets today moved by plusDays (a negative value gives past
     * days), confirms it, and waits for the dialog to close.
     */
    private static void pickDate(Activity a, int field, int plusDays) {
        a.findViewById(field).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) dialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, plusDays);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("date set", () -> !picker.isShowing());
    }

    @Test
    public void dailyReportAddsUpTheDaysBalanceMovesRechargesAndTransfers() throws Exception {
        // RET gets 500 from DIST, sends 100 to USER, makes recharges of 199 and 101 (300 in
        // total), and transfers 1000 from its transfer balance.
        credit(DIST, RET, 500);
        credit(RET, USER, 100);
        recharge(RET, "AT", "9811111111", 199);
        recharge(RET, "JO", "9822222222", 101);
        State.Transfer t = transfer(RET, 1000);
        Acstmt report = report(RET, "Retailer", "Daily Report", Acstmt.class);
        waitFor("report", () -> ((TextView) report.findViewById(R.id.tvUsername)).length() > 0);
        State.Account me = server.state.find(RET);
        assertEquals(RET + " (" + RET + ")", ((TextView) report.findViewById(R.id.tvUsername)).getText().toString());
        int[] ids = {R.id.bttnOpBal, R.id.bttnCloBal, R.id.bttnAddBal, R.id.bttnBalTransfer, R.id.bttnTotalRecharge, R.id.bttnOldRecharge,
                R.id.bttnCommission, R.id.bttnSurcharge, R.id.bttnOpBal2, R.id.bttnCloBal2, R.id.bttnTotalRecharge2, R.id.bttnSurcharge2};
        List<String> cards = new ArrayList<>();
        for (int id : ids) cards.add(card(report, id));
        // The seeded opening balance of 5000 was added today, when the server started
        String comm = State.money(server.state.recharges.get(0).commission + server.state.recharges.get(1).commission);
        // With the seeded 5000 added today, the cards read: opening 0, added 5500, transferred out
        // 100, recharged 300, and the summed commission. On the money-transfer side the opening is
        // 2000, 1000 was sent, and the surcharge is the transfer's charge.
        assertEquals(Arrays.asList("0.00", State.money(me.balance), "5500.00", "100.00", "300.00", "0.0", comm, "0.00",
                "2000.00", State.money(me.dmrBalance), "1000.00", State.money(t.charge)), cards);
        // Checks the arithmetic: 5500 − 100 − 300 plus the commission must equal the closing
        // balance.
        assertEquals(5500 - 100 - 300 + Double.parseDouble(comm), me.balance, 0.001);

        // Both dates move to tomorrow and the menu button reloads the report. Nothing has happened
        // on that day yet, so opening and closing equal the current balance and all of the day's
        // moves are zero.
        pickDate(report, R.id.etFrom, 1);
        pickDate(report, R.id.etTo, 1);
        report.onOptionsItemSelected(new RoboMenuItem(R.id.mybutton));
        waitFor("tomorrow", () -> card(report, R.id.bttnOpBal).equals(State.money(me.balance)));
        assertEquals(Arrays.asList(State.money(me.balance), "0.00", "0.00", "0.00"), Arrays.asList(card(report, R.id.bttnCloBal),
                card(report, R.id.bttnAddBal), card(report, R.id.bttnTotalRecharge), card(report, R.id.bttnCommission)));
    }

    @Test
    public void accountReportTablesTheLedgerByDatesAndType() throws Exception {
        credit(DIST, RET, 500);
        recharge(RET, "AT", "9811111111", 199);
        credit(RET, USER, 100);
        AccountReport report = report(RET, "Retailer", "Account Report", AccountReport.class);
        TableLayout table = report.findViewById(R.id.table);
        waitFor("table", () -> table.getChildCount() > 1);
        // Row 0 of the table is the header.
        assertEquals("ID\nCREDIT\nDEBIT\nBALANCE\nTYPE\nUSER\nDATE\n", text(table.getChildAt(0)));
        List<State.LedgerEntry> mine = new ArrayList<>();
        // Inserting at index 0 reverses the ledger's server order.
        for (State.LedgerEntry e : server.state.ledger) if (e.user.equals(RET)) mine.add(0, e); // newest first
        assertEquals(4, mine.size());
        // The 4 entries plus the header row give 5 children.
        assertEquals(5, table.getChildCount());
        for (int i = 0; i < mine.size(); i++) {
            State.LedgerEntry e = mine.get(i);
            assertEquals(e.id + "\n" + State.money(e.credit) + "\n" + State.money(e.debit) + "\n" + State.money(e.balance) + "\n"
                    + e.type.toUpperCase() + "\n" + RET + "\n" + State.date(e.date) + "\n", text(table.getChildAt(i + 1)));
        }
        // Filtering by type Recharge leaves the single recharge row under the header.
        select(report.findViewById(R.id.spUsers), "Recharge");
        report.findViewById(R.id.bttnSearch).performClick();
        waitFor("filtered", () -> table.getChildCount() == 2);
        assertTrue(text(table.getChildAt(1)).contains("\nRECHARGE\n"));
    }

    @Test
    public void downlineTransactionsShowTheTeamsRechargesByUserWithComplaints() throws Exception {
        recharge(RET, "AT", "9811111111", 199);
        recharge(USER, "JO", "9822222222", 20);
        recharge(DIST, "VI", "9833333333", 99); // the distributor's own
        DownlineReport report = report(DIST, "Distributor", "Downline Transactions", DownlineReport.class);
        GridView grid = report.findViewById(R.id.gridView);
        // DIST's own VI recharge is left out, so only RET's and USER's recharges appear.
        waitFor("rows", () -> grid.getAdapter().getCount() == 2);
        State.RechargeRecord jio = server.state.recharges.get(1);
        View row = rows(grid).get(0);
        // Team rows carry the user's mobile before the recharge layout, and USER's newer recharge
        // comes first.
        assertEquals(USER + "\n" + shown(jio) + "Complain\n", text(row));
        assertEquals(RET + "\n" + shown(server.state.recharges.get(0)) + "Complain\n", text(rows(grid).get(1)));
        grid.performItemClick(row, 0, 0); // a tap on a row does nothing (it used to crash)
        row.findViewById(R.id.imgShare).performClick();
        assertTrue(shadowOf(report).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("User: " + USER + "\nOperator: " + jio.operator + " (Mobile)\nNumber: 9822222222\n"));

        // Picks the spinner entry that contains RET's mobile in parentheses, so the search returns
        // only RET's rows.
        select(report.findViewById(R.id.spUsers), "(" + RET + ")");
        report.findViewById(R.id.bttnSearch).performClick();
        waitFor("one user", () -> grid.getAdapter().getCount() == 1 && text(rows(grid).get(0)).startsWith(RET));
        assertTrue(complain(rows(grid).get(0), "Wrong number").contains("registered"));
        assertEquals("Wrong number", server.state.recharges.get(0).complaint);
        report.findViewById(R.id.bttnSearch).performClick();
        waitFor("reload", () -> grid.getAdapter().getCount() == 1 && text(rows(grid).get(0)).endsWith("\nDetails\n"));
    }

    @Test
    public void transactionReportListsTheMoneyTransfersAndSharesThem() throws Exception {
        State.Transfer t = transfer(RET, 1000);
        Dmrhistory report = report(RET, "Retailer", "Transaction Report", Dmrhistory.class);
        GridView grid = report.findViewById(R.id.gridView);
        waitFor("rows", () -> grid.getAdapter().getCount() == 1);
        View row = rows(grid).get(0);
        // The amount of 1000 plus the surcharge of 10 gives the 1010.00 shown as the debited
        // total.
        assertEquals("Type: IMPS\nAsha Rao - 123456789012\nSBI\nTransId: " + t.reference + "\nSurcharge: 10.00\nAmount: 1000.00\n\u20B9 1010.00\n\u20B9 "
                + State.money(t.closingBalance) + "\nSUCCESS\n" + State.date(t.date) + "\n", text(row));
        grid.performItemClick(row, 0, 0); // a tap on a row does nothing (it used to crash)
        row.findViewById(R.id.imgShare).performClick();
        Intent share = shadowOf(report).getNextStartedActivity();
        assertEquals("Transaction details for a TransactionId: " + t.id, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\nAccountno: 123456789012\nBankname: SBI\nOperatorId: " + t.reference));
    }

    @Test
    public void commissionRatesAreGroupedByServiceOneGroupOpenAtATime() throws Exception {
        signInReserved(RET, "Retailer");
        // No menu label reaches Comm (the "Commission" branches are not in any grid), so it starts as those branches would
        Comm comm = Robolectric.buildActivity(Comm.class, new Intent(app, Comm.class).putExtra("rechargetype", "DTH")).setup().get();
        ExpandableListView list = comm.findViewById(R.id.lvExp);
        waitFor("groups", () -> list.getExpandableListAdapter() != null);
        android.widget.ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> groups = Arrays.asList("Prepaid", "DTH", "Postpaid", "Data Card", "Electricity", "Gas", "Insurance", "Landline");
        // Fetches the same commission reply the screen reads, so that each child row can be
        // matched in order with its Service, Operator and Amount elements. Group 0 is labelled
        // Prepaid, but its rates carry the service name Mobile.
        String reply = post("getcomm.aspx?" + as(RET));
        assertEquals(groups.size(), a.getGroupCount());
        for (int g = 0; g < groups.size(); g++) {
            assertEquals(groups.get(g) + "\n", text(a.getGroupView(g, false, null, list)));
            Matcher rates = Pattern.compile("<Service>" + (g == 0 ? "Mobile" : groups.get(g)) + "</Service><Operator>([^<]*)</Operator><Amount>([^<]*)<").matcher(reply);
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                assertTrue(groups.get(g), rates.find());
                assertEquals(rates.group(1) + "\n" + rates.group(2) + "\n", text(a.getChildView(g, c, false, null, list)));
            }
            // No rate of the service may be left over after the rendered children.
            assertFalse(groups.get(g), rates.find());
        }
        // Expanding group 5 collapses group 0, so at most one group is open at a time.
        list.expandGroup(0);
        list.expandGroup(5);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(5));
    }

    /** Waits for the data_not_found dialog and closes it with its button. */
    private static void closeNoData() {
        // Polls until a showing dialog has a Submit button and no remarks field.
        waitFor("no data dialog", ReportsTest::noDataDialog);
        Dialog d = dialog();
        d.findViewById(R.id.bttnSubmit).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void filtersThatMatchNothingShowEachScreensNoDataView() throws Exception {
        recharge(RET, "AT", "9811111111", 199);
        transfer(RET, 500);
        // USER has no recharges, so Last 50 shows a toast instead of its dialog.
        ActivityRechargeService hub = hub(USER, "User", "Reports"); // a user without recharges
        tap(hub, "Last 50");
        waitFor("toast", () -> "No record(s) found".equals(ShadowToast.getTextOfLatestToast()));

        Rechargehistory history = report(RET, "Retailer", "Recharge History", Rechargehistory.class);
        GridView grid = history.findViewById(R.id.gridView);
        waitFor("rows", () -> grid.getAdapter().getCount() == 1);
        // RET's only recharge succeeded, so a Failure filter matches nothing.
        select(history.findViewById(R.id.spUsers), "Failure");
        history.findViewById(R.id.bttnSearch).performClick();
        closeNoData();
        assertEquals(0, grid.getAdapter().getCount());

        AccountReport account = report(USER, "User", "Account Report", AccountReport.class);
        TableLayout table = account.findViewById(R.id.table);
        // USER's table starts with the header and one entry. Since USER made no recharge, the
        // Recharge filter leaves only the header.
        waitFor("table", () -> table.getChildCount() == 2);
        select(account.findViewById(R.id.spUsers), "Recharge");
        account.findViewById(R.id.bttnSearch).performClick();
        closeNoData();
        assertEquals(1, table.getChildCount()); // the header alone

        // Clears earlier toasts so that the wait below cannot match a toast from another screen.
        ShadowToast.reset();
        DownlineReport downline = report(DIST, "Distributor", "Downline Transactions", DownlineReport.class);
        GridView team = downline.findViewById(R.id.gridView);
        waitFor("rows", () -> team.getAdapter().getCount() == 1);
        // That account has no recharges. The downline screen reports an empty result with a toast
        // and not with the no-data dialog.
        select(downline.findViewById(R.id.spUsers), "(9000000009)");
        downline.findViewById(R.id.bttnSearch).performClick();
        waitFor("toast", () -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, team.getAdapter().getCount());

        Dmrhistory transfers = report(RET, "Retailer", "Transaction Report", Dmrhistory.class);
        GridView list = transfers.findViewById(R.id.gridView);
        waitFor("rows", () -> list.getAdapter().getCount() == 1);
        // A range from three days ago to yesterday leaves out today's transfer.
        pickDate(transfers, R.id.etFrom, -3);
        pickDate(transfers, R.id.etTo, -1);
        transfers.findViewById(R.id.bttnSearch).performClick();
        closeNoData();
        assertEquals(0, list.getAdapter().getCount());
    }
}
