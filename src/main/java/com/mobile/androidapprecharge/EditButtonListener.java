/*
 * Opens the edit dialog for one row and wires its controls. On click it copies the row's displayed
 * text into the form, stores the dialog's views in the adapter's fields, starts a background bank
 * list load, then shows the dialog. The load's reply later fills the bank spinner through handler
 * code 2. Update sends the form through UpdateRequestTask on another thread, and Cancel just
 * closes the dialog. The nested listeners reach the adapter and record through the
 * EditButtonListener they hold.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.mobile.hadisamultirecharge.R;

class EditButtonListener implements View.OnClickListener {
    final BankDetailsAdapter.BankViewHolder holder;
    final AccountDetails details;
    final int position;
    final BankDetailsAdapter adapter;

    EditButtonListener(final BankDetailsAdapter bankDetailsAdapter, BankDetailsAdapter.BankViewHolder viewHolder, int pos, AccountDetails currentRecord) {
        adapter = bankDetailsAdapter;
        holder = viewHolder;
        position = pos;
        details = currentRecord;
    }

    @Override
    public void onClick(View v) {
        // Saved in static fields so findSpinnerPosition can match them later: accountType just
        // below, bankName when the bank list arrives.
        BankDetailsAdapter.bankName = holder.bankView.getText().toString();
        BankDetailsAdapter.accountType = holder.accountTypeView.getText().toString();

        AlertDialog.Builder bankDialog = new AlertDialog.Builder(adapter.context);
        View layout = ((Activity) adapter.context).getLayoutInflater().inflate(
                R.layout.bank_details_edit, null);
        // These views are stored on the adapter, not locally, because the handler and
        // UpdateRequestTask read them after this method returns; each click overwrites them.
        adapter.detailsText = (TextView) layout.findViewById(R.id.tvDetails);
        adapter.accountNameField = (EditText) layout
                .findViewById(R.id.etAccountname);
        adapter.accountNoField = (EditText) layout.findViewById(R.id.etAccountNo);
        adapter.ifscField = (EditText) layout.findViewById(R.id.etIFSC);
        adapter.branchField = (EditText) layout.findViewById(R.id.etBranch);
        adapter.accountTypeSpinner = (Spinner) layout
                .findViewById(R.id.spAccountType);
        adapter.bankSpinner = (Spinner) layout.findViewById(R.id.spBanks);
        // Not cancelable, so the dialog closes only through Update success or Cancel.
        bankDialog.setCancelable(false);

        adapter.accountTypeAdapter = new ArrayAdapter<String>(adapter.context,
                android.R.layout.simple_spinner_item, BankDetailsAdapter.accountTypes);
        adapter.accountTypeAdapter
                .setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        adapter.accountTypeSpinner.setAdapter(adapter.accountTypeAdapter);
        // Listeners are set before setSelection so the preselected account type can reach
        // selectedAccountType.
        adapter.accountTypeSpinner
                .setOnItemSelectedListener(new UserTypeSelectedListener(this));
        adapter.bankSpinner.setOnItemSelectedListener(new BankSelectedListener(this));
        // Falls back to the placeholder at 0 when the row text is neither "Current" nor "Saving".
        int spinnerPosition = adapter.findSpinnerPosition(adapter.accountTypeSpinner, BankDetailsAdapter.accountType);
        adapter.accountTypeSpinner.setSelection(spinnerPosition);

        // The form is filled from the row's displayed text, not from the record, so it shows
        // exactly what the list shows.
        adapter.detailsText.setText(holder.accountNameView.getText().toString());
        adapter.accountNameField.setText(holder.accountNameView.getText().toString());
        adapter.accountNoField.setText(holder.accountNoView.getText().toString());
        adapter.ifscField.setText(holder.ifscView.getText().toString());
        adapter.branchField.setText(holder.branchView.getText().toString());

        // prefs must be set before the thread starts, since LoadBanksTask reads credentials from
        // it; handler code 2 dismisses this progress dialog.
        adapter.prefs = adapter.context.getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        adapter.progressHelper = ProgressDialogHelper.getInstance();
        adapter.progressHelper.showProgress(adapter.context, adapter.context.getString(R.string.title_pleasewait), false);

        // The bank list loads while the dialog opens; bankSpinner is already stored on the adapter
        // so the reply can fill it.
        Thread thread = new Thread(new LoadBanksTask(this));
        thread.start();

        bankDialog.setView(layout);
        Button bttnUpdate = (Button) layout.findViewById(R.id.bttnUpdate);
        Button bttnCancel = (Button) layout.findViewById(R.id.bttnCancel);
        adapter.dialog = bankDialog.create();

        bttnUpdate.setOnClickListener(new UpdateClickListener(this));
        bttnCancel.setOnClickListener(new CancelClickListener(this));

        adapter.dialog.show();
    };

/**
 * Sends the edited form. prefs is refreshed and progress shown before the thread starts so
 * UpdateRequestTask can read the credentials, and handler code 1 dismisses the progress.
 */
static class UpdateClickListener implements View.OnClickListener {
    final EditButtonListener editListener;

    UpdateClickListener(EditButtonListener editButtonListener) {
        editListener = editButtonListener;
    }

    @Override
    public void onClick(View v) {
        editListener.adapter.prefs = editListener.adapter.context.getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        editListener.adapter.progressHelper = ProgressDialogHelper.getInstance();
        editListener.adapter.progressHelper.showProgress(editListener.adapter.context, editListener.adapter.context.getString(R.string.title_pleasewait), false);

        Thread thread = new Thread(new UpdateRequestTask(this));
        thread.start();
    };
}

/**
 * Closes the dialog without a request; the form is rebuilt on the next edit click.
 */
static class CancelClickListener implements View.OnClickListener {
    final EditButtonListener editListener;

    CancelClickListener(EditButtonListener editButtonListener) {
        editListener = editButtonListener;
    }

    @Override
    public void onClick(View v) {
        editListener.adapter.dialog.dismiss();
    }
}
}
