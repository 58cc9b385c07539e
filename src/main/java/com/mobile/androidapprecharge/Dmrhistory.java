/*
 * Fetches this user's transaction history for a date range from the server and shows it in a grid,
 * with a keyword filter in the action bar. onCreate fills both date fields with today's date in
 * dd-MM-yyyy form, wires the date pickers, and calls loadHistory once; the search button calls it
 * again with whatever dates the pickers last set. loadHistory builds the request URL from the
 * stored credentials and the fromDate/toDate fields, resets records and the grid's adapter, and
 * runs a FetchTask whose callback passes the XML to parseResponse, which appends to records. The
 * menu's search view then filters that same records list into a new adapter on each keystroke.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * records is replaced by each loadHistory call, filled by parseResponse and read by the search
 * filter, so the filter works on the most recently fetched list.
 */
public class Dmrhistory extends AppCompatActivity {
    SharedPreferences prefs;
    EditText fromDateInput, toDateInput;
    ImageButton fromDateButton, toDateButton;
    Intent launchIntent;
    Button searchButton;
    private GridView gridView;
    private ArrayList<TransactionDetails> records;
    private TransactionAdapter2 adapter;
    private ProgressBar progressBar;
    /**
     * Hold dd-MM-yyyy strings sent as the from and to query parameters; onCreate seeds them with
     * the current date and the picker listeners overwrite them.
     */
    String fromDate = "", toDate = "";

    /**
     * Returns the text of the first child of the first descendant named tagname, or "" when that
     * element has no children, e.g. an empty Amount element gives "". If the element has no such
     * tag, item(0) is null and getChildNodes throws, which the caller's catch absorbs.
     */
    private static String readTagValue(String tagname, Element element) {
        // Extract tag value between opening and closing tags
        NodeList nodeList = element.getElementsByTagName(tagname).item(0).getChildNodes();
        String result = "";
        if (nodeList.item(0) != null) {
            result = nodeList.item(0).getNodeValue();
        }
        return result;
    }

