/*
 * Screen for reporting a payment: the user picks a payment mode from a fixed list and one of their
 * banks fetched from the server, enters amount, reference and optional remarks, and submits.
 * onCreateView wires the views and starts loadBanks, whose callback fills bankOptions and
 * bankNames in parseBanks and then gives the bank spinner its adapter. The add button validates
 * the form and, on a new thread, builds an updatepayment.aspx URL with the stored credentials for
 * sendPaymentRequest. The reply lands in responseText and responseHandler shows the server's
 * message, clearing the form on Success.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

public class PaymentFragment extends Fragment {
	private ProgressBar progressBar;
	View rootView;
	Spinner paymentModeSpinner, bankSpinner;
	EditText remarksField, amountField, referenceField;
	ImageView packageIcon, errorIcon;
	LinearLayout bankLayout;
	/**
	 * Text of the chosen payment mode, kept in step by the spinner listener; it holds the
	 * placeholder text while nothing real is chosen.
	 */
	String selectedPaymentMode = "";
	/**
	 * Opcode of the chosen bank, which is the Id from the server, or "0" for the placeholder row.
	 */
	String selectedBankId = "";
	Button addButton;
	SharedPreferences prefs;
	String responseText = "";
	ProgressDialogHelper loadingDialog;
	ArrayList<String> bankNames;
	/**
	 * Parallel to bankNames: both start with the placeholder and get one entry per parsed bank in
	 * the same step, so one spinner position indexes both.
	 */
	ArrayList<RechargeOperator> bankOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_one, container, false);
		prefs = getActivity().getSharedPreferences("MyPrefs",
				Context.MODE_PRIVATE);
		paymentModeSpinner = (Spinner) rootView.findViewById(R.id.spPaymentMode);
		bankSpinner = (Spinner) rootView.findViewById(R.id.spBanks);
		amountField = (EditText) rootView.findViewById(R.id.etAmount);
		remarksField = (EditText) rootView.findViewById(R.id.etRemarks);
		errorIcon = (ImageView) rootView.findViewById(R.id.imgErrow);
		packageIcon = (ImageView) rootView.findViewById(R.id.imgpack);
		bankLayout = (LinearLayout) rootView.findViewById(R.id.lin);
		referenceField = (EditText) rootView.findViewById(R.id.etReference);
		addButton = (Button) rootView.findViewById(R.id.bttnAdd);

		// Index 0 is a placeholder that the add button refuses to submit; for any other choice the
		// displayed text itself is sent as the mode.
		final String[] array = { " - Select PaymentMode - ", "Cash", "Cheque",
				"D. D","Exchange","IMPS","NEFT","Online","Pay Order","RTGS" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, array);
		adapter.setDropDownViewResource(R.layout.simple_dialog);
		paymentModeSpinner.setAdapter(adapter);
		packageIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				bankSpinner.performClick();

			}
		});
		bankSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {



			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner gets an adapter only in the loadBanks callback, after parseBanks has
				// built bankOptions, so this lookup reads a list whose positions match the
				// spinner's.
				selectedBankId = bankOptions.get(position).getOpcode();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		errorIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				paymentModeSpinner.performClick();

			}
		});
		paymentModeSpinner
		.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("Usertype: "
						+ parent.getItemAtPosition(position).toString());
				selectedPaymentMode = parent.getItemAtPosition(position).toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		// Starts the bank fetch while the view is being built; the bank spinner stays empty until
		// that reply arrives.
		loadBanks();
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in the order mode, bank, amount, reference, stopping at the first
				// failure with focus moved there; remarks are optional and the amount is only
				// checked for being non-empty.
				if (paymentModeSpinner.getSelectedItemPosition() == 0) {
					paymentModeSpinner.requestFocus();
					showMessageDialog("Please select payment mode");
					return;
				}
				if (bankSpinner.getSelectedItemPosition() == 0) {
					bankSpinner.requestFocus();
					showMessageDialog("Please select bank");
					return;
				}
				if (amountField.getText().toString().equals("")) {
					amountField.requestFocus();
					showMessageDialog( "Please enter amount");
					return;
				}
				if (referenceField.getText().toString().equals("")) {
					referenceField.requestFocus();
					showMessageDialog("Please enter reference no");
					return;
				}
				// The progress dialog shown here is dismissed only in responseHandler.
				loadingDialog = ProgressDialogHelper.getInstance();
				loadingDialog.showProgress(getActivity(),getString(R.string.app_name), false);
				new Thread(new Runnable() {
					public void run() {
						try {
							// Every user value is URL-encoded, for example mode "D. D" is sent as
							// "D.+D". If the stored Username or Password is absent, encode throws,
							// the exception is only printed and no request goes out.
							String url = AppConfig.baseUrl+"updatepayment.aspx?UserName="

									+ URLEncoder.encode(prefs.getString(
											"Username", null), "UTF-8")
											+ "&Password="
											+ URLEncoder.encode( prefs.getString(
													"Password", null), "UTF-8")
													+ "&bankid="
													+ URLEncoder.encode(selectedBankId, "UTF-8")
													+ "&mode="
													+ URLEncoder.encode(selectedPaymentMode, "UTF-8")
													+ "&balancetype=Main&android=1"
													+ "&amount="
													+ URLEncoder.encode(amountField.getText()
															.toString(), "UTF-8")
													+ "&refno="
													+ URLEncoder.encode(referenceField.getText()
															.toString(), "UTF-8")
															+ "&message="
															+ URLEncoder.encode(remarksField.getText()
																	.toString(), "UTF-8");
							sendPaymentRequest(url);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

			}
		});
		paymentModeSpinner.setFocusable(true);
		return rootView;
	}

	/**
	 * Fetches the user's banks with the stored credentials. The progress bar is shown after
	 * execute() and hidden in onResponse, once the parsed names are in a new spinner adapter and
	 * the bank row is visible.
	 */
	private void loadBanks() {
		try {
			String url = AppConfig.baseUrl+"getbanks.aspx?UserName="+ URLEncoder.encode(prefs.getString("Username", null), "UTF-8")
			+ "&Password="+ URLEncoder.encode(prefs.getString( "Password", null), "UTF-8");

			progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
			HttpRequestTask task = new HttpRequestTask(getActivity(), url, new ResponseCallback() {

				@Override
				public void onResponse(String output) {
					parseBanks(output);
					bankLayout.setVisibility(View.VISIBLE);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							getActivity(),
							android.R.layout.simple_spinner_item, bankNames);
					adapter.setDropDownViewResource(R.layout.simple_dialog);
					bankSpinner.setAdapter(adapter);
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onFinish() {

				}
			});
			task.execute();
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the reply to responseHandler through responseText and message 0; an exception while
	 * starting the task goes the same way, with its message as the text.
	 */
	private void sendPaymentRequest(String url) {
		try {
			HttpRequestTask task = new HttpRequestTask(getActivity(), url, new ResponseCallback() {

				@Override
				public void onResponse(String output) {
					responseText = output;
					responseHandler.sendEmptyMessage(0);

				}

				@Override
				public void onFinish() {

				}
			});
			task.execute();
		} catch (Exception e) {
			responseText = e.getMessage();
			responseHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so handleMessage runs on the thread that
	 * created the fragment, where it can touch the views; only what 0 is handled, and a reply
	 * without a <data> element just closes the progress dialog.
	 */
	Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingDialog.dismissProgress();
				try {
					System.out.println("OUTPUT:........" + responseText);
					DocumentBuilderFactory domFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = domFactory.newDocumentBuilder();
					InputSource source1 = new InputSource(
							new ByteArrayInputStream(responseText.getBytes()));
					Document doc = builder.parse(source1);
					doc.getDocumentElement().normalize();
					NodeList pageList = doc.getElementsByTagName("data");
					if (pageList.getLength() > 0) {
						Element eElement = (Element) pageList.item(0);
						String status = getXmlValue("status", eElement);
						String message = getXmlValue("message", eElement);
						// On Success the form is cleared and both spinners go back to index 0,
						// which through their listeners also resets selectedPaymentMode to the
						// placeholder and selectedBankId to "0".
						if (status.equals("Success")) {
							showMessageDialog(message);
							amountField.setText("");
							remarksField.setText("");
							referenceField.setText("");
							paymentModeSpinner.setSelection(0);
							bankSpinner.setSelection(0);

						} else {
							showMessageDialog(message);
						}
					}
				} catch (Exception e) {
					// Parse errors, including a missing status or message tag, are shown as the
					// exception text.
					showMessageDialog(e.getMessage());
				}
				break;
			default:
			}
		}
	};
	/**
	 * Rebuilds both bank lists from scratch, placeholder first with opcode "0". Each <Recharge>
	 * element adds the label "Bank AccountNo" and its Id as opcode: Bank "ABC", AccountNo "123",
	 * Id "7" gives label "ABC 123" and opcode "7". With no <Recharge> elements a toast says no
	 * records were found and only the placeholder remains; a parse error keeps whatever was added
	 * before it.
	 */
	private void parseBanks(String responceData) {
		try {
			System.out.println(responceData);
			bankOptions = new ArrayList<RechargeOperator>();
			bankNames = new ArrayList<String>();
			RechargeOperator allOption = new RechargeOperator();
			allOption.setTitle(" - Select Bank - ");
			allOption.setOpcode("0");
			bankOptions.add(allOption);
			bankNames.add(" - Select Bank - ");
			try {
				DocumentBuilderFactory domFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = domFactory.newDocumentBuilder();
				InputSource source1 = new InputSource(
						new ByteArrayInputStream(responceData.getBytes()));
				Document doc = builder.parse(source1);
				doc.getDocumentElement().normalize();
				NodeList pageList = doc.getElementsByTagName("Recharge");
				if (pageList.getLength() > 0) {
					for (int temp = 0; temp < pageList.getLength(); temp++) {
						Node nNode = pageList.item(temp);
						if (nNode.getNodeType() == Node.ELEMENT_NODE) {
							Element eElement = (Element) nNode;
							RechargeOperator ro = new RechargeOperator();

							String bankName = getXmlValue("Bank", eElement);
							String accountNo = getXmlValue("AccountNo",
									eElement);
							String id = getXmlValue("Id", eElement);
							ro.setTitle(bankName + " " + accountNo);
							ro.setOpcode(id);
							bankOptions.add(ro);
							bankNames.add(bankName + " " + accountNo);

						}
					}

				} else {
					Toast.makeText(getActivity(), "No record(s) found",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same lookup as HistoryAdapter's: first child text of the first <tag> element, "" when it has
	 * no child, and a NullPointerException when the tag is absent.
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
	/**
	 * Shows message in the my_dialog layout inside an AlertDialog whose OK button dismisses it.
	 */
	private void showMessageDialog(String message){
		
		ViewGroup viewGroup = (ViewGroup) rootView.findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.my_dialog, viewGroup, false);
		TextView tvDialogText=(TextView)dialogView.findViewById(R.id.tvDialogText);
		tvDialogText.setText(message);
		Button ok=(Button)dialogView.findViewById(R.id.buttonOk);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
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
}
