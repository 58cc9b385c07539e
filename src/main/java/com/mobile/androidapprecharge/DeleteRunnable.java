package com.mobile.androidapprecharge;

class DeleteRunnable implements Runnable {
    final DeleteConfirmListener confirmListener;

    DeleteRunnable(DeleteConfirmListener confirmListener2) {
        this.confirmListener = confirmListener2;
    }

    public void run() {
        try {
            confirmListener.deleteListener.adapter.deleteIndex = confirmListener.deleteListener.position;
            confirmListener.deleteListener.adapter.sendDeleteRequest(AppConfig.baseUrl + "deletebank.aspx?UserName=" + confirmListener.deleteListener.adapter.prefs.getString("Username", null) + "&Password=" + confirmListener.deleteListener.adapter.prefs.getString("Password", null) + "&Id=" + confirmListener.deleteListener.bank.getAccountName());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
