/*
 * Lists account records as rows, each with a transfer button and a password-resend button that
 * calls the server. Tapping transfer opens CreditBalance for the row. Confirming the resend dialog
 * shows a progress dialog and builds a sendpwd.aspx request on a worker thread, which hands it to
 * sendRequest. The FetchTask callback stores the reply in response and posts message 0 to
 * responseHandler, which dismisses the progress dialog, parses the XML and shows its message.
 * prefs, loader and response are shared by the click code, the callback and the handler.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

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

public class CreditAdapter extends ArrayAdapter<AccountDetails> {
	 private ArrayList<AccountDetails> items = new ArrayList<AccountDetails>();
	     private int layoutId;
	     private Context context;
	     /**
	      * prefs and loader are set only when a resend is confirmed; responseHandler relies on
	      * loader having been set by then.
	      */
	     SharedPreferences prefs;
	     ProgressDialogHelper loader;
	     String response;
	     /**
	      * Activity whose content view is the parent that showMessage inflates its dialog against.
	      */
	     Activity activity;
	     public CreditAdapter(Context context, int layoutId, ArrayList<AccountDetails> items,Activity act) {
	          super(context, layoutId,  items);
	          this.layoutId = layoutId;
	          this.context = context;
	          this.items=items;
	          response="";
	          this.activity=act;
	     }
		/**
		 * Returns the text of the first child of the first field element under element, or an
		 * empty string when that element has no children: for example, <status>Success</status>
		 * gives Success and <status/> gives an empty string. A missing tag makes item(0) null and
		 * throws NullPointerException, which the handler's catch turns into a shown message.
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
	    public void setItems(ArrayList<AccountDetails> items) {
	         this.items = items;
	         notifyDataSetChanged();
	    }

	    @Override
	    public int getCount() {
	        return items.size();
	    }
	    /**
	     * Built with the adapter, so the no-argument Handler runs on the looper of the
	     * constructing thread, which lets it touch dialogs even though requests start on a worker
	     * thread.
	     */
	    Handler responseHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					loader.dismissProgress();
					
					try {
						DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				        InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));

				        Document doc = db.parse(is); 
				        doc.getDocumentElement().normalize();
				        // Only the first data element is read; a reply without one does nothing
				        // beyond dismissing the progress dialog.
				        NodeList nodes = doc.getElementsByTagName("data");
				        if (nodes.getLength() > 0) {
					             Element ele = (Element) nodes.item(0);
					             String status = getXmlValue("status", ele);
								 String msge = getXmlValue("message", ele);
								showMessage(msge);
					    }
				       
				       	
				           
						
						
						} catch (Exception ex) {
							// Parse failures, such as an empty response, are shown as the
							// exception message.
							showMessage(ex.getMessage());
						}	
					
					
					break;
				
				default:
					break;
				}
			}
		};
	    
	    
	    @Override
	    public View getView(int position, View view, ViewGroup parent) {
	    	CreditViewHolder holder;
	          // A recycled row already holds its views in the tag, so lookups happen only when a
	          // new row is inflated.
	          if (view == null) {
	               view = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
	               holder = new CreditViewHolder();
	               holder.mobileText = (TextView) view.findViewById(R.id.tvMobile);	             
	               holder.balanceText = (TextView)view.findViewById(R.id.tvBalance);
	               holder.usernameText = (TextView)view.findViewById(R.id.tvUsername);	               
	               holder.nameText = (TextView)view.findViewById(R.id.tvName);	        
	               holder.balanceText = (TextView)view.findViewById(R.id.tvBalance);
	               holder.transferButton = (Button)view.findViewById(R.id.bttnTransfer);
	               holder.forgotButton = (ImageButton)view.findViewById(R.id.imgForgot);
	               view.setTag(holder);
	          } else {
	               holder = (CreditViewHolder)view.getTag();
	          }
	          final AccountDetails item = items.get(position);
	          holder.usernameText.setText(Html.fromHtml("<b>"+item.getIfscCode()+"</b>"));
	          holder.nameText.setText(Html.fromHtml("<b>"+item.getAccountNumber()+"</b>"));
	          holder.mobileText.setText(Html.fromHtml("<b>"+item.getBankName()+"</b>"));
	          holder.usernameText.setText(Html.fromHtml("<b>"+item.getIfscCode()+"</b>"));
	          holder.balanceText.setText(Html.fromHtml("<font color='#007239'>₹ "+item.getBranch()+"</font>"));
	  		// Listeners are replaced on every bind, so a recycled row's buttons act on the item it
	  		// now shows, captured by the final local item.
	  		holder.transferButton.setOnClickListener (new View.OnClickListener() {
	 			
	 			@Override
	 			public void onClick(View v) {
	 				Intent intent = new Intent(context,CreditBalance.class);
					// The record's address value is sent as the creditid extra.
					intent.putExtra("creditid",item.getAddress());
				    context.startActivity(intent);
	 			}
	 		});
	  		 holder.forgotButton.setOnClickListener (new View.OnClickListener() {
		 			
		 			@Override
		 			public void onClick(View v) {
		 				new AlertDialog.Builder(context)
		 		         .setTitle("Are you sure?")
		 		          .setMessage("Password send to Email and Mobile Number")
		 		          .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

		 		                  @Override
		 		                  public void onClick(DialogInterface dialog, int which) {
		 		                	     prefs = context.getSharedPreferences(
		 		              					"MyPrefs", Context.MODE_PRIVATE);
		 		              	     	   loader = ProgressDialogHelper.getInstance();
		 		              	           loader.showProgress(context, context.getString(R.string.title_pleasewait),false);
		 		              			
		 		              			// The request is built off the UI thread; if a stored
		 		              			// Username or Password is missing, URLEncoder.encode
		 		              			// throws, the catch only prints it and no request is sent.
		 		              			new Thread(new Runnable() {
		 								public void run() {
		 									try{
		 								
		 										sendRequest(AppConfig.baseUrl
		 											+ "sendpwd.aspx"
		 											+ "?UserName="+ URLEncoder.encode(prefs.getString("Username",null), "UTF-8")
		 											+ "&Password=" + URLEncoder.encode(prefs.getString("Password",null), "UTF-8")
		 											+ "&creditid="+ URLEncoder.encode(item.getAddress(), "UTF-8"));
		 									
		 								
		 									
		 									} catch (Exception ex) {
		 										ex.printStackTrace();
		 									}
		 								}
		 							}).start();
		 							
		 		                   
		 		                  }

		 		              })
		 		              .setNegativeButton("No", new DialogInterface.OnClickListener() {

		 		                  @Override
		 		                  public void onClick(DialogInterface dialog, int which) { 
		 		                      dialog.cancel();
		 		                      
		 		                  }
		 		              }).show();
		 				

		 			}
		 		});
	          
	          return view;
	    }
	    /**
	     * Starts a FetchTask for url; its onResponse stores the reply in response before posting
	     * message 0, so the handler parses the new text. If starting the task throws, message 0 is
	     * posted with response unchanged.
	     */
	    private void sendRequest(String url) {
	       	
	 		try {
	 			new FetchTask(context, url, new FetchCallback() {
	 				public void onResponse(String value) {
	 					response = value;
	 					responseHandler.sendEmptyMessage(0);
	 				}
	 				public void onFinish() {
	 				
	 				}
	 			}).execute();
	 		} catch (Exception ex) {
	 			responseHandler.sendEmptyMessage(0);
	 		}
	       }
	    /**
	     * Inflates my_dialog using the activity's content view only for layout parameters, puts
	     * text in it and dismisses the dialog when its OK button is pressed.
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
	    static class CreditViewHolder {
	          TextView nameText, usernameText, mobileText, balanceText;
	          Button transferButton;
	          ImageButton forgotButton;
	     }
}
