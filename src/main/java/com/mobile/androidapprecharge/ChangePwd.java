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
    SharedPreferences prefs;
    EditText oldPwdInput, newPwdInput, confirmPwdInput;
    Button submitButton;
    ProgressDialog progressDialog;
    ProgressDialogHelper loadingDialog;
    ImageView newPwdToggle, confirmPwdToggle;
    private CustomTextInputLayout oldPwdLayout, newPwdLayout, confirmPwdLayout;

    String responseText = "";
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    loadingDialog.dismissProgress();  // hide progress dialog

                    try {
                        // declaring document instance to parse xml data
                        Document doc = DocumentBuilderFactory.newInstance()
                                .newDocumentBuilder()
                                .parse(new InputSource(new ByteArrayInputStream(responseText.getBytes())));
                        doc.getDocumentElement().normalize();

                        NodeList nList = doc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {
                            Element element = (Element) nList.item(0);
                            String status = getElementText("status", element);  //get xml tag value
                            String msg1 = getElementText("message", element);  //get xml tag value

                            if (status.equals("Success")) {
                                // create editor for the preferences
                                SharedPreferences.Editor edit = prefs.edit();
                                String fstTime = getIntent().getStringExtra("firsttime");
                                if (fstTime != null && fstTime != "" && fstTime.length() > 0 && fstTime.equals("True")) {
                                    edit.putString("firsttime", "False");
                                }
                                edit.putString("Password", newPwdInput.getText().toString());  //save password in preferences
                                edit.commit(); // save changes

                                oldPwdInput.setText("");
                                newPwdInput.setText("");
                                confirmPwdInput.setText("");
                                oldPwdLayout.setErrorEnabled(false);
                                newPwdLayout.setErrorEnabled(false);
                                confirmPwdLayout.setErrorEnabled(false);

                                showSuccessDialog(msg1); // show success dialog
                            } else {
                                showErrorDialog(msg1);  // show error dialog
                            }
                        }
                    } catch (Exception e) {
                        // Handle parsing errors
                        showErrorDialog(e.getMessage()); // show error msg to the dialog box
                    }

                    break;

                case 1:
                case 3:
                    progressDialog.dismiss(); // hide progress dialog
                    break;
                //show html response in a WebView
                case 2:
                    progressDialog.dismiss(); // hide progress dialog
                    WebView webView = new WebView(ChangePwd.this);  // create WebView
                    webView.loadData(responseText, "text/html", "utf-8"); // load html data in webview

                    AlertDialog alertDialog = new AlertDialog.Builder(ChangePwd.this).create(); // create dialog
                    alertDialog.setTitle(R.string.app_name);  // set title of dialog
                    alertDialog.setView(webView); // set webView to the dialog
                    alertDialog.setIcon(R.drawable.ic_menu_gallery); // set icon

                    // set option button
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show(); // show dialog
                    break;
            }
        }
    };

    // static method "getElementText(String,Element)"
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

    //method name "sendRequest()"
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
                    // Do nothing
                }
            }).execute();
        } catch (Exception e) {
            // error handling
            responseText = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }


    // Method to show error dialog
    private void showErrorDialog(String message) {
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
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }


    // Show a custom dialog with a success message
    private void showSuccessDialog(String message) {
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
                String fstTime = getIntent().getStringExtra("firsttime");
                if (fstTime != null && fstTime != "" && fstTime.length() > 0 && fstTime.equals("True")) {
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
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle("Change Password");

        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE); // create instance of SharedPreferences file

        // Find references to EditText fields and the Password Toggle ImageView in the layout
        oldPwdInput = findViewById(R.id.etOldPwd);
        newPwdInput = findViewById(R.id.etNewPwd);
        confirmPwdInput = findViewById(R.id.etConPwd);
        submitButton = findViewById(R.id.bttnAdd);
        newPwdToggle = findViewById(R.id.imgPassword2);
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

        oldPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before the text changes
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the text is changing
                oldPwdLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After the text has been changed
            }
        });

        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before the text changes
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the text is changing
                newPwdLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After the text has been changed
            }
        });

        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Before the text changes
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the text is changing
                confirmPwdLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After the text has been changed
            }
        });

        // Set click listener for the new password toggle ImageView
        newPwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle password visibility
                if (String.valueOf(newPwdToggle.getTag()).equals(String.valueOf(R.drawable.ic_hide_password))) {
                    // Show Password (variation without text class, so no masking)
                    newPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPwdToggle.setImageResource(R.drawable.ic_show_password);
                    newPwdToggle.setTag(R.drawable.ic_show_password);
                    newPwdInput.setSelection(newPwdInput.length());
                } else {
                    // Hide Password
                    newPwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    newPwdToggle.setTag(R.drawable.ic_hide_password);
                    newPwdToggle.setImageResource(R.drawable.ic_hide_password);
                }
            }
        });

        // Set click listener for the confirm password toggle ImageView
        confirmPwdToggle.setOnClickListener(new View.OnClickListener() {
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
                oldPwdLayout.setEnabled(true);
                newPwdLayout.setEnabled(true);
                confirmPwdLayout.setEnabled(true);

                // Read the entered passwords
                String oldPassword = oldPwdInput.getText().toString();
                String newPassword = newPwdInput.getText().toString();
                String confirmPassword = confirmPwdInput.getText().toString();

                // validation check for empty values
                if(oldPassword.equals("")){
                    oldPwdLayout.setError("Please enter current password");
                    return;
                }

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

                if(!newPassword.equals(confirmPassword)){
                    showErrorDialog("New password and confirm password not same");
                    return;
                }

                loadingDialog = ProgressDialogHelper.getInstance(); // show progress dialog
                loadingDialog.showProgress(ChangePwd.this, getString(R.string.app_name), false);

                // create new thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // send request to the server with parameters
                            sendRequest(AppConfig.baseUrl +"ChangePwd.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null),"UTF-8")
                                    + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&circlecode=12"
                                    + "&OldPassword=" + URLEncoder.encode(oldPwdInput.getText().toString(),"UTF-8")
                                    + "&NewPassword="+ URLEncoder.encode(newPwdInput.getText().toString(), "UTF-8"));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start(); // start the thread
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

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
