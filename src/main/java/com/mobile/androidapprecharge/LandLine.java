/*
 * Collects a subscriber number and amount for a landline payment, confirms them in a dialog, then
 * sends a request and shows the message from its XML reply. onCreate takes the operator title,
 * logo URL and operator code from the intent and wires the submit button to a confirmation dialog.
 * Submit shows a progress dialog, and a new thread builds the URL and calls startRequest. The
 * FetchTask callback stores the reply in the shared response field and posts message 1. The
 * handler dismisses the progress dialog, parses the first data element and shows its message,
 * clearing both inputs on Success.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.hadisamultirecharge.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LandLine extends AppCompatActivity {

     TextView operatorView;
     EditText mobileInput,amountInput;
     ImageView logoView;
     Button rechargeButton;
    /**
     * Set only when the user submits, and dismissed by every handler case, so a message must not
     * arrive before a submit.
     */
    ProgressDialogHelper progress;
    /**
     * Written by startRequest or its callback just before posting to the handler, which reads it
     * on the activity's thread.
     */
    String response  = "";
    SharedPreferences prefs;
    /**
     * Created with no arguments during construction, so it runs on the activity's thread. Cases 0
     * and 1 handle the reply the same way, while case 2 skips parsing.
     */
    Handler handler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    progress.dismissProgress();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        try {
                            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                            // not every parser supports this feature
                        }
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        // A null response throws here, and the catch shows the exception message
                        // instead.
                        InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        // Only the first data element counts. If there is none, nothing is shown
                        // after the progress dialog closes.
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if(nodeList.getLength()>0) {
                            Element element = (Element) nodeList.item(0);
                            String status = getTagValue("status",element);
                            String message = getTagValue("message",element);

                            // Exact, case-sensitive match. Other statuses show the message but
                            // keep the inputs for a retry.
                            if (status.equals("Success")) {
                                showDialog(message);
                                mobileInput.getText().clear();
                                amountInput.getText().clear();


                            }else {
                                showDialog(message);
                            }
                        }
                    }catch (Exception ex){
                        // Covers replies that are not XML and data elements missing a status or
                        // message child.
                        showDialog(ex.getMessage());
                    }
                    break;

                case 1:
                    // Logs the raw reply to standard output before parsing.
                    System.out.println("output: "+response);
                    progress.dismissProgress();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        try {
                            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                            // not every parser supports this feature
                        }
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nodeList = doc.getElementsByTagName("data");
                        if(nodeList.getLength()>0) {
                            Element element = (Element) nodeList.item(0);
                            String status = getTagValue("status",element);
                            String message = getTagValue("message",element);

                            if (status.equals("Success")) {
                               showDialog(message);
                                mobileInput.getText().clear();
                                amountInput.getText().clear();


                            }else {
                                showDialog(message);
                            }
                        }
                    }catch (Exception ex){
                        showDialog(ex.getMessage());
                    }
                    break;
                // Shows the raw response without parsing it, so any markup is rendered by
                // showDialog.
                case 2:
                    progress.dismissProgress();
                    showDialog(response);
                    break;

            }
        }
    };

    /**
     * Returns the value of the first child node of the first descendant named tag, or "" when that
     * element is empty. For example, <message>Done</message> yields "Done". A missing tag throws,
     * which the handler's catch reports.
     */
    private static String getTagValue(String tag,Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node != null ? node.getNodeValue() : "";
    }

    /**
     * Hands the URL to a FetchTask whose onResponse stores the result and posts message 1. If
     * setup throws, the exception message takes the reply's place and is posted the same way.
     */
    private void startRequest(String url){
        try {

            FetchTask task=new FetchTask(this, url, new FetchCallback() {
                @Override
                public void onResponse(String result) {
                    response = result;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onFinish() {

                }
            });
            task.execute();
        }catch (Exception ex){
            response = ex.getMessage();
            handler.sendEmptyMessage(1);
        }

    }

    /**
     * Inflates my_dialog against the content view for layout parameters only, shows it, and lets
     * its OK button dismiss it.
     */
    private void showDialog(String message){


        ViewGroup viewGroup = findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        // Renders the message as HTML, so markup in server replies or in response text shows as
        // formatted text.
        tvDialogText.setText(Html.fromHtml(message));

        Button buttonOk = dialogView.findViewById(R.id.buttonOk);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        dialog.show();


        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline);

        this.overridePendingTransition(R.anim.right_move,
                R.anim.move_left);


         // Supplies the stored Username and Password added to each request.
         prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        setTitle("Landline");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The title is rendered as HTML in both the header and the confirmation dialog.
        String operatorTitle = getIntent().getStringExtra("title");
        String image = getIntent().getStringExtra("image");
        String opcode = getIntent().getStringExtra("opcode");
        operatorView = (TextView) findViewById(R.id.tvOperator);
        mobileInput = (EditText) findViewById(R.id.etMobile);
        amountInput = (EditText) findViewById(R.id.etAmount);

        rechargeButton = (Button) findViewById(R.id.bttnRecharge);

        mobileInput.setFocusable(true);

        logoView = (ImageView) findViewById(R.id.imgLogo);

        operatorView.setText(Html.fromHtml(operatorTitle));
        // Picasso loads the logo URL from the intent asynchronously.
        Picasso.get().load(image).into(logoView);

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subscriber number is checked before the amount, and only emptiness is
                // tested.
                if(mobileInput.getText().toString().equals("")){
                    showDialog("Please enter subscriber no");
                    mobileInput.requestFocus();
                }else  if(amountInput.getText().toString().equals("")){
                    showDialog("Please enter amount");
                    amountInput.requestFocus();
                }else{
                    // Built as non-cancelable, so the user must answer with Cancel or Submit.
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(LandLine.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.confirm_recharge, null);
                    ImageView imgLogo =  dialogView.findViewById(R.id.imgLogo);
                    TextView tvOperator = (TextView) dialogView.findViewById(R.id.tvOperator);
                    TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                    TextView tvMobile = (TextView) dialogView.findViewById(R.id.tvMobile);
                    tvOperator.setText(Html.fromHtml(operatorTitle));
                    tvAmount.setText("₹ "+amountInput.getText().toString());
                    tvMobile.setText(mobileInput.getText().toString());
                    Picasso.get().load(image).into(imgLogo);
                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    TextView tvCancel = (TextView) dialogView.findViewById(R.id.bttnCancel);
                    TextView tvSubmit = (TextView)dialogView. findViewById(R.id.bttnSubmit);

                    final android.app.AlertDialog dialog=builder.create();
                    tvSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Closes the confirmation first, so the progress dialog is the only
                            // one showing while the request runs.
                            dialog.cancel();
                            progress = ProgressDialogHelper.getInstance();
                            progress.showProgress(LandLine.this, getString(R.string.title_pleasewait), false);
                            // Builds the URL and starts the request off the UI thread. Exceptions
                            // are only printed, and no message is posted.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Sends rechargeType Landline with circle code 12 and dob
                                        // na. The credentials, number and amount are URL-encoded
                                        // as UTF-8, and the operator code goes in as received.
                                        startRequest(AppConfig.baseUrl + "MobRecharge.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&circlecode=12&operatorcode=" + opcode + "&number=" + URLEncoder.encode(mobileInput.getText().toString(), "UTF-8") + "&amount=" + URLEncoder.encode(amountInput.getText().toString(), "UTF-8") + "&rechargeType=Landline&dob=na");
                                    }  catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }).start();


                        }
                    });
                    tvCancel.setOnClickListener(new View.OnClickListener() {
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
        // Returns true without adding items, so the menu is still shown.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The Up arrow enabled in onCreate ends the activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
