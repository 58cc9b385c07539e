/*
 * Registers a remitter in two steps. First the name, surname and pincode for the mobile number
 * from the launching intent go to addsender.aspx; then the OTP and the returned sender id go to
 * getsender2.aspx. Each button validates its fields, shows a progress dialog and starts a
 * background thread that builds the URL and calls one of two request methods. Their callbacks
 * store the reply in the shared response field and post code 0 or 1 to responseHandler. Code 0
 * switches the form to OTP mode and keeps senderId; code 1 saves sender details to MyPrefs,
 * finishes and opens Dmr, so the OTP step depends on step one having set senderId.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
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

public class addremitter extends AppCompatActivity {
    SharedPreferences prefs;
    EditText mobileInput, nameInput, surnameInput, pincodeInput, otpInput;
    Button submitButton, otpButton;
    ProgressDialogHelper progressHelper;
    /**
     * Only cases 2 and 3 of responseHandler use this dialog.
     */
    ProgressDialog progressDialog;
    Intent intent;
    /**
     * Written by the fetch callbacks and read by responseHandler; each request overwrites it.
     */
    String response="";
    /**
     * Empty until a code 0 reply reports success. It is then sent as the senderid parameter and
     * saved under "senderid" after the OTP step.
     */
    String senderId = "";

    // 0: add-sender response, 1: OTP verification response
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            // Codes 2 and 3 dismiss progressDialog, and code 2 also displays response as HTML in a
            // WebView inside an alert.
            switch (m.what) {
                case 3:
                    progressDialog.dismiss();
                    break;
                case 2:
                    progressDialog.dismiss();
                    WebView wv = new WebView(addremitter.this);
                    // loadData with the text/html type renders the raw reply string as a page
                    // inside the dialog.
                    wv.loadData(response, "text/html", "utf-8");

                    AlertDialog.Builder localBuilder = new AlertDialog.Builder(addremitter.this);
                    AlertDialog helpDialog = localBuilder.create();
                    helpDialog.setTitle(R.string.app_name);
                    helpDialog.setView(wv);
                    helpDialog.setIcon(R.drawable.ic_menu_gallery);
                    // Adds a single OK button that cancels the dialog.
                    helpDialog.setButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    helpDialog.show();
                    break;

                case 1:
                    progressHelper.dismissProgress();
                    try {
                        System.out.println("Response2: " + response);

                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                        // Parsed with the platform default charset. A non-XML response, such as a
                        // stored exception message, throws here and reaches the catch, which shows
                        // the text.
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();

                        NodeList nList = doc.getElementsByTagName("data");

                        if(nList.getLength()>0) {
                            Element dataElement = (Element) nList.item(0);
                            String status = getXmlValue("status", dataElement);
                            String message = getXmlValue("message", dataElement);
                            if (status.equals("Success")) {
                                // Sender details come from the first <Recharges2> element. If none
                                // exists, sender is null and getXmlValue throws
                                // NullPointerException, which the catch reports.
                                NodeList recharges = doc.getElementsByTagName("Recharges2");
                                Element sender = (Element) recharges.item(0);
                                String sendername = getXmlValue("name", sender);
                                String sendermobile = getXmlValue("mobile", sender);
                                String senderid = getXmlValue("id", sender);
                                String consumedlimit = getXmlValue("consumedlimit", sender);
                                String remaininglimit = getXmlValue("remaininglimit", sender);
                                String totallimit = getXmlValue("totallimit", sender);

                                SharedPreferences.Editor editor = prefs.edit();

                                // Saves the senderId field from step one, the mobile from the
                                // reply, the name typed in the form, the three limits, and the
                                // whole raw reply under "data".
                                editor.putString("senderid", senderId);
                                editor.putString("sendermobile", sendermobile);
                                editor.putString("sendername", nameInput.getText().toString());
                                editor.putString("consumedlimit", consumedlimit);
                                editor.putString("remaininglimit", remaininglimit);
                                editor.putString("totallimit", totallimit);
                                editor.putString("data", response);

                                // commit writes synchronously, so the stored values are in place
                                // before Dmr starts.
                                editor.commit();
                                // Finishing first removes this screen from the back stack, so Back
                                // from Dmr does not return to the form.
                                finish();
                                Intent nintent = new Intent(getApplicationContext(), Dmr.class);
                                startActivity(nintent);
                            } else {
                                showMessageDialog(message);
                            }
                        }
                    } catch(Exception e){
                        showMessageDialog(e.getMessage());
                    }
                    break;
                case 0:
                    progressHelper.dismissProgress();

                    try {
                        System.out.println("Response: " + response);
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();

                        NodeList nList = doc.getElementsByTagName("data");

                        if (nList.getLength()>0){
                            Element dataElement = (Element) nList.item(0);
                            String status = getXmlValue("status", dataElement);
                            String message = getXmlValue("message", dataElement);

                            // On success the id from <data> becomes senderId. Name, surname and
                            // pincode are locked so the OTP goes with the same details, and the
                            // submit button is swapped for the OTP button and field.
                            if (status.equals("Success")) {
                                senderId =getXmlValue("id", dataElement);

                                submitButton.setVisibility(View.GONE);
                                otpButton.setVisibility(View.VISIBLE);
                                otpInput.setVisibility(View.VISIBLE);
                                nameInput.setEnabled(false);
                                surnameInput.setEnabled(false);
                                pincodeInput.setEnabled(false);
                            }
                            else {
                                // On failure the form returns to its editable first-step state so
                                // the user can correct it and resubmit.
                                submitButton.setVisibility(View.VISIBLE);
                                otpButton.setVisibility(View.GONE);
                                otpInput.setVisibility(View.GONE);
                                nameInput.setEnabled(true);
                                surnameInput.setEnabled(true);
                                pincodeInput.setEnabled(true);

                                showMessageDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showMessageDialog(e.getMessage());
                    }
                    break;

            }
        }
    };

    /**
     * Returns the first child's text of the first <key> element under element, or "" when it is
     * empty. A missing <key> element makes item(0) null and throws NullPointerException.
     */
    private static String getXmlValue(String key, Element element) {
        NodeList childNodes = element.getElementsByTagName(key).item(0).getChildNodes();
        if(childNodes.item(0)!=null)
            return childNodes.item(0).getNodeValue();
        else return "";
    }

    /**
     * Called on the submit thread. The callback stores the reply and posts code 0; if building or
     * executing the task throws, the exception text is stored and code 0 is still posted.
     */
    private void sendAddSenderRequest(String url) {
        try {
            FetchTask task = new FetchTask(this, url, new FetchCallback() {
                @Override
                public void onResponse(String data) {
                    response = data;
                    responseHandler.sendEmptyMessage(0);
                }

                @Override
                public void onFinish() {

                }
            });
            task.execute();
        } catch (Exception e) {
            response = e.getMessage();
            responseHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Same pattern as sendAddSenderRequest but posts code 1, so the reply is handled as the OTP
     * result.
     */
    private void sendOtpRequest(String url) {
        try {
            FetchTask task = new FetchTask(this, url, new FetchCallback() {
                @Override
                public void onResponse(String data) {
                    response = data;
                    responseHandler.sendEmptyMessage(1);
                }

                @Override
                public void onFinish() {

                }
            });
            task.execute();
        } catch (Exception e) {
            response = e.getMessage();
            responseHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Inflates my_dialog using the content view as the layout parent without attaching it. Each
     * call creates a separate dialog whose OK button dismisses only itself.
     */
    private void showMessageDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);


        TextView textView = dialogView.findViewById(R.id.tvDialogText);
        textView.setText(message);
        Button okbutton = dialogView.findViewById(R.id.buttonOk);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addremitter);
        // Plays the right_move and move_left animations for this transition.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }
        intent = getIntent();

        mobileInput = (EditText) findViewById(R.id.etMobile);
        nameInput = (EditText) findViewById(R.id.etName);
        surnameInput = (EditText) findViewById(R.id.etSurname);
        pincodeInput = (EditText) findViewById(R.id.etPincode);
        otpInput = (EditText) findViewById(R.id.etOTP);
        // Prefills the mobile number from the "mobile" extra of the launching intent.
        mobileInput.setText(intent.getStringExtra("mobile"));

        submitButton = (Button) findViewById(R.id.bttnSubmit);
        otpButton = (Button) findViewById(R.id.bttnOTP);

        setTitle("Add Remitter");

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks name, surname and pincode in order and reports only the first empty one,
                // focusing that field.
                if(nameInput.getText().toString().equals("")){
                    showMessageDialog("Please enter name");
                    nameInput.requestFocus();
                }
                else
                if(surnameInput.getText().toString().equals("")){
                    showMessageDialog("Please enter surname");
                    surnameInput.requestFocus();
                }
                else
                if(pincodeInput.getText().toString().equals("")){
                    showMessageDialog("Please enter pincode");
                    pincodeInput.requestFocus();
                }
                else {
                    progressHelper = ProgressDialogHelper.getInstance();
                    progressHelper.showProgress(addremitter.this, getString(R.string.title_pleasewait), false);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // Each value is URL-encoded as UTF-8 so spaces and symbols survive
                                // in the query string; for example, "Ram Kumar" becomes
                                // "Ram+Kumar". If encoding throws, the exception is printed and no
                                // request is sent.
                                sendAddSenderRequest(AppConfig.baseUrl+"addsender.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username",null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password",null), "UTF-8") +
                                        "&mobile=" + URLEncoder.encode(mobileInput.getText().toString(), "UTF-8") + "&name=" + URLEncoder.encode(nameInput.getText().toString(),"UTF-8") + "&surname=" + URLEncoder.encode(surnameInput.getText().toString(),"UTF-8") +
                                        "&pincode=" + URLEncoder.encode(pincodeInput.getText().toString(), "UTF-8"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });

        otpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty OTP is rejected before any request; otherwise the OTP is sent with the
                // mobile number and the senderId kept from step one.
                if(otpInput.getText().toString().equals("")){
                    showMessageDialog("Please enter otp");
                    otpInput.requestFocus();
                }
                else {
                    progressHelper = ProgressDialogHelper.getInstance();
                    progressHelper.showProgress(addremitter.this, getString(R.string.title_pleasewait), false);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                sendOtpRequest(AppConfig.baseUrl+"getsender2.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username",null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password",null), "UTF-8") +
                                        "&mobile=" + URLEncoder.encode(mobileInput.getText().toString(), "UTF-8") + "&senderid=" + URLEncoder.encode(senderId, "UTF-8") + "&OTP=" + URLEncoder.encode(otpInput.getText().toString(), "UTF-8"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });

    }

    /**
     * Returns true without adding items, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The action bar's up arrow, enabled in onCreate, closes this screen.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
