/*
 * Shows a list of AccountDetails rows, each with IFSC code, account number and branch in bold,
 * using a view holder so recycled rows skip the findViewById lookups. The list can be swapped
 * through setItems, and getCount and getView both read that same field. A Handler, when sent
 * message 0, closes loadingDialog, parses responseXml and shows the message from its first <data>
 * element in a custom dialog built against the host Activity.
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
import android.view.View.OnClickListener;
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

public class HistoryAdapter extends ArrayAdapter<AccountDetails> {
	private Context context;
	String responseXml="";
	private int layoutResId;
	private ArrayList<AccountDetails> items = new ArrayList<AccountDetails>();
	Activity activity; 

	/**
	 * Replaces the list the adapter reads and redraws; from then on, the list passed to the
	 * ArrayAdapter constructor is not consulted by getCount or getView.
	 */
	public void setItems(ArrayList<AccountDetails> items) {
		this.items = items;
		notifyDataSetChanged(); // Notify adapter of data changes

	}

	@Override
	public int getCount() {
		return items.size();
	}

	public HistoryAdapter(Context context, int layoutResId,
			ArrayList<AccountDetails> items,Activity activity) {
		super(context, layoutResId, items);
		this.activity=activity;
		this.layoutResId = layoutResId;
		this.context = context;
		this.items = items;

	}
	ProgressDialogHelper loadingDialog;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		HistoryViewHolder holder;
		if (v == null) {
			// Casts context to Activity, so the adapter must be built with an Activity context; a
			// plain Context fails here on the first new row.
			LayoutInflater inflater =((Activity) context).getLayoutInflater();
			v = inflater.inflate(layoutResId, parent, false);
			holder = new HistoryViewHolder();
			holder.dateText = (TextView) v.findViewById(R.id.tvAddDate);
			holder.messageText = (TextView) v.findViewById(R.id.tvMessage);
			holder.titleText = (TextView) v.findViewById(R.id.tvTitle);
			v.setTag(holder);
		} else {
			holder = (HistoryViewHolder) v.getTag();
		}
		final AccountDetails h = items.get(position);
		// The IFSC code goes to tvMessage, the account number to tvTitle and the branch to
		// tvAddDate, each wrapped in <b> so Html.fromHtml renders it bold.
		holder.messageText.setText(Html.fromHtml("<b>"+h.getIfscCode() + "</b>"));
		holder.titleText.setText(Html.fromHtml("<b>"+h.getAccountNumber() + "</b>"));
		holder.dateText.setText(Html.fromHtml("<b>"+h.getBranch() + "</b>"));
		return v;
	}
	/**
	 * Built with the no-argument Handler constructor, so handleMessage runs on the thread that
	 * created the adapter, where the dialog can be shown; only what 0 is handled.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingDialog.dismissProgress();
				try {
					DocumentBuilderFactory domFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = domFactory.newDocumentBuilder();
					InputSource source1 = new InputSource(new ByteArrayInputStream(
							responseXml.getBytes()));
					Document doc = builder.parse(source1);
					doc.getDocumentElement().normalize();
					NodeList pageList = doc.getElementsByTagName("data");
					if (pageList.getLength() > 0) {
						Element eElement = (Element) pageList.item(0);
						String status = getXmlValue("status", eElement);
						String msg1= getXmlValue("message", eElement);
						if (status.equals("Success")) {
							showMessageDialog(msg1);
						} else {
							showMessageDialog(msg1);
						}
					}
				} catch (Exception e) {
					// Parse failures, including a missing status or message tag, reach the user as
					// the exception message in the dialog.
					showMessageDialog(e.getMessage());
				}
				break;
			default:
			}
		}
	};
	/**
	 * Returns the text of the first child of the first <tag> element below element, or "" when
	 * that element has no children; if no <tag> element exists, item(0) is null and a
	 * NullPointerException goes to the caller.
	 */
	private static String getXmlValue(String tag, Element element) {

		NodeList nodes = element.getElementsByTagName(tag).item(0)
				.getChildNodes();
		Node node = nodes.item(0);
		if (node != null)
			return node.getNodeValue();
		else
			return "";
	}
	private void showMessageDialog(String message){
		
		ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(context).inflate(R.layout.my_dialog, viewGroup, false);
		TextView tvDialogText=(TextView)dialogView.findViewById(R.id.tvDialogText);
		tvDialogText.setText(message);
		Button ok=(Button)dialogView.findViewById(R.id.buttonOk);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setView(dialogView);
		
		final AlertDialog dialog = builder.create();
		dialog.show();
		ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();				
			}
		});
	}

	static class HistoryViewHolder {
		TextView dateText;
		TextView messageText;
		TextView titleText;
		
	}
}
