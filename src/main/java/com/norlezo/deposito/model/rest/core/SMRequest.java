/*
 * Base for the app's POST calls. A subclass supplies the path, the form parameters or raw body,
 * and the result handlers, and this class turns them into one cached OkHttp Request and one cached
 * Callback. The Callback sorts each reply by HTTP code: a 200 that is valid JSON goes to success,
 * a 500 goes to the optional timeout listener, and other errors go to failed. A 200 that is not
 * JSON is reported through an app-wide broadcast, limited by a stored timestamp.
 */
package com.norlezo.deposito.model.rest.core;

import android.content.Intent;
import android.util.Log;

import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.StorageHelper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SMRequest {
    /**
     * Serves as both the broadcast action and the extra key that carries a 200 body which failed
     * the JSON check.
     */
    public static final String BROADCAST_ACTION_ERROR_JSON = "CRASH_JSON_BROADCAST";

    protected Request mOkHttpRequest;
    protected Callback mOkHttpCallback;
    protected SMTimeoutListener mTimeoutListener;

    protected abstract String getPath();
    protected abstract Map<String,String> getParams();
    protected abstract String getJson();
    protected abstract void success(String response, int httpCode);
    protected abstract void failed(IOException e, int httpCode);

    public void setTimeoutListener(SMTimeoutListener listener) {
        this.mTimeoutListener = listener;
    }

    /**
     * Builds the form request on the first call and caches it, so later calls return the same
     * Request even if getParams would now give other values. getOkHttpJsonRequest shares this
     * field, so whichever getter runs first decides the body. A null result is not kept, and the
     * next call tries again.
     */
    public Request getOkHttpRequest() {
        if(mOkHttpRequest == null) {
            Map<String, String> params = getParams();
            mOkHttpRequest = createOkHttpRequest(getPath(), params);
        }

        return mOkHttpRequest;
    }

    public Request getOkHttpJsonRequest() {
        if(mOkHttpRequest == null) {
            String params = getJson();
            mOkHttpRequest = createOkHttpJsonRequest(getPath(), params);
        }

        return mOkHttpRequest;
    }

    public Callback getOkHttpCallback() {
        if(mOkHttpCallback == null) {
            mOkHttpCallback = new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    // Network-level failure with no HTTP reply, reported with code -1.
                    failed(e, -1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                    int httpCode = response.code();
                    if (httpCode == 200) {
                        // peekBody copies up to 1,000,000 bytes without consuming the body. A
                        // longer body is cut at that point and then fails the JSON check below.
                        final String responseString = response.peekBody(1_000_000L).string();

                        if(isJsonValid(responseString)) {
                            success(responseString, httpCode);
                        }
                        else {
                            // Report invalid JSON at most once every 10 seconds
                            long lastJsonErrorTime = StorageHelper.getInstance().getLongPreferences("KEY_LAST_JSON_ERROR");
                            // Example: a last report stored at 1,000 ms and a current time of
                            // 8,000 ms give a gap of 7,000, which is not over 10,000, so nothing
                            // is sent. At 12,000 ms the gap is 11,000 and a new report goes out. A
                            // stored 0 means no report has been sent yet. Neither success nor
                            // failed runs in this branch.
                            if(lastJsonErrorTime == 0 || (System.currentTimeMillis() - lastJsonErrorTime > 10000) )
                            {
                                StorageHelper.getInstance().putLongPreferences("KEY_LAST_JSON_ERROR",System.currentTimeMillis());

                                StorageHelper.getInstance().remove("API_SERVER");

                                Intent intent = new Intent(BROADCAST_ACTION_ERROR_JSON);
                                intent.putExtra(BROADCAST_ACTION_ERROR_JSON, responseString);
                                AppController.getInstance().sendBroadcast(intent);
                            }
                        }
                    } else if (httpCode == 600) {
                        // ignored
                    } else if (mTimeoutListener != null && httpCode == 500) {
                        // Reached only when a listener is set; a 500 without one falls through to
                        // failed.
                        mTimeoutListener.onTimeout(httpCode);
                    } else {
                        failed(new IOException(response.message()), httpCode);
                    }
                    } finally {
                        // Closing in finally releases the response on every path, even when
                        // success or the broadcast throws.
                        response.close();
                    }
                }
            };
        }

        return mOkHttpCallback;
    }

    /**
     * Accepts text that parses as a JSON object or as a JSON array. Anything else returns false.
     */
    protected boolean isJsonValid(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException ex) {
            // a JSON array is valid as well
            try {
                new JSONArray(json);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads the base URL from Service.getWSApi at call time. If building throws, for example on a
     * malformed URL, the message is logged and null is returned.
     */
    protected static Request createOkHttpRequest(String serviceName, Map<String,String> params) {
        OkHttpRequestBuilder builder = new OkHttpRequestBuilder();
        Request request = null;

        try {
            request = builder.buildRequest(Service.getWSApi(), serviceName, params);
        } catch (Exception e) {
            Log.e("ERROR", String.valueOf(e.getMessage()));
        }

        return request;
    }

    protected static Request createOkHttpJsonRequest(String serviceName, String json) {
        OkHttpRequestBuilder builder = new OkHttpRequestBuilder();
        Request request = null;

        try {
            request = builder.buildJsonRequest(Service.getWSApi(), serviceName, json);
        } catch (Exception e) {
            Log.e("ERROR", String.valueOf(e.getMessage()));
        }

        return request;
    }
}
