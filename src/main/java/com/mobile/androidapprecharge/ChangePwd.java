/*
 * Lets the signed-in user change the password kept under "Password" in the "MyPrefs" preferences.
 * The submit handler checks the three fields, shows a loading dialog and starts a thread that
 * calls sendRequest with an encoded ChangePwd.aspx URL. sendRequest stores the reply in
 * responseText and posts message 0 to handler, which parses it as XML and opens a dialog from
 * showSuccessDialog or showErrorDialog. On success the stored password and the "firsttime" flag
 * are updated. When the activity was started with extra "firsttime" = "True", closing the success
 * dialog moves on to MainActivity2.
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
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ChangePwd extends AppCompatActivity {
    /**
     * Preferences file "MyPrefs": "Username" and "Password" are read for the request and the
     * old-password check, and "Password" and "firsttime" are written after a successful change.
     */
    SharedPreferences prefs;
    EditText oldPwdInput, newPwdInput, confirmPwdInput;
    Button submitButton;
    ProgressDialog progressDialog;
    /**
     * Taken from ProgressDialogHelper.getInstance() on each submit; handler message 0 dismisses
     * it, which works because submit assigns it before starting the request thread.
     */
    ProgressDialogHelper loadingDialog;
    ImageView newPwdToggle, confirmPwdToggle;
    private CustomTextInputLayout oldPwdLayout, newPwdLayout, confirmPwdLayout;

    /**
     * Holds the last server reply or exception message; sendRequest writes it just before posting
     * message 0, and handler reads it when that message is handled.
     */
    String responseText = "";
    /**
     * Built with the no-argument constructor while the activity is created, so it is bound to the
     * main thread's looper and handleMessage runs there, letting it touch views and dialogs even
     * when the message is posted from the request thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Server reply: expects XML whose first <data> element has <status> and <message>,
                // e.g. <data><status>Success</status><message>Password changed</message></data>
                // gives status "Success" and a success dialog reading "Password changed".
                case 0:
                    // Closed first so the spinner goes away whatever the reply holds, including a
                    // parse failure.
                    loadingDialog.dismissProgress();

                    try {
                        Document doc = DocumentBuilderFactory.newInstance()
                                .newDocumentBuilder()
                                .parse(new InputSource(new ByteArrayInputStream(responseText.getBytes())));
                        doc.getDocumentElement().normalize();

                        NodeList nList = doc.getElementsByTagName("data");
                        // With no <data> element no dialog is shown; the user only sees the
                        // loading dialog close.
                        if (nList.getLength() > 0) {
                            Element element = (Element) nList.item(0);
                            String status = getElementText("status", element);
                            String msg1 = getElementText("message", element);

                            // The match is exact and case-sensitive; any other status, such as
                            // "Failed", sends the message to the error dialog.
                            if (status.equals("Success")) {
                                SharedPreferences.Editor edit = prefs.edit();
                                String fstTime = getIntent().getStringExtra("firsttime");
                                // The stored flag is set to "False" only when the activity was
                                // started with extra "firsttime" = "True"; other launches leave it
                                // unchanged.
                                if (fstTime != null && fstTime != "" && fstTime.length() > 0 && fstTime.equals("True")) {
                                    edit.putString("firsttime", "False");
                                }
                                // Storing the new value keeps later requests, which send the
                                // stored "Password", and the next old-password check in step with
                                // the server.
                                edit.putString("Password", newPwdInput.getText().toString());
                                // commit writes synchronously, so the new values are saved before
                                // the dialog appears.
                                edit.commit();

                                // Fields are emptied and their errors hidden so the form is ready
                                // for another change; clearing the text also fires the watchers,
                                // which disable the errors too.
                                oldPwdInput.setText("");
                                newPwdInput.setText("");
                                confirmPwdInput.setText("");
                                oldPwdLayout.setErrorEnabled(false);
                                newPwdLayout.setErrorEnabled(false);
                                confirmPwdLayout.setErrorEnabled(false);

                                showSuccessDialog(msg1);
                            } else {
                                showErrorDialog(msg1);
                            }
                        }
                    } catch (Exception e) {
                        // Covers empty or malformed XML and an absent <status> or <message> tag;
                        // the exception's message becomes the dialog text.
                        showErrorDialog(e.getMessage());
                    }

                    break;

                // Messages 1 and 3 only close progressDialog and show nothing else.
                case 1:
                case 3:
                    progressDialog.dismiss();
                    break;
                case 2:
                    progressDialog.dismiss();
                    // Message 2 shows responseText as HTML inside an alert dialog with a single OK
                    // button that closes it.
                    WebView webView = new WebView(ChangePwd.this);
                    webView.loadData(responseText, "text/html", "utf-8");

                    AlertDialog alertDialog = new AlertDialog.Builder(ChangePwd.this).create();
                    alertDialog.setTitle(R.string.app_name);
                    alertDialog.setView(webView);
                    alertDialog.setIcon(R.drawable.ic_menu_gallery);

                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                    break;
            }
        }
    };

    /**
     * Returns the text of the first child of the first descendant named tagName, e.g.
     * <status>Success</status> gives "Success" and <message/> gives ""; when the tag is absent
     * item(0) is null and the next line throws, which the handler's catch reports.
     */
    private static String getElementText(String tagName, Element element) {
        NodeList nl = element.getElementsByTagName(tagName);
        Node n = nl.item(0);
        NodeList childrenNodes = n.getChildNodes();
        Node firstChild = childrenNodes.item(0);
        if (firstChild != null) {
            return firstChild.getNodeValue();
        }
        return "";
    }

    /**
     * Runs on the thread started by submit; both the callback and the catch hand their text to
     * handler through responseText and message 0, so the UI work happens on the main thread.
     */
    private void sendRequest(String requestUrl) {
        try {
            new FetchTask(this, requestUrl, new FetchCallback() {
                @Override
                public void onResponse(String responseBody) {
                    responseText = responseBody;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onFinish() {
                }
            }).execute();
        } catch (Exception e) {
            // A failure to create or start the task is handled like a reply, so the handler tries
            // to parse this message as XML and ends in its error dialog.
            responseText = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }


    // Method to show error dialog
    private void showErrorDialog(String message) {
        // Inflating against the content view with attachToRoot false gives the layout real parent
        // parameters without adding it there; the dialog hosts it instead.
        ViewGroup parent = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, parent, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);

        Button dialogButton = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();

        // Attaching the listener after show still works, since taps only reach the button once the
        // dialog is on screen.
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    // Show a custom dialog with a success message
    private void showSuccessDialog(String message) {
        // Same layout and OK button as showErrorDialog; only the button's action differs.
        ViewGroup parent = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, parent, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(message);
        Button dialogButton = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.show();
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is read from the launching intent, so the move to MainActivity2
                // depends on how this activity was started, not on the flag just written to
                // preferences.
                String fstTime = getIntent().getStringExtra("firsttime");
                if (fstTime != null && fstTime != "" && fstTime.length() > 0 && fstTime.equals("True")) {
                    // finish removes this screen so Back from MainActivity2 does not return to it;
                    // the dialog is dismissed in every case.
                    finish();
                    Intent intent = new Intent(ChangePwd.this, MainActivity2.class);
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        // Plays the slide animation when this screen opens.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle("Change Password");

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        // Find references to EditText fields and the Password Toggle ImageView in the layout
        oldPwdInput = findViewById(R.id.etOldPwd);
        newPwdInput = findViewById(R.id.etNewPwd);
        confirmPwdInput = findViewById(R.id.etConPwd);
        submitButton = findViewById(R.id.bttnAdd);
        newPwdToggle = findViewById(R.id.imgPassword2);
        // The tag records which icon each toggle shows; it starts as ic_hide_password, and the
        // click handlers compare against it to pick the next state.
        newPwdToggle.setTag(R.drawable.ic_hide_password);
        confirmPwdToggle = findViewById(R.id.imgPassword3);
        confirmPwdToggle.setTag(R.drawable.ic_hide_password);
        oldPwdLayout = findViewById(R.id.CustomTextInputLayout);
        newPwdLayout = findViewById(R.id.CustomTextInputLayout2);
        confirmPwdLayout = findViewById(R.id.CustomTextInputLayout3);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Each of the three watchers hides only its own field's error as soon as that field is
        // edited, so an error from the last submit disappears once the user corrects it.
        oldPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                oldPwdLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                newPwdLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                confirmPwdLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Set click listener for the new password toggle ImageView
        newPwdToggle.setOnClickListener(new View.OnClickListener() {
            // getTag returns the boxed Integer set earlier, so both sides are turned into strings
            // before comparing; a tag of ic_hide_password means this tap switches to the
            // ic_show_password state.
            @Override
            public void onClick(View v) {
                // Toggle password visibility
                if (String.valueOf(newPwdToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))) {
                    // Show Password (variation without text class, so no masking)
                    newPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPwdToggle.setImageResource(R.drawable.ic_show_password);
                    newPwdToggle.setTag(R.drawable.ic_show_password);
                    // Puts the cursor back at the end of the existing text after the input type
                    // changes.
                    newPwdInput.setSelection(newPwdInput.length());
                } else {
                    // Hide Password
                    newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Tag and icon change together so the next tap reads the state the user sees.
                    newPwdToggle.setTag(R.drawable.ic_hide_password);
                    newPwdToggle.setImageResource(R.drawable.ic_hide_password);
                }
            }
        });

        // Set click listener for the confirm password toggle ImageView
        confirmPwdToggle.setOnClickListener(new View.OnClickListener() {
            // Same two-state toggle as the new-password one, driven by confirmPwdToggle's tag.
            @Override
            public void onClick(View v) {
                // Toggle password visibility
                if (String.valueOf(confirmPwdToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))) {
                    // Show Password (variation without text class, so no masking)
                    confirmPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPwdToggle.setImageResource(R.drawable.ic_show_password);
                    confirmPwdToggle.setTag(R.drawable.ic_show_password);
                    confirmPwdInput.setSelection(confirmPwdInput.length());
                } else {
                    // Hide Password
                    confirmPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPwdToggle.setTag(R.drawable.ic_hide_password);
                    confirmPwdToggle.setImageResource(R.drawable.ic_hide_password);
                }
            }
        });


        // if click on submit button...
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enables the three layouts again before validating.
                oldPwdLayout.setEnabled(true);
                newPwdLayout.setEnabled(true);
                confirmPwdLayout.setEnabled(true);

                // Read the entered passwords
                String oldPassword = oldPwdInput.getText().toString();
                // Checks run in field order and stop at the first failure, so at most one problem
                // is flagged per tap; e.g. a wrong current password leaves an empty new-password
                // field unflagged.
                String newPassword = newPwdInput.getText().toString();
                String confirmPassword = confirmPwdInput.getText().toString();

                // validation check for empty values
                if(oldPassword.equals("")){
                    oldPwdLayout.setError("Please enter current password");
                    return;
                }

                // The current password is checked against the value saved in preferences, not
                // against the server; when nothing is stored getString returns null, equals is
                // false and the error shows.
                if(oldPassword.equals(prefs.getString("Password", null))){
                    oldPwdLayout.setErrorEnabled(false);
                }
                else{
                    oldPwdLayout.setError("Please enter current password");
                    oldPwdLayout.setErrorEnabled(true);
                    return;
                }

                if(newPassword.equals("")){
                    newPwdLayout.setError("Please enter new password");
                    return;
                }

                if(confirmPassword.equals("")){
                    confirmPwdLayout.setError("Please enter confirm password");
                    return;
                }

                // Comparison is exact, so "abc" and "abc " count as different.
                if(!newPassword.equals(confirmPassword)){
                    showErrorDialog("New password and confirm password not same");
                    return;
                }

                // Shown before the thread starts; handler message 0 closes it when the reply comes
                // back.
                loadingDialog = ProgressDialogHelper.getInstance();
                loadingDialog.showProgress(ChangePwd.this, getString(R.string.app_name), false);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // The request carries the stored old "Password" as the login value,
                            // because preferences change only after the server reports success.
                            // Each value is URL-encoded, e.g. "a b&c" becomes "a+b%26c";
                            // circlecode is always sent as 12.
                            sendRequest(AppConfig.baseUrl +"ChangePwd.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null),"UTF-8")
                                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&circlecode=12"
                                    + "&OldPassword=" + URLEncoder.encode(oldPwdInput.getText().toString(),"UTF-8")
                                    + "&NewPassword="+ URLEncoder.encode(newPwdInput.getText().toString(), "UTF-8"));

                        } catch (Exception e) {
                            // Failures while building the URL are only printed; no message is
                            // posted to handler in that case.
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Returns true without adding items, so the action bar shows only the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes this screen and returns to the caller.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
