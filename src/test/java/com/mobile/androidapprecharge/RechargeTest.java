/*
 * Robolectric tests that drive each recharge screen against the stub server's state. Before every
 * test one retailer is signed in, and its live account and opening balance are kept. Each test
 * then follows the same path through the helpers: pick builds SelectOperator for a recharge type,
 * taps an operator and returns the screen it starts; type fills that screen's fields; recharge
 * presses Recharge and then the confirmation's Submit, and waits for the result dialog; recorded
 * checks the server's newest recharge record against the account. Tests of refused or invalid
 * input instead check that no record exists and that the balance did not move.
 */
package com.mobile.androidapprecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.hadisamultirecharge.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.State;

public class RechargeTest extends AppTestBase {

    /**
     * The retailer that signIn uses before each test. Its server-side balance is the one every
     * successful recharge here debits.
     */
    private static final String USER = "9000000005";
    /**
     * The live account object from the server's state. It is read again after each recharge, and a
     * test may also write its balance directly to set up a case.
     */
    private State.Account account;
    /**
     * The balance at sign-in. recorded subtracts the recharge's cost from this value, so any test
     * that changes the balance itself must set this field too.
     */
    private double before;

    /**
     * Runs before each test. Taking account and before right after sign-in makes every balance
     * check start from the same state.
     */
    @Before
    public void signedIn() {
        signIn(USER, "1234", "Retailer");
        account = server.state.find(USER);
        before = account.balance;
    }

