/*
 * Lists payment requests held as AccountDetails, each row with accept and reject buttons, and runs
 * the update round trip for them. A button opens a yes/no prompt, Yes opens a remarks dialog, and
 * its submit starts a worker thread that builds an updatepayrequest.aspx URL from stored
 * credentials and hands it to HttpRequestTask. The reply goes into the shared responseXml field
 * and message 0 on responseHandler, which parses it and shows a success or error dialog.
 * confirmDialog, remarksInput, progressHelper and preferences are set during that dialog flow and
 * read later by the handler and buttons, so they depend on that order.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PaymentRequestAdapter extends ArrayAdapter<AccountDetails> {

    private Context context;
    private int layoutResId;
    /**
     * Backs getCount and getView and is swapped by updateItems; methods inherited from
     * ArrayAdapter and not overridden keep using the list passed to super.
     */
    private ArrayList<AccountDetails> items = new ArrayList<>();
    Activity activity;

    Spinner paymentModeSpinner,bankSpinner;
    EditText nameInput,amountInput,accountNoInput, ifscInput,remarksInput;
    /**
     * Latest server reply, or an exception message, written by sendRequest and read by
     * responseHandler when it parses.
     */
    String responseXml="";
    /**
     * Current remarks dialog: created on each Yes, closed by its cancel button or by a Success
     * reply.
     */
    AlertDialog confirmDialog;

    ProgressDialogHelper progressHelper;
    SharedPreferences preferences;

    ArrayList<RechargeOperator> bankItems;
    ArrayList<String> bankNames;
    /**
     * Static, so one value is shared by every instance; case 2 selects the bank whose name equals
     * it, or the first entry when none does.
     */
    static String defaultBankValue="";

    public PaymentRequestAdapter(Context context, int layoutResId, ArrayList<AccountDetails> items,Activity activity) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.context = context;
        this.items = items;
        this.activity = activity;

    }

    /**
     * Linear scan comparing each item's toString to itemToFind; a miss returns 0, so with bank
     * names [ - Select Bank - , A] a search for B selects the placeholder row.
     */
    private int findSpinnerPosition(Spinner spinner, String itemToFind) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(itemToFind)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * String.valueOf turns a null argument into the text null, so a missing preference is sent as
     * null instead of throwing; UTF-8 is a standard charset every Java platform supports.
     */
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * Returns the text of the first child of the first tagname descendant, or an empty string when
     * that tag is empty, as in <status/>; an absent tag makes item(0) null and throws
     * NullPointerException, which the callers' catch blocks handle.
     */
    private static String getXmlValue(String tagname, Element element) {
        NodeList nodes = element.getElementsByTagName(tagname).item(0).getChildNodes();
        Node node = nodes.item(0);
        if (node!=null)
            return node.getNodeValue();
        else
            return "";
    }


    /**
     * Every outcome posts message 0, so replies from this method are always parsed by case 0 of
     * responseHandler, on the thread whose looper that Handler uses rather than on the calling
     * worker thread.
     */
    private void sendRequest(String urlText){
        try{
            new HttpRequestTask(context, urlText, new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    responseXml = response;
                    responseHandler.sendEmptyMessage(0);
                }

                @Override
                public void onFinish() {

                }
            }).execute();
        }catch (Exception ex){
            // The exception message is stored as responseXml, so case 0 fails to parse it as XML
            // and shows an error dialog instead of a reply.
            responseXml = ex.getMessage();
            responseHandler.sendEmptyMessage(0);
        }
    }

    /**
     * action is Accept or Reject; the status sent is action plus ed, so Accept becomes Accepted
     * and Reject becomes Rejected. The prompt shows getBankName as the account number and
     * getBranch as the amount.
     */
    private void confirmPayment(AccountDetails paymentRequest, String action){

        new AlertDialog.Builder(context)
                .setTitle("Are you sure?")
                .setMessage(action+" Payment Request: \nAccountNo "+paymentRequest.getBankName() +"\nAmount: "+paymentRequest.getBranch())
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        // Casts context to Activity, so the adapter must be built with an Activity
                        // context.
                        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.remarks_dailog,null);

                        TextView details = (TextView) dialogView.findViewById(R.id.tvDetails);
                        // Kept in a field so the worker thread and the cancel button read the
                        // remarks box of the dialog opened by this Yes; a later Yes replaces it.
                        remarksInput = (EditText) dialogView.findViewById(R.id.etRemarks);


                        alertDialog.setCancelable(false);
                        alertDialog.setView(dialogView);
                        Button cancelBttn = (Button) dialogView.findViewById(R.id.bttnCancel);
                        Button submitBttn = (Button) dialogView.findViewById(R.id.bttnSubmit);

                        // Created before any button can be pressed, since cancel and the Success
                        // reply both dismiss this stored dialog.
                        confirmDialog = alertDialog.create();

                        submitBttn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                // progressHelper must be set before message 0 arrives because case
                                // 0 dismisses the progress dialog through this field.
                                progressHelper = ProgressDialogHelper.getInstance();
                                progressHelper.showProgress(context,context.getString(R.string.title_pleasewait), false);

                                // The request is built and sent off the main thread; the URL
                                // reaches sendRequest only after every parameter has been encoded.
                                final Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String urlString = AppConfig.baseUrl + "updatepayrequest.aspx?";
                                            String username = preferences.getString("Username", null);
                                            String password = preferences.getString("Password", null);

                                            urlString += "UserName=" + encodeParam(username) + "&Password=" + encodeParam(password);
                                            // For an accept the query ends in payid=<encoded
                                            // getAccountName()>&Remarks=<encoded
                                            // remarks>&status=Accepted, appended after the
                                            // UserName and Password pair.
                                            urlString += "&payid=" + encodeParam(paymentRequest.getAccountName()) + "&Remarks=" + encodeParam(remarksInput.getText().toString())+"&status="+encodeParam(action+"ed");
                                            sendRequest(urlString);
                                        }
                                        catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }});
                                thread.start();
                            }
                        });


                        cancelBttn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                remarksInput.getText().clear();

                                confirmDialog.dismiss();

                            }
                        });

                        confirmDialog.show();

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // No closes the prompt and sends nothing.
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Inflates my_dialog against the activity's content view only for layout parameters, without
     * attaching it, and shows the text with an OK button that just closes the dialog.
     */
    private void showErrorDialog(String responseText){
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);

        TextView dialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        dialogText.setText(responseText);

        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Same dialog as showErrorDialog, but OK opens UserPaymentRequest and finishes the current
     * activity, so the list is loaded again; context must be an Activity.
     */
    private void showSuccessDialog(String responseText){
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);

        TextView dialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        dialogText.setText(responseText);

        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(context, UserPaymentRequest.class);
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        });
    }

    /**
     * Created as a field initializer, so it binds to the looper of the thread constructing the
     * adapter; dialogs and views are touched from handleMessage there.
     */
    @SuppressLint("HandlerLeak")
    final Handler responseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // process incoming messages here
            switch (msg.what) {
                // Case 0 handles replies to updatepayrequest: it parses responseXml and reads
                // status and message from the first data element. Only the exact, case-sensitive
                // text Success counts; an empty or other status shows message as an error, and a
                // reply with no data element closes the progress dialog and shows nothing.
                case 0:
                    progressHelper.dismissProgress();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = null;

                        db = dbf.newDocumentBuilder();
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        InputSource is = new InputSource(new ByteArrayInputStream(responseXml.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();

                        NodeList nodeList = doc.getElementsByTagName("data");

                        if (nodeList.getLength()>0)
                        {
                            Element element = (Element) nodeList.item(0);

                            String status = getXmlValue("status", element);
                            String msg2 = getXmlValue("message", element);

                            if(status.equals("Success"))
                            {
                                // The remarks dialog is closed only on Success, so after an error
                                // the user can change the remarks and submit again.
                                confirmDialog.dismiss();
                                showSuccessDialog(msg2);

                            }
                            else {
                                showErrorDialog(msg2);
                            }

                        }
                    }
                    catch (Exception ex) {
                        showErrorDialog(ex.getMessage());
                    }
                    break;

                // Case 1 parses the same data reply, but on Success also clears the entry fields
                // and resets both spinners to position 0; nameInput, amountInput, accountNoInput,
                // ifscInput and both spinners must already refer to views when this message
                // arrives.
                case 1:
                    progressHelper.dismissProgress();

                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = null;

                        db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseXml.getBytes()));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();

                        NodeList nodeList = doc.getElementsByTagName("data");

                        if (nodeList.getLength()>0)
                        {
                            Element element = (Element) nodeList.item(0);

                            String status = getXmlValue("status", element);
                            String msg2 = getXmlValue("message", element);

                            if(status.equals("Success"))
                            {
                                nameInput.getText().clear();
                                amountInput.getText().clear();
                                accountNoInput.getText().clear();
                                ifscInput.getText().clear();
                                bankSpinner.setSelection(0);
                                paymentModeSpinner.setSelection(0);

                                confirmDialog.dismiss();
                                showSuccessDialog(msg2);

                            }
                            else {
                                showErrorDialog(msg2);
                            }

                        }
                    }
                    catch (Exception ex) {
                        showErrorDialog(ex.getMessage());
                    }
                    break;
                // Case 2 fills bankSpinner from Recharge elements, each giving an Id and a Bank
                // name. The placeholder at index 0, with opcode 0, keeps bankItems and bankNames
                // aligned, so spinner position i matches bankItems.get(i): two elements A and B
                // give [placeholder, A, B] at positions 0, 1 and 2.
                case 2:

                    progressHelper.dismissProgress();
                    try
                    {
                        System.out.println(responseXml);
                        bankItems = new ArrayList<>();
                        bankNames = new ArrayList<>();
                        RechargeOperator bankItem = new RechargeOperator();
                        bankItem.setTitle(" - Select Bank - ");
                        bankItem.setOpcode("0");
                        bankItems.add(bankItem);
                        bankNames.add(" - Select Bank - ");

                        try
                        {
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            DocumentBuilder db = null;

                            db = dbf.newDocumentBuilder();
                            InputSource is = new InputSource(new ByteArrayInputStream(responseXml.getBytes()));
                            Document doc = db.parse(is);
                            doc.getDocumentElement().normalize();

                            NodeList nodeList = doc.getElementsByTagName("Recharge");

                            // With no Recharge elements the spinner keeps its previous adapter and
                            // only a toast appears.
                            if (nodeList.getLength()>0)
                            {
                                for (int i = 0; i < nodeList.getLength(); i++) {
                                    Node node = nodeList.item(i);

                                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                                        Element element2 = (Element) node;

                                        String Id = getXmlValue("Id", element2);
                                        String bankName = getXmlValue("Bank", element2);

                                        bankItem = new RechargeOperator();
                                        bankItem.setTitle(bankName);
                                        bankItem.setOpcode(Id);
                                        bankItems.add(bankItem);
                                        bankNames.add(bankName);

                                    }
                                }

                                ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_dropdown_item, bankNames);
                                bankSpinner.setAdapter(bankAdapter);
                                bankSpinner.setSelection(findSpinnerPosition(bankSpinner,defaultBankValue));
                            }
                            else {
                                Toast.makeText(context,"No record(s) found",Toast.LENGTH_LONG).show();
                            }


                        }
                        catch (Exception ex)
                        {
                            // Parse failures in case 2 are printed only; no dialog is shown.
                            ex.printStackTrace();
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Row views are looked up once per inflated view and kept in its tag; recycled views reuse the
     * holder. Getters fill views under different names: getIfscCode gives the user, getEmail the
     * payment mode, getBranch the amount, getMobile the balance type, getAccountNumber the bank,
     * getBankName the account number and getAddress the date.
     */
    @Override
    public View getView(int position, View listItemView, ViewGroup parent) {
        PaymentRequestHolder holder;

        if (listItemView == null) {
            listItemView = ((Activity) context).getLayoutInflater().inflate(
                    layoutResId, parent, false);

            holder = new PaymentRequestHolder();
            holder.userName = listItemView.findViewById(R.id.tvUser);
            holder.paymentMode = listItemView.findViewById(R.id.tvPaymentMode);
            holder.amountText = listItemView.findViewById(R.id.tvAmount);
            holder.balanceType = listItemView.findViewById(R.id.tvBalanceType);
            holder.bankText = listItemView.findViewById(R.id.tvBank);
            holder.accountNoText = listItemView.findViewById(R.id.tvAccountNo);
            holder.dateText = listItemView.findViewById(R.id.tvDate);
            holder.acceptButton = listItemView.findViewById(R.id.bttnAccept);
            holder.rejectButton = listItemView.findViewById(R.id.bttnReject);

            listItemView.setTag(holder);
        } else {
            holder = (PaymentRequestHolder) listItemView.getTag();
        }

        final AccountDetails paymentRequest = items.get(position);

        holder.userName.setText(Html.fromHtml(paymentRequest.getIfscCode()));
        holder.paymentMode.setText(Html.fromHtml(paymentRequest.getEmail()));
        holder.amountText.setText(Html.fromHtml(paymentRequest.getBranch()));
        holder.balanceType.setText(Html.fromHtml(paymentRequest.getMobile()));
        holder.bankText.setText(Html.fromHtml(paymentRequest.getAccountNumber()));
        holder.accountNoText.setText(Html.fromHtml(paymentRequest.getBankName()));
        holder.dateText.setText(Html.fromHtml(paymentRequest.getAddress()));


        // Listeners are set on every bind so a recycled row acts on the request now at this
        // position, not the one it first showed.
        holder.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPayment(paymentRequest,"Reject");
            }
        });

        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmPayment(paymentRequest,"Accept");
            }
        });

        return listItemView;
    }

    static class PaymentRequestHolder {
        TextView userName;
        TextView paymentMode;
        TextView amountText;
        TextView balanceType;
        TextView bankText;
        TextView accountNoText;
        TextView dateText;
        Button acceptButton;
        Button rejectButton;
    }

    /**
     * Only this.items changes; getCount and getView follow it, while the list given to the
     * constructor stays inside ArrayAdapter.
     */
    public void updateItems(ArrayList<AccountDetails> requests) {
        this.items = requests;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
