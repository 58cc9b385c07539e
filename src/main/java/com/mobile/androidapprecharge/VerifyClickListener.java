/*
 * Shows a Yes/No confirmation titled with the beneficiary name when a row's verify button is
 * clicked. Yes hands off to VerifyConfirmListener and No just cancels the dialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class VerifyClickListener implements View.OnClickListener
{
	/**
	 * Kept so VerifyConfirmListener and VerifyRunnable can reach the adapter and row through this
	 * object.
	 */
	BeneficiaryAdapter2 adapter;
	final RechargePlan item;
	VerifyClickListener(BeneficiaryAdapter2 beneficiaryAdapter,RechargePlan item)
	{
		adapter = beneficiaryAdapter;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(adapter.context)
	    .setTitle("Are you sure want to verify beneficiary?")
	    .setMessage(item.getTitle())
	    .setPositiveButton("Yes", new  VerifyConfirmListener(this))
	    .setNegativeButton("No", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();

	        }
	    })
	    .show(); 
	}
}
