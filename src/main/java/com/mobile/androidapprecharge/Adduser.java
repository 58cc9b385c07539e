/*
 * Lets a logged-in user register a new account under them. onCreate fills the user-type spinner
 * from the stored "Usertype" preference, and the add button checks the form fields in a fixed
 * order. When every field is filled, a progress dialog appears and a worker thread builds a GET
 * URL from the stored credentials and the form values, which sendRegisterRequest hands to
 * HttpRequestTask. The reply, or an exception message, is stored in the shared response field and
 * signalled to responseHandler as message code 0. The handler closes the dialog, parses the XML
 * <data> element, shows its message and clears the form on "Success".
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Adduser extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Opened in onCreate from "MyPrefs"; it supplies the caller's Usertype, Username and Password.
     */
    SharedPreferences prefs;

    EditText nameField, mobileField, addressField, emailField, cityField, postalCodeField, usernameField;
    Spinner userTypeSpinner;
    Button addButton;
    ImageView arrowImage;

    /**
     * Assigned only when a complete form is submitted. responseHandler dismisses it, and that
     * works because sendRegisterRequest, the only source of message 0, is reached only after this
     * assignment.
     */
    ProgressDialogHelper loadingDialog;
    ArrayAdapter<String> spinnerAdapter;

    /**
     * Index 0 of each array is the placeholder. The add button rejects position 0 and the item
     * listener ignores it, so only the other entries can become selectedUserType.
     */
    static final String[] allUserTypes = new String[]{" - Select Usertype - ", "Super Distributor", "Distributor", "Retailer"};
    static final String[] retailerOnlyTypes = new String[]{" - Select Usertype - ", "Retailer"};
    static final String[] distributorUserTypes = new String[]{" - Select Usertype - ", "Distributor", "Retailer"};

    /**
     * The callback or catch block in sendRegisterRequest writes response, and responseHandler
     * reads it. selectedUserType keeps its last real choice even after the spinner is reset to the
     * placeholder, which is why submission checks the spinner position and not this string.
     */
    String selectedUserType = "", packageCode = "", response = "";

    /**
     * Returns the text of the first child of the first descendant named tagName, or an empty
     * string when that descendant has no children. The tag must be present because item(0) is used
     * directly; the exception thrown when it is absent is caught by responseHandler.
     */
    private static String getElementText(String tagName, Element element) {
        NodeList nodeList = element.getElementsByTagName(tagName).item(0).getChildNodes();
        return nodeList.item(0) != null ? nodeList.item(0).getNodeValue() : "";
    }

    /**
     * Both a reply and a failure to start the request end the same way: text is stored in response
     * and message 0 is posted. This makes the handler the single place that closes the progress
     * dialog.
     */
    private void sendRegisterRequest(String registerUrl) {
        try {
            HttpRequestTask httpRequestTask = new HttpRequestTask(this, registerUrl, new ResponseCallback() {
                @Override
                public void onResponse(String response1) {
                    // The body is stored before posting because the handler reads the field, not
                    // the message.
                    response = response1;
                    responseHandler.sendEmptyMessage(0);
                }

                @Override
                public void onFinish() {
                }
            });
            httpRequestTask.execute();

        } catch (Exception e) {
            // The exception message stands in for a reply, so the handler parses it as XML like a
            // server answer, and any parse failure is shown in the dialog.
            response = e.getMessage();
            responseHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Built with the no-argument constructor while the activity is being constructed, so messages
     * are handled on that thread's looper. This lets handleMessage touch views and dialogs.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Dismissed before parsing, so the dialog closes even when parsing throws or no
                // <data> element exists.
                loadingDialog.dismissProgress();

                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource inputSource = new InputSource(new ByteArrayInputStream(response.getBytes()));
                    Document doc = db.parse(inputSource);
                    doc.getDocumentElement().normalize();

                    NodeList nodeList = doc.getElementsByTagName("data");
                    // With no <data> element nothing is shown, although the progress dialog is
                    // already gone.
                    if (nodeList.getLength() > 0) {
                        Element element = (Element) nodeList.item(0);
                        String status = getElementText("status", element);
                        String message = getElementText("message", element);
                        // Only an exact, case-sensitive "Success" counts as success. Any other
                        // status just shows the server's message and keeps the form filled in for
                        // another attempt.
                        if (status.equals("Success")) {
                            showMessageDialog(message);
                            emailField.setText("");
                            mobileField.setText("");
                            nameField.setText("");
                            addressField.setText("");
                            usernameField.setText("");
                            cityField.setText("");
                            postalCodeField.setText("");
                            // Going back to index 0 restores the placeholder, so the next
                            // submission must pick a user type again.
                            userTypeSpinner.setSelection(0);
                        } else {
                            showMessageDialog(message);
                        }
                    }

                } catch (Exception e) {
                    showMessageDialog(e.getMessage());
                }
            }
        }

    };

    /**
     * Inflates my_dialog against the content view so its layout parameters resolve, without
     * attaching it, then shows it in an AlertDialog whose only action is the OK button that closes
     * it.
     */
    private void showMessageDialog(String message) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(Adduser.this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView textView = dialogView.findViewById(R.id.tvDialogText);
        textView.setText(message);
        Button okButton = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(Adduser.this);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // The final dialog reference lets the button dismiss this particular dialog.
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
        setContentView(R.layout.activity_adduser);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);
        
        setTitle("Add User");
        // Must be opened before the spinner setup below, which reads Usertype from it.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        nameField = findViewById(R.id.etName);
        mobileField = findViewById(R.id.etNumber);
        arrowImage = findViewById(R.id.imgErrow);
        addressField = findViewById(R.id.etAddress);
        emailField = findViewById(R.id.etEmail);
        cityField = findViewById(R.id.etCity);
        postalCodeField = findViewById(R.id.etPostalCode);
        usernameField = findViewById(R.id.etUsername);
        userTypeSpinner = findViewById(R.id.spUsertype);
        addButton = findViewById(R.id.bttnAdd);

        // The stored Usertype decides which types may be created. Administrator, Reseller and
        // Super Admin get all three; Distributor gets only Retailer; Super Distributor gets
        // Distributor and Retailer.
        if (prefs.getString("Usertype", null).equals("Administrator")
                || prefs.getString("Usertype", null).equals("Reseller")
                || prefs.getString("Usertype", null).equals("Super Admin")) {

            spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, allUserTypes);
        } else if (prefs.getString("Usertype", null).equals("Distributor")) {

            spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, retailerOnlyTypes);
        } else if (prefs.getString("Usertype", null).equals("Super Distributor")) {

            spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, distributorUserTypes);
        }

        spinnerAdapter.setDropDownViewResource(R.layout.simple_dialog);
        userTypeSpinner.setAdapter(spinnerAdapter);
        userTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder does not clear selectedUserType, so the earlier choice
                // stays.
                if (!parent.getItemAtPosition(position).toString().equals(" - Select Usertype - ")) {
                    System.out.println("Usertype: " + parent.getItemAtPosition(position).toString());
                    selectedUserType = parent.getItemAtPosition(position).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tapping the arrow image opens the spinner's drop-down as if the spinner itself had been
        // tapped.
        arrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userTypeSpinner.performClick();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: spinner, name, mobile, username, email, city, postal
                // code, address. The first failing check takes focus and shows its message, and
                // nothing is sent. Only a completely empty string fails, so a field holding just
                // spaces passes.
                if (userTypeSpinner.getSelectedItemPosition() == 0) {
                    userTypeSpinner.requestFocus();
                    showMessageDialog("Please select usertype");
                } else if (nameField.getText().toString().equals("")) {
                    nameField.requestFocus();
                    showMessageDialog("Please enter name");
                } else if (mobileField.getText().toString().equals("")) {
                    mobileField.requestFocus();
                    showMessageDialog("Please enter mobile number");
                } else if (usernameField.getText().toString().equals("")) {
                    usernameField.requestFocus();
                    showMessageDialog("Please enter shop name");
                } else if (emailField.getText().toString().equals("")) {
                    emailField.requestFocus();
                    showMessageDialog("Please enter email");
                } else if (cityField.getText().toString().equals("")) {
                    cityField.requestFocus();
                    showMessageDialog("Please enter city");
                } else if (postalCodeField.getText().toString().equals("")) {
                    postalCodeField.requestFocus();
                    showMessageDialog("Please enter postal code");
                } else if (addressField.getText().toString().equals("")) {
                    addressField.requestFocus();
                    showMessageDialog("Please enter address");
                } else {
                    // Shown before the worker thread starts and closed only by responseHandler
                    // once a reply or an error arrives.
                    loadingDialog = ProgressDialogHelper.getInstance();
                    loadingDialog.showProgress(Adduser.this, getString(R.string.app_name), false);

                    // The URL is built off the UI thread. If building it throws, for example when
                    // a stored credential is null and URLEncoder rejects it, the exception is only
                    // printed. No message reaches responseHandler, so the progress dialog is not
                    // dismissed.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Each text value is form-encoded as UTF-8, so spaces become '+'.
                                // For example, a selected type of "Super Distributor" is sent as
                                // Usertype=Super+Distributor. packageCode and AppConfig.domain are
                                // appended as they are, and android=1 is a fixed parameter.
                                String registerUrl = AppConfig.baseUrl + "register2.aspx?UserName=" +
                                        URLEncoder.encode(prefs.getString("Username", null), "UTF-8") +
                                        "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") +
                                        "&Package=" + packageCode +
                                        "&Usertype=" + URLEncoder.encode(selectedUserType, "UTF-8") +
                                        "&Mobile=" + URLEncoder.encode(mobileField.getText().toString(), "UTF-8") +
                                        "&android=1&Email=" + URLEncoder.encode(emailField.getText().toString(), "UTF-8") +
                                        "&Address=" + URLEncoder.encode(addressField.getText().toString(), "UTF-8") +
                                        "&Username1=" + URLEncoder.encode(usernameField.getText().toString(), "UTF-8") +
                                        "&Name=" + URLEncoder.encode(nameField.getText().toString(), "UTF-8") +
                                        "&City=" + URLEncoder.encode(cityField.getText().toString(), "UTF-8") +
                                        "&PostalCode=" + URLEncoder.encode(postalCodeField.getText().toString(), "UTF-8") +
                                        "&domain=" + AppConfig.domain;

                                sendRegisterRequest(registerUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();



                }
            }
        });
    }

    /**
     * Returns true without inflating a menu, so the action bar's up arrow is the only action
     * offered.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
