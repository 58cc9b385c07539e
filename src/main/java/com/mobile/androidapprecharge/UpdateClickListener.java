/*
 * Handles the edit dialog's Update button: it loads MyPrefs onto the adapter, shows a
 * non-cancelable wait dialog, and starts UpdateRunnable on a new thread. The adapter's update
 * reply branch later dismisses both dialogs.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.View;

import com.mobile.hadisamultirecharge.R;

class UpdateClickListener implements View.OnClickListener {
    final EditClickListener editListener;

    UpdateClickListener(EditClickListener editListener2) {
        this.editListener = editListener2;
    }

    public void onClick(View v) {
        editListener.adapter.prefs = editListener.adapter.context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editListener.adapter.progressHelper = ProgressDialogHelper.getInstance();
        editListener.adapter.progressHelper.showProgress(editListener.adapter.context, editListener.adapter.context.getString(R.string.title_pleasewait), false);
        new Thread(new UpdateRunnable(this)).start();
    }
}
