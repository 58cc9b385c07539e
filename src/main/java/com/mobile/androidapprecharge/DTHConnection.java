/*
 * Runs the screen for ordering a new DTH set-top-box connection: it fetches the box offers for the
 * operator id passed in the launching intent, lets the user pick one and fill in customer details,
 * then submits the order. loadOperators fetches an XML list, and parseOperators fills the parallel
 * lists plans and operatorNames behind the spinner. Selecting an item copies its MRP, price and
 * code into fields. The recharge button validates the form and shows a confirmation dialog. On
 * submit, a worker thread builds the order URL and hands it to sendRechargeRequest, whose reply
 * reaches the handler as message 1; the handler shows the reply's message and clears the form on
 * success.
 */
package com.mobile.androidapprecharge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.mobile.hadisamultirecharge.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DTHConnection extends AppCompatActivity {
    /**
     * operatorId, mrp, operatorCode and price are copied from the selected offer by the spinner
     * listener and later read by the recharge click and the order URL. responseXml carries the
     * order reply from the network callback to the handler. requestId comes from the intent's "id"
     * extra and is sent as opid when loading offers.
     */
    String operatorId = "", responseXml = "", mrp = "", price, operatorCode = "", requestId = "";
    /**
     * Kept parallel to operatorNames: index 0 of both is the placeholder entry, so a spinner
     * position indexes straight into this list.
     */
    ArrayList<RechargeOperator> plans;
    Spinner boxSpinner;
    ArrayList<String> operatorNames;
    ArrayAdapter<String> operatorAdapter;
    TextView operatorText, informationText,  mrpText;
    EditText mobileInput, fullNameInput, pincodeInput, addressInput, priceInput;
    ImageView errorIcon, logoImage;
    LinearLayout operatorLayout, dataLayout;
    Button rechargeButton;
    /**
     * Assigned only in the submit click, just before the order request starts, which is what lets
     * the handler dismiss it when the reply arrives.
     */
    ProgressDialogHelper loadingDialog;
    private CustomTextInputLayout nameLayout, mobileLayout, pincodeLayout, addressLayout;

    /**
     * Returns the text of the first child of the first element named tag under element, or an
     * empty string when that element has no children, e.g. <status/> gives "". If the tag is
     * absent, item(0) is null and getChildNodes throws NullPointerException, which the callers'
     * catch blocks turn into a shown message or a log.
     */
    private static String getTagValue(String tag, org.w3c.dom.Element element) {
        NodeList childNodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        return (childNodes.item(0) != null) ? childNodes.item(0).getNodeValue() : ""; // Handle null values
    }


    /**
     * Opened in onCreate before loadOperators runs; it supplies the stored Username and Password
     * that both request URLs in this class send.
     */
    SharedPreferences prefs;

    private ProgressBar progressBar;

    /**
     * Builds the offer-list URL from the stored credentials and requestId, starts the request, and
     * shows the progress bar until the callback hides it. Any exception while building or starting
     * the request is only logged, so no list appears.
     */
    private void loadOperators() {
        try {
            // prefs.getString returns null when a key is missing, and URLEncoder.encode then
            // throws, which lands in the catch below.
            String url = AppConfig.baseUrl + "getdth.aspx?UserName="
                    + URLEncoder.encode(prefs.getString("Username",null), "UTF-8") + "&Password="
                    + URLEncoder.encode(prefs.getString("Password",null), "UTF-8") + "&opid=" +requestId;

            progressBar = findViewById(R.id.progressBar);

            // The callback rebuilds both lists and swaps a fresh adapter into the spinner each
            // time a result is delivered.
            HttpRequestTask task = new HttpRequestTask(DTHConnection.this, url, new ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    parseOperators(result);
                    operatorLayout.setVisibility(View.VISIBLE);
                    // The adapter is created after parseOperators because parseOperators replaces
                    // operatorNames with a new list; an adapter made earlier would still point at
                    // the old list.
                    operatorAdapter = new ArrayAdapter<String>(DTHConnection.this, android.R.layout.simple_spinner_item, operatorNames);
                    operatorAdapter.setDropDownViewResource(R.layout.simple_dialog);
                    boxSpinner.setAdapter(operatorAdapter);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {

                }
            });
            task.execute();

            // Shown after execute and hidden again in onResponse.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called from the worker thread started by the submit click. A normal reply and a failure to
     * start the task both end in message 1, with responseXml holding either the reply or the
     * exception text, so the handler runs and closes the loading dialog on both paths.
     */
    private void sendRechargeRequest(String url) {
        try {
            HttpRequestTask task = new HttpRequestTask(DTHConnection.this, url, new ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    responseXml = result;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onFinish() {
                }
            });
            task.execute();
        } catch (Exception e) {
            // The exception text takes the place of the reply; it then fails to parse as XML, and
            // the handler shows the parser's error instead.
            responseXml = e.getMessage();
            handler.sendEmptyMessage(1);
        }
    }


    /**
     * Created with the no-argument constructor while the activity object is being built on the
     * main thread, so it is bound to the main looper and handleMessage may touch views even when
     * messages are sent from other threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what selects how the reply is handled; both cases read responseXml, which must
            // be set before the message is sent.
            switch (msg.what) {
                case 0:
                    loadingDialog.dismissProgress();
                    try {
                        System.out.println("OUTPUT:......." + responseXml);
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        // getBytes uses the platform default charset before XML parsing; text that
                        // is not well-formed XML throws, and the catch shows the parser's message.
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseXml.getBytes())));
                        doc.getDocumentElement().normalize();

                        // Only the first <data> element is read; a reply without one shows no
                        // message, and the user sees just the dismissed progress dialog.
                        NodeList nList = doc.getElementsByTagName("data");

                        if (nList.getLength() > 0) {
                            org.w3c.dom.Element eElement = (org.w3c.dom.Element) nList.item(0);
                            String status = getTagValue("status", eElement);
                            String message = getTagValue("message", eElement);
                            if (status.equals("Success")) {
                                showMessage(message);
                            } else {
                                showMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        showMessage(e.getMessage());
                    }
                    break;
                case 1:

                    System.out.println("output: " + responseXml);
                    // Dismissed before parsing, so the loading dialog closes even when the reply
                    // cannot be parsed.
                    loadingDialog.dismissProgress();
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseXml.getBytes())));
                        doc.getDocumentElement().normalize();

                        NodeList nList = doc.getElementsByTagName("data");

                        if (nList.getLength() > 0) {
                            org.w3c.dom.Element eElement = (org.w3c.dom.Element) nList.item(0);
                            String status = getTagValue("status", eElement);
                            String message = getTagValue("message", eElement);
                            // Only a status of exactly "Success" resets the form: the spinner goes
                            // back to the placeholder at 0, which, when the selection changes,
                            // makes the listener hide dataLayout; then the text fields are
                            // cleared.
                            if (status.equals("Success")) {
                                boxSpinner.setSelection(0);
                                pincodeInput.setText("");
                                fullNameInput.setText("");
                                mobileInput.setText("");
                                priceInput.setText("");
                                addressInput.setText("");
                                // Clearing pincodeInput fires its watcher with length 0, which
                                // sets the pincode error; the layouts are then disabled here and
                                // enabled again at the start of the next recharge click.
                                nameLayout.setEnabled(false);
                                mobileLayout.setEnabled(false);
                                pincodeLayout.setEnabled(false);
                                addressLayout.setEnabled(false);

                                showMessage(message);
                            } else {
                                showMessage(message);
                            }
                        }
                    } catch (Exception e) {
                        showMessage(e.getMessage());
                    }
                    break;

            }
        }
    };

    /**
     * Rebuilds plans and operatorNames from scratch, then appends one entry per <Recharge> element
     * in document order. Example: a reply with two Recharge elements leaves both lists with three
     * entries, the placeholder at 0 and the offers at 1 and 2.
     */
    private void parseOperators(String xmlString) {
        try {
            System.out.println(xmlString);
            plans = new ArrayList<RechargeOperator>();
            operatorNames = new ArrayList<String>();

            // The placeholder gets opcode "0", and its title is the exact string the spinner
            // listener compares against, so selecting it hides the form.
            RechargeOperator plans1 = new RechargeOperator();
            plans1.setTitle(" - Select Set Top Box - ");
            plans1.setOpcode("0");
            plans.add(plans1);
            operatorNames.add(" - Select Set Top Box - ");

            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                Document doc = dBuilder.parse(new InputSource(
                        new ByteArrayInputStream(xmlString.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList nList = doc.getElementsByTagName("Recharge");
                // An empty result still keeps the placeholder, so the spinner shows one item, and
                // the toast tells the user that nothing was found.
                if (nList.getLength() > 0) {
                    for (int i = 0; i < nList.getLength(); i++) {
                        Node nNode = nList.item(i);
                        if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                            org.w3c.dom.Element eElement = (org.w3c.dom.Element) nNode;
                            RechargeOperator operator = new RechargeOperator();
                            // A missing tag makes getTagValue throw, and the catch below ends the
                            // loop, keeping only the entries added before that element.
                            String planMrp = getTagValue("MRP", eElement);
                            String planPrice = getTagValue("Price", eElement);
                            String description = getTagValue("Desc", eElement);
                            String name = getTagValue("Name", eElement);
                            String planOperatorId = getTagValue("OperatorId", eElement);
                            String code = getTagValue("OperatorCode", eElement);
                            String opcode = getTagValue("Id", eElement);

                            // Values are stored crosswise: the name slot holds the MRP, the price
                            // slot the description, extra the name, and type the selling price.
                            // The spinner listener reads them back the same way (getName for MRP,
                            // getPrice for the information text, getType for the price), so a
                            // change here must be mirrored there.
                            operator.setName(planMrp);
                            operator.setPrice(description);
                            operator.setExtra(name);
                            operator.setType(planPrice);
                            operator.setOpcode(opcode);
                            operator.setReserved(planOperatorId);
                            operator.setCode(code);

                            plans.add(operator);
                            // Added in the same order as plans, so a spinner position and a list
                            // index stay equal.
                            operatorNames.add(name);
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflates my_dialog into an AlertDialog showing msg and wires its OK button to dismiss it. As
     * a UI call it belongs on the main thread; here it is reached from the handler, click
     * listeners and validation.
     */
    private void showMessage(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        // The content view is passed only so the layout params resolve; attachToRoot false keeps
        // the view detached until the dialog hosts it.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView dialogText = dialogView.findViewById(R.id.tvDialogText);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);


        dialogText.setText(msg);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The OK listener is attached after show(); alertDialog is effectively final, so the
        // anonymous class can capture it.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Request code 1 matches the check in onRequestPermissionsResult. When the system says a
     * rationale should be shown, only the toast appears and no permission request is made in this
     * call.
     */
    public void requestContactsPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            Toast.makeText(this, "CONTACTS permission allows us to Access CONTACTS app", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    /**
     * Returns true without inflating any menu, so the action bar carries only the up arrow enabled
     * in onCreate.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * For request code 7 it takes the first row of the picked contact for its id, and if
     * HAS_PHONE_NUMBER is 1, it reads every phone row for that id into mobileInput.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2018) {
            if (resultCode == RESULT_OK) {
                String message = data.getStringExtra("Amount");
                String trimmed = message.trim();

            }
        }
        if (requestCode == 7) {

            if (resultCode == RESULT_OK) {
                try {
                    Uri contactData = data.getData();
                    // Any failure during the lookup, e.g. a null intent or cursor, is caught below
                    // and only logged.
                    Cursor c = getContentResolver().query(contactData, null, null, null, null);
                    if (c.moveToFirst()) {
                        String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (Integer.valueOf(hasPhone) == 1) {
                            // The contact id is concatenated into the selection string to limit
                            // the rows to that contact's numbers.
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            while (phones.moveToNext()) {
                                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Numbers longer than ten characters keep their last ten, e.g.
                                // "+911234567890" (13 chars) becomes "1234567890"; shorter ones
                                // are used as they are. Each row overwrites the field, so with
                                // several numbers the last one read stays.
                                if (phoneNumber.length() > 10) {
                                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
                                    mobileInput.setText(phoneNumber);
                                } else {
                                    mobileInput.setText(phoneNumber);
                                }
                            }
                            phones.close();
                        }
                    }
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Order matters: setContentView comes before every findViewById, and prefs and requestId are
     * set before loadOperators, which reads the credentials and sends requestId as opid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthconnection);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        setTitle("DTH Connection");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        Intent incomingIntent = getIntent();
        // title holds HTML and is rendered with Html.fromHtml both here and in the confirmation
        // dialog; imgUrl feeds the logo in both places too.
        String title = incomingIntent.getStringExtra("title");
        String imgUrl = incomingIntent.getStringExtra("image");
        String opCode = incomingIntent.getStringExtra("opcode");
        requestId = incomingIntent.getStringExtra("id");

        operatorText = findViewById(R.id.tvOperator);
        mobileInput = findViewById(R.id.etMobile);
        fullNameInput = findViewById(R.id.etFullName);
        pincodeInput = findViewById(R.id.etPincode);
        errorIcon = findViewById(R.id.imgErrow);
        addressInput = findViewById(R.id.etInstallationAdrees);
        priceInput = findViewById(R.id.etPrice);


        boxSpinner = findViewById(R.id.spUsertype);
        operatorLayout = findViewById(R.id.lin);
        informationText = findViewById(R.id.tvInformation);


        rechargeButton = findViewById(R.id.bttnRecharge);
        dataLayout = findViewById(R.id.alldata);
        mrpText = findViewById(R.id.tvMRP);

        logoImage = findViewById(R.id.imgLogo);


        operatorText.setText(Html.fromHtml(title));


        // Picasso loads the operator logo from imgUrl into logoImage asynchronously.
        Picasso.get()
                .load(imgUrl)
                .into(logoImage);


        nameLayout = findViewById(R.id.CustomTextInputLayout);
        mobileLayout = findViewById(R.id.CustomTextInputLayout2);
        pincodeLayout = findViewById(R.id.CustomTextInputLayout3);
        addressLayout = findViewById(R.id.CustomTextInputLayout4);
        CustomTextInputLayout priceLayout = findViewById(R.id.CustomTextInputLayout5);

        requestContactsPermission();
        // Called after the views are bound, because its callback uses operatorLayout and
        // boxSpinner.
        loadOperators();

        errorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the icon opens the spinner's dropdown.
                boxSpinner.performClick();
            }
        });

        // Positions map directly into plans because both lists share the placeholder at 0.
        // Selecting an offer shows the form, enables its fields and copies the offer's values into
        // mrp, operatorCode and price; selecting the placeholder hides the form.
        boxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder is recognised by its text, not by its position.
                if (!(parent.getItemAtPosition(position).toString().equals(" - Select Set Top Box - "))) {
                    operatorId = plans.get(position).getOpcode();
                    System.out.println("Usertype: " + operatorId);

                    RechargeOperator currentPlan = plans.get(position);

                    dataLayout.setVisibility(View.VISIBLE);
                    fullNameInput.setEnabled(true);
                    addressInput.setEnabled(true);
                    mobileInput.setEnabled(true);
                    pincodeInput.setEnabled(true);


                    informationText.setText(currentPlan.getPrice());
                    // The selling price prefills the editable price field; the user may change it,
                    // and the recharge click checks the typed value against mrp.
                    priceInput.setText(currentPlan.getType());
                    // getName holds the MRP because of the crosswise storage in parseOperators.
                    mrpText.setText("MRP ₹ " + currentPlan.getName());
                    mrp = currentPlan.getName();
                    operatorCode = currentPlan.getCode();
                    price = currentPlan.getType();

                } else {
                    dataLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fullNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing clears any error the recharge click set on this field.
                nameLayout.setError(null);
                nameLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mobileLayout.setError(null);
                mobileLayout.setErrorEnabled(false);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pincodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The pincode is checked as it is typed: any length other than six, e.g. five
                // digits, shows the error, and typing the sixth digit clears it. The recharge
                // click itself only checks that it is not empty.
                if (s.length() != 6) {
                    pincodeLayout.setError("Please enter valid pincode");
                } else {
                    pincodeLayout.setError(null);
                    pincodeLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressLayout.setError(null);
                addressLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Validation stops at the first failing check, in this order: box, name, ten-character
        // mobile, pincode, address, then price. Each failure sets its field error or shows a
        // dialog, and focuses that field.
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
                // Undoes the disabling done after a successful order before any error is set
                // below.
                nameLayout.setEnabled(true);
                mobileLayout.setEnabled(true);
                pincodeLayout.setEnabled(true);
                addressLayout.setEnabled(true);

                // Position 0 is the placeholder, so no box has been chosen yet.
                if (boxSpinner.getSelectedItemPosition() == 0) {
                    boxSpinner.requestFocus();
                    showMessage("Please select usertype");
                } else if (fullNameInput.getText().toString().equals("")) {
                    nameLayout.setError("Please enter name");
                    fullNameInput.requestFocus();
                } else if (mobileInput.getText().length() != 10) {
                    mobileLayout.setError("Please enter valid mobile number");
                    mobileInput.requestFocus();
                } else if (pincodeInput.getText().toString().equals("")) {

                    pincodeLayout.setError("Please enter area pincode");
                    pincodeInput.requestFocus();
                } else if (addressInput.getText().toString().equals("")) {
                    addressLayout.setError("Please enter installation address");
                    addressInput.requestFocus();
                } else {

                    // The typed price must parse as an int; blank or decimal text such as "299.5"
                    // is rejected with a message and the click ends.
                    int mrpValue = Integer.parseInt(mrp);
                    int priceValue;
                    try {
                        priceValue = Integer.parseInt(priceInput.getText().toString());
                    } catch (NumberFormatException e) {
                        showMessage("Please enter valid price");
                        return;
                    }

                    // A price is accepted only when it does not exceed the MRP: with mrp "299",
                    // 250 or 299 opens the confirmation, while 350 shows the error.
                    if (priceValue == mrpValue || priceValue < mrpValue) {
                        priceInput.requestFocus();
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DTHConnection.this);

                        // The confirmation repeats the operator, amount and mobile;
                        // setCancelable(false) means only its two buttons close it.
                        View dialogView = getLayoutInflater().inflate(R.layout.confirm_recharge, null);

                        ImageView imageView = dialogView.findViewById(R.id.imgLogo);
                        TextView operator = dialogView.findViewById(R.id.tvOperator);
                        TextView amount = dialogView.findViewById(R.id.tvAmount);
                        TextView mobile = dialogView.findViewById(R.id.tvMobile);

                        operator.setText(Html.fromHtml(title));
                        amount.setText("₹ " + priceInput.getText().toString());
                        mobile.setText(mobileInput.getText().toString());

                        Picasso.get().load(imgUrl).into(imageView);

                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setView(dialogView);

                        TextView bttnCancel = dialogView.findViewById(R.id.bttnCancel);
                        TextView bttnSubmit = dialogView.findViewById(R.id.bttnSubmit);

                        final AlertDialog dialog = alertDialogBuilder.create();
                        bttnSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                // The loading dialog is shown on the main thread before the worker
                                // starts; the handler dismisses it when message 1 arrives.
                                loadingDialog = ProgressDialogHelper.getInstance();
                                loadingDialog.showProgress(DTHConnection.this, getString(R.string.title_pleasewait), false);
                                // The order URL is built on this worker thread, which also calls
                                // sendRechargeRequest.
                                final Thread thread = new Thread(new Runnable() {
                                    @SuppressLint("WrongThread")
                                    @Override
                                    public void run() {
                                        try {

                                            // Name and address are URL-encoded because they may
                                            // contain spaces; amount, pincode and mobile are sent
                                            // as typed, MRP and operatorcode come from the
                                            // selected offer, and number repeats the customer
                                            // mobile.
                                            String url = AppConfig.baseUrl + "MobRecharge.aspx?UserName="
                                                    + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password="
                                                    + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&circlecode=" + 12
                                                    + "&operatorcode=" + operatorCode + "&amount=" + priceInput.getText().toString() + "" +
                                                    "&CustName=" + URLEncoder.encode(fullNameInput.getText().toString(), "UTF-8") + "&AreaPincode=" + pincodeInput.getText().toString() + "" +
                                                    "&CustMobile=" + mobileInput.getText().toString() + "&MRP=" + mrp + "&IAddress=" + URLEncoder.encode(addressInput.getText().toString(), "UTF-8") + "" +
                                                    "&number=" + mobileInput.getText().toString() + "&rechargeType=DTH Connection&dob=na";

                                            sendRechargeRequest(url);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                thread.start();
                            }
                        });
                        bttnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    } else {
                        showMessage("Please enter valid price");
                    }
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the contacts request from requestContactsPermission; a grant does
        // nothing further here, and a denial or empty result shows a toast.
        if (requestCode == 1)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(DTHConnection.this, "Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();
            }
    }
}
