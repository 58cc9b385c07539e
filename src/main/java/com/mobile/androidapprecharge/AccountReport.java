/*
 * Shows a table of account transactions for a date range and an optional user type, fetched from
 * the server. onCreate sets both dates to today in dd-MM-yyyy form, wires the date pickers and the
 * spinner, then starts fetchUserTypes and fetchReport, and the search button repeats fetchReport.
 * fetchUserTypes fills the spinner through parseUserTypes. fetchReport's callback calls
 * parseReport, which refills seven parallel arrays, one entry per Recharge element. It then
 * rebuilds the table with a header row plus one row per entry, or shows a not-found dialog. The
 * fromDate, toDate and selectedUserType fields are the state that fetchReport reads when it builds
 * its query.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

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

public class AccountReport extends AppCompatActivity implements View.OnClickListener {

    /**
     * ids, credits, debits, balances, transactionTypes, users and dates are parallel: index i
     * across all seven is one report row. parseReport replaces all seven together with arrays of
     * the same length, and the row builder relies on that.
     */
    String[] ids = new String[]{"1"};
    String[] credits = new String[]{"1"};
    String[] debits = new String[]{"1"};
    String[] balances = new String[]{"1"};
    String[] transactionTypes = new String[]{"1"};
    String[] users = new String[]{"1"};
    String[] dates = new String[]{"1"};
    /**
     * The dates are dd-MM-yyyy strings. selectedUserType holds the literal text "null" until a
     * spinner entry past position 0 is picked, and it is sent as rtype exactly as stored.
     */
    String fromDate = "", toDate = "", selectedUserType = "null";
    Button searchButton;
    ImageView errorImage;
    ImageButton fromDateButton, toDateButton;
    EditText fromDateField, toDateField;
    Spinner userSpinner;
    /**
     * Filled in the same order by parseUserTypes, so spinner position p maps to userTypes.get(p).
     */
    ArrayList<String> userNames;
    ArrayList<RechargeOperator> userTypes;
    SharedPreferences prefs;
    private ProgressBar progressBar;

    /**
     * Applied to each TableRow. The 2-pixel right and bottom margins are raw pixels, not dp.
     */
    private TableRow.LayoutParams rowLayoutParams() {
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
        rowParams.setMargins(2, 0, 0, 2);
        return rowParams;
    }

    private TableRow.LayoutParams cellLayoutParams() {
        DisplayMetrics scale = getApplicationContext().getResources().getDisplayMetrics();
        // Converts 20 dp to pixels for the cell height; the +0.1f nudges values just under a whole
        // number before truncation. For example, density 2.0 gives (int)(40.1) = 40 px, and
        // density 1.5 gives (int)(30.1) = 30 px.
        int pixels = (int) (scale.density * 20.0f + 0.1f);
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, pixels);
        rowParams.setMargins(2, 0, 0, 2);
        return rowParams;
    }

    private TableLayout.LayoutParams tableLayoutParams() {
        return new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Builds a data cell. The text is upper-cased, so report values such as type and user names
     * show in capitals. Every cell gets the activity as its click listener, whose onClick does
     * nothing.
     */
    private TextView createColoredCell(int id, String content, int textColor, int textStyle, int bgColor) {
        TextView textView = new TextView(this);
        textView.setId(id);
        textView.setText(content.toUpperCase());
        textView.setTextColor(textColor);
        textView.setPadding(20, 0, 20, 0);
        textView.setTextSize(14.0f);
        textView.setTypeface(Typeface.DEFAULT, textStyle);
        textView.setBackgroundColor(bgColor);
        textView.setLayoutParams(cellLayoutParams());
        textView.setOnClickListener(this);
        return textView;
    }

    /**
     * Same as createColoredCell but with no background colour set. buildHeaderRow passes style 1,
     * which is Typeface.BOLD.
     */
    private TextView createHeaderCell(int id, String content, int textColor, int textStyle) {
        TextView textView = new TextView(this);
        textView.setId(id);
        textView.setText(content.toUpperCase());
        textView.setTextColor(textColor);
        textView.setPadding(20, 0, 20, 0);
        textView.setTextSize(14.0f);
        textView.setTypeface(Typeface.DEFAULT, textStyle);
        textView.setLayoutParams(cellLayoutParams());
        textView.setOnClickListener(this);
        return textView;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Returns the text of the first child of the first element named sTag, or "" if that element
     * is empty. If the tag is absent, item(0) is null and the call throws; parseReport catches
     * that for User alone.
     */
    private static String getTagValue(String sTag, Element eElement) {
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        if (nValue != null) return (nValue.getNodeValue());
        return "";
    }

    /**
     * Both lists are recreated before parsing starts, so a failed parse or an empty reply leaves
     * the spinner with no entries rather than stale ones.
     */
    private void parseUserTypes(String xmldata) {
        try {
            System.out.println(xmldata);
            userTypes = new ArrayList<>();
            userNames = new ArrayList<>();
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(xmldata.getBytes())));
                doc.getDocumentElement().normalize();
                // Each Recharge element becomes one spinner entry: User is the shown title and Id
                // is stored as the opcode later sent as rtype.
                NodeList nList = doc.getElementsByTagName("Recharge");
                if (nList.getLength() > 0) {
                    for (int group = 0; group < nList.getLength(); group++) {
                        Node nNode = nList.item(group);
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement = (Element) nNode;
                            RechargeOperator operator = new RechargeOperator();
                            String user = getTagValue("User", eElement);
                            String id = getTagValue("Id", eElement);
                            operator.setTitle(user);
                            operator.setOpcode(id);
                            userTypes.add(operator);
                            userNames.add(user);
                        }
                    }
                } else {
                    // Reached when the reply parses but has no Recharge elements. The callback
                    // still sets an empty adapter after this.
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns "found" when at least one Recharge element was read into the arrays, and "notfound"
     * for an empty list or any parse error. On "notfound" the arrays keep their earlier contents,
     * but the caller then doesn't read them.
     */
    private String parseReport(String xmldata) {
        try {
            System.out.println(xmldata);
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(xmldata.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("Recharge");
                if (nList.getLength() > 0) {
                    // All seven arrays get the same length, which keeps the cell-id arithmetic and
                    // the ids.length row count consistent.
                    ids = new String[nList.getLength()];
                    debits = new String[nList.getLength()];
                    credits = new String[nList.getLength()];
                    balances = new String[nList.getLength()];
                    transactionTypes = new String[nList.getLength()];
                    users = new String[nList.getLength()];
                    dates = new String[nList.getLength()];
                    for (int group = 0; group < nList.getLength(); group++) {
                        Node nNode = nList.item(group);
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element eElement = (Element) nNode;
                            String cid = getTagValue("Id", eElement);
                            String cdebit = getTagValue("Debit", eElement);
                            String ccredit = getTagValue("Credit", eElement);
                            String cbalance = getTagValue("Balance", eElement);
                            String ctype = getTagValue("TransactionType", eElement);
                            // User is optional: if the tag is missing, getTagValue throws, the
                            // exception is printed and the cell shows "-". A missing tag in any
                            // other field aborts the whole parse and gives "notfound".
                            String cuser = "-";
                            try {
                                cuser = getTagValue("User", eElement);
                            } catch (Exception ex) {
                                System.out.println(ex);
                            }
                            String cdate = getTagValue("Date", eElement);
                            ids[group] = cid;
                            debits[group] = cdebit;
                            credits[group] = ccredit;
                            balances[group] = cbalance;
                            transactionTypes[group] = ctype;
                            users[group] = cuser;
                            dates[group] = cdate;
                        }
                    }
                    return "found";
                } else {
                    return "notfound";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return "notfound";
            }
        } catch (Exception exa) {
            exa.printStackTrace();
            return "notfound";
        }
    }
    /**
     * Clears every existing row first, so each report fetch replaces the table instead of
     * appending to it. It then adds one bold white header cell per column, in the same order the
     * data rows use.
     */
    public void buildHeaderRow() {
        TextView tv;
        TableLayout tl = findViewById(R.id.table);
        tl.removeAllViews();
        TableRow row = new TableRow(this);
        row.setLayoutParams(rowLayoutParams());
        tv = createHeaderCell(0, "ID", Color.WHITE, 1);
        row.addView(tv);
        tv = createHeaderCell(0, "CREDIT", Color.WHITE, 1);
        row.addView(tv);
        tv = createHeaderCell(0, "DEBIT", Color.WHITE, 1);
        row.addView(tv);
        tv = createHeaderCell(0, "BALANCE", Color.WHITE, 1);
        row.addView(tv);
        tv = createHeaderCell(0, "TYPE", Color.WHITE, 1);
        row.addView(tv);
        tv = createHeaderCell(0, "USER", Color.WHITE, 1);
        row.addView(tv);
        tv = createHeaderCell(0, "DATE", Color.WHITE, 1);
        row.addView(tv);
        tl.addView(row, tableLayoutParams());
    }
    private void fetchReport() {
        try {

            // The dates go in unencoded because they contain only digits and hyphens. The
            // credentials and rtype are UTF-8 encoded.
            String strURL = AppConfig.baseUrl + "acreport.aspx?UserName=" +URLEncoder.encode(prefs.getString("Username", null), "UTF-8")+
                    "&Password=" +URLEncoder.encode(prefs.getString("Password", null), "UTF-8")+ "&from=" + fromDate +
                    "&to=" + toDate + "&rtype=" + URLEncoder.encode(selectedUserType, "UTF-8");
            progressBar = findViewById(R.id.progressBar);
            HttpRequestTask request = new HttpRequestTask(AccountReport.this, strURL, new ResponseCallback() {
                @Override
                public void onResponse(String output) {
                    String parser = parseReport(output);
                    System.out.println("parser: "+parser);
                    // Maps the parse result to 0 (rows to draw) or 1 (show the not-found dialog).
                    Integer code = parser.equals("found") ? 0 : 1;
                    // Runs on both outcomes, so an empty result still clears the previous rows and
                    // leaves only the header.
                    buildHeaderRow();
                    if (code == 0) {
                        int count = ids.length;
                        TableLayout tl = findViewById(R.id.table);
                        for (int i = 0; i < count; i++) {
                            TableRow row = new TableRow(AccountReport.this);
                            row.setLayoutParams(rowLayoutParams());

                            // Each column's cell ids start after the ids used by the columns before it
                            row.addView(createColoredCell(i + 1, ids[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                            // Each column's ids start n after the previous column's, where n is
                            // the row count, giving column c at row i the id c*n + i + 1. With 3
                            // rows, row 0 gets ids 1, 4, 7, 10, 13, 16 and 19 across the seven
                            // columns.
                            row.addView(createColoredCell(ids.length + i + 1, credits[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                            row.addView(createColoredCell(ids.length + i + credits.length + 1, debits[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                            row.addView(createColoredCell(ids.length + i + credits.length + debits.length + 1, balances[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                            row.addView(createColoredCell(ids.length + i + credits.length + debits.length + balances.length + 1, transactionTypes[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                            row.addView(createColoredCell(ids.length + i + credits.length + debits.length + balances.length + transactionTypes.length + 1, users[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                            row.addView(createColoredCell(ids.length + i + credits.length + debits.length + balances.length + transactionTypes.length + users.length + 1, dates[i], Color.BLACK, Typeface.NORMAL, ContextCompat.getColor(AccountReport.this, R.color.white)));
                            tl.addView(row, tableLayoutParams());
                        }
                    } else if (code == 1) {
                        AlertDialog.Builder alertDialg = new AlertDialog.Builder(AccountReport.this);
                        View dview = getLayoutInflater().inflate(R.layout.data_not_found, null);
                        // Not cancelable, so the only way out is the button below, which calls
                        // cancel() on the dialog.
                        alertDialg.setCancelable(false);
                        alertDialg.setView(dview);
                        Button button = (Button) dview.findViewById(R.id.bttnSubmit);
                        final AlertDialog alertDialog = alertDialg.create();
                        // Window settings are applied after create() and before show(). The
                        // transparent background lets the inflated layout draw its own shape.
                        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.cancel();
                            }
                        });
                        alertDialog.show();
                    } else {
                        Toast.makeText(AccountReport.this, output, Toast.LENGTH_SHORT).show();
                    }
                    // Hidden on both branches once the reply has been handled.
                    progressBar.setVisibility(View.GONE);
                }
                @Override
                public void onFinish() {

                }
            });
            request.execute();
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Downloads the user types for the spinner. Each response builds a new adapter from the
     * freshly parsed userNames list.
     */
    private void fetchUserTypes() {
        try {
            String strURL = AppConfig.baseUrl + "getypes.aspx?UserName=" +URLEncoder.encode(prefs.getString("Username", null), "UTF-8")+ "&Password="
                    +URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
            progressBar = findViewById(R.id.progressBar);

            HttpRequestTask request = new HttpRequestTask(AccountReport.this, strURL, new ResponseCallback() {
                @Override
                public void onResponse(String output) {
                    parseUserTypes(output);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(AccountReport.this, android.R.layout.simple_spinner_item, userNames);
                    // The closed spinner uses the platform item layout, while the open drop-down
                    // rows use the app's simple_dialog layout.
                    adapter.setDropDownViewResource(R.layout.simple_dialog);
                    userSpinner.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {

                }

            });
            request.execute();
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_report);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Account Report");
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        userSpinner = (Spinner) findViewById(R.id.spUsers);
        fromDateField = (EditText) findViewById(R.id.etFrom);
        toDateField = (EditText) findViewById(R.id.etTo);
        errorImage = (ImageView) findViewById(R.id.imgErrow);
        fromDateButton = (ImageButton) findViewById(R.id.imgFrom);
        toDateButton = (ImageButton) findViewById(R.id.imgTo);
        searchButton = (Button) findViewById(R.id.bttnSearch);
        //calendar
        final Calendar fromCalendar = Calendar.getInstance();
        final Calendar toCalendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener fromListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                fromCalendar.set(Calendar.YEAR, year);
                fromCalendar.set(Calendar.MONTH, monthOfYear);
                fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // DatePicker months are 0-based, so 1 is added before formatting. For example,
                // monthOfYear 2 with day 5 becomes "05-03-" followed by the year.
                monthOfYear = monthOfYear + 1;
                String smonth = monthOfYear + "";
                if (smonth.length() == 1) {
                    smonth = "0" + monthOfYear + "";
                }
                String sday = dayOfMonth + "";
                if (sday.length() == 1) {
                    sday = "0" + dayOfMonth + "";
                }
                fromDateField.setText(sday + "-" + smonth + "-" + year);
                // The field text and the fromDate string are set together, so what is shown always
                // matches what fetchReport sends.
                fromDate = sday + "-" + smonth + "-" + year;
            }
        };

        String sfromMonth = (fromCalendar.get(Calendar.MONTH) + 1) + "";
        String sfromDay = fromCalendar.get(Calendar.DAY_OF_MONTH) + "";
        String stoMonth = (toCalendar.get(Calendar.MONTH) + 1) + "";
        String stoDay = toCalendar.get(Calendar.DAY_OF_MONTH) + "";

        // Sets the same dd-MM-yyyy form for today's date. A one-character day or month string gets
        // a leading zero, so day 7 gives "07".
        fromDate = (sfromDay.length() == 1 ? "0" : "") + fromCalendar.get(Calendar.DAY_OF_MONTH) + "-" + (sfromMonth.length() == 1 ? "0" : "") + (fromCalendar.get(Calendar.MONTH) + 1) + "-" + fromCalendar.get(Calendar.YEAR);
        fromDateField.setText(fromDate);
        toDate = (stoDay.length() == 1 ? "0" : "") + toCalendar.get(Calendar.DAY_OF_MONTH) + "-" + (stoMonth.length() == 1 ? "0" : "") + (toCalendar.get(Calendar.MONTH) + 1) + "-" + toCalendar.get(Calendar.YEAR);
        toDateField.setText(toDate);

        final DatePickerDialog.OnDateSetListener toListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                toCalendar.set(Calendar.YEAR, year);
                toCalendar.set(Calendar.MONTH, monthOfYear);
                toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                monthOfYear = monthOfYear + 1;
                String smonth = monthOfYear + "";
                if (smonth.length() == 1) {
                    smonth = "0" + monthOfYear + "";
                }
                String sday = dayOfMonth + "";
                if (sday.length() == 1) {
                    sday = "0" + dayOfMonth + "";
                }
                toDateField.setText(sday + "-" + smonth + "-" + year);
                // Mirrors fromListener for the end date. Both dates are kept exactly as picked,
                // with no check that the start is before the end.
                toDate = sday + "-" + smonth + "-" + year;
            }
        };

        // Tapping the text field or the matching calendar button opens the same picker with the
        // same listener, so either path updates the date.
        fromDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AccountReport.this, R.style.DialogTheme, fromListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        toDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AccountReport.this, R.style.DialogTheme, toListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        fromDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AccountReport.this, R.style.DialogTheme, fromListener, fromCalendar
                        .get(Calendar.YEAR), fromCalendar.get(Calendar.MONTH),
                        fromCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        toDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AccountReport.this, R.style.DialogTheme, toListener, toCalendar
                        .get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                        toCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        errorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image opens the user-type spinner's drop-down.
                userSpinner.performClick();
            }
        });
        userSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 sends "null" rather than the first entry's opcode. Other positions
                // index userTypes, which is valid because it is filled in the same order as the
                // spinner's userNames.
                selectedUserType = position == 0 ? "null" : userTypes.get(position).getOpcode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Both requests start right away. The first report uses today's dates and whatever
        // selectedUserType holds when fetchReport builds its URL. Both calls assign progressBar
        // and hide it in their callbacks.
        fetchUserTypes();
        fetchReport();
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Searching re-reads fromDate, toDate and selectedUserType, so picker and spinner
                // changes apply only on the next tap.
                fetchReport();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true with no items added, so the options menu is enabled but empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow enabled in onCreate closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
