/*
 * Shows a list of AccountDetails rows, each with its account number and edit and delete buttons,
 * and runs the edit and delete flows for them. The click listener classes store the dialog views,
 * preferences and progress helper in this adapter's package fields. Worker threads call
 * sendDeleteRequest or sendUpdateRequest. Each reply callback puts the raw text in the shared
 * response field and then posts a message code to responseHandler. The handler dismisses the
 * progress dialog, parses the XML reply and shows a result dialog; closing a success dialog
 * restarts BankList.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BankListAdapter extends ArrayAdapter<AccountDetails> {

    /**
     * Rows shown by getView and counted by getCount; updateItems swaps in a new list instead of
     * copying into this one.
     */
    private ArrayList<AccountDetails> items = new ArrayList<>();
    private int layoutResId;
    /**
     * The click listeners set this just before a request thread starts, and that thread then reads
     * the saved Username and Password from it.
     */
    SharedPreferences prefs;
    Context context;
    Activity activity;
    ArrayList<RechargeOperator> bankItems;
    ArrayList<String> bankNames;
    Spinner bankSpinner;
    /**
     * Set by DeleteConfirmListener or UpdateClickListener when they show the wait dialog; each
     * reply branch of responseHandler dismisses it, so it must be set before any message arrives.
     */
    ProgressDialogHelper progressHelper;
    /**
     * Row position of the latest delete or update request, written on worker threads by
     * DeleteRunnable and UpdateRunnable; static, so every instance shares it, and -1 until the
     * first request.
     */
    static int deleteIndex = -1;
    static int updateIndex = -1;
    /**
     * EditClickListener replaces these three each time an edit dialog opens, so UpdateRunnable,
     * CancelClickListener and the update branch act on the dialog opened most recently.
     */
    TextView detailsView;
    EditText nameInput;
    AlertDialog editDialog;
    /**
     * Entry text to preselect once the area list is loaded; when no entry equals it, the spinner
     * selects position 0, which is the placeholder.
     */
    static String defaultBankValue = "";

    public BankListAdapter(Context context, int layoutResourceId, ArrayList<AccountDetails> items, Activity activity) {
        super(context, layoutResourceId, items);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = items;
        this.activity = activity;
    }

    /**
     * Linear scan on each entry's toString: with [" - Select Area - ", "North", "South"], "South"
     * gives 2, while an absent "East" gives 0, the same as a match on the first entry.
     */
    private int findSpinnerPosition(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the text of the first child of the first descendant named tag: for
     * <Recharge><Id>7</Id><Area/></Recharge>, Id gives "7" and Area gives "". An absent tag makes
     * item(0) null and the chained call throws, which the handler's catch blocks handle.
     */
    private static String getXmlValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        return node != null ? node.getNodeValue() : "";
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        // Only a fresh row inflates the layout and looks up its views; a recycled row reuses the
        // ViewHolder kept in its tag.
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(layoutResId, parent, false);
            holder = new ViewHolder();
            holder.nameText = view.findViewById(R.id.tvName);
            holder.editButton = view.findViewById(R.id.bttnEdit);
            holder.deleteButton = view.findViewById(R.id.bttnDelete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final AccountDetails item = items.get(position);
        // The account number is rendered as HTML, and EditClickListener later copies this rendered
        // text, not the raw string.
        holder.nameText.setText(Html.fromHtml(item.getAccountNumber()));

        // Listeners are rebuilt on every bind because a recycled row may now show a different
        // position and item.
        holder.editButton.setOnClickListener(new EditClickListener(this, holder, position, item));
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this, item, position));

        return view;
    }

    public void updateItems(ArrayList<AccountDetails> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    // 0: delete result, 1: update result, 2: area list
    final Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the looper of the thread that builds the adapter,
            // so replies posted from the request callbacks are handled on that thread. Code 2
            // loads the area spinner, 1 is an update reply and 0 is a delete reply; any other code
            // returns without dismissing the progress dialog.
            int what = msg.what;

            if (what != 0) {
                if (what != 1) {
                    if (what != 2) {
                        return;
                    }

                    progressHelper.dismissProgress();

                    try {
                        System.out.println(response);
                        // Index 0 of both lists is a placeholder with opcode "0", and each parsed
                        // record goes into both lists, so spinner position i matches
                        // bankItems.get(i).
                        bankItems = new ArrayList<>();
                        bankNames = new ArrayList<>();
                        RechargeOperator defaultArea = new RechargeOperator();
                        defaultArea.setTitle(" - Select Area - ");
                        defaultArea.setOpcode("0");
                        bankItems.add(defaultArea);
                        bankNames.add(" - Select Area - ");

                        try {
                            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            DocumentBuilder builder = factory.newDocumentBuilder();
                            InputSource inputSource = new InputSource(new ByteArrayInputStream(response.getBytes()));
                            Document document = builder.parse(inputSource);
                            document.getDocumentElement().normalize();
                            NodeList nodeList = document.getElementsByTagName("Recharge");

                            // Two Recharge elements give three entries, counting the placeholder;
                            // with none, the spinner keeps its previous adapter and only a toast
                            // appears.
                            if (nodeList.getLength() > 0) {
                                for (int i = 0; i < nodeList.getLength(); i++) {
                                    Node node = nodeList.item(i);
                                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                                        Element element = (Element) node;
                                        RechargeOperator area = new RechargeOperator();

                                        String areaId = getXmlValue("Id", element);
                                        String areaName = getXmlValue("Area", element);

                                        area.setTitle(areaName);
                                        area.setOpcode(areaId);
                                        bankItems.add(area);
                                        bankNames.add(areaName);
                                    }
                                }

                                bankSpinner.setAdapter(new ArrayAdapter<>(context,
                                        android.R.layout.simple_spinner_dropdown_item, bankNames));
                                bankSpinner.setSelection(findSpinnerPosition(bankSpinner, defaultBankValue));
                            } else {
                                Toast.makeText(context, "No record(s) found", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                progressHelper.dismissProgress();

                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    InputSource inputSource = new InputSource(new ByteArrayInputStream(response.getBytes()));
                    Document document = builder.parse(inputSource);
                    document.getDocumentElement().normalize();
                    // Only the first data element is read; a reply without one shows no dialog,
                    // and the edit dialog stays open.
                    NodeList nodeList = document.getElementsByTagName("data");

                    if (nodeList.getLength() > 0) {
                        Element element = (Element) nodeList.item(0);
                        String status = getXmlValue("status", element);
                        String message = getXmlValue("message", element);

                        // The status must equal "Success" exactly, including case; the field is
                        // cleared and the edit dialog closed before the success dialog appears.
                        if (status.equals("Success")) {
                            nameInput.getText().clear();
                            editDialog.dismiss();
                            showSuccessDialog(message);
                        } else {
                            showErrorDialog(message);
                        }
                    }
                } catch (Exception e) {
                    // Covers malformed XML, a missing status or message tag and a null response;
                    // the exception message, possibly null, becomes the dialog text.
                    showErrorDialog(e.getMessage());
                }
                return;
            }

            progressHelper.dismissProgress();

            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                InputSource inputSource = new InputSource(new ByteArrayInputStream(response.getBytes()));
                Document document = builder.parse(inputSource);
                document.getDocumentElement().normalize();
                NodeList nodeList = document.getElementsByTagName("data");

                if (nodeList.getLength() > 0) {
                    Element element = (Element) nodeList.item(0);
                    String status = getXmlValue("status", element);
                    String message = getXmlValue("message", element);

                    if (status.equals("Success")) {
                        showSuccessDialog(message);
                    } else {
                        showErrorDialog(message);
                    }
                }
            } catch (Exception e) {
                showErrorDialog(e.getMessage());
            }
        }
    };

    /**
     * Reply text shared by all three branches; each callback assigns it just before posting its
     * code, so the handler parses whatever was stored last.
     */
    String response = "";

    /**
     * Runs on DeleteRunnable's thread. If building or starting the request throws, the exception
     * message is stored as the reply and 0 is still posted, so the handler still runs and
     * dismisses the wait dialog.
     */
    final void sendDeleteRequest(String url) {
        try {
            HttpRequestTask requestTask = new HttpRequestTask(context, url, new ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    response = result;
                    responseHandler.sendEmptyMessage(0);
                }

                @Override
                public void onFinish() {
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            response = e.getMessage();
            responseHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Same flow as sendDeleteRequest, posting 1 so the update branch handles the reply; called on
     * UpdateRunnable's thread.
     */
    final void sendUpdateRequest(String url) {
        try {
            HttpRequestTask requestTask = new HttpRequestTask(context, url, new ResponseCallback() {
                @Override
                public void onResponse(String result) {
                    response = result;
                    responseHandler.sendEmptyMessage(1);
                }

                @Override
                public void onFinish() {
                }
            });
            requestTask.execute();
        } catch (Exception e) {
            response = e.getMessage();
            responseHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Inflates my_dialog against the activity's content view without attaching it, so its layout
     * parameters resolve; OK only dismisses.
     */
    private void showErrorDialog(String message) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, root, false);
        TextView textView = dialogView.findViewById(R.id.tvDialogText);
        textView.setText(message);
        Button button = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Unlike showErrorDialog, OK also starts BankList and finishes the current screen, which
     * requires context to be an Activity.
     */
    private void showSuccessDialog(String message) {
        ViewGroup root = activity.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, root, false);
        TextView textView = dialogView.findViewById(R.id.tvDialogText);
        textView.setText(message);
        Button button = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, BankList.class);
                context.startActivity(intent);
                ((Activity) context).finish();
            }
        });
    }

    /**
     * Per-row view lookups, stored as the row's tag; EditClickListener reads nameText from it.
     */
    static class ViewHolder {
        ImageView editButton;
        ImageView deleteButton;
        TextView nameText;
    }
}
