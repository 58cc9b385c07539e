/*
 * Runs the electricity bill payment screen: onCreate reads the operator code, title and logo from
 * the launching intent, shows extra input fields for the MSEDC, JHAR and TPL codes, and wires the
 * pay button and the subdivision/city picker. Each action shows a progress dialog, then builds a
 * URL on a new thread from the saved username and password plus the form values. startRequest
 * hands a recharge request to HttpRequestTask, while fetchList POSTs a list request itself. Both
 * write the reply into the shared response field and post a message to handler, which parses the
 * XML on the main thread and either reports the status or opens a searchable list dialog. Tapping
 * a row in that list through FilterableListAdapter fills selectedCodeText, and the dialog's Ok
 * button copies it into the field sent with the next recharge.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.hadisamultirecharge.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Electricity extends AppCompatActivity {
    /**
     * billingUnitInput and processingCycleInput are read only for MSEDC, and subdivisionCodeInput
     * holds a subdivision code for JHAR or a city for TPL.
     */
    EditText mobileInput, amountInput, billingUnitInput, processingCycleInput, subdivisionCodeInput;
    /**
     * selectedCodeText is rebound to a view inside the list dialog each time a list is shown, and
     * row taps write the chosen code into it.
     */
    TextView operatorText, selectedCodeText;
    Button rechargeButton;
    ImageView logoImage, subdivisionIcon;
    /**
     * Holds the last reply body or exception message. The request paths write it, and each write
     * is followed by a handler message so handler parses the value just stored.
     */
    String response = "";
    SharedPreferences prefs;
    /**
     * Assigned just before each request thread starts and dismissed by the handler case that
     * receives the reply.
     */
    ProgressDialogHelper progressHelper;
    private FilterableListAdapter adapter;
    /**
     * Rebuilt from an empty list on every list reply, so entries from an earlier list do not carry
     * over.
     */
    private ArrayList<BeneficiaryInfo> items;
    LinearLayout subdivisionLayout;
    /**
     * Returns the value of the first child node of the first element named tag under element, or
     * "" when that element has no children, as with <status/>. If no such tag exists, item(0) is
     * null and a NullPointerException is thrown, which the handler's catch blocks report.
     */
    private static String getElementText(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        return nodeList.item(0) != null ? nodeList.item(0).getNodeValue() : "";
    }
    /**
     * The callback stores the reply and posts message 1 so the recharge result is parsed. If
     * building or executing the task throws, the exception text takes the reply's place and
     * message 1 is still posted, so the progress dialog closes and the error is shown.
     */
    private void startRequest(final String url) {
        try {
            new HttpRequestTask(this, url, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    Electricity.this.response = response;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onFinish() {
                }
            }).execute();
        } catch (Exception ex) {
            response = ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Runs on the background thread started by the picker icon. The URL is split at its first '?':
     * the part before it is the endpoint and the rest is sent as a UTF-8 POST body. For example,
     * ".../getcity.aspx?UserName=a&Password=b" posts "UserName=a&Password=b". The limit of 2 keeps
     * any later '?' inside the body.
     */
    private void fetchList(String url) {
        try {
            // the query string carries the credentials, so only the endpoint is printed
            System.out.println("url: " + url.split("\\?")[0]);
            String[] parts = url.split("\\?", 2);
            URL u = new URL(parts[0]);
            HttpURLConnection urlConnection = (HttpURLConnection) u.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.getOutputStream().write(parts[1].getBytes("UTF-8"));
            // Only an HTTP 200 reply is read; any other status stores a fixed error text, which is
            // posted exactly like a body.
            if (urlConnection.getResponseCode() == 200) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader isReader = new InputStreamReader(in);
                BufferedReader br = new BufferedReader(isReader);
                String line;
                StringBuilder result = new StringBuilder();
                // Lines are joined without separators, and response is refreshed on each pass, so
                // it ends up holding the whole body. An empty body leaves response at its previous
                // value.
                while ((line = br.readLine()) != null) {
                    result.append(line);
                    response = result.toString();
                }
            } else {
                response = "Error in request";
            }
            // Message 2 is posted on both the success path and the exception path, so the progress
            // dialog is dismissed either way.
            handler.sendEmptyMessage(2);
        } catch (Exception ex) {
            response = ex.getMessage();
            handler.sendEmptyMessage(2);
        }
    }

    // 1: recharge result, 2: subdivision/city list
    Handler handler = new Handler() {
        // The Handler is created while the activity is constructed, so its messages arrive on the
        // main thread and the dialogs and fields can be touched here. Each case dismisses the
        // progress dialog before parsing.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressHelper.dismissProgress();
                    try {
                        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = builderFactory.newDocumentBuilder();
                        Document document = builder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        document.getDocumentElement().normalize();
                        NodeList nodeList = document.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {
                            Element e = (Element) nodeList.item(0);
                            String status = getElementText("status", e);
                            String message = getElementText("message", e);
                            if (!status.equals("Success")) {
                                showMessage(message);
                            } else {
                                showMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        showMessage(e.getMessage());
                    }
                    break;
                // Expects a <data> element with <status> and <message> children. The message is
                // shown whatever the status, but only an exact, case-sensitive "Success" clears
                // the number and amount, leaving the operator-specific fields filled. A reply
                // without <data> shows nothing.
                case 1:
                    System.out.println("output: " + response);
                    progressHelper.dismissProgress();
                    try {
                        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = builderFactory.newDocumentBuilder();
                        Document document = builder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        document.getDocumentElement().normalize();
                        NodeList nodeList = document.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {
                            Element e = (Element) nodeList.item(0);
                            String status = getElementText("status", e);
                            String message = getElementText("message", e);
                            if (status.equals("Success")) {
                                showMessage(message);
                                mobileInput.getText().clear();
                                amountInput.getText().clear();
                            } else {
                                showMessage(message);
                            }
                        }
                    } catch (Exception ex) {
                        showMessage(ex.getMessage());
                    }
                    break;
                // Each <Recharge> element with Subdivision, Code and Id children becomes one
                // BeneficiaryInfo(id, subdivision, code). The list dialog is built and shown after
                // parsing, whatever number of entries was found.
                case 2:
                    System.out.println("output.........." + response);
                    progressHelper.dismissProgress();
                    try {
                        items = new ArrayList<BeneficiaryInfo>();
                        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = builderFactory.newDocumentBuilder();
                        Document document = builder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        document.getDocumentElement().normalize();
                        NodeList nodeList = document.getElementsByTagName("Recharge");
                        if (nodeList.getLength() > 0) {
                            for (int i = 0; i < nodeList.getLength(); i++) {
                                Node p1 = nodeList.item(i);
                                if (p1.getNodeType() == Node.ELEMENT_NODE) {
                                    Element e = (Element) p1;
                                    String subdivision = getElementText("Subdivision", e);
                                    String code = getElementText("Code", e);
                                    String id = getElementText("Id", e);
                                    items.add(new BeneficiaryInfo(id, subdivision, code));

                                }
                            }
                            // A new adapter is made only when at least one <Recharge> element was
                            // found.
                            adapter = new FilterableListAdapter(Electricity.this, items);
                        }
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(Electricity.this);
                        View view = getLayoutInflater().inflate(R.layout.list_view, null);
                        final EditText search = (EditText) view.findViewById(R.id.search);
                        ListView listView = view.findViewById(R.id.listView);
                        // Rebinding here makes both the row taps and the Ok button below use the
                        // text view inside this dialog.
                        selectedCodeText = view.findViewById(R.id.tvIfsc);
                        listView.setAdapter(adapter);

                        search.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Every keystroke starts a prefix filter, and the adapter swaps in
                                // the matching rows when filtering finishes.
                                adapter.getFilter().filter(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        // Not cancelable, so the dialog closes only through Ok or Cancel.
                        builder1.setCancelable(false);
                        builder1.setView(view);
                        builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Copies whatever code the last row tap wrote. If no row was
                                // tapped, the view's starting text is copied instead.
                                subdivisionCodeInput.setText(selectedCodeText.getText().toString());
                            }
                        });
                        builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        final AlertDialog dialog = builder1.create();
                        // The colors are set in onShow because AlertDialog buttons can be looked
                        // up only once the dialog has been shown.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg0) {
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                            }
                        });
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    };

    /**
     * Inflates the dialog layout with the content view as parent, which supplies layout parameters
     * without attaching it. Each call opens its own dialog, so several messages stack until each
     * Ok is pressed.
     */
    private void showMessage(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView textView = dialogView.findViewById(R.id.tvDialogText);
        textView.setText(message);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Electricity");
        // The Username and Password read from these preferences when URLs are built are stored by
        // other screens.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent in = getIntent();
        String title = in.getStringExtra("title");
        String imageurl = in.getStringExtra("image");
        // The launching intent must carry an opcode, since equals is called on it directly. Only
        // MSEDC, JHAR and TPL change the form; any other code uses just the number and amount
        // fields.
        final String opcode = in.getStringExtra("opcode");
        operatorText = findViewById(R.id.tvOperator);
        mobileInput = findViewById(R.id.etMobile);
        amountInput = findViewById(R.id.etAmount);
        billingUnitInput = findViewById(R.id.etBillingUnit);
        processingCycleInput = findViewById(R.id.etProcessingCycle);
        subdivisionCodeInput = findViewById(R.id.etSubdivisioncode);
        subdivisionIcon = findViewById(R.id.imgSubdivisioncode);
        subdivisionLayout = findViewById(R.id.llSubdivision);
        if (opcode.equals("MSEDC")) {
            billingUnitInput.setVisibility(View.VISIBLE);
            processingCycleInput.setVisibility(View.VISIBLE);
        } else if (opcode.equals("JHAR")) {
            subdivisionCodeInput.setHint("SubDivision Code");
            subdivisionLayout.setVisibility(View.VISIBLE);
        } else if (opcode.equals("TPL")) {
            subdivisionCodeInput.setHint("City");
            subdivisionLayout.setVisibility(View.VISIBLE);
        }
        rechargeButton = findViewById(R.id.bttnRecharge);

        mobileInput.setFocusable(true);
        logoImage = findViewById(R.id.imgLogo);
        // The title extra is rendered as HTML.
        operatorText.setText(Html.fromHtml(title));
        Picasso.get().load(imageurl)
                .into(logoImage);
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in a fixed order, and the first empty field shows its message and
                // takes focus. Operator-specific fields are checked before the number and amount.
                // For example, TPL with both an empty city and an empty number reports only the
                // city.
                if (opcode.equals("MSEDC") && billingUnitInput.getText().toString().equals("")) {
                    showMessage("Please enter billing unit");
                    billingUnitInput.requestFocus();
                } else if (opcode.equals("MSEDC") && processingCycleInput.getText().toString().equals("")) {
                    showMessage("Please enter procesing cycle");
                    processingCycleInput.requestFocus();
                } else if (opcode.equals("JHAR") && subdivisionCodeInput.getText().toString().equals("")) {
                    showMessage("Please select subdivision code");
                    subdivisionCodeInput.requestFocus();
                } else if (opcode.equals("TPL") && subdivisionCodeInput.getText().toString().equals("")) {
                    showMessage("Please select city");
                    subdivisionCodeInput.requestFocus();
                } else if (mobileInput.getText().toString().equals("")) {
                    showMessage("Please enter number");
                    mobileInput.requestFocus();
                } else if (amountInput.getText().toString().equals("")) {
                    showMessage("Please enter amount");
                    amountInput.requestFocus();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Electricity.this);
                    View view1 = getLayoutInflater().inflate(R.layout.confirm_recharge, null);
                    ImageView imgLogo = view1.findViewById(R.id.imgLogo);
                    TextView tvOperator = view1.findViewById(R.id.tvOperator);
                    TextView tvAmount = view1.findViewById(R.id.tvAmount);
                    TextView tvMobile = view1.findViewById(R.id.tvMobile);
                    tvOperator.setText(Html.fromHtml(title));
                    // The amount is shown with a rupee sign in front.
                    tvAmount.setText("\u20B9 " + amountInput.getText().toString());
                    tvMobile.setText(mobileInput.getText().toString());
                    Picasso.get().load(imageurl)
                            .into(imgLogo);
                    billingUnitInput.requestFocus();
                    processingCycleInput.requestFocus();
                    builder.setCancelable(false);
                    builder.setView(view1);
                    TextView bttnCancel = view1.findViewById(R.id.bttnCancel);
                    TextView bttnSubmit = view1.findViewById(R.id.bttnSubmit);
                    final AlertDialog dialog = builder.create();
                    bttnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The confirmation dialog closes before the progress dialog opens, so
                            // only the progress dialog stays on screen while the request runs.
                            dialog.cancel();
                            progressHelper = ProgressDialogHelper.getInstance();
                            progressHelper.showProgress(Electricity.this, getString(R.string.title_pleasewait), false);
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        // MSEDC adds field1 as the billing unit and field2 as the
                                        // processing cycle. JHAR and TPL add field1 as the
                                        // subdivision code or city, and other codes add nothing.
                                        // For example, MSEDC with unit "4" and cycle "07" appends
                                        // "&field1=4&field2=07".
                                        String extraFields = "";
                                        if (opcode.equals("MSEDC")) {
                                            extraFields = extraFields + "&field1=" + URLEncoder.encode(billingUnitInput.getText().toString(), "UTF-8") + "&field2=" + URLEncoder.encode(processingCycleInput.getText().toString(), "UTF-8");
                                        } else if (opcode.equals("JHAR") || opcode.equals("TPL")) {
                                            extraFields = extraFields + "&field1=" + URLEncoder.encode(subdivisionCodeInput.getText().toString(), "UTF-8");
                                        }
                                        // Each user value is URL-encoded as UTF-8, while
                                        // rechargeType=Electricity and dob=na are fixed text.
                                        String url = AppConfig.baseUrl + "MobRecharge.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&circlecode=12&operatorcode=" + URLEncoder.encode(opcode, "UTF-8") + "&number=" + URLEncoder.encode(mobileInput.getText().toString(), "UTF-8") + "&amount=" + URLEncoder.encode(amountInput.getText().toString(), "UTF-8") + "&rechargeType=Electricity&dob=na" + extraFields;
                                        // Called from this background thread, and the reply
                                        // reaches handler as message 1.
                                        startRequest(url);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    });
                    bttnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
        // For JHAR the icon loads subdivisions and for TPL it loads cities. Both arrive as message
        // 2 and open the picker list.
        subdivisionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    progressHelper = ProgressDialogHelper.getInstance();
                    progressHelper.showProgress(Electricity.this, getString(R.string.title_pleasewait), false);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                if (opcode.equals("JHAR")) {
                                    // String.valueOf turns a missing preference into the text
                                    // "null" rather than passing null to the encoder.
                                    String url = AppConfig.baseUrl + "getsubdivision.aspx?UserName=" + URLEncoder.encode(String.valueOf(prefs.getString("Username", null)), "UTF-8") + "&Password=" + URLEncoder.encode(String.valueOf(prefs.getString("Password", null)), "UTF-8");
                                    fetchList(url);
                                } else if (opcode.equals("TPL")) {
                                    String url = AppConfig.baseUrl + "getcity.aspx?UserName=" + URLEncoder.encode(String.valueOf(prefs.getString("Username", null)), "UTF-8") + "&Password=" + URLEncoder.encode(String.valueOf(prefs.getString("Password", null)), "UTF-8");
                                    fetchList(url);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true without inflating anything, so no options menu items appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar's up arrow finishes this activity, returning to the previous screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps allItems as the full list and visibleItems as the rows currently shown. Both start as
     * the same list object, and the filter replaces only visibleItems.
     */
    public class FilterableListAdapter extends BaseAdapter implements Filterable {
        LayoutInflater inflater;
        private ArrayList<BeneficiaryInfo> visibleItems;
        private ArrayList<BeneficiaryInfo> allItems;

        public FilterableListAdapter(Context context, ArrayList<BeneficiaryInfo> items) {
            allItems = items;
            visibleItems = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return visibleItems.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    final FilterResults results = new FilterResults();
                    ArrayList<BeneficiaryInfo> filterResultsData = new ArrayList<>();
                    if (allItems == null)
                        allItems = new ArrayList<>(visibleItems);
                    // An empty or null query restores the full list.
                    if (constraint == null || constraint.length() == 0) {
                        results.count = allItems.size();
                        results.values = allItems;
                    } else {
                        // Matching is a case-insensitive prefix test on the name alone. For
                        // example, "no" matches "North Zone" but not "East North", and matches are
                        // copied into new BeneficiaryInfo objects.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < allItems.size(); i++) {
                            String dataNames = allItems.get(i).name;
                            if (dataNames.toLowerCase().startsWith(constraint.toString())) {
                                filterResultsData.add(new BeneficiaryInfo(allItems.get(i).id, allItems.get(i).name, allItems.get(i).code));
                            }
                        }
                        results.count = filterResultsData.size();
                        results.values = filterResultsData;
                    }
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // performFiltering always puts an ArrayList of BeneficiaryInfo in values, so
                    // the cast holds.
                    visibleItems = (ArrayList<BeneficiaryInfo>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Returns the position itself rather than the entry, and getItemId below does the same.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses recycled rows through the ViewHolder kept in the view's tag. The click listener
         * is replaced on each bind and reads visibleItems.get(i) when tapped, so it uses the list
         * shown at that moment.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.ifsc_row, null);
                holder.container = view.findViewById(R.id.llContainer);
                holder.nameText = view.findViewById(R.id.tvName);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameText.setText(visibleItems.get(i).name);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedCodeText.setText(visibleItems.get(i).code);
                }
            });
            return view;
        }

        /**
         * Caches the row's container and name views so a recycled row needs no new lookups.
         */
        private class ViewHolder {
            LinearLayout container;
            TextView nameText;
        }
    }
}
