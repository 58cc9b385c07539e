package com.mobile.androidapprecharge;

public interface FetchCallback extends ResponseCallback {
}
