/*
 * Background step of the edit flow: records the edited row's position, builds the bank list URL
 * from the saved username and password, and calls loadBankList, whose reply fills the dialog's
 * bank spinner.
 */
package com.mobile.androidapprecharge;

import java.net.URLEncoder;

class LoadBanksTask implements Runnable {
    final EditButtonListener editListener;

    LoadBanksTask(EditButtonListener editButtonListener) {
        editListener = editButtonListener;
    }

    @Override
    public void run() {

        try {
            BankDetailsAdapter.editPosition = editListener.position;

            // A missing credential makes URLEncoder.encode throw; the catch only prints it and no
            // list is requested.
            String linkUrl = AppConfig.baseUrl + "banklist.aspx?UserName="
                    + URLEncoder.encode(editListener.adapter.prefs.getString("Username", null), "UTF-8")
                    + "&Password="
                    + URLEncoder.encode(editListener.adapter.prefs.getString("Password", null), "UTF-8");
            editListener.adapter.loadBankList(linkUrl);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
