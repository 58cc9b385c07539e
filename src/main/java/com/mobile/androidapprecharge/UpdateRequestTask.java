/*
 * Background step of the update. It records the row position and builds the update URL from saved
 * credentials, the edit form's text fields, the chosen account type and bank id, and the record's
 * getAccountName value as id. It then passes the URL to updateBank. The reply reaches handler code
 * 1, which clears the form and closes the dialog on success.
 */
package com.mobile.androidapprecharge;

import java.net.URLEncoder;

class UpdateRequestTask implements Runnable {
    final EditButtonListener.UpdateClickListener clickListener;

    UpdateRequestTask(EditButtonListener.UpdateClickListener updateClickListener) {
        clickListener = updateClickListener;
    }

    @Override
    public void run() {

        try {
            BankDetailsAdapter.updatePosition = clickListener.editListener.position;

            // Text fields and credentials are URL-encoded as UTF-8, but AccountType and Bankid are
            // appended as they stand. AccountType is whatever UserTypeSelectedListener last
            // stored, or "" if nothing yet, and Bankid is "0" for the placeholder bank.
            String linkUrl = AppConfig.baseUrl + "updatebankdetails.aspx?UserName="
                    + URLEncoder.encode(clickListener.editListener.adapter.prefs.getString("Username", null), "UTF-8")
                    + "&Password="
                    + URLEncoder.encode(clickListener.editListener.adapter.prefs.getString("Password", null), "UTF-8")
                    + "&AccountName="
                    + URLEncoder.encode(clickListener.editListener.adapter.accountNameField.getText().toString(), "UTF-8")
                    + "&AccountType="
                    + clickListener.editListener.adapter.selectedAccountType
                    + "&Bankid="
                    + clickListener.editListener.adapter.selectedBankId
                    + "&AccountNo="
                    + URLEncoder.encode(clickListener.editListener.adapter.accountNoField.getText()
                    .toString(), "UTF-8") + "&IFSCode="
                    + URLEncoder.encode(clickListener.editListener.adapter.ifscField.getText().toString(), "UTF-8"
            )
                    + "&id="
                    + URLEncoder.encode(clickListener.editListener.details.getAccountName(), "UTF-8")
                    + "&Branch="
                    + URLEncoder.encode(clickListener.editListener.adapter.branchField.getText().toString(), "UTF-8");

            clickListener.editListener.adapter.updateBank(linkUrl);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
