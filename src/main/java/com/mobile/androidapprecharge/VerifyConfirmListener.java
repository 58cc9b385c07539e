/*
 * On the Yes button, loads the shared preferences and shows the progress dialog through the
 * adapter. It then copies the row into the adapter's shared fields and starts VerifyRunnable on a
 * new thread.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.DialogInterface;

import com.mobile.hadisamultirecharge.R;

class VerifyConfirmListener implements DialogInterface.OnClickListener
{
	final VerifyClickListener clickListener;
	
	VerifyConfirmListener(VerifyClickListener verifyClickListener)
	{
		clickListener = verifyClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) { 
		// Has to happen before the thread starts, since VerifyRunnable reads credentials and the
		// sender mobile from prefs.
		clickListener.adapter.prefs = clickListener.adapter.context.getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
		
		// The adapter's handler dismisses this loader when the verify reply or error arrives as
		// message 1.
		clickListener.adapter.loader = ProgressDialogHelper.getInstance(); 
		clickListener.adapter.loader.showProgress(clickListener.adapter.context, clickListener.adapter.context.getString(R.string.title_pleasewait), false);
		
		
		clickListener.adapter.accountNo = clickListener.item.getAmount();
		clickListener.adapter.bank = clickListener.item.getCode();
		clickListener.adapter.beneName = clickListener.item.getTitle();
		clickListener.adapter.ifsc = clickListener.item.getDescription();
		clickListener.adapter.beneId = clickListener.item.getImageUrl();
		
	
		
		// Keeps URL building and the request off the thread that handles dialog clicks.
		Thread t = new Thread(new VerifyRunnable(this));
		t.start();
	}
}
