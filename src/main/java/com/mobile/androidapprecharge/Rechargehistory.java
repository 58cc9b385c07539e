/*
 * Shows the signed-in user's recharge transactions as a grid, filtered by a date range, an
 * optional status and an optional number, all fetched from the server as XML. onCreate sets both
 * date fields to today, wires the date pickers and the status spinner, then starts fetchStatuses
 * and loadRecharges. The search button runs loadRecharges again. Each request goes through
 * HttpRequestTask, whose callback parses the XML into fields (statusItems and statusNames, or
 * rechargeList) and then updates the spinner or the grid. fromDate, toDate and status are written
 * by the picker and spinner listeners and read only when loadRecharges builds its URL, while the
 * menu's search view filters the loaded rechargeList locally without another request.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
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

public class Rechargehistory extends AppCompatActivity {

    private GridView gridView;
    Intent callerIntent;
    /**
     * fromDate and toDate hold "dd-MM-yyyy" strings sent as query values. The literal string
     * "null" in status means no status filter, which is what spinner position 0 sets.
     */
    String fromDate="", toDate="", status="null";
    private ProgressBar progressBar;
    SharedPreferences prefs;
    Button searchButton;
    EditText fromDateField;
    EditText toDateField;
    EditText searchNumberField;
    ImageButton fromDateButton;
    ImageButton toDateButton;
    Spinner statusSpinner;
    /**
     * parseStatuses fills statusItems and statusNames in parallel, so spinner position i, shown
     * from statusNames, maps to statusItems.get(i) for its opcode.
     */
    ArrayList<RechargeOperator> statusItems;
    ArrayList<String> statusNames;
    ImageView dropdownArrow;
    /**
     * loadRecharges replaces rechargeList with a fresh list on every search and parseRecharges
     * fills it; the menu filter reads whatever it holds at that moment.
     */
    private ArrayList<ReceiptDetails> rechargeList;
    private RechargeListAdapter adapter;

    /**
     * Takes the first descendant element named tag and returns the value of its first child node,
     * or "" when that element is empty. For example, <Status>Success</Status> gives "Success" and
     * <Dispute/> gives "".
     */
    private static String getChildText(String tag, Element elem) {
        String retresp = "";
        NodeList nlList = elem.getElementsByTagName(tag).item(0).getChildNodes();
        if (nlList.item(0) != null) {
            Node nValue = nlList.item(0);
            retresp = nValue.getNodeValue();
        }
        return retresp;
    }

    private void loadRecharges(){
        try{
            // The string "null", like the status default, tells the server that no number filter
            // is set.
            String searchno = "null";
            if(!searchNumberField.getText().toString().equals(""))
            {
                searchno = searchNumberField.getText().toString();
            }

            String url = AppConfig.baseUrl
                    + "getrecharges.aspx"
                    + "?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
                    + "&from=" + fromDate
                    + "&to=" + toDate
                    + "&status=" + URLEncoder.encode(status, "UTF-8")
                    + "&searchno=" + URLEncoder.encode(searchno, "UTF-8");

            // A new list and a new adapter are built on each call so earlier results are dropped.
            // The adapter holds rechargeList, which the callback fills in before calling setItems.
            gridView = (GridView) findViewById(R.id.gridView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);
            rechargeList = new ArrayList<ReceiptDetails>();
            adapter = new RechargeListAdapter(this, R.layout.grid_item_layout_rechargehistory, rechargeList);
            // Set the animation for the GridView
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // Both the column delay and the row delay are 0.2 of the fade animation's duration, so
            // cells fade in one after another.
            GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, 0.2f, 0.2f);
            gridView.setLayoutAnimation(controller);
            gridView.setAdapter(adapter);


            // onResponse runs once the request returns; parseRecharges appends one ReceiptDetails
            // per Recharge element to rechargeList.
            HttpRequestTask httpRequestTask = new HttpRequestTask(this, url, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    String result = parseRecharges(response);

                    // "found" means at least one Recharge element was present. Otherwise a
                    // non-cancelable dialog from the data_not_found layout is shown, and only its
                    // button closes it.
                    if (result.equals("found")) {
                        adapter.setItems(rechargeList);
                    }
                    else {
                        final  AlertDialog.Builder builder = new AlertDialog.Builder(Rechargehistory.this);
                        LayoutInflater li2 = getLayoutInflater();
                        builder.setCancelable(false);
                        final View alertView = li2.inflate(R.layout.data_not_found, null);

                        builder.setView(alertView);

                        Button btnSubmit = alertView.findViewById(R.id.bttnSubmit);

                        final AlertDialog d =  builder.create();
                        d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        // A transparent window background lets the inflated layout draw its own
                        // shape instead of the default dialog frame.
                        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        btnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                d.cancel();
                            }
                        });
                        d.show();

                    }
                    // The progress bar is hidden on both branches, whether or not rows were found.
                    progressBar.setVisibility(View.GONE);
                    return;

                }

                @Override
                public void onFinish() {
                }
            });
            httpRequestTask.execute();
            // The bar is shown right after the request starts and hidden again in onResponse.
            progressBar.setVisibility(View.VISIBLE);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    private void fetchStatuses(){
        try{
            // Only the stored credentials are sent. String.valueOf turns a missing preference into
            // the text "null" before encoding.
            String url = AppConfig.baseUrl
                    + "getstatus.aspx"
                    + "?UserName=" + URLEncoder.encode(String.valueOf(prefs.getString("Username", null)), "UTF-8")
                    + "&Password=" + URLEncoder.encode(String.valueOf(prefs.getString("Password", null)), "UTF-8");


            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            HttpRequestTask httpRequestTask = new HttpRequestTask(this, url, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    parseStatuses(response);
                    // This local adapter shadows the grid's adapter field and binds statusNames to
                    // the spinner. The dropdown rows use the simple_dialog layout.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(Rechargehistory.this, android.R.layout.simple_spinner_item, statusNames);
                    adapter.setDropDownViewResource(R.layout.simple_dialog);

                    statusSpinner.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);
                    return;
                }

                @Override
                public void onFinish() {
                }
            });
            httpRequestTask.execute();
            progressBar.setVisibility(View.VISIBLE);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns "found" or "notfound". If parsing fails partway through, items already appended stay
     * in rechargeList and the method still returns "notfound".
     */
    private String parseRecharges(String xml) {
        try {
            System.out.println(xml);
            //The below three lines convert the XML String to XML Document
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // getBytes uses the platform default charset to turn the response into the byte stream
            // the parser reads.
            Document doc = db.parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));

            doc.getDocumentElement().normalize();
            NodeList nodes = doc.getElementsByTagName("Recharge");

            if (nodes.getLength() > 0) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    Node node = nodes.item(i);
                    // Only element nodes are read. For each one, every child tag is read through
                    // getChildText.
                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element ele = (Element) node;
                        ReceiptDetails item = new ReceiptDetails();

                        String logo = "";
                        String service = "";
                        String id = "";
                        String operator = "";
                        String number = "";
                        String cost = "";
                        String amount = "";
                        String closingBal = "";
                        String status = "";
                        String commAmt = "";
                        String user = "";
                        String date = "";
                        String opRef = "";
                        String dispute = "";


                        logo = getChildText("Logo", ele);
                        service = getChildText("Service", ele);
                        id = getChildText("Id", ele);
                        operator = getChildText("Operator", ele);
                        number = getChildText("Number", ele);
                        cost = getChildText("Cost", ele);
                        amount = getChildText("Amount", ele);
                        closingBal = getChildText("ClosingBal", ele);
                        status = getChildText("Status", ele);
                        commAmt = getChildText("CommAmt", ele);
                        user = getChildText("User", ele);
                        date = getChildText("Date", ele);
                        opRef = getChildText("OperatorRef", ele);
                        dispute = getChildText("Dispute", ele);

                        // The setter names do not match the XML fields (Service goes to DueDate,
                        // Logo to CustomerName, and so on). The search filter reads these same
                        // getters, so changing a mapping here also changes what the filter
                        // matches.
                        item.setDueDate(service);
                        item.setReceiptDate(dispute);
                        item.setCustomerName(logo);
                        item.setProviderName(id);
                        item.setCustomerPhone(operator);
                        item.setTicketNo(number);
                        item.setServiceName(cost);
                        item.setDiscount(commAmt);
                        item.setPlanName(amount);
                        item.setTotalAmount(closingBal);
                        item.setTransactionDate(status);
                        item.setSerialNo(date);
                        item.setErrorMessage(opRef);
                        item.setNote(user);

                        rechargeList.add(item);
                    }
                }
                return "found";
            }
            else {
                return "notfound";
            }
        }
        catch(Exception e){
            try{
                e.printStackTrace();
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return "notfound";
    }

    /**
     * Starts new statusItems and statusNames lists on every call. Each Recharge element
     * contributes its User text as the spinner label and its Id as the opcode. On an empty
     * response the lists stay empty, a toast is shown, and the spinner ends up with no entries.
     */
    private void parseStatuses(String xml) {
        try {
            System.out.println(xml);
            statusItems = new ArrayList<>();
            statusNames = new ArrayList<>();
            try {
                //The below three lines convert the XML String to XML Document
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));

                doc.getDocumentElement().normalize();
                // The status response uses the same Recharge element name as the history response,
                // with User and Id children.
                NodeList nodes = doc.getElementsByTagName("Recharge");

                if (nodes.getLength() > 0) {
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Node node = nodes.item(i);
                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                            Element ele = (Element) node;
                            RechargeOperator item = new RechargeOperator();

                            String user = "";
                            String opcode = "";

                            user = getChildText("User", ele);
                            opcode = getChildText("Id", ele);

                            item.setTitle(user);
                            item.setOpcode(opcode);

                            statusItems.add(item);
                            statusNames.add(user);

                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargehistory);

        // Plays the slide-in transition as this screen opens.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Recharge History");

        // "MyPrefs" supplies the Username and Password that both request methods put in their
        // URLs.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        statusSpinner = findViewById(R.id.spUsers);
        fromDateField = findViewById(R.id.etFrom);
        toDateField = findViewById(R.id.etTo);
        searchNumberField = findViewById(R.id.etNo);
        dropdownArrow = findViewById(R.id.imgErrow);
        fromDateButton = findViewById(R.id.imgFrom);
        toDateButton = findViewById(R.id.imgTo);
        searchButton = findViewById(R.id.bttnSearch);

        // Both calendars start at the current date. The listeners update them so that reopening a
        // picker shows the last chosen date.
        final Calendar fromCalendar = Calendar.getInstance();
        final Calendar toCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // monthOfYear is zero-based, so one is added. Single digits get a leading zero:
                // day 5 with month index 2 becomes "05-03-" followed by the year.
                int monthNo = monthOfYear + 1;
                String month = monthNo+ "";
                if(month.length()==1){month="0"+monthNo;}
                String day = dayOfMonth + "";
                if(day.length()==1){day="0"+dayOfMonth;}
                fromDateField.setText(day + "-" + month + "-" + year);
                fromDate = day + "-" + month + "-" + year;
            }
        };

        // Same formatting as the from listener, but it writes toCalendar, toDateField and toDate.
        final DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                int monthNo = monthOfYear + 1;
                String month = monthNo+ "";
                if(month.length()==1){month="0"+monthNo;}
                String day = dayOfMonth + "";
                if(day.length()==1){day="0"+dayOfMonth;}
                toDateField.setText(day + "-" + month + "-" + year);
                toDate = day + "-" + month + "-" + year;
            }
        };

        // Month and day are turned into strings only so their length can decide on padding. For
        // example, day 7 with month index 0 gives "07-01-" plus the year, so a first load covers
        // today only.
        final String fromMonth_ = fromCalendar. get(Calendar.MONTH) + 1 + "";
        final String fromDay_ = fromCalendar. get(Calendar.DAY_OF_MONTH) + "";
        final String toMonth_ = toCalendar. get(Calendar.MONTH) + 1 + "";
        final String toDay_ = toCalendar. get(Calendar.DAY_OF_MONTH) + "";

        fromDate = (fromDay_.length()==1 ? "0"+fromCalendar. get(Calendar.DAY_OF_MONTH) : ""+fromCalendar. get(Calendar.DAY_OF_MONTH)) + "-" + (fromMonth_.length()==1 ? "0"+(fromCalendar. get(Calendar.MONTH) + 1) : ""+(fromCalendar. get(Calendar.MONTH) + 1)) + "-" + fromCalendar. get(Calendar.YEAR);
        fromDateField.setText((fromDay_.length()==1 ? "0"+fromCalendar. get(Calendar.DAY_OF_MONTH) : ""+fromCalendar. get(Calendar.DAY_OF_MONTH)) + "-" + (fromMonth_.length()==1 ? "0"+(fromCalendar. get(Calendar.MONTH) + 1) : ""+(fromCalendar. get(Calendar.MONTH) + 1)) + "-" + fromCalendar. get(Calendar.YEAR));

        toDate = (toDay_.length()==1 ? "0"+toCalendar. get(Calendar.DAY_OF_MONTH) : ""+toCalendar. get(Calendar.DAY_OF_MONTH)) + "-" + (toMonth_.length()==1 ? "0"+(toCalendar. get(Calendar.MONTH) + 1) : ""+(toCalendar. get(Calendar.MONTH) + 1)) + "-" + toCalendar. get(Calendar.YEAR);
        toDateField.setText((toDay_.length()==1 ? "0"+toCalendar. get(Calendar.DAY_OF_MONTH) : ""+toCalendar. get(Calendar.DAY_OF_MONTH)) + "-" + (toMonth_.length()==1 ? "0"+(toCalendar. get(Calendar.MONTH) + 1) : ""+(toCalendar. get(Calendar.MONTH) + 1)) + "-" + toCalendar. get(Calendar.YEAR));

        // Tapping either the text field or its image button opens the same picker. Each pair
        // shares one listener and one calendar, so the two stay in step.
        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(Rechargehistory.this,
                        R.style.DialogTheme, fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(Rechargehistory.this,
                        R.style.DialogTheme, toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(Rechargehistory.this,
                        R.style.DialogTheme, fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });
        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(Rechargehistory.this,
                        R.style.DialogTheme, toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        // The arrow image opens the spinner's dropdown as if the spinner itself was tapped.
        dropdownArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusSpinner.performClick();
            }
        });
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 resets the filter to "null". Any other position looks up the opcode
                // at the same index in statusItems, which parseStatuses filled in step with the
                // spinner labels.
                status = (position==0 ? "null" : statusItems.get(position).getOpcode());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Both requests start together, so the first history load uses today's dates and status
        // "null". They share one progress bar, and whichever response comes back first hides it.
        fetchStatuses();
        loadRecharges();
        // Each tap re-reads the dates, status and number field as they are now and replaces the
        // grid's contents.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRecharges();
            }
        });
    }

    /**
     * Swaps the framework's search button icon for the filter drawable and attaches a local text
     * filter over the loaded rows.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.menuSearch).getActionView();
        // Change the search icon
        int searchIconId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView searchIcon = searchView.findViewById(searchIconId);
        searchIcon.setImageResource(R.drawable.ic_filter);
        // Change the color of the search icon
        int searchIconColor = getResources().getColor(R.color.white);
        searchIcon.setColorFilter(searchIconColor);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering happens only
                // as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("output:......."+newText);
                // Matching is case-sensitive substring search over thirteen getters, and the Note
                // field (User) is not among them. An empty query matches every row, because
                // contains("") is always true.
                ArrayList<ReceiptDetails> filteredList = new ArrayList<>();
                for (int i = 0; i < rechargeList.size(); i++) {
                    ReceiptDetails item = rechargeList.get(i);
                    System.out.println("output:......."+newText);
                    if (item.getDueDate().contains(newText) || item.getReceiptDate().contains(newText) || item.getCustomerName().contains(newText) ||  item.getProviderName().contains(newText)
                            ||  item.getCustomerPhone().contains(newText) ||  item.getTicketNo().contains(newText)|| item.getServiceName().contains(newText)
                            || item.getDiscount().contains(newText)|| item.getPlanName().contains(newText) || item.getTotalAmount().contains(newText)
                            || item.getTransactionDate().contains(newText)|| item.getSerialNo().contains(newText) || item.getErrorMessage().contains(newText)
                    ) {
                        filteredList.add(item);
                    }

                    // The grid gets a new adapter on every pass of the loop, so after the last
                    // pass it shows the complete filtered list. If rechargeList is empty the loop
                    // never runs and the grid is left unchanged. The field now points to this
                    // adapter until the next loadRecharges call replaces it.
                    adapter = new RechargeListAdapter(Rechargehistory.this, R.layout.grid_item_layout_rechargehistory, filteredList);
                    // Set the animation for the GridView
                    Animation animation = AnimationUtils.loadAnimation(Rechargehistory.this, R.anim.fade_out);
                    GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, 0.2f, 0.2f);
                    gridView.setLayoutAnimation(controller);
                    gridView.setAdapter(adapter);
                }

                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, closes this screen and returns to the
        // previous one.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
