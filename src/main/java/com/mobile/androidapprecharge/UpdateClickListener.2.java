package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.View;

import com.mobile.hadisamultirecharge.R;

class UpdateClickListener implements View.OnClickListener {
    final EditButtonListener editListener;

    UpdateClickListener(EditButtonListener editButtonListener) {
        editListener = editButtonListener;
    }

    @Override
    public void onClick(View v) {
        editListener.adapter.prefs = editListener.adapter.context.getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);
        editListener.adapter.progressHelper = LoadingDialog.getInstance();
        editListener.adapter.progressHelper.showProgress(editListener.adapter.context, editListener.adapter.context.getString(R.string.title_pleasewait), false);

        Thread thread = new Thread(new UpdateRequestTask(this));
        thread.start();
    };
}
