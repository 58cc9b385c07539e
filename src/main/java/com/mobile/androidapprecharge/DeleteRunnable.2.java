package com.mobile.androidapprecharge;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class DeleteRunnable implements Runnable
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
			e1.printStackTrace();
		}
	}

	private static String encode(String value) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(String.valueOf(value), "UTF-8");
	}
}
