/*
 * Receives a request's response text in onResponse, plus an onFinish hook.
 */
package com.mobile.androidapprecharge;

public interface ResponseCallback {
	void onResponse(String response);
	void onFinish();
}
