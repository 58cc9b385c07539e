package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class DeleteClickListener implements View.OnClickListener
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
