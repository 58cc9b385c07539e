/*
 * On the thread that UpdateClickListener starts, records the row position in the adapter's static
 * updateIndex and sends an updatebank.aspx query.
 */
package com.mobile.androidapprecharge;

import java.net.URLEncoder;

class UpdateRunnable implements Runnable {
    final UpdateClickListener clickListener;

    UpdateRunnable(UpdateClickListener updateListener) {
        this.clickListener = updateListener;
    }

    public void run() {
        try {
            clickListener.editListener.adapter.updateIndex = clickListener.editListener.position;
            // The query has the UTF-8-encoded credentials, the name typed in the edit dialog and
            // the row's account name as Id; a null credential makes encode throw, and the
            // exception is only printed.
            clickListener.editListener.adapter.sendUpdateRequest(AppConfig.baseUrl + "updatebank.aspx?UserName=" + URLEncoder.encode(clickListener.editListener.adapter.prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(clickListener.editListener.adapter.prefs.getString("Password", null), "UTF-8") + "&BankName=" + URLEncoder.encode(clickListener.editListener.adapter.nameInput.getText().toString(), "UTF-8") + "&Id=" + URLEncoder.encode(clickListener.editListener.bank.getAccountName(), "UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
