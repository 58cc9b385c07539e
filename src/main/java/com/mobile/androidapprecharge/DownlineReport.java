/*
 * Shows transactions made by downline users between two dates, optionally narrowed to one user.
 * onCreate wires the date fields, the user spinner and the search button, then starts loadUsers
 * and loadRecharges. Each loader builds a request URL from the stored credentials and passes it to
 * FetchTask. Its callback parses the XML reply into lists: parseUsers feeds the spinner and
 * parseRecharges feeds the grid. The spinner choice, fromDate and toDate live in fields that the
 * listeners write and that loadRecharges reads whenever it builds the next URL.
 */
package com.mobile.androidapprecharge;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import android.widget.Spinner;
import android.widget.Toast;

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

public class DownlineReport extends androidx.appcompat.app.AppCompatActivity {

    private GridView gridView;
    private ProgressBar progressBar;
    /**
     * Filled by parseRecharges and handed to the grid adapter; loadRecharges replaces it with a
     * new empty list on each call.
     */
    private ArrayList<ReceiptDetails> rechargeItems;
    private RechargeHistoryAdapter adapter;
    Intent intent;
    Spinner usersSpinner;
    EditText fromDateField,toDateField;
    ImageButton fromDateButton,toDateButton;
    Calendar fromCalendar,toCalendar;
    /**
     * Dates in dd-MM-yyyy form. onCreate sets both to today, the date picker listeners overwrite
     * them, and loadRecharges sends them as they are.
     */
    String fromDate="",toDate="";
    ImageView errorImage;
    Button searchButton;
    SharedPreferences prefs;

    /**
     * userItems and userNames are parallel lists rebuilt by parseUsers. Index i of the names shown
     * in the spinner matches index i of userItems, and the All entry is always at index 0.
     */
    ArrayList<RechargeOperator> userItems;
    ArrayList<String> userNames;

    /**
     * Sent as the userid parameter. It holds the literal text null until the spinner reports a
     * selection, then the chosen entry's opcode ("0" for All).
     */
    String selectedUserId="null";

    /**
     * Returns the text of the first child of the first descendant tag called name, or an empty
     * string when that tag has no child, as with an empty element. If the tag is absent, item(0)
     * is null and the call throws; the parse methods catch this.
     */
    private static String getElementText(String name, Element element) {
        NodeList nodeList = element.getElementsByTagName(name).item(0).getChildNodes();
        String value = "";
        if (nodeList.item(0) != null) {
            value = nodeList.item(0).getNodeValue();
        }
        return value;
    }

