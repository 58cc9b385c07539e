/*
 * Binds beneficiary rows, held as RechargePlan objects, to a list layout and wires each row's
 * transfer, delete and verify buttons. The intent keys show which field is which: title is the
 * name, code the bank, description the IFSC, amount the account number and image URL the
 * beneficiary id. Transfer opens TransferMoney at once. Delete and verify each ask for
 * confirmation first. The confirm listener then copies the row into the adapter's shared fields,
 * shows a progress dialog and starts a thread. That thread builds a server URL and calls
 * requestDelete or requestVerify. Those store the reply in response and post message 0 or 1 to
 * handler, which parses the XML and either opens DeleteBene or shows the server message. The
 * adapter holds state for one request at a time, so a later confirm overwrites what a pending
 * reply will read.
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
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BeneficiaryAdapter2 extends ArrayAdapter<RechargePlan> {
	 
    /**
     * Used for inflating rows, building dialogs, reading prefs and starting activities; getView
     * casts it to Activity, so it has to be one.
     */
    Context context; 
    private ArrayList<RechargePlan> items = new ArrayList<RechargePlan>();
    private int layoutId;
    /**
     * prefs and loader are assigned only by the confirm listeners, just before the worker thread
     * starts; the runnables read prefs and handler dismisses loader.
     */
    SharedPreferences prefs;
    ProgressDialogHelper loader;
    /**
     * These five fields hold a copy of the row last confirmed for delete or verify; handler case 0
     * reads them, not the row, to fill the DeleteBene intent.
     */
    String accountNo = "";
    String ifsc = "";
    String bank = "";
    String beneId = "";
    String beneName = "";
    /**
     * Built without a Looper argument, so it is tied to the thread that creates the adapter;
     * messages posted from the worker thread are handled there, which must have a Looper.
     */
    Handler handler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {   
			   
			   // Message 0 carries a delete reply and message 1 a verify reply, both read from
			   // response.
			   switch(msg.what){
			   
			   case 0: 
				   // Dismissed before parsing so the progress dialog closes even when parsing
				   // throws.
				   loader.dismissProgress();
		  			
		  			try{
		  				
		  				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		  				// Reject DOCTYPE declarations where the parser supports it
		  				try {
		  					// If the parser rejects this feature, the catch leaves the factory as
		  					// it was and parsing goes on.
		  					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		  				} catch (ParserConfigurationException ignored) {
		  				}
		  				DocumentBuilder db = dbf.newDocumentBuilder();
	  					// When response holds an exception message instead of XML, parse throws
	  					// and the catch below shows the parser's error.
	  					InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
	  					Document doc = db.parse(is);
	  					
	  					doc.getDocumentElement().normalize();
	  					 
	  					// Only the first data element is read; with none, nothing is shown, though
	  					// the loader is already gone.
	  					NodeList nodeList = doc.getElementsByTagName("data");
	  					if(nodeList.getLength()>0)
		  				{
		  					Element el = (Element) nodeList.item(0);
		  					
		  					// A missing status or message tag makes getElementValue throw, which
		  					// lands in the catch and shows that error.
		  					String status = getElementValue("status",el);
		  					String p = getElementValue("message",el); 
		  					
		  					// Only the exact, case-sensitive "Success" opens DeleteBene; any other
		  					// status, such as "Failed" with message "x", shows a dialog reading
		  					// "x".
		  					if(status.equals("Success"))
		  					{
		  						// Values come from the adapter fields set at confirm time, so they
		  						// describe the last confirmed row.
		  						Intent intent = new Intent(context,DeleteBene.class);
		  						intent.putExtra("account", BeneficiaryAdapter2.this.accountNo); 
		  						intent.putExtra("ifsc", BeneficiaryAdapter2.this.ifsc);
		  						intent.putExtra("bank", BeneficiaryAdapter2.this.bank);
		  						intent.putExtra("id", BeneficiaryAdapter2.this.beneId);
		  						intent.putExtra("name", BeneficiaryAdapter2.this.beneName);
		  						context.startActivity(intent);
		  					}
		  					else
		  						showMessageDialog(p);
		  				}
		  			}
		  			catch(Exception e)
		  			{ 
		  				showMessageDialog(e.getMessage());
		  			} 
					break;
					
				// Verify replies never navigate: the server's message is shown whatever the
				// status.
				case 1:
					 loader.dismissProgress();
				  			
				  			try{
				  				
				  				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				  				// Reject DOCTYPE declarations where the parser supports it
				  				try {
				  					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				  				} catch (ParserConfigurationException ignored) {
				  				}
				  				DocumentBuilder db = dbf.newDocumentBuilder();
			  					InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
			  					Document doc = db.parse(is);
			  					
			  					doc.getDocumentElement().normalize();
			  					
			  					NodeList nodeList = doc.getElementsByTagName("data");
			  					if(nodeList.getLength()>0)
				  				{
				  					Element el = (Element) nodeList.item(0);
				  					
				  					String status = getElementValue("status",el);
				  					String p = getElementValue("message",el); 
				  					
				  					if(status.equals("Success"))
				  					{
				  						showMessageDialog(p);
				  					}
				  					else
				  						showMessageDialog(p);
				  					
				  					
				  				}
				  			}
				  			catch(Exception e)
				  			{
				  				showMessageDialog(e.getMessage());
				  				
				  				
				  			} 
					
					break;
				}
				};
	};  
	/**
	 * Written by the request callbacks just before they post to handler, which reads it.
	 */
	String response = "";

	/**
	 * objects2 is kept as items, the same list handed to super; activity2 supplies the content
	 * view that showMessageDialog uses as inflate parent.
	 */
	public BeneficiaryAdapter2(Context context, int textViewResourceId, ArrayList<RechargePlan> objects2, Activity activity2) { 
	super(context, textViewResourceId, objects2); 
	layoutId = textViewResourceId;
	this.context = context; 
	this.activity = activity2;
	this.items = objects2;
	}

	/**
	 * Returns the text of the first child of the first matching descendant, e.g. "Success" for
	 * <status>Success</status>, and "" for an empty <message/>.
	 */
	private static String getElementValue(String elementName, Element element) {

		NodeList elemList = element.getElementsByTagName(elementName).item(0).getChildNodes();
		if (elemList.item(0) != null)
			return elemList.item(0).getNodeValue();
		else
			return "";	
		
	}
	Activity activity;
	/**
	 * Called from DeleteRunnable's worker thread. If building or running the task throws, the
	 * exception message becomes response and message 0 is still posted, so handler closes the
	 * loader and reports it.
	 */
	final void requestDelete(String URL)
	{
		try
		{
			
			HttpRequestTask task = new HttpRequestTask(context,URL,new ResponseCallback() { 
			    @Override
			    public void onResponse(String result) {
			    	 response = result;
			    	 
			          handler.sendEmptyMessage(0);
			  
			    }

				@Override
				public void onFinish() { 
					
				}
			});
			task.execute();
			
			
		}
		catch(Exception ex)
		{
			response = ex.getMessage();
			handler.sendEmptyMessage(0);
			
		}
	}
	
	/**
	 * Same flow as requestDelete, but replies and errors are posted as message 1 so handler only
	 * shows the message.
	 */
	final void requestVerify(String URL)
	{
		try
		{
			
			HttpRequestTask task = new HttpRequestTask(context,URL,new ResponseCallback() { 
			    @Override
			    public void onResponse(String result) {
			    	 response = result;
			    	 
			          handler.sendEmptyMessage(1); 
			    }

				@Override
				public void onFinish() {
				}
			});
			task.execute();
			
			
		}
		catch(Exception ex)
		{
			response = ex.getMessage();
			handler.sendEmptyMessage(1);
			
		}
	}
	
	
	/**
	 * The content view is passed only for layout parameters (attachToRoot is false). The OK button
	 * in my_dialog is the only way this code closes the dialog.
	 */
	private void showMessageDialog(String message)
	{
	    ViewGroup viewGroup = activity.findViewById(android.R.id.content);
	    View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);

	    TextView tv = (TextView)dialogView.findViewById(R.id.tvDialogText);
	    tv.setText(message);
	    
	    final Button okButton = (Button) dialogView.findViewById(R.id.buttonOk); 
	    
	    final AlertDialog alertDialog1 = new AlertDialog.Builder(context).create(); 
	    alertDialog1.setView(dialogView); 
	    alertDialog1.show();

	    //Performing action on Button Click
	    okButton.setOnClickListener(new View.OnClickListener() { 
	        @Override
	        public void onClick(View arg0) {
	        	alertDialog1.dismiss();
	        }
	    });
	}
	 
    /**
     * Listeners are set again on every bind, so a recycled row acts on the item now shown rather
     * than the one it was built for.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) { 
    	BeneficiaryViewHolder viewHolder;   
    	final RechargePlan item = items.get(position);
    	if (convertView == null) {  
	        // The cast needs an Activity context; any other Context throws ClassCastException
	        // here.
	        convertView = ((Activity)context).getLayoutInflater().inflate(this.layoutId, parent, false);  
	        viewHolder = new BeneficiaryViewHolder();  
	        viewHolder.accountName  = (TextView) convertView.findViewById(R.id.tvAccountName);
	        viewHolder.bank = (TextView) convertView.findViewById(R.id.tvBank);
	        viewHolder.ifsc = (TextView) convertView.findViewById(R.id.tvIFSC);
	        viewHolder.accountNo = (TextView) convertView.findViewById(R.id.tvAccountNo);
	        viewHolder.transferButton = (Button) convertView.findViewById(R.id.bttnTransfer);
	        viewHolder.validateButton = (Button) convertView.findViewById(R.id.bttnValidate);
	        viewHolder.deleteButton = (Button) convertView.findViewById(R.id.bttnDelete);
	        
	        
	        convertView.setTag(viewHolder); 
    	}
    	else {  
    		viewHolder = (BeneficiaryViewHolder) convertView.getTag();  
    	}   
        viewHolder.accountName.setText(item.getTitle());
        // Bank, IFSC and account number are rendered as HTML markup, while the name is set as
        // plain text.
        viewHolder.bank.setText(Html.fromHtml(item.getCode()));
        viewHolder.ifsc.setText(Html.fromHtml(item.getDescription()));
        viewHolder.accountNo.setText(Html.fromHtml(item.getAmount()));
        viewHolder.transferButton.setOnClickListener(new View.OnClickListener()
        {
        	@Override
        	public void onClick(View v)
        	{
        		// Uses the same extra keys as the DeleteBene intent, but reads them straight from
        		// this row.
        		Intent intent = new Intent(context,TransferMoney.class);
        		intent.putExtra("account", item.getAmount());
        		intent.putExtra("ifsc", item.getDescription());
        		intent.putExtra("bank", item.getCode());
        		intent.putExtra("id", item.getImageUrl());
        		intent.putExtra("name", item.getTitle());
        		context.startActivity(intent);
        	}
        	
        });
        
        // New listener objects per bind capture this row's item for the confirmation dialog.
        viewHolder.deleteButton.setOnClickListener(new DeleteClickListener(BeneficiaryAdapter2.this,item));
        
        viewHolder.validateButton.setOnClickListener(new VerifyClickListener(BeneficiaryAdapter2.this,item));
        
        return convertView;  
    }
    
    /**
     * Caches the row's view lookups in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    static class BeneficiaryViewHolder {  
        TextView accountName;
        TextView accountNo;
        TextView bank;
        TextView ifsc;
        Button transferButton;
        Button validateButton;
        Button deleteButton;
    }

/**
 * Shows a Yes/No confirmation titled with the beneficiary name; Yes hands off to
 * DeleteConfirmListener, No only cancels the dialog.
 */
