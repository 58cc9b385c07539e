/*
 * Starts a money-transfer session by looking up a sender (remitter) from a 10-digit mobile number,
 * with an OTP step when the server reports the remitter unverified. submitForm picks the request
 * from the mobile field's state. While the field is enabled it calls getsender.aspx; once it is
 * disabled it sends the OTP to sendervalidate.aspx. Both replies go into the shared response field
 * and post message 0 or 1 to handler, which parses the XML on the main thread. A verified sender
 * is saved to SharedPreferences before Dmr opens. A failed lookup opens addremitter, and a contact
 * picker can fill the number.
 */
package com.mobile.androidapprecharge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SendMoney extends AppCompatActivity {

    EditText mobileInput, otpInput;
    TextView balanceText;

    Button searchButton;
    ImageButton contactButton;
    ProgressDialog progressDialog;

    /**
     * The request callbacks write response just before posting to handler, which reads it.
     * remitterId is set by a lookup that needs an OTP and is sent back with the validation
     * request.
     */
    String response = "", remitterId = "";
    ProgressDialogHelper loadingDialog;
    SharedPreferences prefs;

    /**
     * Created during activity construction on the main thread, so handleMessage runs there and may
     * touch views. Message 0 carries the sender lookup reply and message 1 the OTP validation
     * reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    loadingDialog.dismissProgress();
                    try {
                        System.out.println("Response: " + response);
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();
                        // The reply is expected to hold a data element with status and message. If
                        // there is none, this case only dismisses the loading dialog.
                        NodeList nodeList = doc.getElementsByTagName("data");

                        if (nodeList.getLength() > 0) {
                            // check transaction status
                            Element elmt = (Element) nodeList.item(0);

                            String status = getXmlText("status", elmt);
                            String message = getXmlText("message", elmt);
                            // Any status other than Success is taken as an unknown sender, and the
                            // typed number is passed on to the registration screen.
                            if (!status.equals("Success")) {
                                Intent intent = new Intent(SendMoney.this, addremitter.class);
                                intent.putExtra("mobile", mobileInput.getText().toString());
                                startActivity(intent);

                            } else {


                                // Success with this exact message means the remitter exists but
                                // needs an OTP. Disabling the mobile field switches submitForm to
                                // the validation branch on the next tap.
                                if (message.equals("Remitter not verified")) {
                                    // remitter must confirm with an otp
                                    remitterId = getXmlText("remitterid", elmt);
                                    otpInput.setVisibility(View.VISIBLE);
                                    mobileInput.setEnabled(false);
                                    Toast.makeText(getApplicationContext(), "Please enter otp", Toast.LENGTH_LONG).show();
                                } else {
                                    // Sender details come from the first Recharges2 element. If it
                                    // is absent, getXmlText throws and the catch below shows the
                                    // exception text.
                                    Element Recharges2 = (Element) doc.getElementsByTagName("Recharges2").item(0);
                                    String sendername = getXmlText("name", Recharges2);
                                    String mobileno = getXmlText("mobile", Recharges2);
                                    String id = getXmlText("id", Recharges2);
                                    String consumedlimit = getXmlText("consumedlimit", Recharges2);
                                    String remaininglimit = getXmlText("remaininglimit", Recharges2);
                                    String totallimit = getXmlText("totallimit", Recharges2);


                                    SharedPreferences.Editor edit = prefs.edit();

                                    edit.putString("senderid", id);
                                    edit.putString("sendermobile", mobileno);
                                    edit.putString("sendername", sendername);
                                    edit.putString("consumedlimit", consumedlimit);
                                    edit.putString("remaininglimit", remaininglimit);
                                    edit.putString("totallimit", totallimit);
                                    // The raw reply is stored under data next to the parsed
                                    // fields.
                                    edit.putString("data", response);

                                    // commit writes synchronously, so the values are stored before
                                    // this screen finishes and Dmr starts.
                                    edit.commit(); //commit new data

                                    // Finishing first keeps this lookup screen off the back stack
                                    // behind Dmr.
                                    finish();
                                    Intent intent = new Intent(getApplicationContext(), Dmr.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any parse failure, including a reply that is not XML, is shown as the
                        // exception's message.
                        showMessageDialog(ex.getMessage());
                    }
                    break;
                case 1:
                    loadingDialog.dismissProgress();
                    try {
                        System.out.println("Response: " + response);
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("data");

                        if (nodeList.getLength() > 0) {
                            // check transaction status
                            Element elmt = (Element) nodeList.item(0);


                            String status = getXmlText("status", elmt);
                            String message = getXmlText("message", elmt);
                            // After a successful OTP check, the mobile field is enabled again, so
                            // the submitForm call below repeats the getsender lookup. That lookup
                            // now returns the verified sender's details and continues as in case
                            // 0.
                            if (status.equals("Success")) {


                                mobileInput.setEnabled(true);
                                Toast.makeText(getApplicationContext(), "Your mobile no verified successfully", Toast.LENGTH_LONG).show();
                                submitForm();


                            } else {
                                // The server's message explains the failed check. The mobile field
                                // stays disabled, so the user can retype the OTP and submit again.
                                showMessageDialog(message);

                            }

                        }
                    } catch (Exception ex) {
                        showMessageDialog(ex.getMessage());
                    }
                    break;

                case 2:
                    progressDialog.dismiss();
                    WebView webView = new WebView(SendMoney.this);
                    // Renders the reply as HTML inside an alert dialog with a single OK button.
                    webView.loadData(response, "text/html", "utf-8");

                    AlertDialog alertDialog = new AlertDialog.Builder(SendMoney.this).create();
                    alertDialog.setTitle(R.string.app_name);
                    alertDialog.setView(webView);
                    alertDialog.setIcon(R.drawable.ic_menu_gallery);

                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();

                    break;
                case 3:
                    progressDialog.dismiss();

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_money);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        balanceText = (TextView) findViewById(R.id.tvBalance);
        contactButton = (ImageButton) findViewById(R.id.imgContact);
        searchButton = (Button) findViewById(R.id.bttnSearch);
        mobileInput = (EditText) findViewById(R.id.etMobile);
        otpInput = (EditText) findViewById(R.id.etOTP);
        setTitle("Money Transfer");
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Shows the balance saved under Balance2 in bold with a rupee sign. If the key is missing,
        // the concatenation gives "₹ null".
        balanceText.setText(Html.fromHtml("<b>₹ " + prefs.getString("Balance2", null) + "</b>"));
        GifImageView gifImageView = (GifImageView) findViewById(R.id.GifImageView);
        gifImageView.setGifImageResource(R.drawable.gif);
        // Asked on open so the contact picker can read phone numbers.
        requestContactsPermission();
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code 7 is matched in onActivityResult to fill the mobile field.
                startActivityForResult(contactPickerIntent, 7);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
    }

    /**
     * An enabled mobile field means a fresh lookup; a disabled one means an OTP is pending for
     * remitterId.
     */
    private void submitForm() {
        Thread thread = null;
        if (mobileInput.isEnabled()) {

            if (mobileInput.getText().toString().equals("")) {

                showMessageDialog("Please enter mobile no");
                mobileInput.requestFocus();
                return;

            }
            // Only the length is checked, so exactly ten characters pass; a 9-digit entry such as
            // 987654321 stops here with a dialog.
            if (mobileInput.getText().toString().length() != 10) {

                showMessageDialog("Enter valid mobile no");
                mobileInput.requestFocus();
                return;
            }
            // handler dismisses this dialog when the reply arrives.
            loadingDialog = ProgressDialogHelper.getInstance();
            loadingDialog.showProgress(SendMoney.this, getString(R.string.title_pleasewait), false);
            thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        String parameter1 = "UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8");
                        String parameter2 = "Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
                        // Each value is URL-encoded, with the user name and password read from
                        // stored preferences. If either is missing, encode throws and the catch
                        // only logs it.
                        String parameters = "?" + parameter1 + "&" + parameter2 + "&mobile=" + URLEncoder.encode(mobileInput.getText().toString(), "UTF-8");

                        String requestString = AppConfig.baseUrl + "getsender.aspx" + parameters;
                        fetchSender(requestString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if (otpInput.getText().toString().equals("")) {
                showMessageDialog("Please enter otp");
                otpInput.requestFocus();
                return;
            }
            loadingDialog = ProgressDialogHelper.getInstance();
            loadingDialog.showProgress(SendMoney.this, getString(R.string.title_pleasewait), false);
            thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        String parameter1 = "UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8");
                        String parameter2 = "Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8");
                        // The validation request repeats the credentials and mobile number, then
                        // adds the remitterId from the earlier lookup and the typed OTP.
                        String parameters = "?" + parameter1 + "&" + parameter2 + "&remitterid=" + remitterId + "&mobile=" + URLEncoder.encode(mobileInput.getText().toString(), "UTF-8") + "&otp=" + URLEncoder.encode(otpInput.getText().toString(), "UTF-8");

                        String requestString = AppConfig.baseUrl + "sendervalidate.aspx" + parameters;
                        sendValidation(requestString);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Reached only after the input checks pass, because each failing check returns before a
        // thread is created.
        thread.start();
    }

    /**
     * Returns the text of the first child of the first Field element under e, or "" for an empty
     * element. If the tag is absent, item(0) is null and the call throws, which handler's catch
     * turns into a message dialog.
     */
    private static String getXmlText(String Field, Element e) {
        NodeList n = e.getElementsByTagName(Field).item(0).getChildNodes();
        if (n.item(0) == null) {
            return "";
        } else {
            Node nValue = n.item(0);
            return nValue.getNodeValue();
        }
    }


    /**
     * Passes the reply on through the response field and message 0. If creating or starting the
     * task throws, the exception text replaces the reply, so handler's parse fails and reports an
     * error dialog.
     */
    private void fetchSender(String requestString) {
        try {
            HttpRequestTask task = new HttpRequestTask(SendMoney.this, requestString, new ResponseCallback() {
                @Override
                public void onResponse(String ressponse) {
                    response = ressponse;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onFinish() {

                }
            });
            task.execute();

        } catch (Exception ex) {
            response = ex.getMessage();
            handler.sendEmptyMessage(0);
        }


    }

    /**
     * Works like fetchSender but posts message 1, so handler treats the reply as the result of an
     * OTP check.
     */
    private void sendValidation(String requestString) {
        try {
            HttpRequestTask task = new HttpRequestTask(SendMoney.this, requestString, new ResponseCallback() {
                @Override
                public void onResponse(String ressponse) {
                    response = ressponse;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onFinish() {

                }
            });
            task.execute();

        } catch (Exception ex) {
            response = ex.getMessage();
            handler.sendEmptyMessage(1);
        }


    }

    /**
     * Inflates the custom dialog layout around the message. The OK listener is attached after
     * create so it can dismiss that dialog, b.
     */
    private void showMessageDialog(String message) {


        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView textview = (TextView) dialogView.findViewById(R.id.tvDialogText);

        textview.setText(message);
        Button okButton = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog b = builder.create();
        b.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b.dismiss();
            }
        });
    }

    /**
     * When the system says a rationale is due, this only shows a toast and makes no request on
     * that call. Otherwise it requests the permission with code 1, which
     * onRequestPermissionsResult answers.
     */
    public void requestContactsPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_CONTACTS")) {

            // Explain why the permission is needed.
            Toast.makeText(SendMoney.this, "CONTACTS permission allows us to Access CONTACTS app", Toast.LENGTH_LONG).show();
        } else {

            // Open Popup to User for CONTACTS App Permission
            ActivityCompat.requestPermissions(SendMoney.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check whether the result is ok
        try {
            // Only code 7, the contact picker, is handled; other results are ignored.
            if (requestCode == 7) {
                // Check for the request code, we might be usign multiple startActivityForReslut
                switch (requestCode) {
                    case 7:
                        if (resultCode == Activity.RESULT_OK) {
                            Uri contactData = data.getData();
                            Cursor c = getContentResolver().query(contactData, null, null, null, null);
                            // The picked contact's row supplies its id and whether it has a phone
                            // number.
                            if (c.moveToFirst()) {

                                String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                                String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                                // HAS_PHONE_NUMBER is "1" when the contact has at least one
                                // number.
                                int num = Integer.valueOf(hasNumber);

                                if (num == 1) {
                                    // Reads every phone row for that contact id. Each row
                                    // overwrites the field, so the last number returned is the one
                                    // kept.
                                    Cursor numbers = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                                    while (numbers.moveToNext()) {
                                        String numberValue = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        // Longer numbers keep their last ten characters, which
                                        // drops a leading prefix; for example, +911234567890 (13
                                        // characters) becomes 1234567890.
                                        if (numberValue.length() > 10) {
                                            String Contact = numberValue.substring(numberValue.length() - 10);
                                            mobileInput.setText(Contact);
                                        } else {
                                            mobileInput.setText(numberValue);
                                        }
                                    }
                                    numbers.close();

                                }
                            }
                            c.close();

                        }
                        break;
                }
            }
        } catch (Exception ex) {
            // Failures in the contact lookup are only logged.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // finish activity on back button click
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {

            case 1:

                // An empty result array, which the platform returns when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    // Print Toast on App Screen if Permission is Denied.
                    Toast.makeText(SendMoney.this, "Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
