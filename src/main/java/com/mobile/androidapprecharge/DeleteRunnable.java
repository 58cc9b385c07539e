/*
 * On the thread that DeleteConfirmListener starts, records the row position in the adapter's
 * static deleteIndex, then builds the deletebank.aspx query from the saved credentials and the
 * row's account name as Id.
 */
package com.mobile.androidapprecharge;

import java.net.URLEncoder;

class DeleteRunnable implements Runnable {
    final DeleteConfirmListener confirmListener;

    DeleteRunnable(DeleteConfirmListener confirmListener2) {
        this.confirmListener = confirmListener2;
    }

    public void run() {
        try {
            confirmListener.deleteListener.adapter.deleteIndex = confirmListener.deleteListener.position;
            // A missing credential is null, which encode rejects; the exception is only printed,
            // no request goes out, and the wait dialog is not dismissed.
            confirmListener.deleteListener.adapter.sendDeleteRequest(AppConfig.baseUrl + "deletebank.aspx?UserName=" + URLEncoder.encode(confirmListener.deleteListener.adapter.prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(confirmListener.deleteListener.adapter.prefs.getString("Password", null), "UTF-8") + "&Id=" + URLEncoder.encode(confirmListener.deleteListener.bank.getAccountName(), "UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
