/*
 * Shows ledger records as list rows. getView inflates the row layout only for new views and keeps
 * its six TextViews in a LedgerViewHolder tag. It then fills them with bold HTML text from the
 * RechargeRecord at that position. setItems swaps the backing list and redraws, and getXmlValue
 * and showMessage parse an XML reply and show its message in a dialog.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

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

public class LedgerAdapter extends ArrayAdapter<RechargeRecord> {
	 private ArrayList<RechargeRecord> items = new ArrayList<RechargeRecord>();
	     private int layoutId;
	     private Context context;
	    
	     /**
	      * response starts as an empty string; loader is read by the constructor's handler before
	      * it parses.
	      */
	     ProgressDialogHelper loader;
	     String response;
	     Activity activity;

	     public LedgerAdapter(Context context, int layoutId, ArrayList<RechargeRecord> items,Activity act) {
	          super(context, layoutId,  items);
	          // The handler is created but never kept, so no message ever reaches it
	          new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						// Message 0 first dismisses the progress dialog, then parses response as
						// XML and shows the first data element's message, or the exception text if
						// parsing fails.
						loader.dismissProgress();
						
						try {
							DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
					        InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));

					        Document doc = db.parse(is); 
					        doc.getDocumentElement().normalize();
					        NodeList nodes = doc.getElementsByTagName("data");
					        if (nodes.getLength() > 0) {
						             Element ele = (Element) nodes.item(0);
						             String status = getXmlValue("status", ele);
									 String msge = getXmlValue("message", ele);
									showMessage(msge);
						    }
					       
					       	
					           
							
							
							} catch (Exception ex) {
								showMessage(ex.getMessage());
							}	
						
						
						break;
					
					default:
						break;
					}
				}
			};
	          this.layoutId = layoutId;
	          this.context = context;
	          this.items=items;
	          response="";
	          this.activity=act;
	     }

			/**
			 * Returns the text of the first child of the first field element:
			 * <message>Done</message> gives Done and an empty <message/> gives an empty string,
			 * while a missing tag throws NullPointerException.
			 */
			private static String getXmlValue(String field, Element element) {
				NodeList nodeList = element.getElementsByTagName(field).item(0)
						.getChildNodes();
				Node value = nodeList.item(0);
				if (value != null)
					return value.getNodeValue();
				else
					return "";
			}
	    /**
	     * Replaces only this adapter's list reference, then notifies so getCount and getView read
	     * the new list.
	     */
	    public void setItems(ArrayList<RechargeRecord> items) {
	    	this.items=items;
	    	notifyDataSetChanged();
	    }

	    @Override
	    public int getCount() {
	        return items.size();
	    }
	    
	    @Override
	    public View getView(int position, View view, ViewGroup parent) {
	    	LedgerViewHolder holder;
	          if (view == null) {
	               // Requires an Activity context; otherwise the cast throws ClassCastException.
	               view = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
	               holder = new LedgerViewHolder();
	              holder.statusText = (TextView) view.findViewById(R.id.tvStatus);
	               holder.balanceTypeText = (TextView)view.findViewById(R.id.tvBalancetype);
	               holder.modeText = (TextView)view.findViewById(R.id.tvMode);
	               holder.dateText = (TextView)view.findViewById(R.id.tvDate);
	               holder.remarksText = (TextView)view.findViewById(R.id.tvRemarks);
	               holder.amountText = (TextView)view.findViewById(R.id.tvAmount);
	               Button transferButton = (Button)view.findViewById(R.id.bttnTransfer);
	               view.setTag(holder);
	          } else {
	               holder = (LedgerViewHolder)view.getTag();
	          }
	          final RechargeRecord item = items.get(position);
	          holder.balanceTypeText.setText(Html.fromHtml("<b>"+item.getBalanceType()+"</b>"));
	          holder.modeText.setText(Html.fromHtml("<b>"+item.getPaymentMode()+"</b>"));
	          holder.dateText.setText(Html.fromHtml("<b>"+item.getDate()+"</b>"));
	          holder.statusText.setText(Html.fromHtml("<b>"+item.getApproved()+"</b>"));
	          // Remarks and bank share one bold view, split by a line break.
	          holder.remarksText.setText(Html.fromHtml("<b>"+item.getRemarks()+"<br/>"+item.getBank()+"</b>"));
	          // Amount is prefixed with the rupee sign and colored, so 250 shows as ₹ 250.
	          holder.amountText.setText(Html.fromHtml("<font color='#007239'>₹ "+item.getAmount()+"</font>"));
	          return view;
	    }
	    static class LedgerViewHolder {
	          TextView amountText,balanceTypeText,modeText,remarksText,dateText,statusText;
	          
	     }
	    /**
	     * Inflates my_dialog using the activity's content view only for layout parameters, then
	     * shows it; the OK button dismisses it.
	     */
	    private void showMessage(String text){
	    	final ViewGroup parent = (ViewGroup)(activity.findViewById(android.R.id.content));
    		final View innerView = LayoutInflater.from(context).inflate(
    				R.layout.my_dialog, parent, false);
    		TextView tvTxt = (TextView) innerView.findViewById(R.id.tvDialogText);
    		tvTxt.setText(text);
    		Button okButton = (Button) innerView.findViewById(R.id.buttonOk);
    		AlertDialog.Builder alert = new AlertDialog.Builder(context);
    		alert.setView(innerView);
    		final AlertDialog dialog = alert.create();
    		dialog.show();
    		okButton.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				dialog.dismiss();
    			}
    		});
	    }
}