    private void loadRecharges() {
        try
        {
            // Username and Password come from MyPrefs and are UTF-8 URL-encoded; if Username is
            // missing, encode throws on null, the catch below logs it and no request is sent. The
            // dates, made only of digits and hyphens, and the user id are appended without
            // encoding.
            String url = AppConfig.baseUrl+"getrecharges2.aspx?UserName="+URLEncoder.encode(prefs.getString("Username", null), "UTF-8")+"&Password="+URLEncoder.encode(prefs.getString("Password", null), "UTF-8")+
                    "&from="+fromDate+"&to="+toDate+"&userid="+selectedUserId;

            // Logs the URL with the password value masked; the pattern stops at the next
            // ampersand, so the other parameters stay visible.
            System.out.println(url.replaceAll("Password=[^&]*", "Password=***"));

            gridView = (GridView)findViewById(R.id.gridView);
            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            // A fresh list and adapter on every call clear the grid before new results arrive, so
            // each search replaces the previous rows rather than adding to them.
            rechargeItems = new ArrayList<ReceiptDetails>();
            adapter = new RechargeHistoryAdapter(this, R.layout.grid_item_layout2, rechargeItems);

            Animation anim = AnimationUtils.loadAnimation(this,R.anim.fade_out);
            // Each grid cell's fade starts 0.2 of the animation's duration after the previous
            // column and row.
            GridLayoutAnimationController controller = new GridLayoutAnimationController(anim, .2f, .2f);

            gridView.setLayoutAnimation(controller);

            gridView.setAdapter(adapter);

            new FetchTask(this, url, new FetchCallback() {
                @Override
                public void onResponse(String result) {
                    // parseRecharges appends records to rechargeItems as a side effect. "found"
                    // maps to 0, which refreshes the adapter; any other result maps to 1 and shows
                    // a toast. That other result means no Recharge elements or a parse failure.
                    Integer Number = parseRecharges(result).equals("found") ? 0 : 1;

                    if (Number == 0) {
                        adapter.setItems(rechargeItems);
                    } else if (Number == 1) {
                        Toast.makeText(DownlineReport.this, "No data found", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DownlineReport.this, result, Toast.LENGTH_SHORT).show();
                    }
                    // The progress bar is hidden only here; onFinish does nothing.
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                }
            }).execute();
            // Shown after execute() returns; the response callback above hides it again.
            progressBar.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    private void loadUsers() {
        try
        {
            // Sends the same credentials as loadRecharges, without date or user filters.
            String url = AppConfig.baseUrl+"getusers.aspx?UserName="+URLEncoder.encode(prefs.getString("Username", null), "UTF-8")+"&Password="+URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

            System.out.println(url.replaceAll("Password=[^&]*", "Password=***"));

            progressBar = (ProgressBar) findViewById(R.id.progressBar);

            new FetchTask(this, url, new FetchCallback() {
                @Override
                public void onResponse(String result) {
                    // parseUsers rebuilds userItems and userNames before the adapter wraps
                    // userNames, so spinner positions line up with userItems.
                    parseUsers(result);
                    ArrayAdapter<String> userAdapter = new ArrayAdapter<String>(DownlineReport.this, android.R.layout.simple_spinner_item, userNames);
                    userAdapter.setDropDownViewResource(R.layout.simple_dialog);

                    // A Spinner given a new non-empty adapter selects position 0 and reports it to
                    // onItemSelected, which sets selectedUserId to the All entry's "0".
                    usersSpinner.setAdapter(userAdapter);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                }
            }).execute();
            progressBar.setVisibility(View.VISIBLE);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }



    /**
     * Returns "found" when the reply has at least one Recharge element and all of them were read.
     * It returns "notfound" when there are none or when parsing throws. Records are appended to
     * rechargeItems as they are read, so a failure partway leaves the earlier records in the list
     * while the result is "notfound".
     */
    private String parseRecharges(String xmlString) {
        try
        {
            System.out.println(xmlString);
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(xmlString.getBytes())));

                // normalize merges adjacent text nodes, so getElementText's read of the first
                // child gets the whole value.
                doc.getDocumentElement().normalize();

                NodeList nList = doc.getElementsByTagName("Recharge");

                if (nList.getLength() > 0) {
                    for (int i = 0; i < nList.getLength(); i++) {
                        Node nNode = nList.item(i);
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement = (Element) nNode;

                            ReceiptDetails record = new ReceiptDetails();
                            String logo = getElementText("Logo", eElement);
                            String service = getElementText("Service", eElement);
                            String id = getElementText("Id", eElement);

                            String operator = getElementText("Operator", eElement);
                            String number = getElementText("Number", eElement);

                            String cost = getElementText("Cost", eElement);
                            String amount = getElementText("Amount", eElement);
                            String closingBalance = getElementText("ClosingBal", eElement);
                            String status = getElementText("Status", eElement);
                            String commission = getElementText("CommAmt", eElement);
                            String user = getElementText("User", eElement);
                            String date = getElementText("Date", eElement);
                            String operatorRef = getElementText("OperatorRef", eElement);
                            String dispute = getElementText("Dispute", eElement);


                            // Each XML field goes into a ReceiptDetails setter whose name does not
                            // describe it. Service goes into DueDate, Logo into CustomerName,
                            // Dispute into ReceiptDate, Id into ProviderName and Operator into
                            // CustomerPhone. Anything that displays the record must read the same
                            // slots.
                            record.setDueDate(service);
                            record.setCustomerName(logo);
                            record.setReceiptDate(dispute);
                            record.setProviderName(id);
                            record.setCustomerPhone(operator);
                            //Number
                            record.setTicketNo(number);
                            // Cost
                            record.setServiceName(cost);
                            //Commamt
                            record.setDiscount(commission);
                            //Amount
                            record.setPlanName(amount);
                            //Closingbal
                            record.setTotalAmount(closingBalance);
                            //txnstatus
                            record.setTransactionDate(status);
                            //Date
                            record.setSerialNo(date);
                            //UserName
                            record.setNote(user);
                            //Operator ref
                            record.setErrorMessage(operatorRef);

                            // The record is added to the same list object the adapter was built
                            // with in loadRecharges.
                            rechargeItems.add(record);
                        }
                    }
                    return "found";
                } else {
                    return "notfound";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reached when the parser or a missing child tag throws; the caller treats this the same
        // as an empty result.
        return "notfound";
    }


    /**
     * Rebuilds both user lists from scratch, always starting with the " - All - " entry, whose
     * opcode "0" asks for every user's records. Users are read from Recharge elements, with User
     * as the title and Id as the opcode. When there are none, only All remains and a toast is
     * shown. A parse error keeps whatever entries were added before it.
     */
    private void parseUsers(String xmlString) {
        try
        {
            System.out.println(xmlString);

            userItems=new ArrayList<RechargeOperator>();
            userNames = new ArrayList<String>();

            RechargeOperator allUsers =new RechargeOperator();
            allUsers.setTitle(" - All - ");
            allUsers.setOpcode("0");

            userItems.add(allUsers);
            userNames.add(" - All - ");

            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(xmlString.getBytes())));

                doc.getDocumentElement().normalize();

                NodeList nList = doc.getElementsByTagName("Recharge");

                if (nList.getLength() > 0) {
                    for (int i = 0; i < nList.getLength(); i++) {
                        Node nNode = nList.item(i);
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement = (Element) nNode;

                            RechargeOperator user =new RechargeOperator();
                            String userName = getElementText("User", eElement);
                            String userId = getElementText("Id", eElement);

                            user.setTitle(userName);
                            user.setOpcode(userId);

                            userItems.add(user);
                            userNames.add(userName);
                        }
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downline_report);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Downline Transactions");

        // Holds the Username and Password that every request from this screen sends.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);


        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        fromCalendar = Calendar.getInstance();
        toCalendar = Calendar.getInstance();

        usersSpinner=(Spinner)findViewById(R.id.spUsers);

        fromDateField = (EditText)findViewById(R.id.etFrom);
        toDateField = (EditText)findViewById(R.id.etTo);

        fromDateButton=(ImageButton)findViewById(R.id.imgFrom);
        toDateButton=(ImageButton)findViewById(R.id.imgTo);
        searchButton=(Button)findViewById(R.id.bttnSearch);

        errorImage=(ImageView)findViewById(R.id.imgErrow);

        // Updates the from calendar so the next picker opens on the chosen day, then stores the
        // date as dd-MM-yyyy. The picker's month is zero-based: monthOfYear 2 becomes "3" and is
        // padded to "03", and day 7 becomes "07".
        DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String month = ""+(monthOfYear+1), day = ""+dayOfMonth;

                if(month.length()==1)
                    month = "0"+(monthOfYear+1);
                if(day.length()==1)
                    day = "0"+dayOfMonth;

                fromDateField.setText(day + "-" +month+"-"+ year);
                fromDate = (day + "-" +month+"-"+ year);
            }

        };

