package com.mobile.androidapprecharge;

class LoadBanksTask implements Runnable {
    final EditButtonListener editListener;

    LoadBanksTask(EditButtonListener editButtonListener) {
        editListener = editButtonListener;
    }

    @Override
    public void run() {

        try {
            BankDetailsAdapter.editPosition = editListener.position;

            String linkUrl = AppConfig.baseUrl + "banklist.aspx?UserName="
                    + editListener.adapter.prefs.getString("Username", null)
                    + "&Password="
                    + editListener.adapter.prefs.getString("Password", null);
            editListener.adapter.loadBankList(linkUrl);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
