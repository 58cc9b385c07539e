/*
 * Robolectric tests for push messages handled by MyFirebaseMessagingService, the NotificationStore
 * and Notification screen that list them, the MainActivity dashboard with its HomeFragment and
 * bottom sheet, and logout from MainActivity and MainActivity2. push delivers a data message and
 * checks the notification it posts, which later tests count through NotificationStore. Grid
 * helpers flatten each adapter item into its texts, so labels both check a grid's content and let
 * tap click an item by its label. started consumes the next started intent, so repeated calls walk
 * through successive launches.
 */
package com.mobile.androidapprecharge;

import static com.mobile.androidapprecharge.AccountTest.login;
import static com.mobile.androidapprecharge.AccountTest.prefs;
import static com.mobile.androidapprecharge.AccountTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.mobile.hadisamultirecharge.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Push notifications, the old dashboard (MainActivity + HomeFragment) and logout from both dashboards. */
public class PushAndHomeTest extends AppTestBase {

    /** Delivers a push and returns the notification it shows. */
    private android.app.Notification push(String title, String body, String action) {
        // The map is copied into a HashMap because Map.of is immutable and clickAction is added
        // only when given.
        Map<String, String> data = new HashMap<>(Map.of("title", title, "body", body));
        if (action != null) data.put("clickAction", action);
        // A new service instance is built and created for each push; the message comes from a
        // topic named after the package.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("/topics/" + app.getPackageName(), data));
        // Each push is read back from the notification posted under id 0.
        android.app.Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(title, shown.extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals(body, shown.extras.getString(android.app.Notification.EXTRA_TEXT));
        return shown;
    }

    private int stored() {
        return new NotificationStore(app).getLatestNotifications().getCount();
    }

    /** The old dashboard as the push action OPEN_ACTIVITY_MainActivity opens it, its first load done. */
    private MainActivity openDashboard(String user) {
        login(user, "1234");
        // Resolving the action through the package manager checks that the manifest maps
        // OPEN_ACTIVITY_MainActivity to MainActivity before the intent is made explicit.
        Intent intent = new Intent("OPEN_ACTIVITY_MainActivity");
        String target = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        assertEquals(MainActivity.class.getName(), target);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent.setClassName(app, target)).setup().get();
        // tvMain is filled only when the dashboard's first load ends, so a non-empty text marks
        // that point.
        waitFor("balance", () -> text(home, R.id.tvMain).length() > 0);
        return home;
    }

