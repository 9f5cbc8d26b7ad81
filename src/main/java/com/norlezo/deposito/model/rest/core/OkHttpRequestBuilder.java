/*
 * Builds the OkHttp POST requests that SMRequest sends: a form-encoded body from a parameter map,
 * or a body made from a raw string. The URL is the base URL joined to a service path.
 */
package com.norlezo.deposito.model.rest.core;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequestBuilder {
    /**
     * Content type given to the raw-string body that buildJsonRequest creates.
     */
    private static final MediaType FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    public Request buildRequest(String url, String serviceName, Map<String, String> body) throws Exception {
        FormBody.Builder formBuilder = new FormBody.Builder();
        // A null map gives an empty form body, and entries with a null value are skipped rather
        // than sent as empty fields.
        if(body != null) {
            for (String key : body.keySet()) {
                String value = body.get(key);
                if(value != null) {
                    formBuilder.add(key, value);
                }
            }
        }

        FormBody formBody = formBuilder.build();

        // The URL is plain string concatenation of url and serviceName, so no slash is inserted
        // between them.
        return new Request.Builder()
                .url(url + serviceName)
                .post(formBody)
                .build();
    }

    public Request buildJsonRequest(String url, String serviceName, String json) throws Exception {
        RequestBody formBody = RequestBody.create(FORM_URLENCODED, json);

        return new Request.Builder()
                .url(url + serviceName)
                .post(formBody)
                .build();
    }
}
