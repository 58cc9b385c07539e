/*
 * Shows recharge-history rows whose buttons depend on each receipt's status, a share action that
 * sends a plain-text summary through an ACTION_SEND intent, and a complaint dialog that submits
 * remarks to the server's dispute.aspx page. A complaint goes from the row's complain button to
 * the dialog's submit button, which starts a background thread that builds the URL and calls
 * sendComplainRequest. The fetch callback stores the reply in the shared response field and posts
 * message 1 to responseHandler, which parses the XML and reports through showMessageDialog. The
 * complaint dialog, remarks field, preferences and progress helper are shared fields overwritten
 * on each use, so only the latest complaint dialog is tracked.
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
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RechargeListAdapter extends ArrayAdapter<ReceiptDetails>{
    private int layoutId;
    private Context context;
    /**
     * This is the list that getCount and getView read; the constructor and setItems replace it.
     */
    private ArrayList<ReceiptDetails> items = new ArrayList<ReceiptDetails>();

    /**
     * Reassigned by every getView call, so after a bind it points at that row's holder; the click
     * listeners capture receipts, not this field.
     */
    RechargeViewHolder holder;
    /**
     * Assigned whenever a complaint dialog opens. The Cancel listener and a Success reply in
     * responseHandler close whichever dialog was opened last.
     */
    AlertDialog complainDialog;
    /**
     * The remarks box of the latest complaint dialog. Its text becomes the message parameter, and
     * it is cleared on Cancel or on a Success reply.
     */
    EditText remarksInput;
    SharedPreferences prefs;
    /**
     * Obtained when Submit is clicked and dismissed by responseHandler, so a reply is expected
     * only after a submit has set it.
     */
    ProgressDialogHelper progressHelper;

    /**
     * Recorded when a complaint dialog opens; the request URL reads the provider name from the
     * receipt directly.
     */
    String rechargeId;


    // 1: complaint response
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            // The handler reads the shared response field, so each callback writes response before
            // posting the code. The no-argument Handler is bound to the looper of the thread that
            // constructs the adapter, and handleMessage runs there.
            switch (m.what) {
                case 1:
                    System.out.println("output: " + response);
                    progressHelper.dismissProgress();
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                        // getBytes uses the platform default charset. If response is not XML, for
                        // example an exception message stored by sendComplainRequest, parsing
                        // throws and the catch shows the exception text.
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();

                        NodeList nList = doc.getElementsByTagName("data");

                        // Only the first <data> element is read. A reply without one just
                        // dismisses the progress dialog and shows nothing.
                        if(nList.getLength()>0) {
                            Element element = (Element) nList.item(0);
                            String status = getXmlValue("status", element);
                            String message = getXmlValue("message", element);
                            // The "Success" match is exact and case-sensitive. On success the
                            // dialog closes and the remarks are cleared, and in every case with a
                            // <data> element the server's message is shown.
                            if(status.equals("Success")) {
                                complainDialog.cancel();
                                remarksInput.getText().clear();
                            }
                            showMessageDialog(message);

                        }
                    } catch (Exception e) {
                        showMessageDialog(e.getMessage());
                    }
                    break;
                // Code 0 parses the same reply shape and shows the server message whenever the
                // status is not "Success".
                case 0:
                    progressHelper.dismissProgress();

                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();

                        NodeList nList = doc.getElementsByTagName("data");

                        if (nList.getLength()>0){
                            Element element = (Element) nList.item(0);
                            String status = getXmlValue("status", element);
                            String message = getXmlValue("message", element);

                            if (status.equals("Success")) {
                                Intent nintent = new Intent(context, DeleteBene.class);
                            }
                            else {
                                showMessageDialog(message);
                            }
                        }
                    } catch (Exception e) {
                        showMessageDialog(e.getMessage());
                    }
                    break;
            }
        }
    };

    String response="";

    /**
     * Returns the text of the first child of the first <key> element under element, or "" when
     * that element has no children. For example, <status>Success</status> gives "Success" and
     * <message/> gives "". If no <key> element exists, item(0) is null and the call throws
     * NullPointerException, which the handler's catch turns into a dialog.
     */
    private static String getXmlValue(String key, Element element) {
        NodeList nodes = element.getElementsByTagName(key).item(0).getChildNodes();
        if(nodes.item(0)!=null)
            return nodes.item(0).getNodeValue();
        else return "";
    }

    /**
     * Called on the submit thread. The callback stores the data and posts message 1, so parsing
     * and dialogs happen on the handler's thread. If building or executing the task throws, the
     * exception text becomes the response and message 1 is still posted.
     */
    private void sendComplainRequest(String url) {
        try {
            FetchTask task = new FetchTask(context, url, new FetchCallback() {
                @Override
                public void onResponse(String data) {
                    response = data;
                    responseHandler.sendEmptyMessage(1);
                }

                @Override
                public void onFinish() {

                }
            });
            task.execute();
        } catch (Exception e) {
            response = e.getMessage();
            responseHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Inflates my_dialog with the activity's content view as the layout parent but does not attach
     * it, then wraps it in a new AlertDialog. The OK button dismisses only this dialog instance.
     */
    private void showMessageDialog(String message) {
        ViewGroup viewGroup = ((Activity)context).findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);


        TextView textView = dialogView.findViewById(R.id.tvDialogText);
        textView.setText(message);
        Button okbutton = dialogView.findViewById(R.id.buttonOk);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        okbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Keeps the caller's list reference rather than a copy, then redraws the list.
     */
    public void setItems(ArrayList<ReceiptDetails> newItems) {
        items = newItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public RechargeListAdapter(Context context,
                               int layoutId,
                               ArrayList<ReceiptDetails> items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
        this.context = context;
        this.items = items;
    }

    /**
     * Inflates and caches child views only for new rows. The rest of the method rebinds text,
     * visibility and listeners on every call, because recycled rows carry the previous item's
     * state.
     */
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);

            holder = new RechargeViewHolder();
            holder.titleView = (TextView) row.findViewById(R.id.grid_item_title);
            holder.statusView = (TextView) row.findViewById(R.id.tvStatus);
            holder.costView = (TextView) row.findViewById(R.id.tvCost);
            holder.balanceView = (TextView) row.findViewById(R.id.tvBalance);
            holder.dateView = (TextView) row.findViewById(R.id.tvDate);
            holder.complainButton = (Button) row.findViewById(R.id.bttnComplain);
            holder.detailsButton = (Button) row.findViewById(R.id.bttnDetails);
            holder.imageView = (ImageView) row.findViewById(R.id.grid_item_image);
            holder.shareButton = (ImageView) row.findViewById(R.id.imgShare);

            row.setTag(holder);
        } else {
            holder = (RechargeViewHolder) row.getTag();
        }

        // Declared final so the share and complaint listeners created for this row capture this
        // receipt. Both listeners are replaced on every bind, so a recycled row never acts on an
        // older receipt.
        final ReceiptDetails receipt = items.get(position);
        // If getTransactionDate equals "Failure", both buttons are hidden, with details left
        // INVISIBLE so it keeps its space. Otherwise, if getReceiptDate equals "True", only
        // details shows; else only complain shows. Each branch sets both buttons, so no visibility
        // leaks between recycled rows.
        if(receipt.getTransactionDate().equals("Failure")){
            holder.detailsButton.setVisibility(View.INVISIBLE);
            holder.complainButton.setVisibility(View.GONE);
        }
        else
            if(receipt.getReceiptDate().equals("True")){
            holder.detailsButton.setVisibility(View.VISIBLE);
                holder.complainButton.setVisibility(View.GONE);
                System.out.println(receipt.getReceiptDate()+" bttndetails");
        }
        else {
                holder.complainButton.setVisibility(View.VISIBLE);
                holder.detailsButton.setVisibility(View.GONE);
                System.out.println(receipt.getReceiptDate()+" bttncomplain");
            }
        // Joins several receipt fields into one HTML string; Html.fromHtml renders the <b> and
        // <br/> tags as bold text and line breaks.
        holder.titleView.setText(Html.fromHtml(receipt.getCustomerPhone()+" ("+receipt.getDueDate()+")<br/><b>"+receipt.getTicketNo()+"</b><br/><br/>OperatorId: "+receipt.getErrorMessage()+"<br/>CommAmt: "+receipt.getDiscount()+"<br/>Amount: "+receipt.getPlanName()));
        holder.costView.setText(Html.fromHtml("<font color='#007239'>" + "\u20B9 " + receipt.getServiceName() + "</font>"));
        holder.statusView.setText(Html.fromHtml(receipt.getTransactionDate().toUpperCase()));
        holder.balanceView.setText(Html.fromHtml("<font color='#00abea'>" + "\u20B9 " + receipt.getTotalAmount() + "</font>"));
        holder.dateView.setText(Html.fromHtml(receipt.getSerialNo()));
        // The image location is taken from getCustomerName, and Picasso loads it into this row's
        // image view.
        Picasso.get().load(receipt.getCustomerName()).into(holder.imageView);
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                String shareBody = "User: "+receipt.getNote()+ "\nOperator: " + receipt.getCustomerPhone() + " ("+receipt.getDueDate()+")" +
                        "\nNumber: " + receipt.getTicketNo() + "\nAmount: " + receipt.getPlanName()+"\nOperatorId: " + receipt.getErrorMessage() +
                        "\nBalance: " + receipt.getTotalAmount() + "\nDate: " + receipt.getSerialNo();
                // The subject uses getProviderName, the same value the complaint flow sends as
                // rechargeId.
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Recharge details for RechargeId: " + receipt.getProviderName());
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                context.startActivity(shareIntent);
            }
        });

        holder.complainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                // Inflated with a null parent because the AlertDialog supplies the container.
                View dialogView = inflater.inflate(R.layout.input_dailog, null);
                TextView tvDetails = (TextView) dialogView.findViewById(R.id.tvDetails);
                remarksInput = (EditText) dialogView.findViewById(R.id.etRemarks);
                rechargeId = receipt.getProviderName();
                tvDetails.setText("Complain for recharge id: " + receipt.getProviderName() + "\nNumber: " + receipt.getTicketNo());
                // Not cancelable, so the dialog closes only through Cancel or a Success reply.
                dialogBuilder.setCancelable(false);
                dialogBuilder.setView(dialogView);
                Button bttnCancel = (Button) dialogView.findViewById(R.id.bttnCancel);
                Button bttnSubmit = (Button) dialogView.findViewById(R.id.bttnSubmit);
                complainDialog = dialogBuilder.create();

                bttnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Preferences and the progress helper are fetched on each submit. The
                        // progress dialog is not cancelable and stays up until responseHandler
                        // dismisses it.
                        prefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                        progressHelper = ProgressDialogHelper.getInstance();
                        progressHelper.showProgress(context, context.getString(R.string.title_pleasewait), false);
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Username and Password come from MyPrefs with a null default,
                                    // and each value is URL-encoded as UTF-8. If encoding throws,
                                    // the exception is printed and no request is sent.
                                    sendComplainRequest(AppConfig.baseUrl+"dispute.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username",null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password",null), "UTF-8") +
                                            "&message=" +  URLEncoder.encode(remarksInput.getText().toString(), "UTF-8") + "&rechargeId=" + URLEncoder.encode(receipt.getProviderName(), "UTF-8"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                });

                bttnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        remarksInput.getText().clear();
                        complainDialog.dismiss();
                    }
                });

                complainDialog.show();
            }
        });


        return row;
    }

    /**
     * One holder is created per inflated row and stored in its tag, caching the nine child views.
     */
    static class RechargeViewHolder {
        TextView titleView;
        TextView statusView;
        TextView costView;
        TextView balanceView;
        TextView dateView;
        ImageView imageView;
        ImageView shareButton;
        Button complainButton;
        Button detailsButton;
    }
}
