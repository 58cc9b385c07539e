/*
 * Handles Firebase Cloud Messaging events for the app. For each incoming message it reads title,
 * body and clickAction from the data payload and posts a system notification that opens the
 * activity matching clickAction. It also queues a MyWorker job that saves the title and body into
 * the local notification store. When Firebase issues a new registration token, it keeps the token
 * on Login.deviceToken and, if "MyPrefs" holds a Username, reports it to login.aspx with the
 * stored credentials.
 */
package com.mobile.androidapprecharge;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mobile.hadisamultirecharge.R;

import java.net.URLEncoder;

public class MyFirebaseMessagingService
        extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From123: " + remoteMessage.getFrom());

        if (remoteMessage == null)
            return;

        // Only the data payload is read; keys missing from it arrive here as null.
        sendNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"), remoteMessage.getData().get("clickAction"));

        // The database write is handed to WorkManager, so it runs in a background worker outside
        // this callback.
        enqueueWork(remoteMessage.getData().get("title"), remoteMessage.getData().get("body"));

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        } else {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData().size());
        }
    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token: " + s);

        sendRegistrationToServer(s);
    }

    private void sendRegistrationToServer(String token) {
        // Stored before the login check, so the token is kept on Login.deviceToken even when
        // nothing is sent.
        Login.deviceToken = token;
        SharedPreferences prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // With no stored Username no request is made; after logout clears prefs, a new token takes
        // this path.
        if (!prefs.contains("Username")) {
            return;
        }
        try {
            // Adds update=true and the URL-encoded token to the credential query. The callbacks
            // are empty, so neither the reply nor a failure is acted on.
            new HttpRequestTask(this, AppConfig.baseUrl + "login.aspx?UserName="
                    + URLEncoder.encode(prefs.getString("Username", ""), "UTF-8") + "&Password="
                    + URLEncoder.encode(prefs.getString("Password", ""), "UTF-8") + "&update=true&token="
                    + URLEncoder.encode(token, "UTF-8"), new ResponseCallback() {
                @Override
                public void onResponse(String response) {
                }

                @Override
                public void onFinish() {
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendNotification(String title, String body, String clickAction) {
        // clickAction is used as an intent action limited to this package, so it resolves only to
        // an activity of this app that declares that action.
        Intent notificationIntent = new Intent(clickAction);
        notificationIntent.setPackage(getPackageName());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent be used once; FLAG_IMMUTABLE stops its intent from
        // being altered by whoever fires it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bitmap;
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(R.drawable.logo);
        Bitmap bitmap_image = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

        notificationBuilder.setLargeIcon(bitmap_image);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(body);

        notificationBuilder.setAutoCancel(true);

        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setPriority(4);

        // Known clickAction values replace the default logo with a matching large icon; unknown or
        // null values keep the logo set above.
        if ("OPEN_ACTIVITY_Dmrhistory".equals(clickAction)) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dmrtrans);
            notificationBuilder.setLargeIcon(bitmap);
        } else if ("OPEN_ACTIVITY_AccountReport".equals(clickAction)) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.accountfills);
            notificationBuilder.setLargeIcon(bitmap);
        } else if ("OPEN_ACTIVITY_UserPaymentRequest".equals(clickAction)) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.userpaymentreq);
            notificationBuilder.setLargeIcon(bitmap);
        } else if ("OPEN_ACTIVITY_Rechargehistory".equals(clickAction)) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rechargetrans);
            notificationBuilder.setLargeIcon(bitmap);
        } else if ("OPEN_ACTIVITY_Paymentreq".equals(clickAction)) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.paymentreq);
            notificationBuilder.setLargeIcon(bitmap);
        } else if ("OPEN_ACTIVITY_MainActivity".equals(clickAction)) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
            notificationBuilder.setLargeIcon(bitmap);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only on Android 8.0 and later; calling
        // createNotificationChannel again with the same id does not create a second channel.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId, "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // Notification id 0 is reused, so a new message replaces the one still showing.
        notificationManager.notify(0, notificationBuilder.build());

    }

    /**
     * Passes the title and body to MyWorker as input data under the keys title and message, which
     * MyWorker reads back.
     */
    private void enqueueWork(String title, String msg) {

        new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED);

        Data.Builder data = new Data.Builder();
        data.putString("title", title);
        data.putString("message", msg);

        System.out.println("data:..." + data);

        WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> workRequestBuilder = new OneTimeWorkRequest.Builder(MyWorker.class);
        workRequestBuilder.setInputData(data.build());
        OneTimeWorkRequest request = workRequestBuilder.build();

        WorkManager.getInstance(this).beginWith(request).enqueue();
    }
}
