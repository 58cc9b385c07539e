/*
 * Shows a form for adding a bank account: it fetches a bank list from the server, validates the
 * entered details and submits them as URL query parameters. onCreate binds the views, calls
 * loadBanks and installs the checks on the add button; loadBanks passes the reply to parseBanks,
 * which fills two parallel lists whose index 0 is a placeholder, so spinner position i matches
 * bankItems.get(i). On submit, a worker thread builds the URL and calls submitBankDetails, whose
 * callback stores the reply in responseXml and posts message 0 to handler, which parses it and
 * shows the server's message in a dialog. Both requests send the Username and Password stored in
 * the MyPrefs preferences.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Node;

public class AddBankDetails extends AppCompatActivity {

    /**
     * Index 0 is a placeholder; the add button rejects position 0 of the account type spinner.
     */
    final static String[] accountTypes = new String[]{ " - Select AccountType - " ,"Current", "Saving" };
    EditText accountNoField;
    EditText accountNameField;
    EditText branchField;
    EditText ifscField;
    Button addButton;
    Spinner bankSpinner, accountTypeSpinner;
    /**
     * Opcode of the bank chosen in the spinner, set by its selection listener; the placeholder row
     * carries "0".
     */
    String selectedBankId = "";
    /**
     * Kept parallel to bankNames: entry i here is the bank shown at spinner position i.
     */
    ArrayList<RechargeOperator> bankItems;
    ArrayList<String> bankNames;
    ArrayAdapter<String> bankAdapter, accountTypeAdapter;
    SharedPreferences prefs;

    ImageView errorImage, packImage;

    ProgressDialogHelper loadingDialog;
    /**
     * Written by the submit callback and read by handler, so each reply must be stored before
     * message 0 is sent.
     */
    String responseXml = "";

    private ProgressBar progressBar;

    /**
     * Text of the chosen account type row, sent as the AccountType parameter.
     */
    String selectedAccountType = "";

    /**
     * Returns the text of the first child of the first element named tag, or "" when that element
     * has no children, as with an empty tag; if no such element exists, item(0) is null and the
     * call throws, leaving it to the caller's catch.
     */
    private static String getTagText(String tag, org.w3c.dom.Element eElement) {
        org.w3c.dom.NodeList nlList = eElement.getElementsByTagName(tag).item(0).getChildNodes();

        org.w3c.dom.Node nValue = nlList.item(0);
        return (nValue != null ? nValue.getNodeValue() : "");
    }

    /**
     * Requests the bank list and, once the reply arrives, rebuilds the bank spinner from it.
     */
    private void loadBanks() {
        try{
            // Both credentials are URL-encoded; if either preference is missing, getString returns
            // null, encode throws and the catch below only logs it, so no request is made.
            String endpoint = AppConfig.baseUrl + "banklist.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");

            progressBar = findViewById(R.id.progressBar);
            new HttpRequestTask(this, endpoint, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    // parseBanks must rebuild bankNames and bankItems first, because the new
                    // adapter wraps bankNames and the selection listener indexes bankItems.
                    parseBanks(response);
                    bankSpinner.setVisibility(View.VISIBLE);
                    bankAdapter = new ArrayAdapter<String>(AddBankDetails.this, android.R.layout.simple_spinner_item, bankNames);
                    bankAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
                    bankSpinner.setAdapter(bankAdapter);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                }
            }).execute();

            // The bar is shown after the request is started and hidden again in onResponse.
            progressBar.setVisibility (View.VISIBLE);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Sends the prepared submit URL; every outcome is reported through responseXml and message 0
     * on handler.
     */
    private void submitBankDetails(String endpoint) {
        try {
            new HttpRequestTask(this, endpoint, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    responseXml = response;
                    // Hands the reply to handler so that the dialog and form resets run on the
                    // handler's thread rather than the callback's.
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onFinish() {

                }
            }).execute();
        } catch (Exception ex) {
            // The exception text is treated like a reply; when the handler cannot parse it as XML,
            // its catch branch shows the parse error in the dialog.
            responseXml = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Bound to the thread that constructs the activity; message 0 means a submit reply is waiting
     * in responseXml.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Dismissed before parsing so the progress dialog closes whatever the reply
                    // holds.
                    loadingDialog.dismissProgress();
                    try {
                        javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory
                                .newInstance();
                        javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                        org.xml.sax.InputSource is = new org.xml.sax.InputSource();
                        is.setByteStream(new ByteArrayInputStream(responseXml.getBytes()));

                        org.w3c.dom.Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();

                        // Only the first data element is read; a reply without one closes the
                        // progress dialog and shows nothing.
                        org.w3c.dom.NodeList nList = doc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {
                            Node nNode = nList.item(0);
                            org.w3c.dom.Element eElement = (org.w3c.dom.Element) nNode;
                            String status = getTagText("status", eElement);
                            String msg1 = getTagText("message", eElement);

                            // The match is exact and case-sensitive, so any other status, such as
                            // "success", takes the error branch and only shows the message.
                            if (status.equals("Success")) {
                                showDialog(msg1);
                                // A successful add empties the form and returns both spinners to
                                // their placeholder, so the add button's checks apply again to the
                                // next entry.
                                branchField.setText("");
                                accountNoField.setText("");
                                ifscField.setText("");
                                accountNameField.setText("");
                                bankSpinner.setSelection(0);
                                accountTypeSpinner.setSelection(0);
                            } else {

                                showDialog(msg1);

                            }
                        }
                    } catch (Exception e) {
                        showDialog(e.getMessage());
                    }

                    break;
            }
        }
    };
    /**
     * Rebuilds the bank lists from the server XML, starting with a placeholder so list indexes
     * line up with spinner positions.
     */
    private void parseBanks(String string_in) {
        try {
            System.out.println(string_in);
            bankItems = new ArrayList<RechargeOperator>();
            bankNames = new ArrayList<String>();

            // Placeholder at index 0 with opcode "0"; the add button refuses submission while it
            // is selected.
            RechargeOperator item = new RechargeOperator();
            item.setTitle(" - Select Banks - ");
            item.setOpcode("0");
            bankItems.add(item);
            bankNames.add(" - Select Banks - ");

            try {
                javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory
                        .newInstance();
                javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                org.xml.sax.InputSource is = new org.xml.sax.InputSource();
                is.setByteStream(new ByteArrayInputStream(string_in.getBytes()));

                org.w3c.dom.Document doc = db.parse(is);
                doc.getDocumentElement().normalize();

                // Each Recharge element adds one bank: its Bank text becomes the label and its Id
                // the opcode, appended at the same index in both lists.
                org.w3c.dom.NodeList nList = doc.getElementsByTagName("Recharge");
                if (nList.getLength() > 0) {
                    for (int temp = 0; temp < nList.getLength(); temp++) {
                        org.w3c.dom.Node nNode = nList.item(temp);
                        if (nNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                            org.w3c.dom.Element eElement = (org.w3c.dom.Element) nNode;
                            item = new RechargeOperator();
                            String bankname = getTagText("Bank", eElement);
                            String bankid = getTagText("Id", eElement);
                            item.setTitle(bankname);
                            item.setOpcode(bankid);
                            bankItems.add(item);
                            bankNames.add(bankname);

                        }
                    }
                } else {
                    // With no Recharge elements, the lists hold only the placeholder, so the
                    // spinner shows just that row.
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }

            } catch (Exception ex) {
                // A failure part way through keeps the banks added so far, and the placeholder is
                // still at index 0.
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Shows message in a custom dialog whose OK button closes it.
     */
    private void showDialog(String message)
    {
        final ViewGroup contentParent = findViewById(android.R.id.content);
        // The content view is passed only for layout parameters; false keeps the inflated view
        // unattached so the dialog can own it.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, contentParent,false);

        TextView textview = dialogView.findViewById(R.id.tvDialogText);

        textview.setText(message);

        Button okButton = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // The listener can be attached after show because it only needs the dialog reference
        // captured above.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbankdetails);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle("Add bank details");

        // Must be set before loadBanks, which reads the stored credentials.
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        accountNoField = findViewById(R.id.etAccountNo);

        ifscField = findViewById(R.id.etIFSC);

        branchField = findViewById(R.id.etBranch);

        accountNameField = findViewById(R.id.etAccountname);

        errorImage = findViewById(R.id.imgErrow);
        packImage = findViewById(R.id.imgpack);
        accountTypeSpinner = findViewById(R.id.spAccountType);
        bankSpinner = findViewById(R.id.spBanks);
        addButton = findViewById(R.id.bttnAdd);

        // Called after the views are bound, because its response callback fills bankSpinner.
        loadBanks();

        accountTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, accountTypes);
        accountTypeAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        accountTypeSpinner.setAdapter(accountTypeAdapter);

        errorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image beside the account type spinner opens its drop-down.
                accountTypeSpinner.performClick();
            }
        });

        accountTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Every row except the placeholder is stored, so the choice becomes the
                // AccountType sent on submit.
                if(!adapterView.getItemAtPosition(i).toString().equals(" - Select Usertype - ")) {
                    System.out.println("Usertype: "+adapterView.getItemAtPosition(i).toString());
                    selectedAccountType = adapterView.getItemAtPosition(i).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        packImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image beside the bank spinner opens its drop-down.
                bankSpinner.performClick();
            }
        });

        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes bankItems directly, which relies on parseBanks keeping both
                // lists in step.
                selectedBankId = bankItems.get(i).getOpcode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Checks run in this order and stop at the first failure, focusing that field and
                // showing its message.
                if (bankSpinner.getSelectedItemPosition() == 0) {
                    bankSpinner.requestFocus();
                    showDialog("Please select package");
                } else if (accountTypeSpinner.getSelectedItemPosition() == 0) {
                    accountTypeSpinner.requestFocus();
                    showDialog("Please select account type");
                } else if (accountNameField.getText().toString().equals("")) {
                    accountNameField.requestFocus();
                    showDialog("Please enter account name");
                } else if (accountNoField.getText().toString().equals("")) {
                    accountNoField.requestFocus();
                    showDialog("Please enter account no");
                } else if(ifscField.getText().toString().equals("")) {
                    ifscField.requestFocus();
                    showDialog("Please enter ifscode");
                } else if(branchField.getText().toString().equals("")) {
                    branchField.requestFocus();
                    showDialog("Please enter branch");
                } else {

                    // Shown before the worker starts and dismissed by handler once the reply is
                    // processed.
                    loadingDialog = ProgressDialogHelper.getInstance();
                    loadingDialog.showProgress(AddBankDetails.this, getString(R.string.app_name), false);
                    // The URL is built and the request started off the main thread, reading the
                    // field texts from the worker.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // bankid and AccountNo are appended as they are; the other values
                                // are URL-encoded.
                                String url = AppConfig.baseUrl + "bankdetails.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
                                        + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8")
                                        + "&bankid=" + selectedBankId
                                        + "&AccountType=" + URLEncoder.encode(selectedAccountType, "UTF-8")
                                        + "&AccountNo=" + accountNoField.getText().toString()
                                        + "&Branch=" + URLEncoder.encode(branchField.getText().toString(), "UTF-8")
                                        + "&IFSCode=" + URLEncoder.encode(ifscField.getText().toString(), "UTF-8")
                                        + "&AccountName=" + URLEncoder.encode(accountNameField.getText().toString(), "UTF-8");
                                submitBankDetails(url);
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added shows an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // The action bar's up arrow closes this screen, returning to the previous one.
        if (item.getItemId() == android.R.id.home) {
            finish ();
            return true;
        }

        return super.onOptionsItemSelected (item);
    }
}
