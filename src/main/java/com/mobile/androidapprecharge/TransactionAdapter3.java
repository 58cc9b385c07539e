/*
 * Renders transaction history rows from a list of BillDetails and lets callers swap that list.
 * getCount and getView both read the adapter's own items list, so the row count and contents
 * follow setItems rather than the list given to super. Each row gets ten text fields, with the
 * status coloured by its value and the amount and balance prefixed with a rupee sign.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

import java.util.ArrayList;

public class TransactionAdapter3 extends ArrayAdapter<BillDetails> {
	 
    private Context context; 
    private ArrayList<BillDetails> items = new ArrayList<BillDetails>();
    private int layoutId;
    /**
     * The context must be an Activity, because getView casts it to get a layout inflater.
     */
    public TransactionAdapter3(Context context, int textViewResourceId, ArrayList<BillDetails> objects2, Activity activity) { 
	super(context, textViewResourceId, objects2); 
	layoutId = textViewResourceId;
	this.context = context; 
	this.items = objects2;
	}
 
    /**
     * Replaces only the local list, not the one held by super; getCount and getView read the local
     * list, so they stay in step, and notifyDataSetChanged redraws the list.
     */
    public void setItems(ArrayList<BillDetails> items) {
		this.items = items;
		notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        return items.size();
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) { 
		TransactionViewHolder viewHolder;   
    	
    	if (convertView == null) {  
	        convertView = ((Activity)context).getLayoutInflater().inflate(this.layoutId, parent, false);  
	        viewHolder = new TransactionViewHolder();  
	        viewHolder.accountName  = (TextView) convertView.findViewById(R.id.tvAccountName);
	        viewHolder.accountNo = (TextView) convertView.findViewById(R.id.tvAccountNo);
	        viewHolder.transactionType = (TextView) convertView.findViewById(R.id.tvTtype);
	        viewHolder.bank = (TextView) convertView.findViewById(R.id.tvBank);
	        viewHolder.ifsc = (TextView) convertView.findViewById(R.id.tvIFSC);
	        viewHolder.date = (TextView) convertView.findViewById(R.id.tvDate);
	        viewHolder.status = (TextView) convertView.findViewById(R.id.tvStatus);
	        viewHolder.transactionId = (TextView) convertView.findViewById(R.id.tvTransactionId);
	        viewHolder.amount = (TextView) convertView.findViewById(R.id.tvAmount);
	        viewHolder.balance = (TextView) convertView.findViewById(R.id.tvBalance);
	        
	        convertView.setTag(viewHolder); 
    	}
    	else {  
    		viewHolder = (TransactionViewHolder) convertView.getTag();  
    	}
    	
  	  final BillDetails item = items.get(position);
        // View names and BillDetails getters pair up unevenly, e.g. tvAccountName shows the
        // transaction id and tvDate shows the circle; this mapping decides what each label
        // displays.
        viewHolder.accountName.setText(item.getTransactionId());
        viewHolder.bank.setText(Html.fromHtml(item.getCustomerName()));
        viewHolder.ifsc.setText(Html.fromHtml(item.getDueAmount()));
        viewHolder.transactionType.setText(Html.fromHtml(item.getAccountNo()));
        viewHolder.accountNo.setText(Html.fromHtml(item.getOperatorCode()));
        
        // Exact "Success" and "Failure" get their own colours; any other value, e.g. "Pending",
        // gets the third. A null status throws here.
        if(item.getStatus().equals("Success"))
        	viewHolder.status.setText(Html.fromHtml("<font color='#007239'>" + item.getStatus() + "</font>"));
        else if(item.getStatus().equals("Failure"))
        	viewHolder.status.setText(Html.fromHtml("<font color='#ff0000'>" + item.getStatus() + "</font>")); 
        else
        	viewHolder.status.setText(Html.fromHtml("<font color='#0077CC'>" + item.getStatus() + "</font>"));
        
        viewHolder.date.setText(Html.fromHtml(item.getCircle()));
        viewHolder.transactionId.setText(Html.fromHtml(item.getDueDate()));
        // Joining a String with the Spanned result calls toString, so any markup styling is lost
        // and plain text follows the rupee sign.
        viewHolder.amount.setText("₹ " +Html.fromHtml(item.getMessage()));
        viewHolder.balance.setText("₹ " +Html.fromHtml(item.getCategory()));
        
        return convertView;  
    }
     
    static class TransactionViewHolder {  
        TextView accountName;
        TextView accountNo;
        TextView transactionType;
        TextView bank;
        TextView ifsc;
        TextView status;
        TextView date;
        TextView transactionId;
        TextView amount;
        TextView balance;
    }
}
