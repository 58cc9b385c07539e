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
            clickListener.editListener.adapter.sendUpdateRequest(AppConfig.baseUrl + "updatebank.aspx?UserName=" + clickListener.editListener.adapter.prefs.getString("Username", null) + "&Password=" + clickListener.editListener.adapter.prefs.getString("Password", null) + "&BankName=" + URLEncoder.encode(clickListener.editListener.adapter.nameInput.getText().toString(), "UTF-8") + "&Id=" + clickListener.editListener.bank.getAccountName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
