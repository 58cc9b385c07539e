/*
 * Shows an account statement for a date range. Two date fields default to today, and their pickers
 * rewrite fromDate and toDate as dd-MM-yyyy strings. loadStatement sends the stored username and
 * password plus those dates to acstmt.aspx. The fetch callback first runs parseStatement, which
 * copies tag text from the first data element into string fields, and then renders those shared
 * fields into two sets of labelled tiles. A request goes out only when the screen is created or
 * when the menu item R.id.mybutton is chosen, so a date change takes effect on the next such call.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Acstmt extends AppCompatActivity {
    SharedPreferences preferences;
    EditText fromDateField, toDateField;
    /**
     * Range sent to the server, kept in the same dd-MM-yyyy form as the two fields. Both start as
     * today, and the picker listeners replace them.
     */
    String fromDate = "", toDate = "";
    /**
     * Raw tag text from the last successful response. Unsuffixed names come from tags such as
     * opBal, and names ending in 2 come from the matching tags ending in 2, such as opBal2. They
     * start empty and keep their old values when a reply fails or cannot be parsed, so the tiles
     * then redraw the previous figures.
     */
    String username = "", mobileNumber = "", addBalance = "", balanceTransfer = "",
            totalRecharge = "", surcharge = "", commission = "", openingBalance = "",
            closingBalance = "", addBalance2 = "", balanceTransfer2 = "",
            totalRecharge2 = "",  surcharge2 = "", commission2 = "", openingBalance2 = "",
            closingBalance2 = "";
    /**
     * Looked up in loadStatement rather than onCreate; the response callback relies on it having
     * been assigned before the task is executed.
     */
    private ProgressBar progressBar;

    /**
     * The first group shows the unsuffixed fields in purple and the views ending in 2 show the
     * suffixed fields in dark blue; both old-refund views show a fixed 0.0 that no response tag
     * sets.
     */
    TextView usernameView, openingBalanceView, closingBalanceView, addBalanceView,
            balanceTransferView, oldRefundView, totalRechargeView, commissionView, surchargeView,
            openingBalance2View, closingBalance2View, addBalance2View, balanceTransfer2View,
            oldRefund2View, totalRecharge2View, commission2View, surcharge2View;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acstmt);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Reports");
        // Holds the Username and Password entries that loadStatement sends with every request.
        preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar ab = getSupportActionBar();
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);

        fromDateField = findViewById(R.id.etFrom);
        toDateField   = findViewById(R.id.etTo);

        usernameView = findViewById(R.id.tvUsername);
        openingBalanceView = findViewById(R.id.bttnOpBal);
        closingBalanceView = findViewById(R.id.bttnCloBal);
        addBalanceView = findViewById(R.id.bttnAddBal);
        balanceTransferView = findViewById(R.id.bttnBalTransfer);
        totalRechargeView = findViewById(R.id.bttnTotalRecharge);
        oldRefundView = findViewById(R.id.bttnOldRecharge);
        commissionView = findViewById(R.id.bttnCommission);
        surchargeView = findViewById(R.id.bttnSurcharge);

        openingBalance2View = findViewById(R.id.bttnOpBal2);
        closingBalance2View = findViewById(R.id.bttnCloBal2);
        addBalance2View = findViewById(R.id.bttnAddBal2);
        balanceTransfer2View = findViewById(R.id.bttnBalTransfer2);
        totalRecharge2View = findViewById(R.id.bttnTotalRecharge2);
        oldRefund2View = findViewById(R.id.bttnOldRecharge2);
        commission2View = findViewById(R.id.bttnCommission2);
        surcharge2View = findViewById(R.id.bttnSurcharge2);

        // Two separate calendars let each picker reopen on its own last chosen date. Both start at
        // the current date, so the default range covers only today.
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar mmyCalendar = Calendar.getInstance();

        DatePickerDialog.OnDateSetListener date1 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Keeping the calendar in step makes the next dialog for this field open on the
                // date just picked.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String month="",date="";
                // monthOfYear is zero-based, so one is added before padding. For example, day 5
                // with month index 2 gives "05-03-" followed by the year.
                month = monthOfYear+1 + "";
                if (month.length()==1)
                {
                    month = "0" + (monthOfYear+1);
                }
                date = dayOfMonth + "";
                if (date.length()==1)
                {
                    date = "0" + dayOfMonth;
                }
                // The field text and fromDate are kept identical, but only fromDate goes into the
                // request.
                fromDateField.setText(date + "-" + month + "-" + year);
                fromDate = date + "-" + month + "-" + year;
            }
        };

        // Builds the default from and to strings in the same dd-MM-yyyy form the listeners
        // produce. Day and month are padded with a leading zero when their decimal text is one
        // character long.
        String month = (myCalendar.get(Calendar.MONTH) + 1) + "";
        String date = myCalendar.get(Calendar.DAY_OF_MONTH) + "";
        String mmonth = (mmyCalendar.get(Calendar.MONTH) + 1) + "";
        String mdate = mmyCalendar.get(Calendar.DAY_OF_MONTH) + "";
        if (date.length() == 1) {
            fromDate = "0" + (myCalendar.get(Calendar.DAY_OF_MONTH)) + "-";

        } else {
            fromDate = "" + (myCalendar.get(Calendar.DAY_OF_MONTH)) + "-";

        }
        if (month.length() == 1) {
            fromDate = fromDate + "0" + (myCalendar.get(Calendar.MONTH) + 1) + "-" + myCalendar.get(Calendar.YEAR);

        } else {
            fromDate = fromDate + "" + (myCalendar.get(Calendar.MONTH) + 1) + "-" + myCalendar.get(Calendar.YEAR);

        }

        // Same construction for toDate from the second calendar, which at this point also holds
        // the current date.
        if (mdate.length() == 1) {
            toDate = "0" + mmyCalendar.get(Calendar.DAY_OF_MONTH) + "-";

        } else {
            toDate = mmyCalendar.get(Calendar.DAY_OF_MONTH) + "-";

        }
        if (mmonth.length() == 1) {
            toDate = toDate + "0" + (mmyCalendar.get(Calendar.MONTH) + 1) + "-" + mmyCalendar.get(Calendar.YEAR);

        } else {
            toDate = toDate + "" + (mmyCalendar.get(Calendar.MONTH) + 1) + "-" + mmyCalendar.get(Calendar.YEAR);

        }


        // Showing the defaults keeps the fields matching what the first request will send.
        fromDateField.setText(fromDate);
        toDateField.setText(toDate);
        DatePickerDialog.OnDateSetListener mdate1 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Mirrors date1 for the end of the range, writing the to field and toDate.
                mmyCalendar.set(Calendar.YEAR, year);
                mmyCalendar.set(Calendar.MONTH, monthOfYear);
                mmyCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String month="",date="";
                month = monthOfYear+1 + "";
                if (month.length()==1)
                {
                    month = "0" + (monthOfYear+1);
                }
                date = dayOfMonth + "";
                if (date.length()==1)
                {
                    date = "0" + dayOfMonth;
                }
                toDateField.setText(date + "-" + month + "-" + year);
                toDate = date + "-" + month + "-" + year;
            }
        };

        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on every click, seeded from myCalendar, so it opens on
                // the last chosen from date.
                DatePickerDialog dp = new DatePickerDialog(Acstmt.this, R.style.DialogTheme, date1, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                dp.show();
            }
        });

        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeded from mmyCalendar so the end-date dialog opens on the last chosen to date.
                DatePickerDialog dpp = new DatePickerDialog(Acstmt.this, R.style.DialogTheme, mdate1, mmyCalendar
                        .get(Calendar.YEAR), mmyCalendar.get(Calendar.MONTH),
                        mmyCalendar.get(Calendar.DAY_OF_MONTH));
                dpp.show();
            }
        });

        // The first load runs with the default range of today to today.
        loadStatement();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.acreportmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;

        }else if(id == R.id.mybutton){
            loadStatement();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the acstmt.aspx query from the stored credentials and the current range, then starts
     * a FetchTask whose onResponse parses the reply and fills every tile. An exception while
     * building the request, such as URLEncoder.encode receiving a null stored value, is only
     * printed.
     */
    private void loadStatement() {
        try {
            // Create a URL for the desired page
            String mainUrl = AppConfig.baseUrl + "acstmt.aspx?";
            // Only the credentials are URL-encoded; the dates contain only digits and hyphens, so
            // they are appended as they are.
            String urlValues = "UserName=" + URLEncoder.encode(preferences.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(preferences.getString("Password", null), "UTF-8")
                    + "&from=" + fromDate
                    + "&to=" + toDate;
            String url = mainUrl + urlValues;
            // The query carries the password, so only the page address is logged
            System.out.println("OUTPUT:.........." + mainUrl);
            progressBar = findViewById(R.id.progressBar);

            FetchTask task = new FetchTask(this, url, new FetchCallback() {
                @Override
                public void onResponse(String html) {
                    // Fills the shared fields before any view reads them. On a non-Success status
                    // or unparsable XML it shows a dialog, and the tiles below are still redrawn
                    // from the previous values.
                    parseStatement(html);
                    usernameView.setText(username + " (" + mobileNumber + ")");
                    // Each tile is a bold caption, a blank line, then the rupee sign (&#8377;) and
                    // the value in enlarged coloured text; Html.fromHtml turns this markup into
                    // styled text.
                    openingBalanceView.setText(Html.fromHtml("<b>Opening Balance</b>"
                            + "<br/><br/><font color='purple'><big>&#8377; " + openingBalance + "</big></font>"));
                    closingBalanceView.setText(Html.fromHtml("<b>Closing Balance</b>"
                            + "<br/><br/><font color='purple'><big>&#8377; " + closingBalance + "</big></font>"));
                    addBalanceView.setText(Html.fromHtml("<b>Add Balance</b>"
                            + "<br/><br/><font color='purple'><big>&#8377; " + addBalance + "</big></font>"));
                    balanceTransferView.setText(Html.fromHtml("<b>Balance Transfer</b>"
                            + "<br/><br/><font color='purple'><big>&#8377; " + balanceTransfer + "</big></font>"));
                    totalRechargeView.setText(Html.fromHtml("<b>Total Recharge</b>"
                            + "<br/><br/><font color='purple'><big>&#8377; " + totalRecharge + "</big></font>"));
                    oldRefundView.setText(Html.fromHtml("<b>Add Old Refund</b>"
                            + "<br/><br/><font color='purple'><big>&#8377; 0.0</big></font>"));
                    commissionView.setText(Html.fromHtml("<b>Commission</b>"
                            + "<br/><br/><font color='purple'><big>&#8377; " + commission + "</big></font>"));
                    surchargeView.setText(Html.fromHtml("<b>Surcharge</b>"
                            + "<br/><br/><font color='purple'><big>&#8377; " + surcharge + "</big></font>"));

                    openingBalance2View.setText(Html.fromHtml("<b>Opening Balance</b>"
                            + "<br/><br/><font color='#0F2B70'><big>&#8377; " + openingBalance2 + "</big></font>"));
                    closingBalance2View.setText(Html.fromHtml("<b>Closing Balance</b>"
                            + "<br/><br/><font color='#0F2B70'><big>&#8377; " + closingBalance2 + "</big></font>"));
                    addBalance2View.setText(Html.fromHtml("<b>Add Balance</b>"
                            + "<br/><br/><font color='#0F2B70'><big>&#8377; " + addBalance2 + "</big></font>"));
                    balanceTransfer2View.setText(Html.fromHtml("<b>Balance Transfer</b>"
                            + "<br/><br/><font color='#0F2B70'><big>&#8377; " + balanceTransfer2 + "</big></font>"));
                    totalRecharge2View.setText(Html.fromHtml("<b>Total Recharge</b>"
                            + "<br/><br/><font color='#0F2B70'><big>&#8377; " + totalRecharge2 + "</big></font>"));
                    oldRefund2View.setText(Html.fromHtml("<b>Add Old Refund</b>"
                            + "<br/><br/><font color='#0F2B70'><big>&#8377; 0.0</big></font>"));
                    commission2View.setText(Html.fromHtml("<b>Commission</b>"
                            + "<br/><br/><font color='#0F2B70'><big>&#8377; " + commission2 + "</big></font>"));
                    surcharge2View.setText(Html.fromHtml("<b>Surcharge</b>"
                            + "<br/><br/><font color='#0F2B70'><big>&#8377; " + surcharge2 + "</big></font>"));
                    // The only place the bar is hidden again; onFinish below does nothing.
                    progressBar.setVisibility(View.GONE);
                }
                @Override
                public void onFinish() {
                }
            });
            task.execute();
            progressBar.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the reply as XML and reads only the first data element. When its status text equals
     * "Success" exactly, all sixteen display fields are overwritten; any other status shows the
     * message tag in a dialog. A tag missing part way makes readTagText throw, so fields read
     * before it keep their new values, the rest keep old ones, and the exception text is shown.
     */
    private void parseStatement(String statementxml) {
        try {
            System.out.println("sfggggggggggOutput:.................." + statementxml);
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                // getBytes encodes with the platform default charset, UTF-8 on Android, which the
                // parser then decodes.
                InputSource is = new InputSource(new ByteArrayInputStream(statementxml.getBytes()));
                Document doc = builder.parse(is);
                // Merging adjacent text nodes here lets readTagText take a tag's whole text from
                // its first child.
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("data");
                // A reply without any data element changes nothing and shows no dialog.
                if (nList.getLength() > 0) {
                    Node nNode = nList.item(0);
                    Element eElement = (Element) nNode;
                    String status = readTagText("status", eElement);
                    String msg = readTagText("message", eElement);
                    if (status.equals("Success")) {
                        username = readTagText("username", eElement);
                        mobileNumber = readTagText("mobile", eElement);
                        addBalance = readTagText("addbal", eElement);
                        balanceTransfer = readTagText("baltransfer", eElement);
                        totalRecharge = readTagText("success", eElement);
                        surcharge = readTagText("surcharge", eElement);
                        commission = readTagText("comm", eElement);
                        openingBalance = readTagText("opBal", eElement);
                        closingBalance = readTagText("cloBal", eElement);

                        addBalance2 = readTagText("addbal2", eElement);
                        balanceTransfer2 = readTagText("baltransfer2", eElement);
                        totalRecharge2 = readTagText("success2", eElement);
                        surcharge2 = readTagText("surcharge2", eElement);
                        commission2 = readTagText("comm2", eElement);
                        openingBalance2 = readTagText("opBal2", eElement);
                        closingBalance2 = readTagText("cloBal2", eElement);
                    } else {
                        showMessage(msg);
                    }
                }

            } catch (Exception e) {
                // Parser and lookup failures surface as a dialog with the exception message, and
                // the fields keep their earlier values.
                showMessage(e.getMessage());
            }
        } catch (Exception e) {
            // Reached only if something escapes the inner catch, such as showMessage itself
            // throwing; it is printed and nothing is shown.
            e.printStackTrace();
        }
    }

    /**
     * Returns the value of the first child of the first descendant element with this name, or ""
     * when that element is empty. If the first child is itself an element, getNodeValue returns
     * null. If no such tag exists, item(0) is null and the getChildNodes call throws, which
     * parseStatement's catch reports.
     */
    private static String readTagText(String tagName, Element eElement) {
        NodeList fstNmElmntLst = eElement.getElementsByTagName(tagName);
        Element fstNmElmnt = (Element) fstNmElmntLst.item(0);
        NodeList fstNm = fstNmElmnt.getChildNodes();
        if (fstNm.item(0) != null)
            return fstNm.item(0).getNodeValue();
        else
            return "";
    }

    /**
     * Shows msg in the custom my_dialog layout with a single OK button. Inflating against the
     * content view without attaching gives the layout its parent's layout parameters while leaving
     * it free to become the dialog's view.
     */
    private void showMessage(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView txtDialogMsg = dialogView.findViewById(R.id.tvDialogText);
        txtDialogMsg.setText(msg);
        Button button = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(Acstmt.this);
        builder.setView(dialogView);
        // Declared final so the button listener can dismiss it. Attaching the listener after show
        // still works because the button belongs to the view already set on the dialog.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
}
