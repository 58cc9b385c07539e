/*
 * Runs a screen that sends a mobile number to the server's fpwd.aspx endpoint and reports the
 * reply. A button click checks the field, shows a progress dialog through ProgressDialogHelper,
 * and starts a thread that builds the URL and calls fetchUrl. fetchUrl hands the request to
 * HttpRequestTask, whose callback stores the reply in responseBody and posts message 0 to
 * responseHandler. The handler closes the progress, parses the XML, and shows a toast on a Success
 * status or a dialog otherwise. responseBody is the only state shared between the callback and the
 * handler, so it has to be written before the message is sent.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Forgot extends AppCompatActivity {


    TextView helplineView;
    TableLayout backToLoginTable;
    Button loginButton;
    TextInputEditText mobileInput;
    ProgressDialogHelper progressHelper;
    ProgressDialog progressDialog;
    /**
     * Holds the latest reply text, or the exception message when starting the request throws;
     * responseHandler reads it after each message rather than taking it from the message itself.
     */
    String responseBody="";

    /**
     * Sends both outcomes to message 0: the server reply on success, or the message of an
     * exception thrown while creating or starting the task. Either way the handler parses
     * responseBody and closes the progress.
     */
    private  void fetchUrl(String url) {
        try{


            HttpRequestTask httpRequestTask = new HttpRequestTask(this, url, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    // Hand the response over to the handler
                    responseBody=response;
                    // responseBody is set first because the handler reads the field, not the empty
                    // message.
                    responseHandler.sendEmptyMessage(0);
                }

                @Override
                public void onFinish() {
                }
            });
            httpRequestTask.execute();
        }catch (Exception e){
            responseBody=e.getMessage();
            responseHandler.sendEmptyMessage(0);
        }

    }

    /**
     * Inflates my_dialog with the content view as parent but not attached (false), so layout
     * params resolve while the view belongs only to the dialog. The OK listener is added after
     * show and just dismisses the captured dialog.
     */
    private void showMessageDialog( String message) {

        ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, parent, false);

        TextView tvmessage = (TextView) dialogView.findViewById(R.id.tvDialogText);
        Button buttonOK = (Button) dialogView.findViewById(R.id.buttonOk);
        tvmessage.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        dialog.show();

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


    }


    // Message 0 carries the server response in responseBody
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the looper of the thread that builds the activity,
            // which is the main thread, so this code may update views even though the request
            // starts on a worker thread.
            switch (msg.what) {
                case 0:
                    progressHelper.dismissProgress(); // Dismiss the progress dialog once response is received

                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        // The bytes come from getBytes with the platform default charset, UTF-8 on
                        // Android, and are parsed as a whole XML document.
                        org.xml.sax.InputSource inStream = new org.xml.sax.InputSource(new ByteArrayInputStream((responseBody).getBytes()));
                        Document doc = dBuilder.parse(inStream);
                        // Normalizing merges adjacent text nodes, so getXmlText's first child
                        // holds the whole text of each tag.
                        doc.getDocumentElement().normalize();
                        org.w3c.dom.NodeList nodeList = doc.getElementsByTagName("data");
                        // Only the first data element is read. With none, the progress is already
                        // closed and nothing else appears.
                        if (nodeList.getLength() > 0) {

                            org.w3c.dom.Element element = (org.w3c.dom.Element) nodeList.item(0);
                            String status = getXmlText("status", element);
                            String message = getXmlText("message", element);
                            // The match is exact and case-sensitive, so a status of "success" goes
                            // to the dialog branch.
                            if (status.equals("Success")) {
                                Toast.makeText(Forgot.this, message, Toast.LENGTH_LONG).show();
                                mobileInput.setText("");
                            } else {
                                showMessageDialog( message);
                            }
                        }
                    } catch (Exception ex) {
                        // Catches parse errors and also a data element without status or message,
                        // where getXmlText throws on a null item.
                        showMessageDialog( ex.getMessage());
                    }

                    break;
                case 1:
                case 3:
                    progressDialog.dismiss();
                    break;
                case 2:
                    progressDialog.dismiss();
                    // Shows responseBody as HTML in a WebView inside an alert; OK only cancels the
                    // alert.
                    final WebView viewerror = new WebView(Forgot.this);
                    viewerror.loadData(responseBody, "text/html", "utf-8");
                    AlertDialog alertDialogerr = new AlertDialog.Builder(Forgot.this).create();
                    alertDialogerr.setTitle(R.string.app_name);
                    alertDialogerr.setView(viewerror);
                    alertDialogerr.setIcon(R.drawable.ic_menu_gallery);
                    alertDialogerr.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialogerr.show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Returns the value of the first child of the first tagName element under element. For
     * <status>Success</status> that is "Success", and for an empty <status/> it is "". If the tag
     * is absent, item(0) is null and the call throws NullPointerException to the caller.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot);
        // The same animations run when the back-to-login table closes the screen.
        overridePendingTransition(R.anim.right_move,R.anim.move_left);

        getSupportActionBar();

        helplineView=(TextView)findViewById(R.id.tvhelpline);
        helplineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent dialerIntent=new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the helpline text prefilled as a tel:
                // URI; the user still places the call.
                dialerIntent.setData(Uri.parse("tel:"+helplineView.getText().toString()));
                startActivityForResult(dialerIntent,2000);
            }
        });
        mobileInput=findViewById(R.id.etMobile);
        loginButton=findViewById(R.id.bttnLogin);
        backToLoginTable=findViewById(R.id.teb);
        backToLoginTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Forgot.this.finish();
                overridePendingTransition(R.anim.right_move,R.anim.move_left);
            }
        });
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks for an empty field first, then length. Only the character count is
                // checked, so exactly 10 characters of any kind reach the request.
                if(mobileInput.getText().toString().equals("")){
                    mobileInput.requestFocus();
                    mobileInput.setError("Please enter mobile no");
                }else if(mobileInput.getText().length()!=10){
                    mobileInput.requestFocus();
                    mobileInput.setError("Please enter valid mobile no");
                }else{
                    // A shared helper instance: the handler dismisses this same progress when the
                    // reply arrives.
                    progressHelper = ProgressDialogHelper.getInstance();
                    progressHelper.showProgress(Forgot.this,
                            Forgot.this.getString(R.string.app_name), false);
                    // The URL is built and fetchUrl is called on a new thread, off the main
                    // thread. The number is appended as typed.
                    Thread tr = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String url = AppConfig.baseUrl + "fpwd.aspx?Mobile=" +
                                    mobileInput.getText().toString() + "&android=1";
                            fetchUrl(url);
                        }
                    });
                    tr.start();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar Up button closes the screen.
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
