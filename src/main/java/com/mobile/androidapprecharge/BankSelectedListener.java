/*
 * Records the bank chosen in the edit dialog's bank spinner into the adapter's selectedBankId and
 * selectedBankName, which UpdateRequestTask sends as Bankid.
 */
package com.mobile.androidapprecharge;

import android.view.View;
import android.widget.AdapterView;

class BankSelectedListener implements AdapterView.OnItemSelectedListener {
    final EditButtonListener editListener;

    BankSelectedListener(EditButtonListener editButtonListener) {
        editListener = editButtonListener;
    }

    @Override

    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,

                               long arg3) {
        // arg2 indexes bankOptions directly, relying on the handler having built it in the same
        // order as the spinner's names; position 0 gives the placeholder id "0".
        editListener.adapter.selectedBankId = editListener.adapter.bankOptions.get(arg2).getOpcode();
        editListener.adapter.selectedBankName = editListener.adapter.bankOptions.get(arg2).getTitle();
    }



    @Override

    public void onNothingSelected(AdapterView<?> arg0) {

    }

}