static class DeleteClickListener implements View.OnClickListener
{

BeneficiaryAdapter2 adapter;
final RechargePlan item;
DeleteClickListener(BeneficiaryAdapter2 ba,RechargePlan item)
{
	adapter = ba;
	this.item=item;
}

@Override
public void onClick(View v) { 
	new AlertDialog.Builder(adapter.context)
    .setTitle("Are you sure want to delete beneficiary?")
    .setMessage(item.getTitle())
    .setPositiveButton("Yes", new  DeleteConfirmListener(this))
    .setNegativeButton("No", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();

        }
    })
    .show(); 
}
}

/**
 * Runs on the dialog's Yes: loads prefs, shows the progress dialog, copies the row into the
 * adapter fields, then starts the worker thread.
 */
static class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	final DeleteClickListener clickListener;
	
	DeleteConfirmListener(DeleteClickListener dcl)
	{
		clickListener = dcl;
	}
	 @Override
     public void onClick(DialogInterface dialog, int which) {  

		   // Must be set before the thread starts, since DeleteRunnable reads credentials from
		   // prefs.
		   clickListener.adapter.prefs = clickListener.adapter.context.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
  			
  			clickListener.adapter.loader = ProgressDialogHelper.getInstance(); 
  			clickListener.adapter.loader.showProgress(clickListener.adapter.context, clickListener.adapter.context.getString(R.string.title_pleasewait), false);
  			
  			
  			clickListener.adapter.accountNo = clickListener.item.getAmount();
  			clickListener.adapter.bank = clickListener.item.getCode();
  			clickListener.adapter.beneName = clickListener.item.getTitle();
  			clickListener.adapter.ifsc = clickListener.item.getDescription();
  			clickListener.adapter.beneId = clickListener.item.getImageUrl();
  			
  		
  			
  			 	// Moves URL building and the request off the thread that handles dialog clicks.
  			 	Thread t = new Thread(new DeleteRunnable(this));
  	  			t.start(); 
     }
}

