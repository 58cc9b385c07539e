/*
 * Lets the user submit a bank name to addbank.aspx together with the stored username and password.
 * A click checks that the field is not empty, shows a progress dialog through
 * ProgressDialogHelper, and builds the request on a new background thread, which calls sendRequest
 * to start a FetchTask. The reply is stored in responseHtml and message 0 is posted to handler.
 * The handler dismisses the progress, parses the first data element and shows its message in a
 * dialog, clearing the field on success. responseHtml is the state passed from the fetch callback
 * to the handler.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AddBank extends AppCompatActivity {
    Button addButton;
    EditText bankNameField;
    SharedPreferences preferences;
    /**
     * Written by the fetch callback or by sendRequest's catch, and read by handler case 0, so it
     * must be set before message 0 is sent.
     */
    String responseHtml = "";
    ProgressDialog progressDialog;
    ProgressDialogHelper progressHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbank);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Add bank");
        bankNameField = findViewById(R.id.etBankName);
        addButton = findViewById(R.id.bttnAdd);
        preferences = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar ab = getSupportActionBar();
        if (ab != null) ab.setDisplayHomeAsUpEnabled(true);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a completely empty field is rejected; a name of spaces alone passes and is
                // sent.
                if (bankNameField.getText().toString().equals("")) {
                    bankNameField.setError("Please enter Bank name");
                } else {
                    progressHelper = ProgressDialogHelper.getInstance();
                    progressHelper.showProgress(AddBank.this, getString(R.string.app_name), false);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Create a URL for the desired page
                                String mainUrl = AppConfig.baseUrl + "addbank.aspx?";
                                // All three values are URL-encoded. A null stored username or
                                // password makes encode throw, and the surrounding catch only
                                // prints it, so no message reaches the handler.
                                String urlValues = "UserName=" + URLEncoder.encode(preferences.getString("Username", null), "UTF-8")
                                        + "&Password=" + URLEncoder.encode(preferences.getString("Password", null), "UTF-8")
                                        + "&Bank=" + URLEncoder.encode(bankNameField.getText().toString(), "UTF-8");
                                String url = mainUrl + urlValues;
                                sendRequest(url);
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

    private void sendRequest(String url) {
        try {
            // The query carries the password, so only the page address is logged
            System.out.println("OUTPUT:........." + url.substring(0, url.indexOf('?') + 1));
            FetchTask task = new FetchTask(this, url, new FetchCallback() {
                @Override
                public void onResponse(String html) {
                    responseHtml = html;
                    // Routes the reply through the handler so parsing and dialogs run on the main
                    // thread, whatever thread delivers this callback.
                    handler.sendEmptyMessage(0);
                }
                @Override
                public void onFinish() { }
            });
            task.execute();
        } catch (Exception e) {
            // A failure while starting the task takes the same path: the exception text stands in
            // for the reply and is fed to the parser like one.
            responseHtml = e.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to the
     * main thread's looper and handleMessage runs there, where views may be touched.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The progress is dismissed before parsing, so it closes even when the reply
                    // fails to parse.
                    progressHelper.dismissProgress();
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseHtml.getBytes()));
                        Document doc = builder.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nList = doc.getElementsByTagName("data");
                        if (nList.getLength() > 0) {
                            Node nNode = nList.item(0);
                            Element eElement = (Element) nNode;
                            String status = readTagText("status", eElement);
                            String msgg = readTagText("message", eElement);
                            // Success and failure both show the server's message; success also
                            // clears the bank name field.
                            if (status.equals("Success")) {
                                bankNameField.setText("");
                                showMessage(msgg);
                            } else {
                                showMessage(msgg);
                            }
                        }
                    } catch (Exception e) {
                        // Unparsable replies, including an exception text placed in responseHtml,
                        // show the parser's error message instead.
                        showMessage(e.getMessage());
                    }
                    break;
                case 1:
                case 3:
                    progressDialog.dismiss();
                    break;
                case 2:
                    progressDialog.dismiss();
                    WebView responseView = new WebView(AddBank.this);
                    responseView.loadData(responseHtml, "text/html", "utf-8");
                    AlertDialog alertDialog = new AlertDialog.Builder(AddBank.this).create();
                    alertDialog.setTitle(R.string.app_name);
                    alertDialog.setView(responseView);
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
     * Returns the first child's value of the first descendant element named tagName, or "" for an
     * empty element. A missing tag makes element null, and the resulting exception is caught in
     * handler case 0.
     */
    private static String readTagText(String tagName, Element eElement) {
        NodeList nl = eElement.getElementsByTagName(tagName);
        Element element = (Element) nl.item(0);
        NodeList fstNm = element.getChildNodes();
        if (fstNm.item(0) != null)
            return fstNm.item(0).getNodeValue();
        else
            return "";
    }

    /**
     * Shows msg in the custom my_dialog layout. The OK button listener is attached after show and
     * dismisses the dialog through the captured final reference.
     */
    private void showMessage(String msg) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView txtDialogMsg = dialogView.findViewById(R.id.tvDialogText);
        txtDialogMsg.setText(msg);
        Button button = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(AddBank.this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }
}
