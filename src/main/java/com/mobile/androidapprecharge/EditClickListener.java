/*
 * Opens the non-cancelable bank edit dialog for one row and wires up its Update and Cancel
 * buttons. It stores the dialog, its details text and its name field on the adapter, so that
 * UpdateClickListener, UpdateRunnable, CancelClickListener and the adapter's reply handler can
 * reach them later. A tap on another row's edit button replaces these adapter fields with the new
 * dialog's views.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

class EditClickListener implements View.OnClickListener {
    final com.mobile.androidapprecharge.BankListAdapter adapter;
    final com.mobile.androidapprecharge.BankListAdapter.ViewHolder holder;
    final int position;
    final com.mobile.androidapprecharge.AccountDetails bank;

    EditClickListener(com.mobile.androidapprecharge.BankListAdapter adp, com.mobile.androidapprecharge.BankListAdapter.ViewHolder viewHolder, int pos, com.mobile.androidapprecharge.AccountDetails item) {
        this.adapter = adp;
        this.holder = viewHolder;
        this.position = pos;
        this.bank = item;
    }

    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        View view = ((Activity) adapter.context).getLayoutInflater().inflate(R.layout.bank_edit, null);
        adapter.detailsView = (TextView) view.findViewById(R.id.tvDetails);
        adapter.nameInput = (EditText) view.findViewById(R.id.etName);
        builder.setCancelable(false);

        // Both views start from the text the row currently displays, read through the holder,
        // which is the HTML-rendered form of the account number.
        adapter.detailsView.setText(holder.nameText.getText().toString());
        adapter.nameInput.setText(holder.nameText.getText().toString());

        adapter.prefs = adapter.context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        builder.setView(view);
        Button updateButton = (Button) view.findViewById(R.id.bttnUpdate);
        Button cancelButton = (Button) view.findViewById(R.id.bttnCancel);

        // The dialog must exist on the adapter before either button can fire, since Cancel and a
        // successful update reply dismiss it through that field.
        adapter.editDialog = builder.create();

        updateButton.setOnClickListener(new UpdateClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));

        adapter.editDialog.show();
    }
}
