/*
 * Lets the logged-in user credit or debit balance for another account, identified by a ten-digit
 * mobile number. onCreate fills the form, taking the user from the "creditid" extra if present,
 * shows the saved balance and validates input when the button is pressed. A background thread
 * builds the CreditTransfer.aspx URL, and sendRequest passes it to FetchTask. The reply is stored
 * in the response field and parsed when handler gets message 0. On Success the new balances are
 * saved to preferences and the form is cleared; the server's message is shown in a dialog either
 * way.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CreditBalance extends AppCompatActivity {
    SharedPreferences prefs;
    EditText userField;
    EditText remarksField;
    EditText amountField;
    TextView balanceView;
    Intent intent;
    RadioButton creditRadio;
    RadioGroup transTypeGroup;
    ProgressDialogHelper progressHelper;
    Button addButton;
    /**
     * Read from the launching intent's "creditid" extra; null when that extra is absent.
     */
    String creditId = null;
    /**
     * Shared between the FetchTask callback, which writes it, and handler, which parses it when
     * message 0 arrives.
     */
    String response = "";
    // Handles the transfer reply stored in response
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only message 0 is handled, which is the one sendRequest posts. The progress dialog
            // opened by the button is closed first, so it goes away on every outcome, including a
            // parse failure.
            if (message.what == 0) {
                progressHelper.dismissProgress();
                try {
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document doc = builder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                    doc.getDocumentElement().normalize();
                    NodeList nodes = doc.getElementsByTagName("data");
                    if (nodes.getLength() > 0) {
                        Element element = (Element) nodes.item(0);
                        String status = getTagValue("status", element);
                        String text = getTagValue("message", element);
                        if (status.equals("Success")) {
                            // Only balance is shown on screen; balance2 is just saved under
                            // "Balance2".
                            String balance = getTagValue("balance", element);
                            String balance2 = getTagValue("balance2", element);
                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putString("Balance", balance);
                            edit.putString("Balance2", balance2);
                            // commit stores both values before the next line reads "Balance" back
                            // for the label.
                            edit.commit();
                            balanceView.setText(Html.fromHtml("<b>BALANCE</b><br/><font color='#007239'>₹ " + prefs.getString("Balance", null) + "</font>"));
                            showDialog(text);
                            // The form is cleared only after a successful transfer. After a
                            // failure the entries stay as typed, so the user can retry.
                            userField.setText("");
                            amountField.setText("");
                            remarksField.setText("");
                        } else {
                            showDialog(text);
                        }
                    }
                } catch (Exception e) {
                    // A reply that isn't XML, or one missing a tag read above, lands here and
                    // shows the exception's message.
                    showDialog(e.getMessage());
                }
            }
        }
    };
    /**
     * Same lookup as in the contact screen: the first child's text, "" for an empty element, and
     * an exception when the tag is missing.
     */
    private static String getTagValue(String tagName, Element element) {
        NodeList childNodes = element.getElementsByTagName(tagName).item(0).getChildNodes();
        return childNodes.item(0) != null ? childNodes.item(0).getNodeValue() : "";
    }

    /**
     * Hands url to FetchTask with a callback that stores the reply and posts message 0, so parsing
     * happens in handleMessage. If creating or starting the task throws, the exception message
     * becomes the reply, so the handler still runs and dismisses the progress dialog.
     */
    private void sendRequest(String url) {
        try {
            new FetchTask(this, url, new FetchCallback() {
                @Override
                public void onResponse(String reply) {
                    response = reply;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onFinish() {
                }
            }).execute();
        } catch (Exception e) {
            response = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * Builds the same my_dialog box as the contact screen: message in the text view, with the OK
     * button dismissing this instance.
     */
    private void showDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView textView = dialogView.findViewById(R.id.tvDialogText);
        textView.setText(message);
        Button okButton = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_credit_balance);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Balance Transfer");
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        balanceView = findViewById(R.id.tvMain);
        userField = findViewById(R.id.etUsername);
        remarksField = findViewById(R.id.etRemarks);
        amountField = findViewById(R.id.etAmount);
        creditRadio = findViewById(R.id.rbCredit);
        RadioButton debitRadio = findViewById(R.id.rbDebit);
        transTypeGroup = findViewById(R.id.rgType);
        addButton = findViewById(R.id.bttnAdd);
        intent = getIntent();
        creditId = intent.getStringExtra("creditid");
        if (creditId != null) {
            userField.setText(creditId);
        }
        // Shows the balance last saved in preferences; the Success branch of handler refreshes it.
        balanceView.setText(Html.fromHtml("<b>BALANCE</b><br/><font color='#007239'>₹ " + prefs.getString("Balance", null) + "</font>"));
        // Only the button label changes here. The request reads creditRadio directly, sending C
        // when Credit is checked and D otherwise.
        transTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedButton = findViewById(checkedId) ;
                // Compares the checked button's displayed text, so this works only while the
                // labels read exactly Credit and Debit.
                if(checkedButton.getText().equals("Credit")){
                    addButton.setText("CREDIT BALANCE");
                }else if(checkedButton.getText().equals("Debit")){
                    addButton.setText("DEBIT BALANCE");
                }
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty number, length other than 10, then empty amount. Each
                // stops at the first problem with a dialog. For example, 98765 has length 5 and
                // gets the "valid mobile no" message.
                if (userField.getText().toString().equals("")) {
                    userField.requestFocus();
                    showDialog("Please enter mobile no");
                } else {
                    if (userField.getText().length() != 10) {
                        showDialog("Please enter valid mobile no");
                        userField.requestFocus();
                    } else {
                        if (amountField.getText().toString().equals("")) {
                            amountField.requestFocus();
                            showDialog("Please enter amount");
                        } else {
                            // Kept in progressHelper so handler can dismiss the same progress
                            // dialog after the reply.
                            progressHelper = ProgressDialogHelper.getInstance();
                            progressHelper.showProgress(CreditBalance.this, getString(R.string.app_name), false);
                            // The request URL is built and sendRequest is called on this new
                            // thread, not on the UI thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // CreditUser and Amount are appended as typed, while
                                        // Remarks and Username1, which is the same number again,
                                        // go through URLEncoder. For user 9876543210, amount 100
                                        // and Debit checked, the query contains
                                        // &TransType=D&CreditUser=9876543210&Amount=100.
                                        sendRequest(AppConfig.baseUrl + "CreditTransfer.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&TransType=" + (creditRadio.isChecked() ? 'C' : 'D') + "&CreditUser=" + userField.getText().toString() + "&Amount=" + amountField.getText().toString() + "&Remarks=" + URLEncoder.encode(remarksField.getText().toString(), "UTF-8") + "&Username1=" + URLEncoder.encode(userField.getText().toString(), "UTF-8"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any item other than the home/up arrow goes to default handling; the up arrow finishes
        // the activity.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }
}