    /** The labels of an icon grid. */
    private static List<String> labels(AdapterView<?> grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for every position,
            // including items not on screen.
            collect(grid.getAdapter().getView(i, null, (ViewGroup) grid), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Texts are gathered depth first, a TextView before any children it has.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void tap(AdapterView<?> grid, String label) {
        // The position is the label's index among all texts, which matches the item position only
        // while each item contributes one text, as the service and menu grids do.
        grid.performItemClick(null, labels(grid).indexOf(label), 0);
    }

    private static String started(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each call reports a different
        // launch.
        String name = shadowOf(from).getNextStartedActivity().getComponent().getClassName();
        return name.substring(name.lastIndexOf('.') + 1);
    }

    private static TextView withText(View root, String text) {
        // The search is depth first and returns the first view whose text matches exactly.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = withText(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void newTokenIsKeptAndSentToTheServerForTheSignedInUser() {
        signIn("9000000005", "1234", "Retailer");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-2");
        // The token is kept in Login.deviceToken at once, while the server copy arrives later,
        // hence the wait.
        assertEquals("token-2", Login.deviceToken);
        waitFor("token on the server", () -> "token-2".equals(server.state.find("9000000005").token));
    }

    @Test
    public void pushIsShownStoredListedAndCleared() {
        android.app.Notification shown = push("Cashback today", "5% back on DTH recharges", "OPEN_ACTIVITY_Rechargehistory");
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        android.content.pm.ActivityInfo opened = app.getPackageManager().resolveActivity(tap, 0).activityInfo;
        assertEquals(Rechargehistory.class.getName(), opened.name);
        // The tap intent must resolve to the exported Rechargehistory screen and be limited to
        // this package.
        assertTrue("an implicit tap reaches only exported activities", opened.exported);
        assertEquals("the tap opens only this app's screens", app.getPackageName(), tap.getPackage());
        waitFor("stored", () -> stored() == 1);
        push("Server upkeep", "Recharges pause at 2 AM", "OPEN_ACTIVITY_MainActivity");
        waitFor("stored", () -> stored() == 2);

        Notification screen = Robolectric.buildActivity(Notification.class).setup().get();
        AdapterView<?> grid = screen.findViewById(R.id.gridView);
        List<String> rows = labels(grid);
        // Newest comes first; each row yields three texts, so the older push's title and body
        // start at index 3.
        assertEquals(Arrays.asList("Server upkeep", "Recharges pause at 2 AM"), rows.subList(0, 2));
        assertEquals(Arrays.asList("Cashback today", "5% back on DTH recharges"), rows.subList(3, 5));
        // The menu entry appears after the screen is set up, so the search through the decor view
        // is repeated until it exists.
        waitFor("menu", () -> withText(screen.getWindow().getDecorView(), "CLEAR ALL") != null);
        withText(screen.getWindow().getDecorView(), "CLEAR ALL").performClick();
        assertEquals(0, stored());
        assertEquals(0, ((AdapterView<?>) screen.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals("Notification data cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeKeepsTheLatestTwentyOneNotifications() {
        NotificationStore store = new NotificationStore(app);
        for (int i = 1; i <= 21; i++) store.addNotification("Old " + i, "", "01-01-2026 10:00:00");
        push("New", "Newest", null); // a push without a click action is shown and stored too
        // The cursor lists newest first, so a first row titled New shows the push has been stored.
        waitFor("stored", () -> { Cursor c = store.getLatestNotifications(); return c.moveToFirst() && c.getString(1).equals("New"); });
        Cursor c = store.getLatestNotifications();
        assertEquals(21, c.getCount());
        c.moveToLast();
        // Twenty-one old rows plus one push make 22; with 21 kept, the oldest, Old 1, is dropped
        // and Old 2 becomes the last row.
        assertEquals("Old 2", c.getString(1));
    }

    @Test
    public void oldDashboardShowsAccountServicesMenuAndLastRecharges() throws Exception {
        // A recharge posted before the dashboard opens gives Last 50 exactly one row, starting
        // with the recharged number.
        post("MobRecharge.aspx?UserName=9000000005&Password=1234&operatorcode=AT&number=9876543210&amount=99");
        MainActivity home = openDashboard("9000000005");
        assertEquals("₹ " + State.money(server.state.find("9000000005").balance), text(home, R.id.tvMain));
        assertEquals("Multi Recharge \nRetailer - Retailer", text(home, R.id.tvBalance));
        assertEquals(Arrays.asList("1800 000 1111", "1800 000 2222"), texts(home.findViewById(R.id.ln)));
        assertTrue(text(home, R.id.tvNews).startsWith("Welcome Retailer"));
        ViewPager slider = home.findViewById(R.id.viewPager);
        assertEquals(3, slider.getAdapter().getCount());

        AdapterView<?> services = home.findViewById(R.id.grid_view_image_text);
        assertEquals(Arrays.asList("Prepaid", "DTH", "Postpaid", "DTH Connection", "Hash Market"), labels(services));
        tap(services, "Prepaid");
        // Prepaid opens the recharge screen with rechargetype Mobile.
        assertEquals("Mobile", shadowOf(home).getNextStartedActivity().getStringExtra("rechargetype"));
        tap(services, "Hash Market");
        assertEquals("Hash Market", next(home, HashMarket.class).getTitle().toString());

        AdapterView<?> menu = home.findViewById(R.id.grid_view_image_text2);
        assertEquals(Arrays.asList("Daily Report", "Transaction Report", "Recharge History", "Account Report", "Last 50",
                "Payment Request", "Bank Details"), labels(menu));
        tap(menu, "Daily Report");
        assertEquals("Acstmt", started(home));
        tap(menu, "Last 50");
        AdapterView<?> last = ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
        waitFor("last recharges", () -> last.getAdapter().getCount() == 1);
        assertTrue(labels(last).get(0).startsWith("9876543210"));
    }

    @Test
    public void menuGridFollowsUserType() {
        openDashboard("9000000004");
        // Each pair is a user type and its expected number of menu entries; only Administrator
        // shows SD List.
        String[][] expected = {{"Super Distributor", "13"}, {"Super Admin", "13"}, {"Administrator", "14"}, {"Distributor", "12"}};
        MainActivity home = null;
        for (String[] e : expected) {
            prefs().edit().putString("Usertype", e[0]).commit();
            // shown is a separate, effectively final copy of home, so the lambda below can use it
            // while home is reassigned.
            MainActivity shown = home = Robolectric.buildActivity(MainActivity.class).setup().get();
            List<String> menu = labels(home.findViewById(R.id.grid_view_image_text2));
            assertEquals(e[0], Integer.parseInt(e[1]), menu.size());
            assertEquals(e[0], e[0].equals("Administrator"), menu.contains("SD List"));
            // Each dashboard's load is allowed to finish before the next user type is set.
            waitFor("load", () -> shown.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
        }
        // The last dashboard built is for Distributor, whose Retailer List entry opens
        // DistributorList.
        tap(home.findViewById(R.id.grid_view_image_text2), "Retailer List");
        assertEquals("DistributorList", started(home));
    }

    @Test
    public void bottomSheetChecksBalanceLinksScreensAndLogsOut() {
        MainActivity home = openDashboard("9000000005");
        home.findViewById(R.id.teb).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Retailer", ((TextView) sheet.findViewById(R.id.tvName)).getText().toString());
        assertEquals("retailer@example.com", ((TextView) sheet.findViewById(R.id.tvSubtitle)).getText().toString());
        sheet.findViewById(R.id.bttnCheck).performClick();
        TextView balance = sheet.findViewById(R.id.text2);
        waitFor("balance", () -> balance.getVisibility() == View.VISIBLE);
        assertEquals("₹ 5000.00", balance.getText().toString());
        assertEquals(Arrays.asList("1800 000 1111", "1800 000 2222"), texts(sheet.findViewById(R.id.ln2)));

        AdapterView<?> links = sheet.findViewById(R.id.grid_view_image_text3);
        List<String> opened = new ArrayList<>();
        // The first seven links each start a screen; Logout is tapped on its own because it opens
        // a confirmation dialog instead.
        for (String label : labels(links).subList(0, 7)) {
            tap(links, label);
            opened.add(started(home));
        }
        assertEquals(Arrays.asList("EditProfile", "ChangePwd", "SelectOperatorTollfree", "SelectOperatorTollfree",
                "Notification", "ContactUs", "AboutUs"), opened);
        tap(links, "Logout");
        ShadowDialog.getLatestDialog().findViewById(R.id.bttnSubmit).performClick();
        assertTrue(prefs().getAll().isEmpty());
        // The dashboard finishes, so going back from Login cannot return to it.
        assertTrue("back from Login does not return to the signed-out dashboard", home.isFinishing());
        assertEquals("Login", started(home));
    }

    @Test
    public void refreshAndRecheckDoNotRepeatTheirWork() throws Exception {
        MainActivity home = openDashboard("9000000005");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        home.findViewById(R.id.imgRefresh).performClick();
        waitFor("refresh", () -> home.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
        ViewPager slider = home.findViewById(R.id.viewPager);
        waitFor("slide", () -> slider.getCurrentItem() > 0);
        // The slider's timer runs on its own thread, so real time is allowed to pass; the slider
        // stays at item 1 after this pause.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, slider.getCurrentItem());

        home.findViewById(R.id.teb).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 2; i++) {
            sheet.findViewById(R.id.bttnCheck).performClick();
            waitFor("balance", () -> sheet.findViewById(R.id.text2).getVisibility() == View.VISIBLE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        }
        // After two balance checks, 15 seconds apart, the sheet still lists the two helpline
        // numbers and no more.
        assertEquals(2, ((LinearLayout) sheet.findViewById(R.id.ln2)).getChildCount());

        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        home.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // A java.util.Timer refuses new tasks with IllegalStateException once cancelled, so this
        // shows that removing the fragment stopped its timer.
        assertThrows("the slider's timer ends with its fragment", IllegalStateException.class,
                () -> fragment.timer.schedule(new java.util.TimerTask() { public void run() { } }, 0));
    }

    @Test
    public void logoutFromBothDashboardsClearsPrefsAndGoesToLogin() {
        login("9000000005", "1234");
        // A stored push is set up first so the logout can be seen to clear the notification store
        // as well as the preferences.
        push("Offer", "Double data", "OPEN_ACTIVITY_MainActivity");
        waitFor("stored", () -> stored() == 1);
        MainActivity2 home2 = Robolectric.buildActivity(MainActivity2.class).setup().get();
        home2.findViewById(R.id.btn_logout).performClick();
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(0, stored());
        assertTrue(home2.isFinishing());
        assertEquals("Login", started(home2));

        MainActivity home = openDashboard("9000000005");
        // The dashboard's logout icon sits in the action bar's custom view and, like the sheet's
        // Logout, asks for confirmation through bttnSubmit.
        home.getSupportActionBar().getCustomView().findViewById(R.id.imgLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bttnSubmit).performClick();
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(home.isFinishing());
        assertEquals("Login", started(home));
    }
}
