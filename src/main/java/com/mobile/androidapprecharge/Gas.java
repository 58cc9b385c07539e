/*
 * Submits a Gas-type recharge to MobRecharge.aspx for the operator given by the intent extras
 * title, image and opcode. After field checks and a confirmation dialog, Submit shows a progress
 * dialog, and a worker thread builds the URL from the stored Username and Password plus the
 * entered number and amount, then calls fetchUrl. The request callback stores the reply in
 * responseBody and posts message 1 to responseHandler. On the main thread, the handler parses the
 * XML status and message, shows the message, and clears the form on Success. The account field can
 * also be filled from a contact picked through the contacts picker; READ_CONTACTS is requested at
 * start.
 */
package com.mobile.androidapprecharge;

import android.Manifest;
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
import org.w3c.dom.Node;

public class Gas extends AppCompatActivity {

    private CustomTextInputLayout amountLayout;
    private CustomTextInputLayout mobileLayout;
    EditText mobileInput;
    EditText amountInput;
    TextView operatorName;
    ImageView operatorLogo;
    ImageButton contactButton;
    Button rechargeButton;
    ProgressDialogHelper progressHelper;
    /**
     * The private "MyPrefs" store; its Username and Password entries are read when the request URL
     * is built.
     */
    SharedPreferences preferences;
    String responseBody = "";

    /**
     * Reads the first child node of the first tagName element: <message>Done</message> gives
     * "Done", an empty tag gives "". A missing tag makes item(0) null and throws, which the
     * handler's catch turns into a dialog.
     */
    private static String getXmlText(String tagName, org.w3c.dom.Element element) {
        org.w3c.dom.NodeList nodeList = element.getElementsByTagName(tagName).item(0).getChildNodes();
        Node value = nodeList.item(0);
        if (value != null) {
            return value.getNodeValue();
        } else {
            return "";
        }
    }

