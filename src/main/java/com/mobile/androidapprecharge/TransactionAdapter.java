/*
 * Turns ReceiptDetails entries into transaction history rows with a colour-coded status, reusing
 * row views through a holder stored in each view's tag. Getters feed views under other names:
 * getTransactionDate gives the status, getTicketNo and getServiceName the number line, getSerialNo
 * the date and getCustomerPhone the operator text. The class also carries XML reply parsing,
 * showErrorDialog and showSuccessDialog; those dialogs and the row inflation cast context to
 * Activity.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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

public class TransactionAdapter extends ArrayAdapter<ReceiptDetails> {
	
	private Context context;
	private int layoutResId;
	/**
	 * Read by getCount and getView and replaced by updateItems; ArrayAdapter keeps its own
	 * reference to the constructor list.
	 */
	private ArrayList<ReceiptDetails> items = new ArrayList<>();
	EditText amountInput;
	AlertDialog statusDialog;
	ProgressDialogHelper progressHelper;

	/**
	 * Shared field overwritten at the start of every getView, so its value is only meaningful
	 * within one call.
	 */
	TransactionViewHolder holder;
	String responseXml="";

	/**
	 * context must be an Activity, since getView and both dialogs cast it.
	 */
	public TransactionAdapter(Context context, int layoutResId, ArrayList<ReceiptDetails> items, Activity activity) {
		super(context, layoutResId, items);
		// This handler is created but never kept, so no message reaches it.
		new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// process incoming messages here
				switch (msg.what) {
					case 0:
						progressHelper.dismissProgress();
						try {
							DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
							DocumentBuilder db;

							db = dbf.newDocumentBuilder();
							InputSource is = new InputSource(new ByteArrayInputStream(responseXml.getBytes()));
							Document doc = db.parse(is);
							doc.getDocumentElement().normalize();

							NodeList nodeList = doc.getElementsByTagName("data");

							if (nodeList.getLength()>0)
							{
								Element element = (Element) nodeList.item(0);

								String status = getXmlValue("status", element);
								String msg2 = getXmlValue("message", element);

								if(status.equals("Success"))
								{
									Intent delBen = new Intent(context,DeleteBene.class);

								}
								else {
									showErrorDialog(msg2);
								}

							}
						}
						catch (Exception ex) {
							showErrorDialog(ex.getMessage());
						}
						break;
					case 1:
						System.out.println("output: "+responseXml);
						progressHelper.dismissProgress();
						try {
							DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
							DocumentBuilder db;

							db = dbf.newDocumentBuilder();
							InputSource is = new InputSource(new ByteArrayInputStream(responseXml.getBytes()));
							Document doc = db.parse(is);
							doc.getDocumentElement().normalize();

							NodeList nodeList = doc.getElementsByTagName("data");

							if (nodeList.getLength()>0)
							{
								Element element = (Element) nodeList.item(0);

								String status = getXmlValue("status", element);
								String msg2 = getXmlValue("message", element);

								if(status.equals("Success"))
								{
									statusDialog.cancel();
									amountInput.getText().clear();
									showSuccessDialog(msg2);

								}
								else {
									showErrorDialog(msg2);
								}

							}
						}
						catch (Exception ex) {
							showErrorDialog(ex.getMessage());
						}
						break;

				}
			}
		};
		this.layoutResId = layoutResId;
		this.context = context;
		this.items = items;
	}

	/**
	 * Returns the text of the first child of the first tagname descendant, an empty string for an
	 * empty tag, and throws NullPointerException when the tag is missing.
	 */
	private static String getXmlValue(String tagname, Element element) {
		NodeList nodes = element.getElementsByTagName(tagname).item(0).getChildNodes();
		Node node = nodes.item(0);
		if (node!=null)
			return node.getNodeValue();
		else
			return "";
	}

	/**
	 * Shows responseText in my_dialog with an OK button that only closes it; the activity's
	 * content view supplies layout parameters without the dialog being attached to it.
	 */
	private void showErrorDialog(String responseText){
        ViewGroup viewGroup = (ViewGroup) ((Activity)context).findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);

        TextView dialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        dialogText.setText(responseText);

        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
		final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Like showErrorDialog, but OK opens Rechargehistory and finishes the current activity, so the
     * history is loaded again.
     */
    private void showSuccessDialog(String responseText){
        ViewGroup viewGroup = (ViewGroup) ((Activity)context).findViewById(android.R.id.content);
        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);

        TextView dialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        dialogText.setText(responseText);

        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent intent = new Intent(context, Rechargehistory.class);
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        });
    }

	/**
	 * Only this.items changes, so getCount and getView follow the new list while ArrayAdapter's
	 * own list stays the constructor one.
	 */
	public void updateItems(ArrayList<ReceiptDetails> actionGetSets) {
		this.items = actionGetSets;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public View getView(int position, View listItemView, ViewGroup parent) {


		// A view is inflated and its child lookups done only when none is recycled; otherwise the
		// holder comes back from the tag.
		if (listItemView == null) {
			listItemView = ((Activity) context).getLayoutInflater().inflate(
					layoutResId, parent, false);

			holder = new TransactionViewHolder();
			holder.numberText = listItemView.findViewById(R.id.tvNumber);
			holder.dateText = listItemView.findViewById(R.id.tvDate);
			holder.statusText = listItemView.findViewById(R.id.tvStatus);
			holder.operatorText = listItemView.findViewById(R.id.tvOperator);

			listItemView.setTag(holder);
		} else {
			holder = (TransactionViewHolder) listItemView.getTag();
		}

        final ReceiptDetails actionGetSet = items.get(position);

		// Each of the four exact values Success, Failure, In Process and Reversed is wrapped in a
		// font tag with its own colour; matching is case-sensitive and any other value sets no
		// status text in this call.
		if(actionGetSet.getTransactionDate().equals("Success"))
		{
			holder.statusText.setText(Html.fromHtml("<font color='#72A333'>"+actionGetSet.getTransactionDate()+"</font>"));
		}
		else if(actionGetSet.getTransactionDate().equals("Failure"))
		{
			holder.statusText.setText(Html.fromHtml("<font color='#B60000'>"+actionGetSet.getTransactionDate()+"</font>"));
		}
		else if(actionGetSet.getTransactionDate().equals("In Process"))
		{
			holder.statusText.setText(Html.fromHtml("<font color='#EDC757'>"+actionGetSet.getTransactionDate()+"</font>"));
		}
		else if(actionGetSet.getTransactionDate().equals("Reversed"))
		{
			holder.statusText.setText(Html.fromHtml("<font color='#00abea'>"+actionGetSet.getTransactionDate()+"</font>"));
		}

		// Ticket number and service name are joined with three spaces, so T1 and Prepaid give T1
		// Prepaid.
		holder.numberText.setText(actionGetSet.getTicketNo()+"   "+actionGetSet.getServiceName());
		// Only the date goes through Html.fromHtml; the number and operator lines are shown as
		// plain text.
		holder.dateText.setText(Html.fromHtml(actionGetSet.getSerialNo()));
		holder.operatorText.setText(actionGetSet.getCustomerPhone());

		return listItemView;
	}

	/**
	 * Holds the four row text views so getView skips findViewById on recycled rows.
	 */
	static class TransactionViewHolder {
		TextView numberText;
		TextView dateText;
		TextView statusText;
		TextView operatorText;
	}

	
}
