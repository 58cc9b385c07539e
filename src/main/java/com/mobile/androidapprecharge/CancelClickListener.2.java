package com.mobile.androidapprecharge;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final EditButtonListener editListener;

    CancelClickListener(EditButtonListener editButtonListener) {
        editListener = editButtonListener;
    }

    @Override
    public void onClick(View v) {
        editListener.adapter.dialog.dismiss();
    }
}
