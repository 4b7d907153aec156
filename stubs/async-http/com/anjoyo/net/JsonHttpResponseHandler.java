/*
 * Stand-in for the repackaged JSON response handler (com.anjoyo.net): extends
 * com.loopj.android:android-async-http 1.4.9's handler and passes a JSON object reply on to
 * onSuccess(JSONObject), and a failed call (no connection, an error status or a reply that is not
 * JSON) on to onFailure(Throwable), the forms the app's screens override.
 */
package com.anjoyo.net;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        onSuccess(response);
    }

    public void onSuccess(JSONObject response) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        onFailure(throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        onFailure(throwable);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        onFailure(throwable);
    }

    public void onFailure(Throwable error) {
    }
}
