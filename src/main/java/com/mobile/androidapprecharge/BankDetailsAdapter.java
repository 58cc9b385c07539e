/*
 * Shows a list of saved bank accounts and lets the user edit or delete each one through a remote
 * service. Each row's buttons open listeners that start a background thread. That thread builds a
 * request URL from stored credentials and row data. A FetchTask callback then stores the reply in
 * responseText and posts a message code to the handler: 0 for delete, 1 for update, 2 for the bank
 * list. The handler parses the XML reply and either fills the bank spinner or shows a result
 * dialog. The edit dialog's views, the bank options and the chosen ids live in adapter fields
 * shared by the listeners, so each new edit dialog replaces the previous one's views in these
 * fields.
 */
package com.mobile.androidapprecharge;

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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BankDetailsAdapter extends ArrayAdapter<AccountDetails> {
    private int layoutResId;

    Context context;
    /**
     * Rows come from this list, not from ArrayAdapter's own copy; getCount and updateData use it
     * so that a replacement list drives the rows.
     */
    private ArrayList<AccountDetails> bankList = new ArrayList<AccountDetails>();

    Activity activity;

    /**
     * Static, so shared by every adapter instance; these hold the row position of the last edit,
     * delete or update request.
     */
    static int editPosition = -1;
    /**
     * Text of the row being edited, copied in EditButtonListener and matched by
     * findSpinnerPosition to preselect the bank and account type spinners.
     */
    static String bankName = "", accountType = "";
    static int deletePosition = -1;
    static int updatePosition = -1;

    ArrayList<String> bankNames;
    SharedPreferences prefs;
    ProgressDialogHelper progressHelper;
    /**
     * Last server reply, written by each FetchCallback just before it posts a message; one field
     * serves all three requests, so the handler reads whatever arrived most recently.
     * selectedBankId and selectedBankName come from BankSelectedListener, and selectedAccountType
     * comes from UserTypeSelectedListener.
     */
    String responseText = "", selectedBankId, selectedAccountType = "",selectedBankName;

    /**
     * Index 0 is a placeholder; UserTypeSelectedListener compares against this exact text to skip
     * it.
     */
    static final String[] accountTypes = {
            " - Select AccountType - ",
            "Current",
            "Saving"
    };

    /**
     * These views are set each time the edit dialog is built, read by UpdateRequestTask and
     * cleared by handler case 1.
     */
    EditText accountNameField, accountNoField, ifscField, branchField;

    TextView detailsText;
    Spinner accountTypeSpinner, bankSpinner;
    ArrayAdapter<String> accountTypeAdapter;
    AlertDialog dialog;

    public BankDetailsAdapter(Context context, int layoutResourceId,
                              ArrayList<AccountDetails> bData, Activity act) {
        super(context, layoutResourceId, bData);
        layoutResId = layoutResourceId;
        this.context = context;
        bankList = bData;
        activity = act;
    }

    /**
     * Returns the index of the first item whose toString equals text, or 0 when none does, so an
     * unknown value falls back to the placeholder; for example "Saving" in accountTypes gives 2,
     * while "Savings" gives 0.
     */
    int findSpinnerPosition(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(text))
                return i;
        }
        return 0;
    }

    /**
     * Runs on the Looper of the thread that creates the adapter; the message code picks which
     * request's reply in responseText to handle, and each branch dismisses the progress dialog
     * first.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case 0: // Delete
                    progressHelper.dismissProgress();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        InputStream stream = new ByteArrayInputStream(responseText.getBytes());
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        // Expects a reply like
                        // <data><status>Success</status><message>...</message></data>; only the
                        // first data element counts, and a reply without one shows nothing.
                        Document doc = db.parse(new InputSource(stream));
                        doc.getDocumentElement().normalize();
                        NodeList nodeLst = doc.getElementsByTagName("data");
                        if (nodeLst.getLength() > 0) {
                            Element e = (Element) nodeLst.item(0);
                            String status = getXmlValue("status", e);
                            String message = getXmlValue("message", e);
                            // Only the exact text "Success" counts; the success dialog's OK button
                            // then reopens the list screen. Any parse failure or missing tag lands
                            // in the catch and shows the exception message.
                            if (status.equals("Success")) {
                                showSuccessDialog(message);
                            } else {
                                showErrorDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showErrorDialog(e.getMessage());
                    }
                    break;
                case 1: // Update
                    progressHelper.dismissProgress();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory
                                .newInstance();
                        InputStream stream = new ByteArrayInputStream(
                                responseText.getBytes());
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db.parse(new InputSource(stream));
                        doc.getDocumentElement().normalize();
                        NodeList nodeLst = doc.getElementsByTagName("data");
                        if (nodeLst.getLength() > 0) {
                            Element e = (Element) nodeLst.item(0);
                            String status = getXmlValue("status", e);
                            String message = getXmlValue("message", e);
                            // Clears the edit form and resets both spinners to their placeholders
                            // before closing the dialog, so the fields hold nothing stale.
                            if (status.equals("Success")) {
                                accountNameField.getText().clear();
                                accountNoField.getText().clear();
                                ifscField.getText().clear();
                                branchField.getText().clear();
                                bankSpinner.setSelection(0);
                                accountTypeSpinner.setSelection(0);
                                dialog.dismiss();
                                showSuccessDialog(message);
                            } else {
                                showErrorDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showErrorDialog(e.getMessage());
                    }
                    break;
                case 2:
                    progressHelper.dismissProgress();
                    try {
                        System.out.println(responseText);
                        // Fresh lists on each load; bankOptions and bankNames are filled in the
                        // same order with the placeholder at index 0, so spinner position i
                        // matches bankOptions.get(i) in BankSelectedListener.
                        bankOptions = new ArrayList<>();
                        bankNames = new ArrayList<>();

                        RechargeOperator blankBank = new RechargeOperator();
                        blankBank.setTitle(" - Select Area - ");
                        // Placeholder opcode "0" is what selectedBankId becomes if the user leaves
                        // the first entry chosen.
                        blankBank.setOpcode("0");
                        bankOptions.add(blankBank);
                        bankNames.add(" - Select Area - ");

                        try {
                            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                            DocumentBuilder db = dbf.newDocumentBuilder();
                            Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseText.getBytes())));
                            doc.getDocumentElement().normalize();
                            NodeList nodes = doc.getElementsByTagName("Recharge");


                            // With no Recharge elements the spinner gets no adapter and only a
                            // toast is shown.
                            if (nodes.getLength() > 0) {
                                for (int i = 0; i < nodes.getLength(); i++) {
                                    Node node = nodes.item(i);
                                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                                        Element element = (Element) node;

                                        RechargeOperator bank = new RechargeOperator();
                                        // Each Recharge element gives Id as the opcode, sent later
                                        // as Bankid, and Bank as the title shown.
                                        String id = getXmlValue("Id", element);
                                        String title = getXmlValue("Bank", element);
                                        bank.setTitle(title);
                                        bank.setOpcode(id);

                                        bankOptions.add(bank);
                                        bankNames.add(title);
                                    }
                                }

                            ArrayAdapter<String> bankAdapter = new ArrayAdapter<>(
                                    context,
                                    android.R.layout.simple_spinner_dropdown_item,
                                    bankNames
                            );
                            bankSpinner.setAdapter(bankAdapter);
                            // Preselects the bank whose title matches the row's bank text, or the
                            // placeholder when none matches.
                            int spinnerPosition = findSpinnerPosition(bankSpinner, bankName);
                            bankSpinner.setSelection(spinnerPosition);
                            }
                            else{
                                Toast.makeText(context,"No record(s) found",Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception err) {
                            err.printStackTrace();
                        }

                    } catch (Exception err) {
                        err.printStackTrace();
                    }
                    break;

            }
        }
    };

    /**
     * Returns the text of the first child of the first strTag element under e, for example
     * "Success" for <status>Success</status>, or "" for an empty element. A missing tag makes
     * item(0) null and throws NullPointerException. The handler's catch blocks turn that into an
     * error dialog in cases 0 and 1, and into a printed stack trace in case 2.
     */
    private static String getXmlValue(String strTag, Element e) {
        NodeList nl = e.getElementsByTagName(strTag).item(0).getChildNodes();
        String value = "";
        if (nl.item(0) != null) {
            value = nl.item(0).getNodeValue();
        }
        return value;
    }

    /**
     * Starts a FetchTask for the delete URL; the reply is stored before posting code 0 so the
     * handler reads it. If creating or starting the task throws, the exception message is stored
     * instead and the same code is posted, so the handler treats it as the reply.
     */
    final void deleteBank(String linkUrl) {
        try {
            FetchTask task = new FetchTask(context, linkUrl,
                    new FetchCallback() {
                        @Override
                        public void onResponse(String response) {
                            responseText = response;
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onFinish() {

                        }

                    });
            task.execute();
        } catch (Exception err) {
            responseText = err.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Same pattern as deleteBank, with message code 1 for the update reply.
     */
    final void updateBank(String linkUrl) {
        try {
            FetchTask task = new FetchTask(context, linkUrl,
                    new FetchCallback() {
                        @Override
                        public void onResponse(String response) {
                            responseText = response;
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
            task.execute();
        } catch (Exception err) {
            responseText = err.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Same pattern with message code 2; the reply fills the bank spinner of the open edit dialog.
     */
    final void loadBankList(String linkUrl) {
        try {
            FetchTask task = new FetchTask(context, linkUrl,
                    new FetchCallback() {
                        @Override
                        public void onResponse(String response) {
                            responseText = response;
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
            task.execute();
        } catch (Exception err) {
            responseText = err.getMessage();
            handler.sendEmptyMessage(2);
        }
    }

    private void showErrorDialog(String message) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // The activity content view is passed only to give the inflated layout its parameters;
        // attachToRoot is false, so the dialog, not the container, holds the view.
        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
        View dialogLayout = inflater.inflate(R.layout.my_dialog, container, false);

        TextView dialogText = dialogLayout.findViewById(R.id.tvDialogText);
        dialogText.setText(message);

        Button buttonOk = dialogLayout.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The listener is attached after show, and alertDialog is final so the click can dismiss
        // it.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Same layout as the error dialog, but OK also starts BankDetalisList and finishes the current
     * activity, which is how the list shows the changed data. Requires context to be an Activity.
     */
    private void showSuccessDialog(String message) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
        View dialogLayout = inflater.inflate(R.layout.my_dialog, container, false);

        TextView dialogText = dialogLayout.findViewById(R.id.tvDialogText);
        dialogText.setText(message);

        Button buttonOk = dialogLayout.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogLayout);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(context, BankDetalisList.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        // Reuses the holder stored in the row's tag when Android passes a recycled row, so
        // findViewById runs only when a row is first inflated.
        BankViewHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            holder = new BankViewHolder();
            holder.bankView = (TextView) row.findViewById(R.id.tvBank);
            holder.accountTypeView = (TextView) row
                    .findViewById(R.id.tvAccountType);
            holder.accountNameView = (TextView) row
                    .findViewById(R.id.tvAccountName);
            holder.accountNoView = (TextView) row.findViewById(R.id.tvAccountNo);
            holder.ifscView = (TextView) row.findViewById(R.id.tvIFSC);
            holder.branchView = (TextView) row.findViewById(R.id.tvBranch);
            holder.editButton = (ImageView) row.findViewById(R.id.bttnEdit);
            holder.deleteButton = (ImageView) row.findViewById(R.id.bttnDelete);

            row.setTag(holder);
        } else {
            holder = (BankViewHolder) row.getTag();
        }

        AccountDetails bank = bankList.get(position);

        // Each field is rendered through Html.fromHtml, so markup in the data shows formatted; the
        // text views get the record's getters as paired here, and EditButtonListener later reads
        // these views back.
        holder.bankView.setText(Html.fromHtml(bank.getAccountNumber()));
        holder.accountTypeView.setText(Html.fromHtml(bank.getMobile()));
        holder.accountNameView.setText(Html.fromHtml(bank.getIfscCode()));
        holder.accountNoView.setText(Html.fromHtml(bank.getBankName()));
        holder.ifscView.setText(Html.fromHtml(bank.getAddress()));
        holder.branchView.setText(Html.fromHtml(bank.getBranch()));

        // New listeners are made on every bind, so a recycled row always acts on its current
        // position and record.
        holder.editButton.setOnClickListener(new EditButtonListener(this,holder,position,bank));
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this,bank,position));
        return row;
    }

    /**
     * Replaces the list reference and refreshes; ArrayAdapter's own copy stays as given to the
     * constructor, which is why getCount reads bankList.
     */
    public void updateData(ArrayList<AccountDetails> bankList) {
        this.bankList = bankList;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bankList.size();
    }

    /**
     * Caches a row's views so getView need not look them up again; EditButtonListener also reads
     * the displayed text from it.
     */
    static class BankViewHolder {
        TextView bankView, accountTypeView, accountNameView, accountNoView,
                ifscView, branchView;
        ImageView editButton, deleteButton;
    }

    /**
     * Bank choices from the last list load, index-aligned with the bank spinner.
     */
    ArrayList<RechargeOperator> bankOptions;

/**
 * Asks for confirmation before deleting; the record and position are captured when the row is
 * bound.
 */
static class DeleteClickListener implements View.OnClickListener {
    final AccountDetails details;
    final int position;
    final BankDetailsAdapter adapter;

    DeleteClickListener(final BankDetailsAdapter bankDetailsAdapter, AccountDetails currentRecord, int pos) {
        adapter = bankDetailsAdapter;
        details = currentRecord;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        // The message names the record by getIfscCode, which getView shows in accountNameView.
        new AlertDialog.Builder(adapter.context).setTitle("Are you sure?")
                .setMessage("Want to delete bank details: " + details.getIfscCode())

                .setPositiveButton("Yes", new DeleteConfirmListener(this))
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();

                    }
                })

                .show();
    };
}

/**
 * Runs when Yes is pressed in the delete confirmation.
 */
static class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteClickListener deleteListener;

    DeleteConfirmListener(DeleteClickListener deleteClickListener) {
        deleteListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // prefs is loaded here before the thread starts because DeleteRequestTask reads the
        // credentials from it; handler case 0 dismisses the progress dialog.
        deleteListener.adapter.prefs = deleteListener.adapter.context.getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        deleteListener.adapter.progressHelper = ProgressDialogHelper.getInstance();
        deleteListener.adapter.progressHelper.showProgress(deleteListener.adapter.context, deleteListener.adapter.context.getString(R.string.title_pleasewait), false);

        Thread thread = new Thread(new DeleteRequestTask(this));
        thread.start();
    }
}
}
