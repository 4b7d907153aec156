/*
 * Stand-in for the repackaged request parameters (com.anjoyo.net): hands on to
 * com.loopj.android:android-async-http 1.4.9's RequestParams, which it extends.
 */
package com.anjoyo.net;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