    /**
     * Starts one fetch for the current date range. Before the request runs, the grid gets an
     * adapter over a new, empty records list, so earlier results are cleared at once;
     * parseResponse later fills the records field and the callback hands it to the adapter. Any
     * exception while building the request is printed and no fetch is started.
     */
    private void loadHistory() {
        try {
            String url = "";

            // Username and Password are URL-encoded, while fromDate and toDate are appended as
            // they are; as built in this class they hold only digits and hyphens.
            url = AppConfig.baseUrl + "getdmr.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") +
                    "&from=" + fromDate + "&to=" + toDate;

            // Keep the password out of the log
            System.out.println("OUTput:........." + url.replaceAll("Password=[^&]*", "Password=****"));

            gridView = findViewById(R.id.gridView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            // A new list for each load, so repeated searches do not pile up rows from earlier
            // responses.
            records = new ArrayList<TransactionDetails>();


            adapter = new TransactionAdapter2(Dmrhistory.this, R.layout.dmrhistory_layout, records);

            Animation fade = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // Each grid cell plays the fade animation in turn, delayed by 0.2 of the animation's
            // duration per column and per row.
            GridLayoutAnimationController controller = new GridLayoutAnimationController(fade, .2f, .2f);
            gridView.setLayoutAnimation(controller);


            gridView.setAdapter(adapter);

            new FetchTask(Dmrhistory.this, url, new FetchCallback() {
                @Override
                public void onResponse(String response) {
                    Integer responseCode = null;
                    // parseResponse returns "found" only when at least one Recharge element was
                    // present; anything else, including a response that fails to parse, selects
                    // code 1 and the not-found dialog.
                    String msg = parseResponse(response);
                    if (msg.equals("found"))
                        responseCode = 0;
                    else
                        responseCode = 1;

                    if (responseCode == 0) {
                        // Hands the list that parseResponse just filled to the adapter so the grid
                        // shows the new rows.
                        adapter.updateItems(records);
                    } else if (responseCode == 1) {
                        // The not-found dialog cannot be dismissed by back press or an outside
                        // touch, so bttnSubmit, which cancels it, is the way out.
                        AlertDialog.Builder builder = new AlertDialog.Builder(Dmrhistory.this);
                        final View customLayout = getLayoutInflater().inflate(R.layout.data_not_found, null);
                        builder.setCancelable(false);
                        builder.setView(customLayout);
                        Button bttnSubmit = (Button) customLayout.findViewById(R.id.bttnSubmit);
                        final AlertDialog dialog = builder.create();
                        // Window attributes are changed after create() and before show(), so the
                        // animation style and transparent background apply when the dialog first
                        // appears.
                        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        bttnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();

                            }
                        });

                        dialog.show();
                    } else
                        Toast.makeText(Dmrhistory.this, response, Toast.LENGTH_SHORT).show();

                    // Runs in both branches, once parsing has finished, so the spinner goes away
                    // whether or not records were found.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {

                }
            }).execute();

            // Made visible right after the task is started; the response callback hides it again.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception exx) {
            exx.printStackTrace();
        }
    }

    /**
     * Parses the XML and appends one TransactionDetails per Recharge element to records. Returns
     * "found" when at least one Recharge element exists, and "notfound" when there are none or
     * parsing throws.
     */
    private String parseResponse(String xml) {
        String statusDescription = "notfound";

        try {
            System.out.println("OUTPUT:......" + xml);
        } catch (Exception ex) {
            ex.printStackTrace();
            return statusDescription;
        }

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // getBytes uses the platform default charset. A null xml throws here and lands in the
            // catch below, so the method returns "notfound".
            InputSource is = new InputSource(new ByteArrayInputStream(xml.getBytes()));
            Document doc = db.parse(is);
            // normalize() merges adjacent text nodes, so readTagValue's single first child holds a
            // tag's whole text.
            doc.getDocumentElement().normalize();

            // Get all Recharge tags in XML string
            NodeList itemList = doc.getElementsByTagName("Recharge");
            // With zero Recharge elements this block is skipped and the result stays "notfound".
            if (itemList.getLength() > 0) {
                for (int i = 0; i < itemList.getLength(); i++) {
                    Node currentNode = itemList.item(i);
                    if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element rechargeElement = (Element) currentNode;
                        TransactionDetails transaction = new TransactionDetails();

                        // Reads values of each tag for a recharge status details object

                        String IFSC = readTagValue("IFSC", rechargeElement);
                        String Bank = readTagValue("Bank", rechargeElement);
                        String Id = readTagValue("Id", rechargeElement);
                        String AccountName = readTagValue("AccountName", rechargeElement);

                        String AccountNo = readTagValue("AccountNo", rechargeElement);
                        String TotalAmount = readTagValue("TotalAmount", rechargeElement);
                        String Amount = readTagValue("Amount", rechargeElement);
                        String ClosingBal = readTagValue("ClosingBal", rechargeElement);

                        String Status = readTagValue("Status", rechargeElement);
                        String CommAmt = readTagValue("CommAmt", rechargeElement);
                        String TransType = readTagValue("TransType", rechargeElement);
                        String Date = readTagValue("Date", rechargeElement);

                        String OperatorRef = readTagValue("OperatorRef", rechargeElement);


                        // Values are stored through setters with other names, e.g. IFSC into
                        // setMessage, Status into setDate and Date into setTransactionId; the
                        // search filter reads them back through the matching getters, so a change
                        // here must be mirrored wherever those getters are used.
                        transaction.setBankName(Bank);
                        transaction.setMessage(IFSC);
                        transaction.setOperatorName(TransType);
                        transaction.setReferenceNo(Id);
                        transaction.setAccountNo(AccountName);
                        transaction.setRemarks(AccountNo);
                        transaction.setAmount(TotalAmount);
                        transaction.setType(CommAmt);
                        transaction.setPaymentMode(Amount);
                        transaction.setBalance(ClosingBal);
                        transaction.setDate(Status);
                        transaction.setTransactionId(Date);
                        transaction.setStatus(OperatorRef);

                        records.add(transaction);
                    }
                }
                // Set only after the loop ends, so an exception from a missing tag leaves
                // "notfound" even though earlier rows were already added to records.
                statusDescription = "found";
            }
        } catch (Exception exx) {
            exx.printStackTrace();
        }

        return statusDescription;
    }

    /**
     * Sets up the screen, seeds both date fields with the current date, attaches the pickers and
     * runs the first load before the search button can start more.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmrhistory);

        // right_move animates this screen coming in and move_left the screen going out.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("DMR History");


        // The same MyPrefs file supplies the Username and Password that loadHistory sends.
        prefs = getSharedPreferences("MyPrefs",
                MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        fromDateInput = (EditText) findViewById(R.id.etFrom);
        toDateInput = (EditText) findViewById(R.id.etTo);

        fromDateButton = (ImageButton) findViewById(R.id.imgFrom);
        toDateButton = (ImageButton) findViewById(R.id.imgTo);
        searchButton = (Button) findViewById(R.id.bttnSearch);


        // Each calendar starts at the current date and keeps the last date picked, so its picker
        // reopens on that date.
        final Calendar fromCalendar = Calendar.getInstance();
        final Calendar toCalendar = Calendar.getInstance();

        //
        // From Date
        //
        final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, month);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The picker's month is zero-based, so 1 is added; single-digit parts get a
                // leading zero, e.g. month 2 and day 7 become "03" and "07", giving 07-03-year.
                String date_month = "" + (month + 1);
                String dateIndate = "" + dayOfMonth;

                if (date_month.length() == 1) {
                    date_month = "0" + (month + 1);
                }
                if (dateIndate.length() == 1) {
                    dateIndate = "0" + dayOfMonth;
                }
                fromDateInput.setText(dateIndate + "-" + date_month + "-" + year);
                // loadHistory reads this field, not the EditText, when it builds the request.
                Dmrhistory.this.fromDate = dateIndate + "-" + date_month + "-" + year;
            }
        };

        //
        // To date
        //
        final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, month);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String date_month = "" + (month + 1);
                String dateIndate = "" + dayOfMonth;

                if (date_month.length() == 1) {
                    date_month = "0" + (month + 1);
                }
                if (dateIndate.length() == 1) {
                    dateIndate = "0" + dayOfMonth;
                }
                toDateInput.setText(dateIndate + "-" + date_month + "-" + year);
                // Same padding as the from-date listener; loadHistory reads toDate for the to
                // parameter.
                Dmrhistory.this.toDate = dateIndate + "-" + date_month + "-" + year;
            }
        };

        // Initial values use the same dd-MM-yyyy form as the listeners; the string lengths decide
        // on a leading zero, e.g. day 9 has length 1 and is written "09-".
        String fromMonth = "" + (fromCalendar.get(Calendar.MONTH) + 1);
        String fromDay = "" + fromCalendar.get(Calendar.DATE);

        String toMonth = "" + (toCalendar.get(Calendar.MONTH) + 1);
        String toDay = "" + toCalendar.get(Calendar.DATE);

        fromDate = "";
        if (fromDay.length() == 1) {
            fromDate = (fromDate + "0" + fromCalendar.get(Calendar.DATE)) + "-";

        } else {
            fromDate = (fromDate + "" + fromCalendar.get(Calendar.DATE)) + "-";

        }

        if (fromMonth.length() == 1) {
            fromDate = (fromDate + "0" + (fromCalendar.get(Calendar.MONTH) + 1)) + "-";

        } else {
            fromDate = (fromDate + "" + (fromCalendar.get(Calendar.MONTH) + 1)) + "-";

        }

        // The year is appended without padding and with no trailing hyphen, completing the
        // dd-MM-yyyy string.
        fromDate = fromDate + fromCalendar.get(Calendar.YEAR);

        fromDateInput.setText(fromDate);

        toDate = "";
        if (toDay.length() == 1) {
            toDate = (toDate + "0" + toCalendar.get(Calendar.DATE)) + "-";

        } else {
            toDate = (toDate + "" + toCalendar.get(Calendar.DATE)) + "-";

        }

        if (toMonth.length() == 1) {
            toDate = (toDate + "0" + (toCalendar.get(Calendar.MONTH) + 1)) + "-";

        } else {
            toDate = (toDate + "" + (toCalendar.get(Calendar.MONTH) + 1)) + "-";

        }

        toDate = toDate + toCalendar.get(Calendar.YEAR);
        toDateInput.setText(toDate);


        // The text field and its image button open the same picker with the same listener, both
        // starting from fromCalendar.
        fromDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog d = new DatePickerDialog(Dmrhistory.this, R.style.DialogTheme, fromDateListener,
                        fromCalendar.get(Calendar.YEAR),
                        fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                d.show();
            }
        });

        toDateInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog d = new DatePickerDialog(Dmrhistory.this, R.style.DialogTheme, toDateListener,
                        toCalendar.get(Calendar.YEAR),
                        toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                d.show();
            }
        });

        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog d = new DatePickerDialog(Dmrhistory.this, R.style.DialogTheme, fromDateListener,
                        fromCalendar.get(Calendar.YEAR),
                        fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                d.show();
            }
        });

        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog d = new DatePickerDialog(Dmrhistory.this, R.style.DialogTheme, toDateListener,
                        toCalendar.get(Calendar.YEAR),
                        toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                d.show();
            }
        });

        // The first load uses the current date for both ends of the range.
        loadHistory();

        // Reloads with whatever dates the pickers have set since the first load.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHistory();
            }
        });

    }

    /**
     * Inflates the search menu and replaces the search view's button icon with ic_filter, finding
     * it through the framework id android:id/search_button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menuSearch);
        SearchView searchView = (SearchView) item.getActionView();

        int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView v = (ImageView) searchView.findViewById(searchImgId);
        v.setImageResource(R.drawable.ic_filter);
        v.setColorFilter(getResources().getColor(R.color.white));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // On every text change, matches the keyword against all thirteen getters with
            // case-sensitive substring checks; an empty keyword matches every row, since any
            // string contains "". The grid is given a new adapter over filterList while records
            // itself is left unchanged, so clearing the query shows every loaded row again.
            @Override
            public boolean onQueryTextChange(String keyword) {
                System.out.println("output:......." + keyword);

                ArrayList<TransactionDetails> filterList = new ArrayList<TransactionDetails>();

                for (int i = 0; i < records.size(); i++) {
                    TransactionDetails item = records.get(i);

                    System.out.println("output:......." + keyword);
                    System.out.println("output:....." + item.getDate());

                    if (item.getBankName().contains(keyword)
                            || item.getMessage().contains(keyword)
                            || item.getOperatorName().contains(keyword)
                            || item.getReferenceNo().contains(keyword)
                            || item.getAccountNo().contains(keyword)
                            || item.getRemarks().contains(keyword)
                            || item.getAmount().contains(keyword)
                            || item.getType().contains(keyword)
                            || item.getPaymentMode().contains(keyword)
                            || item.getBalance().contains(keyword)
                            || item.getDate().contains(keyword)
                            || item.getTransactionId().contains(keyword)
                            || item.getStatus().contains(keyword)
                    )
                        filterList.add(item);

                    adapter = new TransactionAdapter2(Dmrhistory.this, R.layout.dmrhistory_layout, filterList);

                    Animation fade = AnimationUtils.loadAnimation(Dmrhistory.this, R.anim.fade_out);
                    GridLayoutAnimationController controller = new GridLayoutAnimationController(fade, .2f, .2f);
                    gridView.setLayoutAnimation(controller);

                    gridView.setAdapter(adapter);

                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