    /**
     * Returns null when no dialog has been shown, when the latest dialog is no longer showing, or
     * when it has no tvDialogText view. Callers poll this until a result or message dialog
     * appears.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.tvDialogText);
        return t == null ? null : t.getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Taps the item of the list (its item's position) whose toString or opcode is the key; null taps the first. */
    private static void tap(AdapterView<?> list, String opcode) {
        // The list is filled after an asynchronous load, so the item count is polled before the
        // search starts. Matching compares only RechargeOperator.getOpcode, and a null key accepts
        // position 0.
        waitFor("list items", () -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (opcode == null || (item instanceof RechargeOperator && opcode.equals(((RechargeOperator) item).getOpcode()))) {
                // Passing a null view, with i as both position and id, fires the item click
                // listener the same way a user's tap does.
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test when no item on the list carries that opcode.
        throw new AssertionError("no item " + opcode);
    }

    /** SelectOperator for the type, as the menus start it; taps the operator and opens the screen it starts. */
    private <T extends Activity> T pick(String type, String opcode, Class<T> screen) {
        // setup runs the activity through its creation lifecycle, which starts the operator load.
        // The rechargetype extra is the only input that picks which operators appear.
        SelectOperator select = Robolectric.buildActivity(SelectOperator.class,
                new Intent(app, SelectOperator.class).putExtra("rechargetype", type)).setup().get();
        tap(select.findViewById(R.id.gridView), opcode);
        return next(select, screen);
    }

    /** Recharge, the confirmation's Submit, and the result dialog's text. */
    private static String recharge(Activity screen) {
        // Precondition: the screen's fields must pass its input checks. Otherwise the latest
        // dialog has no bttnSubmit and the next lookup yields null.
        screen.findViewById(R.id.bttnRecharge).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.bttnSubmit).performClick();
        waitFor("result", () -> dialogText() != null);
        return dialogText();
    }

    /** The server's last recharge is this one, and the balance went down by its cost. */
    private State.RechargeRecord recorded(String service, String opcode, String number, double amount) {
        // Reads the newest record, so the recharge under test must be the last one the server
        // made.
        State.RechargeRecord r = server.state.recharges.get(server.state.recharges.size() - 1);
        assertEquals(service + " " + opcode + " " + number, r.service + " " + r.opcode + " " + r.number);
        assertEquals(amount, r.amount, 1e-9);
        assertEquals(USER, r.user);
        assertEquals("Success", r.status);
        assertTrue(r.cost > 0);
        // The debit is the record's cost, not its face amount. For example, a 155 recharge whose
        // cost is c must leave a balance of before − c, and the record's closing balance must
        // equal that live balance.
        assertEquals(before - r.cost, account.balance, 1e-6);
        assertEquals(account.balance, r.closingBalance, 1e-6);
        return r;
    }

    @Test
    public void rechargeButtonLeadsToChooserOperatorsAndEachTypesScreen() {
        // Seeds the MyPrefs values that a device holds after login, before the home screen is
        // built.
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("firsttime", "False")
                .putString("color", "#C62828").putString("news", "").putString("cc", "1800").commit();
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        home.findViewById(R.id.btn_recharge_home).performClick();
        ActivityMobileService chooser = next(home, ActivityMobileService.class);
        // Each row holds the card's view id, the rechargetype extra that card must send, and the
        // screen that the first operator opens.
        Object[][] cards = {{R.id.cv_prepaid, "Mobile", Prepaid.class}, {R.id.cv_dth, "DTH", DTH.class},
                {R.id.cv_dthconn, "DTH Connection", DTHConnection.class}};
        for (Object[] card : cards) {
            chooser.findViewById((Integer) card[0]).performClick();
            SelectOperator select = next(chooser, SelectOperator.class);
            assertEquals(card[1], select.getIntent().getStringExtra("rechargetype"));
            AdapterView<?> grid = select.findViewById(R.id.gridView);
            waitFor("operators", () -> grid.getCount() > 0);
            RechargeOperator first = (RechargeOperator) grid.getItemAtPosition(0);
            assertTrue(first.getImage().contains("logo.png"));
            tap(grid, null);
            Activity screen = next(select, (Class<? extends Activity>) card[2]);
            // The title of the tapped operator must reach the type's screen in tvOperator.
            assertEquals(first.getTitle(), text(screen, R.id.tvOperator));
        }
        // Types without a chooser card are started straight through pick. Each type's screen must
        // still receive an opcode extra.
        Object[][] others = {{"Postpaid", Postpaid.class}, {"Data Card", Datacard.class}, {"Electricity", Electricity.class},
                {"Gas", Gas.class}, {"Insurance", Insurance.class}, {"Landline", LandLine.class}};
        for (Object[] other : others) {
            Activity screen = pick((String) other[0], null, (Class<? extends Activity>) other[1]);
            assertNotNull(screen.getIntent().getStringExtra("opcode"));
        }
    }

    @Test
    public void prepaidRechargeWithAnOfferDebitsTheBalanceAndIsRecorded() {
        Prepaid prepaid = pick("Mobile", "AT", Prepaid.class);
        assertEquals("Airtel", text(prepaid, R.id.tvOperator));
        type(prepaid, R.id.etMobile, "9812345678");
        prepaid.findViewById(R.id.bttnOffer).performClick();
        SelectOffer offers = next(prepaid, SelectOffer.class);
        RecyclerView list = offers.findViewById(R.id.card_recycler_view);
        // getChildCount counts only laid-out rows, so waiting for more than 2 makes sure row index
        // 2 exists before it is read.
        waitFor("offers", () -> list.getChildCount() > 2);
        View row = list.getChildAt(2);
        assertTrue(texts(row).get(1).startsWith("Airtel: "));
        row.performClick();
        // Tapping an offer finishes SelectOffer with a result. Robolectric does not deliver that
        // result by itself, so receiveResult hands the result intent back to Prepaid, which then
        // fills etAmount (155 for this row).
        assertTrue(offers.isFinishing());
        shadowOf(prepaid).receiveResult(offers.getIntent(), Activity.RESULT_OK, shadowOf(offers).getResultIntent());
        assertEquals("155", text(prepaid, R.id.etAmount));

        String message = recharge(prepaid);
        assertTrue(message, message.contains("successful"));
        recorded("Mobile", "AT", "9812345678", 155);
        // A success clears the number field.
        assertEquals("", text(prepaid, R.id.etMobile));
    }

    @Test
    public void dthShowsCustomerInfoThenRecharges() {
        DTH dth = pick("DTH", "TS", DTH.class);
        type(dth, R.id.etMobile, "1234567890");
        dth.findViewById(R.id.bttnOffer).performClick();
        // On the DTH screen the offer button shows a customer info dialog for the number typed.
        waitFor("customer info", () -> dialogText() != null);
        assertTrue(dialogText(), dialogText().contains("Customer ID: 1234567890") && dialogText().contains("Operator: Tata Play"));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();

        type(dth, R.id.etAmount, "350");
        // The confirm amount must equal the amount; inputChecksStopTheRequest shows 300 against 30
        // being refused.
        type(dth, R.id.etConAmount, "350");
        assertTrue(recharge(dth).contains("successful"));
        recorded("DTH", "TS", "1234567890", 350);
    }

    @Test
    public void newDthConnectionOrdersTheChosenBox() {
        DTHConnection order = pick("DTH Connection", "DTN", DTHConnection.class);
        Spinner boxes = order.findViewById(R.id.spUsertype);
        // Once loaded, the box spinner holds 4 entries. Index 2 is the HD box whose MRP,
        // description and price are then checked.
        waitFor("boxes", () -> boxes.getCount() == 4);
        boxes.setSelection(2);
        waitFor("box details", () -> order.findViewById(R.id.alldata).getVisibility() == View.VISIBLE);
        assertEquals("MRP ₹ 1800", text(order, R.id.tvMRP));
        assertTrue(text(order, R.id.tvInformation).startsWith("Dish TV Connection: HD box"));
        assertEquals("1750", text(order, R.id.etPrice));
        type(order, R.id.etFullName, "Asha Rao");
        type(order, R.id.etMobile, "9822001122");
        type(order, R.id.etPincode, "400001");
        type(order, R.id.etInstallationAdrees, "2 Hill Road");
        // The price stays editable, so the recorded amount is the typed 1700 and not the offered
        // 1750.
        type(order, R.id.etPrice, "1700");

        assertTrue(recharge(order).contains("successful"));
        recorded("DTH Connection", "DTN", "9822001122", 1700);
        assertEquals("", text(order, R.id.etFullName));
    }

    @Test
    public void postpaidBillIsPaid() {
        Postpaid bill = pick("Postpaid", "JOP", Postpaid.class);
        type(bill, R.id.etMobile, "9000011111");
        type(bill, R.id.etAmount, "649");
        type(bill, R.id.etConAmount, "649");
        assertTrue(recharge(bill).contains("successful"));
        recorded("Postpaid", "JOP", "9000011111", 649);
    }

    @Test
    public void dataCardIsRecharged() {
        Datacard card = pick("Data Card", "JF", Datacard.class);
        type(card, R.id.etMobile, "7000012345");
        type(card, R.id.etAmount, "249");
        assertTrue(recharge(card).contains("successful"));
        recorded("Data Card", "JF", "7000012345", 249);
    }

    @Test
    public void electricityBillWithSubdivisionFromThePicker() {
        Electricity bill = pick("Electricity", "JHAR", Electricity.class);
        // For JHAR the subdivision row is visible and the billing unit field stays hidden.
        assertEquals(View.VISIBLE, bill.findViewById(R.id.llSubdivision).getVisibility());
        assertEquals(View.GONE, bill.findViewById(R.id.etBillingUnit).getVisibility());
        bill.findViewById(R.id.imgSubdivisioncode).performClick();
        waitFor("subdivisions", () -> ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.listView);
        // getView builds row 2 without any layout pass. Clicking its llContainer selects the row,
        // and the positive button then copies that row's code (JSR for Jamshedpur) into
        // etSubdivisioncode.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Jamshedpur", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        row.findViewById(R.id.llContainer).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's posted work so the field update can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("JSR", text(bill, R.id.etSubdivisioncode));

        type(bill, R.id.etMobile, "JH55001");
        type(bill, R.id.etAmount, "1200");
        assertTrue(recharge(bill).contains("successful"));
        recorded("Electricity", "JHAR", "JH55001", 1200);
    }

    @Test
    public void electricityCityPickerAndBillingFieldsOfOtherOperators() {
        Electricity torrent = pick("Electricity", "TPL", Electricity.class);
        assertEquals("City", ((TextView) torrent.findViewById(R.id.etSubdivisioncode)).getHint().toString());
        // Replaces the getcity reply for this test with a single city. The picker must still read
        // the elements correctly when they are split by line breaks.
        server.on("getcity", q -> "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response>\n" // a reply over several lines
                + "<Recharge><Subdivision>Ahmedabad</Subdivision><Code>AHD</Code><Id>1</Id></Recharge>\n</response>\n");
        torrent.findViewById(R.id.imgSubdivisioncode).performClick();
        waitFor("cities", () -> ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals("Ahmedabad", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvName)).getText().toString());

        Electricity msedc = pick("Electricity", "MSEDC", Electricity.class);
        // MSEDC shows the processing cycle field, and this test fills it together with the billing
        // unit.
        assertEquals(View.VISIBLE, msedc.findViewById(R.id.etProcessingCycle).getVisibility());
        type(msedc, R.id.etBillingUnit, "4521");
        type(msedc, R.id.etProcessingCycle, "07");
        type(msedc, R.id.etMobile, "170012345678");
        type(msedc, R.id.etAmount, "800");
        assertTrue(recharge(msedc).contains("successful"));
        recorded("Electricity", "MSEDC", "170012345678", 800);
    }

