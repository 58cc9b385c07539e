/*
 * Closes the edit dialog that EditClickListener stored on the adapter, so no update is sent and
 * the typed name is dropped.
 */
package com.mobile.androidapprecharge;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final EditClickListener editListener;

    CancelClickListener(EditClickListener editListener2) {
        this.editListener = editListener2;
    }

    public void onClick(View v) {
        editListener.adapter.editDialog.dismiss();
    }
}
