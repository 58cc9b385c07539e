/*
 * Copies the account type picked in the edit dialog into the adapter's selectedAccountType,
 * skipping the placeholder entry.
 */
package com.mobile.androidapprecharge;

import android.view.View;
import android.widget.AdapterView;

class UserTypeSelectedListener implements AdapterView.OnItemSelectedListener {
    final EditButtonListener editListener;

    UserTypeSelectedListener(EditButtonListener editButtonListener) {
        editListener = editButtonListener;
    }

    @Override

    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,

                               long arg3) {
        String selectedItem = arg0.getItemAtPosition(arg2).toString();

        // Must match accountTypes[0] exactly; choosing the placeholder leaves selectedAccountType
        // at its previous value, which UpdateRequestTask still sends.
        if (!selectedItem.equals(" - Select AccountType - ")) {
            System.out.println("Usertype: "
                    + arg0.getItemAtPosition(arg2).toString());
            editListener.adapter.selectedAccountType = arg0.getItemAtPosition(arg2).toString();
        }

    }



    @Override

    public void onNothingSelected(AdapterView<?> arg0) {

    }

}
