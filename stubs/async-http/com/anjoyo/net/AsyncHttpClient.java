/*
 * Stand-in for the repackaged async HTTP client (com.anjoyo.net) that the app was built against
 * and that no registry serves under this name: it hands every call on to
 * com.loopj.android:android-async-http 1.4.9, whose client it extends.
 */
package com.anjoyo.net;

public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
