/*
 * Handles a row's delete button by asking for confirmation in a dialog that names the row's
 * account number. Yes passes this object to DeleteConfirmListener, which reaches the adapter, item
 * and position through its final fields; No only cancels the dialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final BankListAdapter adapter;
    final AccountDetails bank;
    final int position;

    DeleteClickListener(BankListAdapter adp, AccountDetails item, int pos) {
        this.adapter = adp;
        this.bank = item;
        this.position = pos;
    }

    public void onClick(View v) {
        new AlertDialog.Builder(adapter.context)
                .setTitle("Are you sure?")
                .setMessage("Want to delete bank: " + bank.getAccountNumber())
                .setPositiveButton("Yes", new DeleteConfirmListener(this))
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
