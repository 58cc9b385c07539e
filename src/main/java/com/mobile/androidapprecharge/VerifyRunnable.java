/*
 * Builds the beneverify.aspx request on a worker thread and passes it to the adapter's
 * requestVerify. The reply later arrives at the adapter's handler as message 1.
 */
package com.mobile.androidapprecharge;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class VerifyRunnable implements Runnable{
	final VerifyConfirmListener confirmListener;
	
	VerifyRunnable(VerifyConfirmListener verifyConfirmListener)
	{
		confirmListener = verifyConfirmListener;
	}

	@Override
	public void run() {
		try
		{
			// Saved Username, Password and sendermobile come from prefs; name, bank, IFSC and
			// account number come from the row's title, code, description and amount.
			String URL = AppConfig.baseUrl + "beneverify.aspx?UserName="
					+ encode(confirmListener.clickListener.adapter.prefs.getString("Username",null))
					+ "&Password=" + encode(confirmListener.clickListener.adapter.prefs.getString("Password",null))
					+ "&mobile=" + encode(confirmListener.clickListener.adapter.prefs.getString("sendermobile",null))
					+ "&name=" + encode(confirmListener.clickListener.item.getTitle())
					+ "&bank=" + encode(confirmListener.clickListener.item.getCode()) 
					+ "&ifsc=" + encode(confirmListener.clickListener.item.getDescription())
					+ "&accountno=" + encode(confirmListener.clickListener.item.getAmount());
			
			confirmListener.clickListener.adapter.requestVerify(URL);
		
		}
		catch(Exception e1)
		{
			// Errors are only printed, and no message is posted to the adapter's handler.
			e1.printStackTrace();
		}
	}

	/**
	 * A null value is encoded as the text "null", since String.valueOf turns null into "null";
	 * spaces become "+" and "&" becomes "%26".
	 */
	private static String encode(String value) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
}