    @Test
    public void gasBillIsPaid() {
        Gas gas = pick("Gas", "IGL", Gas.class);
        type(gas, R.id.etMobile, "5000123456");
        type(gas, R.id.etAmount, "540");
        assertTrue(recharge(gas).contains("successful"));
        recorded("Gas", "IGL", "5000123456", 540);
    }

    @Test
    public void insurancePremiumIsPaid() {
        Insurance policy = pick("Insurance", "LIC", Insurance.class);
        type(policy, R.id.etMobile, "POL778899");
        type(policy, R.id.etAmount, "2500");
        assertTrue(recharge(policy).contains("successful"));
        recorded("Insurance", "LIC", "POL778899", 2500);
    }

    @Test
    public void landlineBillIsPaid() {
        LandLine line = pick("Landline", "BSL", LandLine.class);
        type(line, R.id.etMobile, "02212345678");
        type(line, R.id.etAmount, "399");
        assertTrue(recharge(line).contains("successful"));
        recorded("Landline", "BSL", "02212345678", 399);
    }

    @Test
    public void tollFreeNumbersAreListedAndDialled() {
        ActivityRechargeService menu = Robolectric.buildActivity(ActivityRechargeService.class,
                new Intent(app, ActivityRechargeService.class).putExtra("title", "Profile")).setup().get();
        ((AdapterView<?>) menu.findViewById(R.id.grid_view_image_text)).performItemClick(null, 2, 2);
        SelectOperatorTollfree tollfree = next(menu, SelectOperatorTollfree.class);
        AdapterView<?> grid = tollfree.findViewById(R.id.gridView);
        waitFor("numbers", () -> grid.getCount() == 4);
        RechargeOperator jio = (RechargeOperator) grid.getItemAtPosition(1);
        assertEquals("Jio", jio.getTitle());
        grid.performItemClick(null, 1, 1);
        // Without CALL_PHONE, the first tap starts a permission request and not a call. After the
        // grant, the same tap starts ACTION_CALL for the operator's number.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(tollfree).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        grid.performItemClick(null, 1, 1);
        Intent call = shadowOf(tollfree).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Uri encodes spaces as %20, so the data string is decoded before it is compared with the
        // raw opcode.
        assertEquals("tel:" + jio.getOpcode(), call.getData().toString().replace("%20", " "));
    }

