/*
 * Background WorkManager job that saves one received push message into the local
 * NotificationStore, stamped with the current time. The title and message arrive as input data
 * queued by the messaging service.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyWorker extends Worker {

    private static final String TAG = "MyWorker";

    NotificationStore dbHelper;

    public MyWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {

        Log.d(TAG, "Performing long running task in scheduled job");

        String title = getInputData().getString("title");
        String message = getInputData().getString("message");

        // Timestamp uses the device's default time zone in day-month-year order with a 24-hour
        // clock.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String addDate = simpleDateFormat.format(new Date());

        dbHelper = new NotificationStore(getApplicationContext());
        // The limit is checked against the row count of getLatestNotifications. Once it exceeds
        // 20, the first row returned by getAllNotifications is deleted, so each run past the limit
        // removes one row and adds one.
        Cursor c = dbHelper.getLatestNotifications();
        String notificationId;
        // keep the stored notifications bounded by dropping the first one
        if (c.getCount() > 20) {
            Cursor cc = dbHelper.getAllNotifications();
            if (cc.moveToFirst()) {
                notificationId = cc.getString(cc.getColumnIndex("Id"));
                System.out.println("adddate......:" + notificationId);
                dbHelper.deleteNotification(notificationId);
            }

            System.out.println("title............:" + title);
            System.out.println("message..........:" + message);
            System.out.println("adddate......:" + addDate);
        }

        // Runs on every call, whether or not a row was removed, and the job then reports success.
        dbHelper.addNotification(title, message, addDate);

        return ListenableWorker.Result.success();
    }
}
