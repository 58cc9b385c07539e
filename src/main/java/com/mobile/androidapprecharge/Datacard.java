/*
 * Collects a data card number and amount, confirms them in a dialog, then sends a recharge request
 * to the server on a worker thread and shows the server's reply. The recharge button checks the
 * fields and opens the confirmation dialog. Its submit button starts the progress loader and a
 * thread that builds the request URL and calls sendRequest. sendRequest stores the reply in the
 * shared response field and posts message 1, which the handler parses as XML on the main thread;
 * it shows the message and clears both fields on success. The contact picker fills the number
 * field from the chosen contact's phone numbers.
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
import android.text.Html;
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Datacard extends AppCompatActivity {

    TextView operatorView;
    EditText mobileField, amountField;
    ImageButton contactButton;
    Button rechargeButton;
    ImageView logoView;
    SharedPreferences prefs;
    /**
     * Created only in the submit click, just before the request thread starts, so the handler's
     * dismissProgress calls rely on a submit having happened first.
     */
    ProgressDialogHelper loader;
    /**
     * Written by the request callback or by its catch block and then read by the handler, so it
     * holds either the server's XML reply or an exception message.
     */
    String response = "";

    /**
     * Created while the activity is constructed on the main thread, so messages run on that thread
     * and may touch views. Both cases parse response, read status and message from the first data
     * element and show the message; case 1 also clears the inputs on success.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    loader.dismissProgress();
                    try {
                        // Any parse failure, including an exception message stored in response
                        // that is not XML, lands in the catch and its message becomes the dialog
                        // text.
                        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        document.getDocumentElement().normalize();
                        NodeList nodeList = document.getElementsByTagName("data");
                        // A reply with no data element shows nothing; only the loader is
                        // dismissed.
                        if (nodeList.getLength() > 0) {
                            Element eElement = (Element) nodeList.item(0);
                            String status = getTagValue("status", eElement);
                            String message = getTagValue("message", eElement);

                            if (status.equals("Success")) {
                                showDialog(message);
                            } else {
                                showDialog(message);
                            }
                        }
                    } catch (Exception ex) {
                        showDialog(ex.getMessage());
                    }
                    break;

                case 1:
                    // Prints the raw reply to standard output before parsing it.
                    System.out.println("output: " + response);
                    loader.dismissProgress();
                    try {
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList list = doc.getElementsByTagName("data");
                        if (list.getLength() > 0) {
                            Element element = (Element) list.item(0);
                            String status = getTagValue("status", element);
                            String message = getTagValue("message", element);

                            if (status.equals("Success")) {
                                showDialog(message);
                                // Both fields are cleared only on a Success status, so after a
                                // failed recharge the entered values stay for another attempt.
                                mobileField.getText().clear();
                                amountField.getText().clear();
                            } else {
                                showDialog(message);
                            }
                        }
                    } catch (Exception ex) {
                        showDialog(ex.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * Returns the text of the first child of the first tag element under element, or an empty
     * string when that tag has no children. For example, <status>Success</status> gives "Success".
     * A missing tag makes nodes.item(0) null and throws, which the handler's catch shows as a
     * dialog.
     */
    private String getTagValue(final String tag, final Element element) {
        NodeList nodes = element.getElementsByTagName(tag);
        NodeList child = nodes.item(0).getChildNodes();
        String data = "";
        if (child.item(0) != null)
            data = child.item(0).getNodeValue();
        return data;
    }

    /**
     * Called from the worker thread. The reply and any exception thrown here both reach the
     * handler through the response field and message 1, so the loader is dismissed on either path.
     */
    private void sendRequest(String url) {
        try {
            new FetchTask(Datacard.this, url, new FetchCallback() {
                @Override
                public void onResponse(String response) {
                    Datacard.this.response = response;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onFinish() {}
            }).execute();
        }
        catch (Exception ex) {
            response = ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Inflates my_dialog into a new AlertDialog showing result, with its OK button dismissing that
     * dialog; each call creates a separate dialog.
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

    /**
     * Requests READ_CONTACTS with request code 1, which onRequestPermissionsResult matches. When
     * the system reports that a rationale should be shown, it only shows a toast and makes no
     * request.
     */
    public void requestContactsPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
            Toast.makeText(this, "CONTACTS permission allows us to Access CONTACTS app", Toast.LENGTH_LONG).show();
        }
        else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Reports only a denial or an empty result from an interrupted request; a grant
                // needs no action.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for code 2018 carries an Amount extra. The text is trimmed and stripped of
        // "Rs." and every space, so " Rs. 199 " becomes "199" before filling the amount field.
        if(requestCode==2018) {
            if(resultCode==RESULT_OK) {
                String message = data.getStringExtra("Amount");
                message = message.trim();
                message = message.replace("Rs.","").replace(" ","");
                amountField.setText(message);
            }
        }

        // Code 7 is the contact pick started by the contact button.
        if (requestCode == 7) {
            Uri uri = null;
            if (resultCode == RESULT_OK) {
                try {
                    uri = data.getData();
                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    // Only the first row of the picked contact is read. Its _ID then selects that
                    // contact's rows in the phone table.
                    if (cursor.moveToFirst()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (Integer.valueOf(hasPhone) == 1) {
                            Cursor numbers = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null,null);
                            // Each phone number overwrites the field, so the last number the query
                            // returns is the one left shown.
                            while (numbers.moveToNext()) {
                                String number = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Keep only the last 10 digits of longer numbers
                                if (number.length() > 10) {
                                    // For example, the 12-character number 001234567890 becomes
                                    // 1234567890; numbers of 10 characters or fewer are used as
                                    // they are.
                                    number = number.substring(number.length() - 10);
                                    mobileField.setText(number);
                                }
                                else
                                    mobileField.setText(number);
                            }
                            numbers.close();
                        }
                    }
                    cursor.close();
                }
                catch (Exception e) {
                    // Any failure here, such as a null cursor or a missing column, is only
                    // printed, and the number field keeps its earlier value.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datacard);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        setTitle("Data Card");
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // title is shown as HTML, image is a logo URL loaded by Picasso, and opcode is sent as the
        // operatorcode parameter.
        String title = getIntent().getStringExtra("title");
        String image = getIntent().getStringExtra("image");
        String operatorcode = getIntent().getStringExtra("opcode");

        operatorView = findViewById(R.id.tvOperator);
        mobileField = findViewById(R.id.etMobile);
        amountField = findViewById(R.id.etAmount);
        contactButton = findViewById(R.id.imgContact);
        rechargeButton = findViewById(R.id.bttnRecharge);
        logoView = findViewById(R.id.imgLogo);

        operatorView.setText(Html.fromHtml(title));
        Picasso.get().load(image).into(logoView);

        // Runs on every creation of the activity, before the contact button is used.
        requestContactsPermission();

        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contact, 7);
            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure: empty number, a length
                // other than 10, then empty amount. The amount's value itself is not checked.
                if (mobileField.getText().toString().equals(""))
                {
                    showDialog("Please enter datacard no");
                    mobileField.requestFocus();
                }
                else if (mobileField.getText().length()!=10)
                {
                    showDialog("Datacard no must be 10 digit");
                    mobileField.requestFocus();
                }
                else if (amountField.getText().toString().equals(""))
                {
                    showDialog("Please enter amount");
                    amountField.requestFocus();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Datacard.this);

                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.confirm_recharge, null);

                    ImageView logoImage = dialogLayout.findViewById(R.id.imgLogo);
                    TextView operator = dialogLayout.findViewById(R.id.tvOperator);
                    TextView operatoramount = dialogLayout.findViewById(R.id.tvAmount);
                    TextView mobile = dialogLayout.findViewById(R.id.tvMobile);
                    operator.setText(Html.fromHtml(title));
                    // Shows the amount after a rupee sign, for example "₹ 199".
                    operatoramount.setText("\u20B9 "+ amountField.getText().toString());
                    mobile.setText(mobileField.getText().toString());
                    Picasso.get().load(image).into(logoImage);

                    // Not cancelable, so the dialog closes only through its submit or cancel
                    // button.
                    builder.setCancelable(false);
                    builder.setView(dialogLayout);
                    TextView cancel = dialogLayout.findViewById(R.id.bttnCancel);
                    TextView submit = dialogLayout.findViewById(R.id.bttnSubmit);

                    AlertDialog dialog = builder.create();

                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view1) {
                            // Closes the confirmation dialog before the loader appears.
                            dialog.cancel();
                            loader = ProgressDialogHelper.getInstance();
                            loader.showProgress(Datacard.this, getString(R.string.title_pleasewait), false);
                            // The URL is built and sent off the main thread, and the EditText
                            // contents are read on this worker thread.
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        // Only the stored Username and Password are URL-encoded;
                                        // operatorcode, number and amount are appended as they
                                        // are. A missing credential makes encode throw, which the
                                        // catch below only prints.
                                        String url = AppConfig.baseUrl + "MobRecharge.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&circlecode=12&operatorcode=" + operatorcode + "&number=" + mobileField.getText().toString() + "&amount=" + amountField.getText().toString() + "&rechargeType=Data%20Card&dob=na";
                                        sendRequest(url);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    });
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar's up arrow finishes this activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
