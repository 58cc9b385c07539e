/*
 * Shows a beneficiary's details passed in the intent and, once the user enters an OTP, sends a
 * delete-beneficiary request with that OTP on a worker thread. sendRequest stores the reply in the
 * response field and posts message 0. The handler parses that reply as XML. On a Success status it
 * saves the raw reply in MyPrefs under data, clears the OTP and closes the activity with a toast;
 * otherwise it shows the message in a dialog. Credentials and sender details come from the same
 * MyPrefs store.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DeleteBene extends AppCompatActivity {

    Button transferButton;
    TextView accountNameView, bankView, ifscView, accountNoView;
    EditText otpField;

    Intent intent;

    SharedPreferences prefs;

    ProgressDialogHelper loader;
    /**
     * Holds the server's XML reply or an exception message until the handler reads it.
     */
    String response = "";

    /**
     * Runs on the main thread it was created on and reacts only to message 0, which sendRequest
     * posts for replies and failures alike.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loader.dismissProgress();
                System.out.println("Response: " + response);
                try {
                    Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                    document.getDocumentElement().normalize();
                    NodeList nodeList = document.getElementsByTagName("data");
                    if (nodeList.getLength() > 0) {
                        Element eElement = (Element) nodeList.item(0);
                        String status = getTagValue("status", eElement);
                        String message = getTagValue("message", eElement);

                        if (status.equals("Success")) {
                            // Stores the whole raw reply under data. Because commit writes
                            // synchronously, the value is stored before the activity finishes.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("data", response);
                            editor.commit();
                            otpField.setText("");
                            finish();
                            // Uses the application context, so the toast still shows after finish
                            // closes this activity.
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        } else {
                            showDialog(message);
                        }
                    }
                } catch (Exception ex) {
                    showDialog(ex.getMessage());
                }
            }
        }
    };

    /**
     * Returns the text of the first child of the first tag element, or an empty string when that
     * tag is empty. A missing tag throws, and the handler shows that exception's message.
     */
    private static String getTagValue(final String tag, final Element element) {
        NodeList alert = element.getElementsByTagName(tag);
        NodeList child = alert.item(0).getChildNodes();
        String data = "";
        if (child.item(0) != null)
            data = child.item(0).getNodeValue();
        return data;
    }

    /**
     * Called from the worker thread. The reply and any exception here both go through response and
     * message 0.
     */
    private void sendRequest(String url) {
        try {
            new FetchTask(DeleteBene.this, url, new FetchCallback() {
                @Override
                public void onResponse(String response) {
                    DeleteBene.this.response = response;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onFinish() {}
            }).execute();
        }
        catch (Exception ex) {
            response = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Each call inflates my_dialog into a new AlertDialog whose OK button dismisses that dialog.
     */
    private void showDialog(String result) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(this);
        View formElementsView = inflater.inflate(R.layout.my_dialog,
                viewGroup, false);

        TextView text = (TextView)formElementsView.findViewById(R.id.tvDialogText);
        text.setText(result);

        Button ok = (Button)formElementsView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(formElementsView);

        AlertDialog myDialog = builder.create();
        myDialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_bene);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Delete Beneficiary");
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Kept as a field because the worker thread later reads its id extra as beneid.
        intent = getIntent();

        otpField = findViewById(R.id.etOTP);
        accountNameView = findViewById(R.id.tvAccountName);
        bankView = findViewById(R.id.tvBank);
        ifscView = findViewById(R.id.tvIFSC);
        accountNoView = findViewById(R.id.tvAccountNo);

        accountNameView.setText(intent.getStringExtra("name"));
        bankView.setText(intent.getStringExtra("bank"));
        ifscView.setText(intent.getStringExtra("ifsc"));
        accountNoView.setText(intent.getStringExtra("account"));

        transferButton = findViewById(R.id.bttnTransfer);
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty OTP is rejected; its length and content are not checked.
                if (otpField.getText().toString().equals("")) {
                    otpField.requestFocus();
                    showDialog("Please enter OTP");
                }
                else {
                    loader = ProgressDialogHelper.getInstance();
                    // The loader shows the app name as its text; the handler dismisses it when the
                    // reply arrives.
                    loader.showProgress(DeleteBene.this, getString(R.string.app_name), false);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // Every value except senderid is URL-encoded. A value missing from
                                // prefs or the intent passes null to encode, which throws; the
                                // catch below only prints it.
                                String url = AppConfig.baseUrl + "deletebeneotp.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&senderid=" + prefs.getString("senderid", null) + "&mobile=" + URLEncoder.encode(prefs.getString("sendermobile", null), "UTF-8") + "&beneid=" + URLEncoder.encode(intent.getStringExtra("id"), "UTF-8") + "&otp=" + URLEncoder.encode(otpField.getText().toString(), "UTF-8");
                                sendRequest(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow finishes the activity without sending anything.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
