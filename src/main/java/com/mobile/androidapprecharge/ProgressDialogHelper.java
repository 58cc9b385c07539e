/*
 * A lazily created shared instance keeps at most one progress dialog: showProgress builds and
 * shows a titleless dialog with an indeterminate bar, and dismissProgress closes it and clears the
 * reference. A second showProgress before dismissing overwrites the reference, so only the newer
 * dialog can then be dismissed.
 */
package com.mobile.androidapprecharge;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.mobile.hadisamultirecharge.R;

public class ProgressDialogHelper {

    private Dialog progressDialog;

    public static ProgressDialogHelper instance;
    
    public static ProgressDialogHelper getInstance() {
        if (instance == null) {
            instance = new ProgressDialogHelper();
        }
        return instance;
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the reference makes a repeated dismiss do nothing.
            progressDialog = null;
        }
    }

    public void showProgress(Context context, String title, boolean cancellable) {
        progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.prograss_bar_dialog);
        // A transparent window background leaves only the layout's content visible.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ProgressBar mProgressBar = progressDialog.findViewById(R.id.progress_bar);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(true);
        // One flag controls both back-button cancel and outside-touch cancel.
        progressDialog.setCancelable(cancellable);
        progressDialog.setCanceledOnTouchOutside(cancellable);
        progressDialog.show();
    }
}
