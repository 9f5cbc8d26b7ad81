package com.norlezo.deposito.model.rest;

import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.helper.StorageHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Keeps what the server tells about itself in its reply headers: the latest and minimum app
 * version codes and the host names, which the profile and login screens show.
 */
public class CustomResponseInterceptor implements Interceptor {

    public static int lastVersion;
    public static int minVersion;
    public static String hostname;
    public static String server_addr;
    public static String remote_addr;
    public static String server_name;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        // As in the screens, only the live database publishes the version limits.
        if(Service.DATABASE_LIVE.equalsIgnoreCase(StorageHelper.getInstance().getPreferences("database"))) {
            lastVersion = toInt(response.header("app_latest"), lastVersion);
            minVersion = toInt(response.header("app_min"), minVersion);
        }

        hostname = response.header("hostname", hostname);
        server_addr = response.header("server_addr", server_addr);
        remote_addr = response.header("remote_addr", remote_addr);
        server_name = response.header("server_name", server_name);

        return response;
    }

    private static int toInt(String value, int current) {
        if(value == null) {
            return current;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return current;
        }
    }
}
