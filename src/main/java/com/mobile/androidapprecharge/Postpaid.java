/*
 * Collects a mobile number and amount for a postpaid recharge with the operator named in the
 * launching intent, validates them, confirms in a dialog and sends the request to the server. On
 * submit, a progress dialog appears and a background thread builds the request URL and passes it
 * to sendRechargeRequest. That method's callback stores the reply in responseBody and posts
 * message 1 to responseHandler. The handler, bound to the main thread, dismisses the progress
 * dialog, parses the XML reply and shows its message, clearing the form on success. Picking a
 * contact, or an amount returned from another screen, fills the fields through onActivityResult.
 */
package com.mobile.androidapprecharge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.mobile.hadisamultirecharge.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Postpaid extends AppCompatActivity {


    /**
     * Assigned only when a recharge is submitted. responseHandler dismisses it, which relies on
     * submit having shown it before the request thread started.
     */
    ProgressDialogHelper loader;
    ImageButton contactButton;
    /**
     * Holds the stored Username and Password that are URL-encoded into the recharge request.
     */
    SharedPreferences prefs;

    TextView operatorText;
    ImageView logoImage;

    EditText mobileField;
    EditText amountField;
    EditText confirmAmountField;
    Button rechargeButton;

    private CustomTextInputLayout tilMobile;
    private CustomTextInputLayout tilAmount;
    private CustomTextInputLayout tilConfirmAmount;

    /**
     * Written by the network callback, or by sendRechargeRequest on failure, and read by
     * responseHandler. The posted message carries no data, so the handler parses whatever this
     * field holds when it runs.
     */
    String responseBody = "";

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main thread's looper. Its UI updates therefore run there, even though the request
     * starts on a worker thread. Message 1 is the recharge reply; message 0 reads the same XML
     * shape but leaves the form untouched.
     */
    @SuppressLint("HandlerLeak")
    Handler responseHandler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message message) {
            String status;
            String msg;
            DocumentBuilderFactory dbf;
            DocumentBuilder db;
            Document d;
            switch (message.what) {
                case 0:
                    loader.dismissProgress();
                    try {
                        dbf = DocumentBuilderFactory.newInstance();
                        db = dbf.newDocumentBuilder();
                        // The reply is turned into bytes with the platform default charset. Only
                        // the first <data> element is read, and a reply without one shows no
                        // dialog at all.
                        d = db.parse(new InputSource(new ByteArrayInputStream(responseBody.getBytes())));
                        d.getDocumentElement().normalize();
                        NodeList nodeList = d.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {

                            Element e = (Element) nodeList.item(0);
                            status = getXmlValue("status", e);
                            msg = getXmlValue("message", e);
                            // Both branches show the server's message, so the status makes no
                            // visible difference in this case.
                            if (status.equals("Success")) {
                                showResultDialog(msg);
                            } else {
                                showResultDialog(msg);
                            }
                        }
                    } catch (Exception err) {
                        // Parse failures, and a missing status or message tag (see getXmlValue),
                        // appear as a dialog containing the exception's message.
                        showResultDialog(err.getMessage());
                    }
                    break;

                // response of the recharge request
                case 1:
                    System.out.println("output: " + responseBody);
                    loader.dismissProgress();
                    try {
                        dbf = DocumentBuilderFactory.newInstance();
                        db = dbf.newDocumentBuilder();
                        d = db.parse(new InputSource(new ByteArrayInputStream(responseBody.getBytes())));
                        d.getDocumentElement().normalize();
                        NodeList nodeList = d.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {

                            Element e = (Element) nodeList.item(0);
                            status = getXmlValue("status", e);
                            msg = getXmlValue("message", e);
                            // On an exact, case-sensitive "Success", the three fields and their
                            // error states are reset for the next recharge. Any other status keeps
                            // the input so the user can retry.
                            if (status.equals("Success")) {
                                showResultDialog(msg);
                                mobileField.getText().clear();
                                amountField.getText().clear();
                                confirmAmountField.getText().clear();
                                // Clearing the fields fires their text watchers; the mobile
                                // watcher, for one, flags the empty number. That is why the errors
                                // are reset only after the text is cleared.
                                tilMobile.setError(null);
                                tilAmount.setError(null);
                                tilConfirmAmount.setError(null);
                                tilAmount.setErrorEnabled(false);
                                tilConfirmAmount.setErrorEnabled(false);
                                tilMobile.setErrorEnabled(false);
                            } else {
                                showResultDialog(msg);
                            }
                        }
                    } catch (Exception err) {
                        showResultDialog(err.getMessage());
                    }
                    break;
            }
        }
    };

    ///////////////// XML Value Function ///////////////
    private static String getXmlValue(String key, Element ele) {
        // Returns the text of the first child of the first <key> element anywhere under ele, e.g.
        // "Success" for <status>Success</status>, or "" for an empty <status/>. If there is no
        // <key> element, item(0) is null and this line throws NullPointerException, which the
        // handler's catch turns into a dialog.
        NodeList l = ele.getElementsByTagName(key).item(0).getChildNodes();
        if (l.item(0) != null) {
            return l.item(0).getNodeValue();
        }

        return "";
    }

    ///////////// Send Recharge Request Function ////////
    private void sendRechargeRequest(String url) {

        // Called from the submit worker thread. A normal reply and a failure to start the task
        // both post message 1, so the handler is the one place that ends the progress dialog.
        try {

            ResponseCallback callback = new ResponseCallback() {

                @Override
                public void onResponse(String response) {
                    responseBody = response;
                    responseHandler.sendEmptyMessage(1);
                }

                @Override
                public void onFinish() {
                }
            };

            HttpRequestTask requestTask = new HttpRequestTask(Postpaid.this, url, callback);
            requestTask.execute();

        } catch (Exception e) {
            // On failure, the exception message becomes responseBody. Parsing that as XML then
            // usually throws, so the dialog shows the parser's message instead.
            responseBody = e.getMessage();
            responseHandler.sendEmptyMessage(1);

        }
    }



    /////////// Show Result Dialog /////////
    private void showResultDialog(String msg) {
        // my_dialog is inflated against the content root only for its layout parameters (attach is
        // false), so the view belongs to the dialog. The OK button just dismisses it.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView textView_dialog = dialogView.findViewById(R.id.tvDialogText);
        textView_dialog.setText(msg);
        Button bt_dialogOK = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(Postpaid.this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        bt_dialogOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    //////////////////// Request Permission ////////////
    public void requestContactsPermission() {

        // When Android reports that a rationale should be shown, only a toast appears and no
        // request is made in this call. Otherwise the system prompt is requested with code 1,
        // which onRequestPermissionsResult matches.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            Toast.makeText(this, "CONTACTS permission allows us to Access CONTACTS app", Toast.LENGTH_LONG).show();
        } else {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    ////////////// Request Permision Result //////////
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:

                // A grant needs no action. A denial, or an empty result array from an interrupted
                // request, only shows a toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(this, "Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2018 returns an amount string. The "Rs." prefix and all spaces are stripped, so
        // "Rs. 199" becomes " 199" and then "199" before it fills the amount field.
        if (requestCode == 2018) {
            if (resultCode == Activity.RESULT_OK) {

                String amount = data.getStringExtra("Amount").trim();
                amount = amount.replace("Rs.", "");
                amount = amount.replace(" ", "");
                amountField.setText(amount);
            }
        } else if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            // Code 7 is the contact pick started by contactButton. The returned URI is queried for
            // the contact's ID and whether it has a phone number.
            try {
                Uri contactData = data.getData();
                Cursor cursor = getContentResolver().query(contactData, null, null, null, null);
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                    String hasNumberString = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    // HAS_PHONE_NUMBER is "1" when the contact has at least one number and "0"
                    // otherwise. Only "1" leads to the phone lookup.
                    int hasNumber = Integer.valueOf(hasNumberString);
                    String number = "";

                    if (hasNumber == 1) {
                        // Every phone row of the contact is visited, and each one overwrites the
                        // field, so with several numbers the last row wins.
                        Cursor numbers = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

                        while (numbers.moveToNext()) {
                            number = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                            System.out.println(number.replace("(", "").
                                    replace(")", "").
                                    replace(" ", "").
                                    replace("-", "").replace("+91", "").replace("+", ""));

                            // Removes brackets, spaces and dashes, then every "+91" and any
                            // remaining "+". For example, "+91 (987) 654-3210" becomes
                            // "+919876543210" after the first four replaces and "9876543210" at
                            // the end.
                            mobileField.setText(number.replace("(", "").
                                    replace(")", "").
                                    replace(" ", "").
                                    replace("-", "").replace("+91", "").replace("+", ""));

                        }
                        numbers.close();
                    }
                }
                cursor.close();
            } catch (Exception e) {
                // Any failure during the lookup, such as a null intent or a missing column, is
                // printed and the remaining steps are skipped.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postpaid);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        setTitle("Postpaid");

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // These extras come from the launching screen. title is HTML for the operator label, image
        // is loaded into the logo by Picasso, and opcode is sent as the operatorcode parameter.
        final String title = getIntent().getStringExtra("title");
        final String image = getIntent().getStringExtra("image");
        final String opcode = getIntent().getStringExtra("opcode");

        operatorText = findViewById(R.id.tvOperator);
        mobileField = findViewById(R.id.etMobile);
        amountField = findViewById(R.id.etAmount);
        confirmAmountField = findViewById(R.id.etConAmount);
        contactButton = findViewById(R.id.imgContact);
        rechargeButton = findViewById(R.id.bttnRecharge);
        mobileField.setFocusable(true);
        logoImage = findViewById(R.id.imgLogo);

        operatorText.setText(Html.fromHtml(title));



        Picasso.get()
                .load(image)
                .into(logoImage);


        tilMobile = findViewById(R.id.CustomTextInputLayout);
        tilAmount = findViewById(R.id.CustomTextInputLayout2);
        tilConfirmAmount = findViewById(R.id.CustomTextInputLayout3);

        // Asked on every creation, before the user can tap the contact button.
        requestContactsPermission();

        contactButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(cIntent, 7);
            }
        });

        mobileField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Flags any length other than exactly 10 characters. At 10, both the error text and
            // its reserved space are removed.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() != 10) {
                    tilMobile.setError("Please enter valid mobile number");

                } else {
                    tilMobile.setError(null);
                    tilMobile.setErrorEnabled(false);

                }
            }
        });

        amountField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Any change to the amount empties the confirmation field, so it must be typed again.
            // Emptying it fires the confirm watcher, which can flag a mismatch, so the error is
            // reset here afterwards; the user then does not see it before retyping.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                confirmAmountField.getText().clear();
                tilConfirmAmount.setError(null);
                tilConfirmAmount.setErrorEnabled(false);
                tilAmount.setErrorEnabled(false);
            }
        });

        confirmAmountField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Compares the confirmation with the amount on every keystroke. For example, with
            // amount "150", typing "15" keeps the error until the final "0" makes the strings
            // equal.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                Toast.makeText(getApplicationContext(), "amount1" + amountField.getText().toString() + " amount2" + s, Toast.LENGTH_SHORT).show();

                if (s.toString().equals(amountField.getText().toString())) {
                    tilConfirmAmount.setError(null);
                    tilConfirmAmount.setErrorEnabled(false);
                } else {
                    tilConfirmAmount.setError("Please enter confirm amount");
                }
            }
        });



        // The checks run in order and stop at the first failure, so one tap raises at most one new
        // error and focuses that field. Only input passing every check reaches the confirmation
        // dialog.
        rechargeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                tilMobile.setEnabled(true);
                tilAmount.setEnabled(true);
                tilConfirmAmount.setEnabled(true);


                if (mobileField.getText().toString().equals("")) {
                    tilMobile.setError("Please enter valid mobile number");
                    mobileField.requestFocus();
                } else if (mobileField.getText().length() != 10) {
                    tilMobile.setError("Please enter valid mobile number");
                    mobileField.requestFocus();
                } else if (amountField.getText().toString().equals("")) {
                    tilAmount.setError("Please enter amount");
                    amountField.requestFocus();
                } else if (confirmAmountField.getText().toString().equals("")
                        || !confirmAmountField.getText().toString().equals(amountField.getText().toString())) {

                    tilConfirmAmount.setError("Please enter confirm amount");
                    confirmAmountField.requestFocus();

                } else {

                    // The dialog repeats operator, logo, amount with a rupee sign, and number.
                    // setCancelable(false) means back or an outside touch cannot close it, only
                    // its two buttons.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Postpaid.this);
                    LayoutInflater inflater = getLayoutInflater();
                    final View dialogView = inflater.inflate(R.layout.confirm_recharge, null);

                    ImageView dialog_logo = dialogView.findViewById(R.id.imgLogo);
                    TextView dialog_operator = dialogView.findViewById(R.id.tvOperator);
                    TextView dialog_amount = dialogView.findViewById(R.id.tvAmount);
                    TextView dialog_mobile = dialogView.findViewById(R.id.tvMobile);


                    dialog_operator.setText(Html.fromHtml(title));
                    dialog_amount.setText("\u20b9 " + amountField.getText().toString());
                    dialog_mobile.setText(mobileField.getText().toString());
                    Picasso.get()
                            .load(image).into(dialog_logo);

                    builder.setCancelable(false);
                    builder.setView(dialogView);

                    final TextView bt_cancel = dialogView.findViewById(R.id.bttnCancel);
                    final TextView bt_submit = dialogView.findViewById(R.id.bttnSubmit);

                    final AlertDialog dialog = builder.create();

                    bt_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The confirmation closes before the progress dialog appears. The URL
                            // is then built and the task started on a new thread, keeping that
                            // work off the UI thread.
                            dialog.cancel();

                            loader = ProgressDialogHelper.getInstance();
                            loader.showProgress(Postpaid.this, getString(R.string.title_pleasewait), false);

                            Thread updateThread = new Thread(new Runnable()
                            {
                                public void run()
                                {
                                    try {
                                        // Username and password come from preferences and are
                                        // URL-encoded. If either is absent, getString returns null
                                        // and URLEncoder.encode throws, which the catch below only
                                        // prints.
                                        String url = AppConfig.baseUrl + "MobRecharge.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&circlecode=12&operatorcode=" + opcode + "&number=" + mobileField.getText().toString() + "&amount=" + amountField.getText().toString() + "&rechargeType=Postpaid&dob=na";
                                        sendRechargeRequest(url);

                                    }catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });updateThread.start();

                        }
                    });
                    bt_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();

                        }
                    });

                    dialog.show();

                }
            }
        });

    }


    /**
     * Returns true without inflating a menu, so only the action bar's up arrow is offered.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

}