    /**
     * Puts the reply, or the message of an exception thrown while creating or starting the task,
     * into responseBody and posts message 1. The handler's case 1 therefore handles both.
     */
    private void fetchUrl(String url) {
        try {


            HttpRequestTask httpRequestTask = new HttpRequestTask(this, url, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    // Hand the response over to the handler
                    responseBody = response;
                    // Only message 1 is posted here. Case 0 in the handler parses the same way but
                    // never clears the form.
                    responseHandler.sendEmptyMessage(1);
                }

                @Override
                public void onFinish() {
                }
            });
            httpRequestTask.execute();
        } catch (Exception e) {
            responseBody = e.getMessage();
            responseHandler.sendEmptyMessage(1);
        }

    }

    /**
     * Builds a one-button dialog from my_dialog. Inflating against the content view without
     * attaching gives correct layout params, while the view is used only by the dialog.
     */
    private void showMessageDialog(String message) {

        ViewGroup anotherView = (ViewGroup) findViewById(android.R.id.content);

        View myView = LayoutInflater.from(this).inflate(R.layout.my_dialog, anotherView, false);

        TextView tvmessage = (TextView) myView.findViewById(R.id.tvDialogText);
        Button buttonOK = (Button) myView.findViewById(R.id.buttonOk);
        tvmessage.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(myView);
        final AlertDialog dialog = builder.create();

        dialog.show();

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }


    /**
     * If the system reports that a rationale should be shown, as it does after an earlier denial,
     * only a toast appears and no request is made. Otherwise READ_CONTACTS is requested with code
     * 1, which onRequestPermissionsResult answers.
     */
    public void requestContactsPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_CONTACTS)) {
            Toast.makeText(Gas.this,"CONTACTS permission allows us to Access CONTACTS app", Toast.LENGTH_LONG).show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The default Handler is tied to the looper of the thread that constructs the
            // activity, the main thread, so the cases below may update views and dialogs.
            switch (msg.what) {
                case 1:
                    System.out.println("output: "+responseBody);
                    progressHelper.dismissProgress(); // Dismiss the progress dialog once response is received

                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        // Parsed from the default-charset bytes of responseBody. A reply that is
                        // not well-formed XML throws, and the catch shows the parser's message.
                        org.xml.sax.InputSource inStream = new org.xml.sax.InputSource(new ByteArrayInputStream((responseBody).getBytes()));
                        Document doc = dBuilder.parse(inStream);
                        doc.getDocumentElement().normalize();
                        org.w3c.dom.NodeList nodeList = doc.getElementsByTagName("data");
                        // Only the first data element counts. With none, the progress closes and
                        // nothing is shown.
                        if (nodeList.getLength() > 0) {

                            org.w3c.dom.Element element = (Element) nodeList.item(0);
                            String status = getXmlText("status", element);
                            String message = getXmlText("message", element);
                            // On an exact "Success" match the form is reset: both fields are
                            // cleared and their error areas hidden. Any other status keeps the
                            // entered values.
                            if (status.equals("Success")) {
                                showMessageDialog( message);
                                mobileInput.getText().clear();
                                amountInput.getText().clear();
                                amountLayout.setErrorEnabled(false);
                                mobileLayout.setErrorEnabled(false);



                            } else {
                                showMessageDialog(message);

                            }
                        }
                    } catch (Exception ex) {
                        showMessageDialog( ex.getMessage());
                    }

                    break;
                // Same parse as case 1, but both outcomes only show the message and leave the
                // fields as they are.
                case 0:
                    progressHelper.dismissProgress(); // Dismiss the progress dialog once response is received
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        org.xml.sax.InputSource inStream = new org.xml.sax.InputSource(new ByteArrayInputStream((responseBody).getBytes()));
                        Document doc = dBuilder.parse(inStream);
                        doc.getDocumentElement().normalize();
                        org.w3c.dom.NodeList nodeList = doc.getElementsByTagName("data");
                        if (nodeList.getLength() > 0) {

                            org.w3c.dom.Element element = (org.w3c.dom.Element) nodeList.item(0);
                            String status = getXmlText("status", element);
                            String message = getXmlText("message", element);
                            if (status.equals("Success")) {
                                showMessageDialog(message);

                            } else {
                                showMessageDialog(message);

                            }
                        }
                    } catch (Exception ex) {
                        showMessageDialog(ex.getMessage());

                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 7 is the contact picker started from the contact button. A cancelled pick returns
        // another result code and is ignored.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            try {
                Uri contactData = data.getData();
                // The picked contact's row supplies DISPLAY_NAME, _ID and HAS_PHONE_NUMBER; only
                // the id and the phone flag are used below.
                Cursor c = getContentResolver().query(contactData, null, null, null, null);
                if (c.moveToFirst()) {

                    String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
                    String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    // Loops over every phone row of the contact and writes each one into the
                    // field, so with several numbers the last row returned stays.
                    if (Integer.valueOf(hasPhone) == 1) {
                        // Query and loop for every phone number of the contact
                        Cursor phoneNumbers = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                        while (phoneNumbers.moveToNext()) {
                            String phoneNumber = phoneNumbers.getString(phoneNumbers.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                            // Keeps the last 10 characters of longer numbers: "+919876543210" has
                            // 13, so substring(3) gives "9876543210". Shorter numbers are set
                            // unchanged.
                            if (phoneNumber.length() > 10) {
                                phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
                                mobileInput.setText(phoneNumber);
                            } else {
                                mobileInput.setText(phoneNumber);
                            }

                        }
                        phoneNumbers.close();
                    }
                }
                c.close();
            } catch (Exception ex) {
                // Any failure in the lookup, such as a null cursor, is only printed, and the field
                // keeps its previous text.
                ex.printStackTrace();
            }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);
        setTitle("Gas");
        preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // These extras set the operator shown here and sent with the request. Title is rendered as
        // HTML, image is loaded by Picasso, and opcode becomes operatorcode in the URL.
        String title = getIntent().getStringExtra("title");
        String image = getIntent().getStringExtra("image");
        String opcode = getIntent().getStringExtra("opcode");
        operatorName = (TextView) findViewById(R.id.tvOperator);

        mobileInput = (EditText) findViewById(R.id.etMobile);
        contactButton = (ImageButton) findViewById(R.id.imgContact);
        mobileLayout = findViewById(R.id.CustomTextInputLayout);
        amountLayout = findViewById(R.id.CustomTextInputLayout2);
        amountInput = findViewById(R.id.etAmount);
        rechargeButton = (Button) findViewById(R.id.bttnRecharge);
        mobileInput.setFocusable(true);
        operatorLogo = findViewById(R.id.imgLogo);
        operatorName.setText(Html.fromHtml(title));
        Picasso.get().load(image).into(operatorLogo);
        // Runs on every start; requestContactsPermission decides whether a prompt or only a toast
        // appears.
        requestContactsPermission();
        contactButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // The chosen contact comes back through onActivityResult under request code 7.
                startActivityForResult(i, 7);
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows an error whenever the length differs from 10 and clears it at exactly 10.
                // The recharge button does not recheck the length.
                if (s.length() != 10) {
                    mobileLayout.setError("Please enter valid mobile number");
                } else {
                    mobileLayout.setError(null);
                    mobileLayout.setErrorEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to the amount clears its error.
                amountLayout.setError(null);
                amountLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobileLayout.setEnabled(true);
                amountLayout.setEnabled(true);
                // Only emptiness is checked here, so a 9-character number with an amount still
                // reaches the confirmation.
                if (mobileInput.getText().toString().equals("")) {
                    mobileLayout.setError("Please enter valid account number");
                    mobileInput.requestFocus();
                } else if (amountInput.getText().toString().equals("")) {
                    amountLayout.setError("Please enter amount");
                    amountInput.requestFocus();
                } else {
                    // The confirmation repeats the operator, the amount with a rupee sign, the
                    // number and the logo. It is not cancelable by back or an outside touch, so
                    // the user has to choose Submit or Cancel.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Gas.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.confirm_recharge, null);
                    ImageView image1 = (ImageView) dialogView.findViewById(R.id.imgLogo);
                    TextView opertext = (TextView) dialogView.findViewById(R.id.tvOperator);
                    TextView amtText = (TextView) dialogView.findViewById(R.id.tvAmount);
                    TextView accountText = (TextView) dialogView.findViewById(R.id.tvMobile);
                    opertext.setText(Html.fromHtml(title));
                    amtText.setText("\u20B9 " + amountInput.getText().toString());
                    accountText.setText(mobileInput.getText().toString());
                    Picasso.get().load(image).into(image1);
                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    TextView cancleButton = (TextView) dialogView.findViewById(R.id.bttnCancel);
                    TextView submitButton = (TextView) dialogView.findViewById(R.id.bttnSubmit);
                    final AlertDialog dialog = builder.create();

                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirmation closes before the progress opens; the reply's
                            // handler later dismisses that progress.
                            dialog.cancel();
                            progressHelper = ProgressDialogHelper.getInstance();
                            progressHelper.showProgress(Gas.this,
                                    Gas.this.getString(R.string.title_pleasewait), false);
                            Thread tr = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Username and Password are URL-encoded, number and amount
                                        // are appended as typed, and circlecode is fixed. If
                                        // either stored value is missing, getString returns null,
                                        // encode throws, the catch only prints it, and fetchUrl is
                                        // not called.
                                        String url = AppConfig.baseUrl + "MobRecharge.aspx?UserName=" +
                                                URLEncoder.encode(preferences.getString("Username", null), "UTF-8") +
                                                "&Password=" + URLEncoder.encode(preferences.getString("Password", null), "UTF-8") +
                                                "&circlecode=12&operatorcode="+opcode+"&number=" + mobileInput.getText().toString()
                                                + "&amount=" + amountInput.getText().toString() + "&rechargeType=Gas&dob=na";
                                                   fetchUrl(url);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            tr.start();
                        }
                    });
                    cancleButton.setOnClickListener(new View.OnClickListener() {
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 matches requestContactsPermission. A denial or an empty result, as from a
        // dismissed prompt, only shows a toast; the contact button still launches the picker.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted; nothing more to do.
            } else {
                Toast.makeText(this, "Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
