package com.mobile.androidapprecharge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestTask {

    private final String url;
    private final ResponseCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpRequestTask(Context context, String url, ResponseCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = read();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(body);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish();
                        }
                    });
                }
            }
        }).start();
    }

    private String read() throws Exception {
        // the query, which carries the credentials, goes in the body of a form POST instead of the address
        String[] parts = url.replace(" ", "%20").split("\\?", 2);
        HttpURLConnection connection = (HttpURLConnection) new URL(parts[0]).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        if (parts.length > 1) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(parts[1].getBytes("UTF-8"));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
