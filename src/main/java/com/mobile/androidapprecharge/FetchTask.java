package com.mobile.androidapprecharge;

import android.content.Context;

public class FetchTask extends HttpRequestTask {

    public FetchTask(Context context, String url, FetchCallback callback) {
        super(context, url, callback);
    }
}
