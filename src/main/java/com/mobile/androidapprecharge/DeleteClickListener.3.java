package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final BankRecord details;
    final int position;
    final BankDetailsAdapter adapter;

    DeleteClickListener(final BankDetailsAdapter bankDetailsAdapter, BankRecord currentRecord, int pos) {
        adapter = bankDetailsAdapter;
        details = currentRecord;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(adapter.context).setTitle("Are you sure?")
                .setMessage("Want to delete bank details: " + details.getIfscCode())

                .setPositiveButton("Yes", new DeleteConfirmListener(this))
                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();

                    }
                })

                .show();
    };
}