        // Both calendars start at the current time, so from and to both begin as today's date, in
        // the same dd-MM-yyyy form the listeners produce.
        String month = ""+(fromCalendar.get(Calendar.MONTH)+1), day = ""+fromCalendar.get(Calendar.DAY_OF_MONTH);
        String month2 = ""+(toCalendar.get(Calendar.MONTH)+1), day2 = ""+toCalendar.get(Calendar.DAY_OF_MONTH);

        // A leading zero is added when the one-based number has one digit; for example, month
        // index 8 gives 9, which is written "09".
        fromDate = ((day.length()==1?"0"+fromCalendar.get(Calendar.DAY_OF_MONTH):""+fromCalendar.get(Calendar.DAY_OF_MONTH)) + "-" + (month.length()==1?"0"+(fromCalendar.get(Calendar.MONTH)+1):""+(fromCalendar.get(Calendar.MONTH)+1)) + "-" + fromCalendar.get(Calendar.YEAR));
        fromDateField.setText(fromDate);
        toDate = ((day2.length()==1?"0"+toCalendar.get(Calendar.DAY_OF_MONTH):""+toCalendar.get(Calendar.DAY_OF_MONTH)) + "-" + (month2.length()==1?"0"+(toCalendar.get(Calendar.MONTH)+1):""+(toCalendar.get(Calendar.MONTH)+1)) + "-" + toCalendar.get(Calendar.YEAR));
        toDateField.setText(toDate);


        // Same as fromDateListener, but for the to calendar, the to field and toDate.
        DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String monthX = ""+(monthOfYear+1), dayX = ""+dayOfMonth;

                if(monthX.length()==1)
                    monthX = "0"+(monthOfYear+1);
                if(dayX.length()==1)
                    dayX = "0"+dayOfMonth;

                toDateField.setText(dayX + "-" +monthX+"-"+ year);
                toDate = (dayX + "-" +monthX+"-"+ year);
            }

        };

        // The text field and the image button beside it open the same picker, starting on that
        // calendar's current date with the DialogTheme style.
        fromDateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(DownlineReport.this, R.style.DialogTheme,fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH))
                        .show();
            }
        });

        toDateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(DownlineReport.this, R.style.DialogTheme,toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH))
                        .show();
            }
        });


        fromDateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(DownlineReport.this, R.style.DialogTheme,fromDateListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH), fromCalendar.get(Calendar.DAY_OF_MONTH))
                        .show();
            }
        });

        toDateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(DownlineReport.this, R.style.DialogTheme,toDateListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH), toCalendar.get(Calendar.DAY_OF_MONTH))
                        .show();
            }
        });

        // Tapping this image opens the user spinner's drop-down.
        errorImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                usersSpinner.performClick();
            }
        });

        usersSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes userItems, which parseUsers keeps in step with the names
                // shown; the next loadRecharges call sends the chosen opcode.
                selectedUserId=userItems.get(position).getOpcode();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // loadRecharges starts right after loadUsers without waiting for its reply, so the first
        // URL is built while selectedUserId still holds its initial text.
        loadUsers();
        loadRecharges();

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a new request from the current fromDate, toDate and selectedUserId.
                loadRecharges();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items; the action bar's Up button is handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up closes this screen and returns to the one beneath it.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
