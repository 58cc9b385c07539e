package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.DialogInterface;

import com.mobile.hadisamultirecharge.R;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteClickListener deleteListener;

    DeleteConfirmListener(DeleteClickListener deleteClickListener) {
        deleteListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        deleteListener.adapter.prefs = deleteListener.adapter.context.getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        deleteListener.adapter.progressHelper = LoadingDialog.getInstance();
        deleteListener.adapter.progressHelper.showProgress(deleteListener.adapter.context, deleteListener.adapter.context.getString(R.string.title_pleasewait), false);

        Thread thread = new Thread(new DeleteRequestTask(this));
        thread.start();
    }
}
