package com.mobile.androidapprecharge;

class DeleteRequestTask implements Runnable {
    final BankDetailsAdapter.DeleteConfirmListener confirmListener;

    DeleteRequestTask(BankDetailsAdapter.DeleteConfirmListener deleteConfirmListener) {
        confirmListener = deleteConfirmListener;
    }

    @Override
    public void run() {
        try {
            BankDetailsAdapter.deletePosition = confirmListener.deleteListener.position;

            String linkUrl = AppConfig.baseUrl + "deletebankdetails.aspx?UserName="
                    + confirmListener.deleteListener.adapter.prefs.getString("Username", null)
                    + "&Password="
                    + confirmListener.deleteListener.adapter.prefs.getString("Password", null) + "&id="
                    + confirmListener.deleteListener.details.getAccountName();

            confirmListener.deleteListener.adapter.addBank(linkUrl);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
