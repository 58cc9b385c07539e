/*
 * Fills list rows with bank beneficiary details taken from a list of BankInfo records. When a row
 * is first inflated, getView looks up its three TextViews once and keeps them in a
 * BeneficiaryViewHolder stored as the view's tag. It then writes HTML-formatted text for the item
 * at the given position into those views. setItems swaps the backing list and asks the list to
 * redraw.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

import java.util.ArrayList;

public class BeneficiaryAdapter extends ArrayAdapter<BankInfo> {
	 /**
	  * Backing list read by getCount and getView; setItems replaces only this reference, not the
	  * list handed to the superclass.
	  */
	 private ArrayList<BankInfo> items = new ArrayList<BankInfo>();
	     private int layoutId;
	     private Context context;

	     public BeneficiaryAdapter(Context context, int layoutId, ArrayList<BankInfo> items) {
	          super(context, layoutId,  items);
	          this.layoutId = layoutId;
	          this.context = context;
	          this.items=items;
	     }

	    public void setItems(ArrayList<BankInfo> items) {
	         this.items = items;
	         notifyDataSetChanged();
	    }

	    @Override
	    public int getCount() {
	        return items.size();
	    }
	    

	    
	    
	    @Override
	    public View getView(int position, View view, ViewGroup parent) {
	    	BeneficiaryViewHolder holder;
	          if (view == null) {
	               // Casting context to Activity means the adapter must be built with an Activity
	               // context, or the first new row throws ClassCastException.
	               view = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
	               holder = new BeneficiaryViewHolder();
	               holder.detailsText = (TextView) view.findViewById(R.id.tvDetails);
	               holder.branchText = (TextView)view.findViewById(R.id.tvBranch);
	               holder.nameText = (TextView)view.findViewById(R.id.tvName);
	               ImageView imageView = (ImageView)view.findViewById(R.id.grid_item_image);
	               view.setTag(holder);
	          } else {
	               holder = (BeneficiaryViewHolder)view.getTag();
	          }
	          final BankInfo item = items.get(position);
	          // Three lines in one view: for example, account 1234, IFSC ABCD0 and bank code 7
	          // render as 1234, then ABCD0 in bold colored text, then 7.
	          holder.detailsText.setText(Html.fromHtml(item.getAccountNumber()+"<br/>"+"<b><font color='#72A333'>"+item.getIfscCode()+"</font></b>"+"<br/>"+item.getBankCode()));
	          holder.nameText.setText(Html.fromHtml("<font color='#00abea'>"+item.getAccountHolder()+"</font>"));
	          holder.branchText.setText(Html.fromHtml("<font color='#007239'>"+item.getBranchName()+"</font>"));
	          return view;
	    }
	    static class BeneficiaryViewHolder {
	          TextView detailsText, nameText, branchText;
	     }
}
