/*
 * Shows recharge history rows with status, amounts, an image loaded by URL, and share, details and
 * complaint buttons, and sends complaints to the server. getView binds a ReceiptDetails record,
 * picks which button shows from its status fields and attaches click listeners. The complaint
 * dialog's submit starts a worker thread that builds a dispute.aspx request and passes it to
 * sendRequest. The FetchTask callback stores the reply in response and posts message 1 to
 * responseHandler. The handler dismisses the progress dialog, parses the XML, closes the complaint
 * dialog on success and shows the server's message; remarksInput, complainDialog, prefs, loader
 * and response are fields shared by dialog, worker thread and handler.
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RechargeHistoryAdapter extends ArrayAdapter<ReceiptDetails> {
	 private ArrayList<ReceiptDetails> items = new ArrayList<ReceiptDetails>();
	     private int layoutId;
	     private Context context;
	     /**
	      * Shared by every getView call and overwritten on each one; listeners capture the local
	      * item rather than this field.
	      */
	     RechargeViewHolder holder;
	     String selectedRechargeId,response;
	     /**
	      * Set each time a complaint dialog is built, so the handler and cancel button act on the
	      * most recently opened dialog.
	      */
	     EditText remarksInput;
	     AlertDialog complainDialog;
	     SharedPreferences prefs;
	     ProgressDialogHelper loader;

	     public RechargeHistoryAdapter(Context context, int layoutId, ArrayList<ReceiptDetails> items) {
	          super(context, layoutId,  items);
	          this.layoutId = layoutId;
	          this.context = context;
	          this.items=items;
	          response="";
	     }
		/**
		 * Returns the text of the first child of the first field element under element, or an
		 * empty string if that element is empty; <status>Success</status> yields Success. A
		 * missing tag throws NullPointerException, which the handler catches and shows.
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
	    public void setItems(ArrayList<ReceiptDetails> items) {
	         this.items = items;
	         notifyDataSetChanged();
	    }

	    @Override
	    public int getCount() {
	        return items.size();
	    }
	    
	   

	    
	    
	    @Override
	    public View getView(int position, View view, ViewGroup parent) {
	    	
	          if (view == null) {
	               // Requires an Activity context; otherwise the cast throws ClassCastException.
	               view = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
	               holder = new RechargeViewHolder();
	               holder.titleText = (TextView) view.findViewById(R.id.grid_item_title);
	               holder.statusText = (TextView) view.findViewById(R.id.tvStatus);
	               holder.costText = (TextView)view.findViewById(R.id.tvCost);
	               holder.balanceText = (TextView)view.findViewById(R.id.tvBalance);
	               holder.dateText = (TextView)view.findViewById(R.id.tvDate);
	               holder.complainButton = (Button)view.findViewById(R.id.bttnComplain);
	               holder.detailsButton = (Button)view.findViewById(R.id.bttnDetails);
	               holder.imageView = (ImageView)view.findViewById(R.id.grid_item_image);
	               holder.shareButton = (ImageView)view.findViewById(R.id.imgShare);
	               view.setTag(holder);
	          } else {
	               holder = (RechargeViewHolder)view.getTag();
	          }
	          final ReceiptDetails item = items.get(position);
	          // Button choice: a transaction date of Failure hides details (INVISIBLE, keeping its
	          // space) and removes complain. Otherwise a receipt date of True shows details only,
	          // and anything else shows complain only, so Pending with False shows the complain
	          // button.
	          if(item.getTransactionDate().equals("Failure")){
	        	 
	        	  holder.detailsButton.setVisibility(View.INVISIBLE);
	              holder.complainButton.setVisibility(View.GONE);
	          }
	          else{
	        	  if(item.getReceiptDate().equals("True")){
	        		  holder.detailsButton.setVisibility(View.VISIBLE);
	        		  holder.complainButton.setVisibility(View.GONE);
	        		  System.out.println(item.getReceiptDate()+" bttndetails");

	        	 }else{
	        	  holder.complainButton.setVisibility(View.VISIBLE);
	        	  holder.detailsButton.setVisibility(View.GONE);
	        	   System.out.println(item.getReceiptDate()+" bttncomplain");
	        	 }
	          }
	          // Title joins getNote in bold, getCustomerPhone with getDueDate in parentheses,
	          // getTicketNo in bold, then getErrorMessage, getDiscount and getPlanName under the
	          // OperatorId, CommAmt and Amount labels.
	          holder.titleText.setText(Html.fromHtml("<b>"+item.getNote()+"</b><br/>"+item.getCustomerPhone()+" ("+item.getDueDate()+")<br/>"+"<b>"+item.getTicketNo()+"</b>"+"<br/><br/>OperatorId: "+item.getErrorMessage()+"<br/>CommAmt: "+item.getDiscount()+"<br/>Amount: "+item.getPlanName()));
	          holder.costText.setText(Html.fromHtml("<font color='#007239'>₹ "+item.getServiceName()+"</font>"));
	          holder.statusText.setText(Html.fromHtml(item.getTransactionDate().toUpperCase()));
	          holder.balanceText.setText(Html.fromHtml("<font color='#00abea'>₹ "+item.getTotalAmount()+"</font>"));
	          holder.dateText.setText(Html.fromHtml(item.getSerialNo()));
	          // Picasso loads the image from the URL held by getCustomerName into the row's image
	          // view, replacing whatever a recycled row showed.
	          Picasso.get().load(item.getCustomerName()).into(holder.imageView);
	          holder.shareButton.setOnClickListener(new View.OnClickListener() {
		 			
		 			@Override
		 			public void onClick(View v) {
		 				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

		 				shareIntent.setType("text/plain");
		 				// Plain-text share body lists the row's fields one per line under User,
		 				// Operator, Number, Amount, OperatorId, Balance and Date.
		 				String shareBody = "User: "+item.getNote()+"\nOperator: "+item.getCustomerPhone()+" ("+item.getDueDate()+")"+ "\nNumber: "+ item.getTicketNo()+ "\nAmount: "+item.getPlanName()+ "\nOperatorId: "+item.getErrorMessage()+ "\nBalance: "+item.getTotalAmount()+"\nDate: "+item.getSerialNo();

		 				// The subject carries the recharge id taken from getProviderName.
		 				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Recharge details for RechargeId: "+item.getProviderName());
		 				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

		 				context.startActivity(shareIntent);

		 			}
		 		});
	          holder.complainButton.setOnClickListener (new View.OnClickListener() {
		 			
		 			@Override
		 			public void onClick(View v) {
		 				AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		 				// Inflated without a parent because the dialog supplies its own container.
		 				final View dialogView = inflater.inflate(R.layout.input_dailog, null);
		 				TextView tvDetails = (TextView) dialogView.findViewById(R.id.tvDetails);
		 				remarksInput = (EditText) dialogView.findViewById(R.id.etRemarks);
		 				selectedRechargeId = item.getProviderName();
		 				tvDetails.setText("Complain for recharge id: "+item.getProviderName()+"\nNumber: "+item.getTicketNo());
		 				// Not cancelable, so the dialog closes only through the cancel button or a
		 				// successful submit.
		 				builder.setCancelable(false);
		 				builder.setView(dialogView);
						Button cancel,submit;
						cancel = (Button)dialogView.findViewById(R.id.bttnCancel);
						submit = (Button)dialogView.findViewById(R.id.bttnSubmit);
						complainDialog = builder.create();
						
						submit.setOnClickListener(new View.OnClickListener() {
				 			
				 			@Override
				 			public void onClick(View v) {
				 				prefs = context.getSharedPreferences(
				    					"MyPrefs", Context.MODE_PRIVATE);
				    	     	   loader = ProgressDialogHelper.getInstance();
				    	           loader.showProgress(context, context.getString(R.string.title_pleasewait),false);
				    			
				    			// Network work runs on a worker thread; a missing stored Username
				    			// or Password makes URLEncoder.encode throw, and the catch only
				    			// prints it, so no request goes out.
				    			new Thread(new Runnable() {
									public void run() {
										try{
								
											sendRequest(AppConfig.baseUrl
												+ "dispute.aspx"
												+ "?UserName="
													+ URLEncoder.encode(prefs.getString("Username",null), "UTF-8")+ "&Password="+ URLEncoder.encode(prefs.getString("Password",null), "UTF-8")
													+ "&message="+URLEncoder.encode(remarksInput.getText().toString(), "UTF-8")+"&rechargeId="+URLEncoder.encode(item.getProviderName(), "UTF-8"));
										
									
										
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								}).start();
									}
				 		});
						
						cancel.setOnClickListener(new View.OnClickListener() {
				 			
				 			@Override
				 			public void onClick(View v) {
				 				remarksInput.getText().clear();
				 				complainDialog.dismiss();
				 			}
				 		});
				 		complainDialog.show();
		 			}
		 		});
		 		
	    		return view;
	    }
	    /**
	     * Created with the adapter, so its messages run on the constructing thread's looper, which
	     * lets case 1 touch dialogs after the worker thread posts.
	     */
	    Handler responseHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message 0 parses the reply the same way and shows the message only when status
				// is not Success.
				case 0:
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
								if (status.equals("Success")) {
									   Intent intent = new Intent(context,DeleteBene.class);
								} else {
									showMessage(msge);
								}
					    }
				       
				       	
				           
						
						
						} catch (Exception ex) {
							showMessage(ex.getMessage());
						}	
					
					
					break;
				// Message 1 is what sendRequest posts. A Success status closes the complaint
				// dialog and clears its remarks, and the message is shown for every status; status
				// Failed leaves the dialog open and shows the message over it.
				case 1:
					System.out.println("output: "+response);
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
							if (status.equals("Success")) {
								complainDialog.cancel();
								remarksInput.getText().clear();
							} 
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
	    private void showMessage(String text){
	    	// Requires context to be an Activity; its content view supplies layout parameters for
	    	// the inflated dialog without attaching it.
	    	final ViewGroup parent = (ViewGroup)(((Activity)context).findViewById(android.R.id.content));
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
	    /**
	     * Starts a FetchTask; its onResponse stores the reply before posting message 1, so the
	     * handler parses fresh text. If starting the task throws, the exception text becomes
	     * response and goes through the same parsing.
	     */
	    private void sendRequest(String url) {
	       	
	 		try {
	 			new FetchTask(context, url, new FetchCallback() {
	 				public void onResponse(String value) {
	 					response = value;
	 					responseHandler.sendEmptyMessage(1);
	 				}
	 				public void onFinish() {
	 				}
	 			}).execute();
	 		} catch (Exception ex) {
	 			response = ex.getMessage();
	 			responseHandler.sendEmptyMessage(1);
	 		}
	       }
	     static class RechargeViewHolder {
	          TextView titleText, costText, statusText, balanceText, dateText;
	          Button complainButton,detailsButton;
	          ImageView imageView;
	          ImageView shareButton;
	          
	     }
}
