/*
 * Loads the signed-in user's profile from the server, shows it in editable fields and sends
 * changes back. onCreate calls loadProfile, whose callback runs parseProfile to fill static fields
 * and copies them into the EditTexts when status is Success. The save menu item shows a progress
 * dialog and builds the setprofile URL on a new thread for submitProfile. Its reply is stored in
 * responseXml and passed to handler, which dismisses the dialog, parses the reply and, on Success,
 * stores the new username in MyPrefs.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EditProfile extends androidx.appcompat.app.AppCompatActivity {

    SharedPreferences prefs;
    /**
     * Static, so the values outlive a single instance of this screen; parseProfile writes them and
     * loadProfile's callback reads them.
     */
    static String savedUsername="",customerName="",email="",mobile="";
    /**
     * Assigned only when a reply contains a data element; otherwise the value from an earlier load
     * remains.
     */
    static String status="";
    EditText usernameField,nameField,emailField,numberField;
    private ProgressBar progressBar;

    /**
     * Text of the first child of the first matching tag, or empty when that tag has no child. It
     * throws when the tag is missing, and the callers catch this.
     */
    private static String getElementText(String name, Element element) {
        NodeList nodeList = element.getElementsByTagName(name).item(0).getChildNodes();
        String value = "";
        if (nodeList.item(0) != null) {
            value = nodeList.item(0).getNodeValue();
        }
        return value;
    }


    private void loadProfile() {
        String url = null;
        try {
            // If encoding fails, url stays null and is still passed to FetchTask below.
            url = AppConfig.baseUrl+"getprofile.aspx?UserName="+URLEncoder.encode(prefs.getString("Username", null),"UTF-8")+"&Password="+URLEncoder.encode(prefs.getString("Password", null),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Logs the URL with the password masked; the null check covers the encoding failure above.
        System.out.println("OUTPUT:............" + (url == null ? null : url.replaceAll("Password=[^&]*", "Password=***")));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        new FetchTask(this, url, new FetchCallback() {
            @Override
            public void onResponse(String result) {
                // parseProfile sets status and the profile fields before they are checked here.
                parseProfile(result);
                if (status.equals("Success")) {
                    emailField.setText(email);
                    usernameField.setText(savedUsername);
                    numberField.setText(mobile);
                    nameField.setText(customerName);
                } else {
                    // Any status other than Success shows the raw reply text.
                    Toast.makeText(EditProfile.this, result, Toast.LENGTH_SHORT).show();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
            }
        }).execute();
        progressBar.setVisibility(View.VISIBLE);
    }


    private void submitProfile(String url) {
        try {

            new FetchTask(this, url, new FetchCallback() {
                @Override
                public void onResponse(String result) {
                    // The reply is kept in a field because handler reads it when the message
                    // arrives.
                    responseXml = result;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onFinish() {
                }
            }).execute();
        } catch (Exception e) {
            // If the fetch cannot start, the same message is posted with the exception text in
            // place of XML. The dialog is still dismissed, parsing then fails and its error
            // message is shown.
            responseXml = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    String responseXml = "";
    ProgressDialogHelper loadingDialog;
    /**
     * Created by a field initializer while the activity is constructed, so it is bound to the main
     * thread's looper. handleMessage therefore runs where views and dialogs may be touched.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                // loadingDialog is set by the save action, the only path that leads here.
                loadingDialog.dismissProgress();

                try {
                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                    Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseXml.getBytes())));

                    doc.getDocumentElement().normalize();

                    // Only the first data element is read; a reply without one dismisses the
                    // dialog and shows nothing.
                    NodeList nList = doc.getElementsByTagName("data");
                    if (nList.getLength() > 0) {
                        Node nNode = nList.item(0);

                        Element eElement = (Element) nNode;
                        String status = getElementText("status", eElement);
                        String message = getElementText("message", eElement);
                        if(status.equals("Success"))
                        {
                            // Stores the new username so later requests sign in with it; commit
                            // writes it before returning, and the password is left unchanged.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("Username", usernameField.getText().toString());
                            editor.commit();
                        }
                        showMessage(message);
                    }

                } catch (Exception e) {
                    showMessage(e.getMessage());
                }
            }
        };
    };


    /**
     * Fills status and, on Success, the static profile fields from the first data element; any
     * other status shows the server's message in a dialog. Parse errors are only logged, so the
     * fields keep their previous values.
     */
    private void parseProfile(String xmlString) {
        try {
            System.out.println("OUTPUT:.........." + xmlString);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(xmlString.getBytes())));

            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("data");
            if (nList.getLength() > 0) {
                Node nNode = nList.item(0);

                Element eElement = (Element) nNode;
                status = getElementText("status", eElement);
                String message = getElementText("message", eElement);
                if(status.equals("Success"))
                {
                    savedUsername = getElementText("Username", eElement);
                    customerName = getElementText("CustName", eElement);
                    getElementText("Id", eElement);
                    email = getElementText("Email", eElement);
                    mobile = getElementText("Mobile", eElement);
                }
                else
                    showMessage(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMessage(String msg) {

        // The content root is passed only for layout parameters; false leaves attaching the view
        // to the dialog.
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView txt=dialogView.findViewById(R.id.tvDialogText);
        txt.setText(msg);

        Button button = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfile.this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The builder has no buttons of its own, so the OK button in the custom layout is what
        // closes the dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Edit Profile");

        usernameField = (EditText) findViewById(R.id.etUsername);
        nameField = (EditText) findViewById(R.id.etName);
        numberField = (EditText) findViewById(R.id.etNumber);
        emailField = (EditText) findViewById(R.id.etEmail);


        // Must be set before loadProfile, which reads the stored credentials.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        loadProfile();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.editprofilemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Save action: a progress dialog opens first, and handler dismisses it when
            // submitProfile's reply or error arrives.
            case R.id.mybutton:

                loadingDialog = ProgressDialogHelper.getInstance();
                loadingDialog.showProgress(this, getString(R.string.title_pleasewait), false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Sends the current login plus the edited username, name and email,
                            // each URL-encoded. The mobile field is not included, and circlecode
                            // is a fixed value.
                            String url = AppConfig.baseUrl+"setprofile.aspx?UserName="+URLEncoder.encode(prefs.getString("Username", null),"UTF-8")+"&Password="+URLEncoder.encode(prefs.getString("Password", null),"UTF-8")+
                                    "&circlecode=12&Username1="+URLEncoder.encode(usernameField.getText().toString(),"UTF-8")+
                                    "&CustName="+URLEncoder.encode(nameField.getText().toString(),"UTF-8")+"&Email="+URLEncoder.encode(emailField.getText().toString(),"UTF-8");
                            submitProfile(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                return true;

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
