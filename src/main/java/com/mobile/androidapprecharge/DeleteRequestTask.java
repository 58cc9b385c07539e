/*
 * Runs on a background thread after a delete is confirmed. It builds the delete URL from the saved
 * username and password, with the record's getAccountName value as id, then hands the URL to the
 * adapter's deleteBank.
 */
package com.mobile.androidapprecharge;

import java.net.URLEncoder;

class DeleteRequestTask implements Runnable {
    final BankDetailsAdapter.DeleteConfirmListener confirmListener;

    DeleteRequestTask(BankDetailsAdapter.DeleteConfirmListener deleteConfirmListener) {
        confirmListener = deleteConfirmListener;
    }

    @Override
    public void run() {
        try {
            BankDetailsAdapter.deletePosition = confirmListener.deleteListener.position;

            // Each value is URL-encoded as UTF-8. A missing credential passes null to
            // URLEncoder.encode, which throws; the catch only prints it, so deleteBank is not
            // called.
            String linkUrl = AppConfig.baseUrl + "deletebankdetails.aspx?UserName="
                    + URLEncoder.encode(confirmListener.deleteListener.adapter.prefs.getString("Username", null), "UTF-8")
                    + "&Password="
                    + URLEncoder.encode(confirmListener.deleteListener.adapter.prefs.getString("Password", null), "UTF-8") + "&id="
                    + URLEncoder.encode(confirmListener.deleteListener.details.getAccountName(), "UTF-8");

            confirmListener.deleteListener.adapter.deleteBank(linkUrl);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
