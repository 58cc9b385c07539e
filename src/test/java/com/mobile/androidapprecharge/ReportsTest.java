package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.widget.TableRow;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.State;

public class ReportsTest extends AppTestBase {

    static final String DIST = "9000000004", RET = "9000000005", USER = "9000000006";

    /** GETs a page of the stub server as the app would, returning the reply. */
    private String get(String page) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + page).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    private String as(String user) {
        return "UserName=" + user + "&Password=1234";
    }

    /** A mobile recharge through MobRecharge.aspx, as the recharge screens send it. */
    private void recharge(String user, String opcode, String number, int amount) throws Exception {
        String reply = get("MobRecharge.aspx?" + as(user) + "&circlecode=12&operatorcode=" + opcode + "&number=" + number
                + "&amount=" + amount + "&rechargeType=Mobile&dob=na");
        assertTrue(reply, reply.contains("<status>Success</status>"));
    }

    private ActivityRechargeService hub(String user, String type, String title) {
        signIn(user, "1234", type);
        return Robolectric.buildActivity(ActivityRechargeService.class,
                new Intent(app, ActivityRechargeService.class).putExtra("title", title)).setup().get();
    }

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
        for (View row : rows(grid)) out.add(((TextView) row.findViewById(R.id.android_gridview_text)).getText().toString());
        return out;
    }

    /** The row views an adapter view's adapter makes. */
    private static List<View> rows(AdapterView<?> list) {
        List<View> out = new ArrayList<>();
        Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) out.add(a.getView(i, null, list));
        return out;
    }

    /** The texts of the visible text views under a view (attached or not), joined by new lines. */
    private static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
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

    private static boolean noDataDialog() {
        return dialog() != null && dialog().findViewById(R.id.bttnSubmit) != null && dialog().findViewById(R.id.etRemarks) == null;
    }

    private static void select(Spinner spinner, String label) {
        waitFor("spinner", () -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().contains(label)) {
                spinner.setSelection(i);
                waitFor("selection", () -> true);
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    private static String day(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, plusDays);
        return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
    }

    @Test
    public void dashboardButtonsOpenHubsWhoseLabelsOpenTheirScreensForEachUserType() {
        Map<String, Class<?>> target = new LinkedHashMap<>();
        Object[] pairs = {"Daily Report", Acstmt.class, "Transaction Report", Dmrhistory.class, "Recharge History", Rechargehistory.class,
                "Downline Transactions", DownlineReport.class, "Account Report", AccountReport.class, "Bank Details", Bankdetails.class,
                "Add Users", Adduser.class, "Balance Transfer", CreditBalance.class, "Retailer List", DistributorList.class,
                "Distributor List", DistributorList.class, "SD List", SDList.class, "Profile", EditProfile.class,
                "Change Password", ChangePwd.class, "Mobile Tollfree", SelectOperatorTollfree.class,
                "DTH Tollfree", SelectOperatorTollfree.class, "Notification", Notification.class, "Contact Us", ContactUs.class,
                "About Us", AboutUs.class};
        for (int i = 0; i < pairs.length; i += 2) target.put((String) pairs[i], (Class<?>) pairs[i + 1]);
        String[][] types = {{"9000000001", "Administrator", "Add Users,SD List,Distributor List,Balance Transfer,Retailer List"},
                {"9000000002", "Super Admin", "Add Users,Distributor List,Balance Transfer,Retailer List"},
                {"9000000003", "Super Distributor", "Add Users,Distributor List,Balance Transfer,Retailer List"},
                {DIST, "Distributor", "Add Users,Balance Transfer,Retailer List"},
                {RET, "Retailer", null}, {USER, "User", null},
                {"9000000007", "Reseller", "Add Users,SD List,Distributor List,Balance Transfer,Retailer List"},
                {"9000000008", "API User", null}};
        for (String[] t : types) {
            signIn(t[0], "1234", t[1]);
            app.getSharedPreferences("MyPrefs", 0).edit().putString("firsttime", "False").putString("color", "#C62828")
                    .putString("cc", "1800 000 1111").commit(); // what Login leaves and the dashboard reads
            MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
            assertEquals(t[1], t[2] != null, home.findViewById(R.id.btn_user_home).getVisibility() == View.VISIBLE);
            List<Integer> buttons = new ArrayList<>(Arrays.asList(R.id.btn_history_home, R.id.btn_profile_home));
            if (t[2] != null) buttons.add(R.id.btn_user_home);
            for (int button : buttons) {
                home.findViewById(button).performClick();
                ActivityRechargeService hub = next(home, ActivityRechargeService.class);
                GridView grid = hub.findViewById(R.id.grid_view_image_text);
                List<String> shown = labels(grid);
                String title = hub.getIntent().getStringExtra("title");
                if (title.equals("Reports")) {
                    boolean downline = t[2] != null;
                    assertEquals(t[1], downline ? 7 : 6, shown.size());
                    assertEquals(t[1], downline, shown.contains("Downline Transactions"));
                } else if (title.equals("Users")) {
                    assertEquals(t[1], Arrays.asList(t[2].split(",")), shown);
                } else {
                    assertEquals(7, shown.size());
                }
                for (String label : shown) {
                    if (label.equals("Last 50")) continue;
                    tap(hub, label);
                    Intent started = shadowOf(hub).getNextStartedActivity();
                    assertEquals(t[1] + " " + label, target.get(label).getName(), started.getComponent().getClassName());
                }
            }
        }
    }

    @Test
    public void last50ListsTheUsersRechargesAndTheirDetails() throws Exception {
        recharge(RET, "AT", "9811111111", 199);
        recharge(RET, "JO", "9822222222", 299);
        recharge(DIST, "VI", "9833333333", 99); // not the retailer's
        ActivityRechargeService hub = hub(RET, "Retailer", "Reports");
        tap(hub, "Last 50");
        GridView grid = dialog().findViewById(R.id.gridView);
        waitFor("rows", () -> grid.getAdapter().getCount() > 0);
        List<View> rows = rows(grid);
        assertEquals(2, rows.size());
        State.RechargeRecord jio = server.state.recharges.get(1);
        assertEquals("9822222222   " + State.money(jio.cost) + "\nJio\nSuccess\n" + State.date(jio.date) + "\n", text(rows.get(0)));
        grid.performItemClick(rows.get(0), 0, 0);
        Dialog details = dialog();
        assertEquals(jio.id + "", ((TextView) details.findViewById(R.id.tvRechargeId)).getText().toString());
        assertEquals("9822222222", ((TextView) details.findViewById(R.id.tvNumber)).getText().toString());
        assertEquals(jio.operatorRef, ((TextView) details.findViewById(R.id.tvOperatorRef)).getText().toString());
        assertEquals(State.money(jio.closingBalance), ((TextView) details.findViewById(R.id.tvBalance)).getText().toString());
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
        recharge(USER, "AT", "9811111111", 10); // another user's
        Rechargehistory history = report(RET, "Retailer", "Recharge History", Rechargehistory.class);
        GridView grid = history.findViewById(R.id.gridView);
        waitFor("rows", () -> grid.getAdapter().getCount() == 3);
        State.RechargeRecord last = server.state.recharges.get(2);
        View row = rows(grid).get(0);
        assertEquals("Airtel (Mobile)\n9811111111\n\nOperatorId: " + last.operatorRef + "\nCommAmt: 1.47\nAmount: 49.00\n\u20B9 "
                + State.money(last.cost) + "\n\u20B9 " + State.money(last.closingBalance) + "\nSUCCESS\n" + State.date(last.date) + "\nComplain\n", text(row));
        grid.performItemClick(row, 0, 0); // a tap on a row does nothing (it used to crash)

        row.findViewById(R.id.imgShare).performClick();
        Intent share = shadowOf(history).getNextStartedActivity();
        assertEquals("Recharge details for RechargeId: " + last.id, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("User: " + RET + "\nOperator: Airtel (Mobile)\nNumber: 9811111111\n"));

        android.widget.SearchView search = find(history.getWindow().getDecorView(), android.widget.SearchView.class);
        search.setQuery("Jio", false);
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(text(rows(grid).get(0)).startsWith("Jio (Mobile)\n9822222222"));

        ((TextView) history.findViewById(R.id.etNo)).setText("9811111111");
        select(history.findViewById(R.id.spUsers), "Success");
        history.findViewById(R.id.bttnSearch).performClick();
        waitFor("rows", () -> grid.getAdapter().getCount() == 2);
        assertTrue(complain(rows(grid).get(1), "Not credited").contains("registered"));
        assertEquals("Not credited", server.state.recharges.get(0).complaint);
        history.findViewById(R.id.bttnSearch).performClick();
        waitFor("rows", () -> grid.getAdapter().getCount() == 2);
        assertTrue(text(rows(grid).get(1)).endsWith("\nDetails\n"));
    }
}