/**
 * Builds the deletebene.aspx query from the saved Username, Password and senderid plus the row's
 * beneficiary id, then hands it to requestDelete.
 */
static class DeleteRunnable implements Runnable
{
	final DeleteConfirmListener confirmListener;

	DeleteRunnable(DeleteConfirmListener dcl)
	{
		confirmListener = dcl;
	}
	
	@Override
	public void run()
	{	
		try
		{
			String URL = AppConfig.baseUrl + "deletebene.aspx?UserName="
					+ encode(confirmListener.clickListener.adapter.prefs.getString("Username",null))
					+ "&Password=" + encode(confirmListener.clickListener.adapter.prefs.getString("Password",null))
					+ "&senderid=" + encode(confirmListener.clickListener.adapter.prefs.getString("senderid",null)) 
					+ "&beneid=" + encode(confirmListener.clickListener.item.getImageUrl());
					
			confirmListener.clickListener.adapter.requestDelete(URL);
		
		}
		catch(Exception e1)
		{
			// Errors here are only printed; no message reaches handler.
			e1.printStackTrace();
		}
	}

	/**
	 * String.valueOf turns a null preference into the text "null"; URLEncoder then escapes it, so
	 * "a b&c" becomes "a+b%26c".
	 */
	private static String encode(String value) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
}
}
