/*
 * Runs when deletion is confirmed: it loads MyPrefs onto the adapter, shows a non-cancelable wait
 * dialog, then starts DeleteRunnable on a new thread.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.DialogInterface;

import com.mobile.hadisamultirecharge.R;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener deleteListener;

    DeleteConfirmListener(DeleteClickListener deleteListener2) {
        this.deleteListener = deleteListener2;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        deleteListener.adapter.prefs = deleteListener.adapter.context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        deleteListener.adapter.progressHelper = ProgressDialogHelper.getInstance();
        deleteListener.adapter.progressHelper.showProgress(deleteListener.adapter.context, deleteListener.adapter.context.getString(R.string.title_pleasewait), false);
        // Both adapter fields must be set first, because the runnable reads credentials from prefs
        // and the reply handler dismisses progressHelper.
        new Thread(new DeleteRunnable(this)).start();
    }
}
