// Stand-in for AppUpdater (com.github.javiersantos:AppUpdater, not served to this build): the library looks up
// the store for a newer version of the app; no store is reached here, so the answer is always that the installed
// version is the newest. Like the library it says so only when showAppUpdated(true) was set.
package com.github.javiersantos.appupdater;

import android.app.AlertDialog;
import android.content.Context;

import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;

public class AppUpdater {

    private final Context context;
    private boolean showAppUpdated;
    private boolean cancelable = true;

    public AppUpdater(Context context) {
        this.context = context;
    }

    public AppUpdater setUpdateFrom(UpdateFrom updateFrom) {
        return this;
    }

    public AppUpdater setDisplay(Display display) {
        return this;
    }

    public AppUpdater showAppUpdated(Boolean showAppUpdated) {
        this.showAppUpdated = showAppUpdated;
        return this;
    }

    public AppUpdater setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void start() {
        if (showAppUpdated) {
            new AlertDialog.Builder(context)
                    .setTitle("No update available")
                    .setMessage("You have the latest version of the app.")
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(cancelable)
                    .show();
        }
    }
}
