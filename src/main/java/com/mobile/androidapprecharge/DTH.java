/*
 * Drives a DTH recharge screen where the user enters a customer ID and an amount twice, then
 * either asks for account info or confirms and submits a recharge. Both actions build a request
 * URL on a new thread from stored credentials and the intent's operator extras, then hand it to
 * FetchTask. FetchTask's callback stores the reply in the shared response field and posts a
 * message to the handler. The handler dismisses the progress dialog and either parses the reply as
 * XML, reading status and message from a data element, or shows the raw text. Text watchers keep
 * each field's error state in step with edits, and a Success reply clears the form.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.hadisamultirecharge.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DTH extends AppCompatActivity {
    /**
     * Opened in onCreate from MyPrefs; its Username and Password entries are URL-encoded into
     * every request.
     */
    SharedPreferences prefs;
    Button rechargeButton;
    Button offerButton;
    EditText mobileInput;
    EditText amountInput;
    EditText confirmAmountInput;
    TextView operatorText;
    private CustomTextInputLayout mobileLayout;
    private CustomTextInputLayout amountLayout;
    private CustomTextInputLayout confirmAmountLayout;
    /**
     * Written by the fetch callbacks or their catch blocks just before a message is sent, then
     * read by the handler; it holds only the latest reply.
     */
    String response = "";
    /**
     * Assigned when a request starts and dismissed by the handler, so each handled message assumes
     * showProgress ran first.
     */
    ProgressDialogHelper progress;
    ImageView logoView;
    /**
     * Created without a looper argument, so it binds to the thread that builds the activity, the
     * UI thread, and handleMessage can touch views. Message 1 follows a recharge and message 2
     * follows an info lookup; message 0 is handled too.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Same XML handling as case 1, but on Success it clears only the three inputs and
                // leaves the layouts' error state as it was.
                case 0:
                    progress.dismissProgress();
                    try {
                        // The reply is parsed from its default-charset bytes; a reply that is not
                        // well-formed XML throws, and the catch shows the parser's message
                        // instead.
                        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        document.getDocumentElement().normalize();
                        NodeList rootElement = document.getElementsByTagName("data");
                        String status = "";
                        String message = "";
                        // With no data element the reply is dropped: the progress dialog is gone
                        // and no dialog appears.
                        if (rootElement.getLength() > 0) {
                            Element rootEle = (Element) rootElement.item(0);
                            status = getXmlTagValue("status", rootEle);
                            message = getXmlTagValue("message", rootEle);
                            // For a data element whose status child holds Success and whose
                            // message child holds Done, the dialog reads Done and the inputs are
                            // cleared. The comparison is case-sensitive, and any other status,
                            // including empty, shows the message and keeps the entered values.
                            if (status.equals("Success")) {
                                showMessageDialog(message);
                                mobileInput.getText().clear();
                                amountInput.getText().clear();
                                confirmAmountInput.getText().clear();
                            } else {
                                showMessageDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showMessageDialog(e.getMessage());
                    }
                    return;
                case 1:
                    System.out.println("output: "+response);
                    progress.dismissProgress();
                    try {
                        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        document.getDocumentElement().normalize();
                        NodeList rootElement = document.getElementsByTagName("data");
                        String status = "";
                        String message = "";
                        if (rootElement.getLength() > 0) {
                            Element rootEle = (Element) rootElement.item(0);
                            status = getXmlTagValue("status", rootEle);
                            message = getXmlTagValue("message", rootEle);
                            if (status.equals("Success")) {
                                showMessageDialog(message);
                                mobileInput.getText().clear();
                                amountInput.getText().clear();
                                confirmAmountInput.getText().clear();
                                // Resets the error text and collapses the error space on all three
                                // layouts, so the emptied form shows no leftover messages.
                                mobileLayout.setError(null);
                                amountLayout.setError(null);
                                confirmAmountLayout.setError(null);
                                mobileLayout.setErrorEnabled(false);
                                amountLayout.setErrorEnabled(false);
                                confirmAmountLayout.setErrorEnabled(false);
                            } else {
                                showMessageDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showMessageDialog(e.getMessage());
                    }
                    return;
                // Info replies are shown as they arrive, rendered as HTML by showMessageDialog,
                // with no XML parsing.
                case 2:
                    progress.dismissProgress();
                    showMessageDialog(response);
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Returns the text of the first child of the first descendant named tagName, or an empty
     * string when that element has no children. If no such element exists, item(0) is null and the
     * call throws; the handler's catch turns that into a dialog.
     */
    private static String getXmlTagValue(String tagName, Element element) {
        NodeList nodes = element.getElementsByTagName(tagName).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node != null) {
            return node.getNodeValue();
        }
        return "";
    }

    /**
     * Runs FetchTask for the given URL and routes both a reply and an exception thrown while
     * setting up the task to handler message 1, so the progress dialog is dismissed in either
     * case. It is called from the worker thread started by the submit button.
     */
    private void startRecharge(String apiUrl) {

        // Logs only the part before the query string, which keeps the query and its credentials
        // out of the output.
        System.out.println("output:..." + apiUrl.split("\\?")[0]);

        try {
            @SuppressLint("StaticFieldLeak") FetchTask fetchTask = new FetchTask(this, apiUrl, new FetchCallback() {

                @Override
                public void onResponse(String result) {

                    // Handle the result
                    response = result;
                    // The reply is stored before the message is sent, so the handler reads this
                    // reply and not an older one.
                    handler.sendEmptyMessage(1);

                }

                @Override
                public void onFinish() {
                }


            });
            fetchTask.execute();
        } catch (Exception e) {
            // The exception text takes the place of a reply and goes through the same message 1
            // handling.
            response  = e.getMessage();
            handler.sendEmptyMessage(1);
        }
    }


    /**
     * Follows the same pattern as startRecharge but posts message 2, so the reply is displayed
     * verbatim instead of parsed.
     */
    private void fetchDthInfo(String apiUrl) {

        try {
            @SuppressLint("StaticFieldLeak") FetchTask fetchTask = new FetchTask(this, apiUrl, new FetchCallback() {
                @Override
                public void onResponse(String result) {

                    response = result;
                    handler.sendEmptyMessage(2);

                }

                @Override
                public void onFinish() {
                }
            });
            fetchTask.execute();
        } catch (Exception e) {

            response  = e.getMessage();
            handler.sendEmptyMessage(2);

        }

    }
    /**
     * Inflates my_dialog against the content view for layout parameters without attaching it, then
     * shows msg in a dialog whose OK button dismisses it.
     */
    private void showMessageDialog(String msg)
    {
        View rootView = findViewById(android.R.id.content);
        ViewGroup rootViewGroup = (ViewGroup) rootView;

        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(R.layout.my_dialog, rootViewGroup, false);
        TextView textViewDialog = customView.findViewById(R.id.tvDialogText);
        // Because msg is rendered as HTML, tags in server messages are shown as formatting.
        textViewDialog.setText(Html.fromHtml(msg));
        Button buttonOk = customView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(customView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The listener is attached after show; it only needs the dialog reference captured above.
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
        setContentView(R.layout.activity_dth);
        // Applies the enter animation pair for this activity.
        overridePendingTransition(R.anim.right_move,R.anim.move_left);;
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        setTitle("DTH");
        ActionBar actionBar =getSupportActionBar();
        if(actionBar!=null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // These three extras come from the launching intent. title is shown as HTML, image is a
        // URL handed to Picasso, and opcode goes into the recharge URL. title also feeds the info
        // lookup's Operator parameter, through the operator TextView's rendered text.
        String title = getIntent().getStringExtra("title");
        String image  = getIntent().getStringExtra("image");
        String opcode  = getIntent().getStringExtra("opcode");

        operatorText = findViewById(R.id.tvOperator);
        mobileInput = findViewById(R.id.etMobile);
        amountInput = findViewById(R.id.etAmount);
        confirmAmountInput = findViewById(R.id.etConAmount);
        rechargeButton = findViewById(R.id.bttnRecharge);
        offerButton = findViewById(R.id.bttnOffer);
        mobileInput.setFocusable(true);
        logoView = findViewById(R.id.imgLogo);

        operatorText.setText(Html.fromHtml(title));

        // Load the operator logo from its URL
        Picasso.get()
                .load(image)
                .into(logoView);

        //initialize
        mobileLayout = findViewById(R.id.CustomTextInputLayout);
        amountLayout = findViewById(R.id.CustomTextInputLayout2);
        confirmAmountLayout = findViewById(R.id.CustomTextInputLayout3);

        // Any edit to the customer ID clears its error at once.
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mobileLayout.setError(null);
                mobileLayout.setErrorEnabled(false);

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
                // Any change to the amount empties the confirmation field, so a confirmed value
                // never survives an edit. For example, entering 100, confirming 100 and then
                // changing the amount to 1000 forces the confirmation to be typed again.
                confirmAmountInput.getText().clear();

                confirmAmountLayout.setError(null);
                confirmAmountLayout.setErrorEnabled(false);
                amountLayout.setErrorEnabled(false);

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        confirmAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Compares on every keystroke. With an amount of 500, typing 5 and then 50 shows
                // the error, and typing 500 clears it.
                if (s.toString().equals(amountInput.getText().toString())) {

                    confirmAmountLayout.setError(null);
                    confirmAmountLayout.setErrorEnabled(false);
                } else {
                    confirmAmountLayout.setError("Please enter confirm amount");

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Validates in order: customer ID, amount, then confirmation. The first failing field gets
        // the error and focus, and the click stops there; the confirmation dialog is built only
        // when all three pass.
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mobileLayout.setEnabled(true);
                amountLayout.setEnabled(true);
                confirmAmountLayout.setEnabled(true);


                // check the input

                if (mobileInput.getText().toString().equals(""))
                {
                    mobileLayout.setError("Please enter the Customer ID");
                    mobileInput.requestFocus();
                    return;
                }
                else if (amountInput.getText().toString().equals(""))
                {
                    amountLayout.setError("Please enter amount");
                    amountInput.requestFocus();
                    return;
                }
                else if (confirmAmountInput.getText().toString().equals("") || !confirmAmountInput.getText().toString().equals(amountInput.getText().toString()))
                {
                    // Reached when the confirmation is empty or differs from the amount as text,
                    // so 500 and 500.0 count as different.
                    confirmAmountLayout.setError("Please enter confirm amount");
                    confirmAmountInput.requestFocus();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(DTH.this);
                View customView = getLayoutInflater().inflate(R.layout.confirm_recharge, null);
                ImageView imgLogo = customView.findViewById(R.id.imgLogo);
                TextView tvOperator = customView.findViewById(R.id.tvOperator);
                TextView tvAmount = customView.findViewById(R.id.tvAmount);
                TextView tvMobile = customView.findViewById(R.id.tvMobile);
                tvOperator.setText(Html.fromHtml(title));
                // Shows the amount as typed after a rupee sign, without parsing it.
                tvAmount.setText("₹ " + amountInput.getText().toString());
                tvMobile.setText( mobileInput.getText().toString());

                Picasso.get()
                        .load(image)
                        .into(imgLogo);

                // Not cancelable, so only the Cancel and Submit views close it.
                builder.setCancelable(false);
                builder.setView(customView);
                TextView buttonCancel = customView.findViewById(R.id.bttnCancel);
                TextView buttonSubmit = customView.findViewById(R.id.bttnSubmit);

                AlertDialog dialog = builder.create();
                buttonSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirm dialog closes and the progress dialog opens before the URL
                        // is built and the task started on a separate thread. The result comes
                        // back through the handler.
                        dialog.cancel();

                        progress = ProgressDialogHelper.getInstance();
                        progress.showProgress(DTH.this, getString(R.string.title_pleasewait), false);
                        new Thread(new Runnable() {


                            public void run() {
                                try {
                                    // circlecode is fixed at 12, rechargeType at DTH and dob at
                                    // na. The credentials are URL-encoded as UTF-8, while opcode,
                                    // number and amount are appended as they stand.
                                    String url = AppConfig.baseUrl + "MobRecharge.aspx?" +
                                            "UserName=" + URLEncoder.encode(prefs.getString("Username",null), "UTF-8") +
                                            "&Password=" + URLEncoder.encode(prefs.getString("Password",null), "UTF-8") +
                                            "&circlecode=12" +
                                            "&operatorcode=" + opcode +
                                            "&number=" + mobileInput.getText().toString() +
                                            "&amount=" + amountInput.getText().toString() +
                                            "&rechargeType=DTH" +
                                            "&dob=na";

                                    startRecharge(url);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                            }
                        }).start();
                    }
                });
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Needs only the customer ID, and an empty one is reported in a dialog rather than as a
        // field error.
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check the input
                if (mobileInput.getText().toString().equals(""))
                {
                    showMessageDialog("Please enter subscriber no");
                    mobileInput.requestFocus();
                    return;
                }

                progress = ProgressDialogHelper.getInstance();
                progress.showProgress(DTH.this, getString(R.string.title_pleasewait), false);
                new Thread(new Runnable() {


                public void run() {
                    try {
                        // Sends the operator's displayed name, URL-encoded, as Operator, rather
                        // than the opcode used for recharges.
                        String url = AppConfig.baseUrl + "dthinfo.aspx?" +
                                "UserName=" + URLEncoder.encode(prefs.getString("Username",null), "UTF-8") +
                                "&Password=" + URLEncoder.encode(prefs.getString("Password",null), "UTF-8") +
                                "&circlecode=12" +
                                "&Operator=" + URLEncoder.encode(operatorText.getText().toString(), "UTF-8") +
                                "&number=" + mobileInput.getText().toString();

                        fetchDthInfo(url);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                }).start();

            }
        });
    }

    /**
     * Adds no items; returning true still lets the options menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate arrives as android.R.id.home and finishes the activity;
        // every other item goes to the superclass.
        return switch (id) {
            case android.R.id.home -> {

                this.finish();
                yield true;
            }
            default -> super.onOptionsItemSelected(item);
        };
    }

}
