/*
 * Fills a list or grid with TransactionDetails rows. Each row shows a multi-line HTML summary, a
 * cost, a status coloured by its value, a balance, a date line and a share button. Each label is
 * filled from a fixed getter, and that pairing, not the getter names, decides what appears; for
 * example, the status line is driven by getDate(). Rows are recycled through a holder kept in the
 * view tag. The share button hands a plain-text summary to startActivity as an ACTION_SEND intent.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

import java.util.ArrayList;

public class TransactionAdapter2 extends ArrayAdapter<TransactionDetails> {
    private Context context;
    private int layoutResource;
    private ArrayList<TransactionDetails> items = new ArrayList<>();

    public TransactionAdapter2(Context context, int layoutResource, ArrayList<TransactionDetails> items) {
        super(context, layoutResource, items);
        this.layoutResource = layoutResource;
        this.context = context;
        this.items = items;
    }

    public void updateItems(ArrayList<TransactionDetails> items){
        // Replaces only this adapter's own reference; the list passed to the superclass
        // constructor stays as it was.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TransactionViewHolder holder = null;

        if (row == null) {
            // The context must be an Activity, or this cast throws a ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResource, parent, false);

            holder = new TransactionViewHolder();
            holder.title = (TextView) row.findViewById(R.id.grid_item_title);
            holder.status = (TextView) row.findViewById(R.id.tvStatus);
            holder.cost = (TextView) row.findViewById(R.id.tvCost);
            holder.balance = (TextView) row.findViewById(R.id.tvBalance);
            holder.date = (TextView) row.findViewById(R.id.tvDate);
            holder.shareButton = (ImageView) row.findViewById(R.id.imgShare);

            row.setTag(holder);
        } else {
            // A recycled row already carries its holder, so the view lookups are skipped.
            holder = (TransactionViewHolder) row.getTag();
        }

        // Declared final so the click listener created below can capture this row's item.
        final TransactionDetails item = items.get(position);

        // Builds one HTML string in which <br/> breaks the lines. The value after each fixed label
        // comes from the getter beside it; for example, the text after "TransId: " is getStatus()
        // and the text after "Amount: " is getPaymentMode().
        holder.title.setText(Html.fromHtml("Type: " + item.getOperatorName()
                + "<br/>" + item.getAccountNo()
                + " - " + item.getRemarks()
                + "<br/>" + item.getBankName()
                + "<br/>TransId: " + item.getStatus()
                + "<br/>Surcharge: " + item.getType()
                + "<br/>Amount: " + item.getPaymentMode()));
        holder.cost.setText(Html.fromHtml("<font color='#007239'>\u20B9 " + item.getAmount() + "</font>"));
        // The colour is chosen from getDate(). Only the exact, case-sensitive values "Success" and
        // "Failure" get their own colours; anything else, such as "Pending", gets the third. The
        // text is upper-cased in every case, and a null value throws here.
        if (item.getDate().equals("Success")) {
            holder.status.setText(Html.fromHtml("<font color='#007239'>" + item.getDate().toUpperCase() + "</font>"));
        } else if(item.getDate().equals("Failure")) {
            holder.status.setText(Html.fromHtml("<font color='#ff0000'>" + item.getDate().toUpperCase() + "</font>"));
        } else{
            holder.status.setText(Html.fromHtml("<font color='#0077CC'>" + item.getDate().toUpperCase() + "</font>"));
        }
        holder.balance.setText(Html.fromHtml("<font color='#00abea'>\u20B9 " + item.getBalance() + "</font>"));
        // The date view shows getTransactionId(), parsed as HTML.
        holder.date.setText(Html.fromHtml(item.getTransactionId()));

        // A new listener is set on every bind and replaces the previous one, so a recycled row
        // always shares its current item.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The share text uses its own labels for the same getters; for example,
                // getStatus() follows "OperatorId:" here but "TransId:" on screen.
                String shareBody = "Type: " + item.getOperatorName()
                        + "\nAccountname: " + item.getAccountNo()
                        + "\nAccountno: " + item.getRemarks()
                        + "\nBankname: " + item.getBankName()
                        + "\nOperatorId: " + item.getStatus()
                        + "\nAmount: " + item.getPaymentMode()
                        + "\nBalance: " + item.getBalance();
                // The subject carries getReferenceNo(), a value the row itself does not display.
                String shareSub = "Transaction details for a TransactionId: "+ item.getReferenceNo();
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Started through the adapter's context. If no installed app handles ACTION_SEND,
                // startActivity throws ActivityNotFoundException.
                context.startActivity(sendIntent);
            }
        });

        return row;
    }

    /**
     * Caches a row's child views so they are looked up once per inflated row.
     */
    static class TransactionViewHolder {
        TextView title;
        TextView status;
        TextView cost;
        TextView balance;
        TextView date;
        ImageView shareButton;
    }
}