    @Test
    public void amountOverTheBalanceIsRefusedAndNothingIsDebited() {
        // Sets both the live balance and before, so a 500 bill is more than the 100 available.
        account.balance = before = 100;
        Postpaid bill = pick("Postpaid", "ATP", Postpaid.class);
        type(bill, R.id.etMobile, "9000022222");
        type(bill, R.id.etAmount, "500");
        type(bill, R.id.etConAmount, "500");
        assertTrue(recharge(bill).startsWith("Insufficient balance"));
        assertEquals(100, account.balance, 1e-9);
        assertTrue(server.state.recharges.isEmpty());
        // The number field is kept because only a successful recharge clears it.
        assertEquals("9000022222", text(bill, R.id.etMobile));
    }

    @Test
    public void inputChecksStopTheRequest() {
        // Three screens, each missing one required input. Every check must stop the flow before
        // any request is sent.
        Prepaid prepaid = pick("Mobile", "JO", Prepaid.class);
        type(prepaid, R.id.etAmount, "199");
        prepaid.findViewById(R.id.bttnRecharge).performClick();
        assertEquals("Please enter mobile no", dialogText());

        DTH dth = pick("DTH", "DT", DTH.class);
        type(dth, R.id.etMobile, "1234567890");
        type(dth, R.id.etAmount, "300");
        type(dth, R.id.etConAmount, "30");
        dth.findViewById(R.id.bttnRecharge).performClick();
        // An amount of 300 confirmed as 30 puts the error on the input layout and moves focus to
        // etConAmount. No confirmation dialog opens, so the latest dialog is still one without
        // Submit.
        assertEquals("Please enter confirm amount", String.valueOf(((CustomTextInputLayout) dth.findViewById(R.id.CustomTextInputLayout3)).getError()));
        assertTrue(dth.findViewById(R.id.etConAmount).hasFocus());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.bttnSubmit));

        Electricity bill = pick("Electricity", "JHAR", Electricity.class);
        type(bill, R.id.etMobile, "JH1");
        type(bill, R.id.etAmount, "100");
        bill.findViewById(R.id.bttnRecharge).performClick();
        // With the subdivision code left empty, JHAR refuses the bill and moves focus to
        // etSubdivisioncode.
        assertEquals("Please select subdivision code", dialogText());
        assertTrue(bill.findViewById(R.id.etSubdivisioncode).hasFocus());

        // Runs any posted work first, so a request sent by mistake would have reached the server
        // before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.state.recharges.isEmpty());
        assertEquals(before, account.balance, 1e-9);
    }
}
