/*
 * Carries five text fields through Android's Parcel mechanism, writing and reading them in one
 * fixed order, and exposes each through a getter and setter pair.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Server metadata that comes with most replies (database, API url, app versions,
 * record count of a paged list). Also the reply of the login check used for version checks.
 */
public class Api implements Parcelable {

    /**
     * All five values are kept as Strings, including record_total, so any caller needing a number
     * must parse it.
     */
    private String database;
    private String api_url;
    private String app_latest;
    private String app_min;
    private String record_total;

    public Api() {
    }

    /**
     * Reads the five strings in the order writeToParcel writes them; a new field must be added to
     * both methods at the same position or every later field gets the wrong value.
     */
    protected Api(Parcel in) {
        database = in.readString();
        api_url = in.readString();
        app_latest = in.readString();
        app_min = in.readString();
        record_total = in.readString();
    }

    /**
     * Android calls this to rebuild an Api from a Parcel and to allocate arrays of them when
     * unparceling.
     */
    public static final Creator<Api> CREATOR = new Creator<Api>() {
        @Override
        public Api createFromParcel(Parcel source) {
            return new Api(source);
        }

        @Override
        public Api[] newArray(int size) {
            return new Api[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeString(database);
        out.writeString(api_url);
        out.writeString(app_latest);
        out.writeString(app_min);
        out.writeString(record_total);
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getApp_latest() {
        return app_latest;
    }

    public void setApp_latest(String app_latest) {
        this.app_latest = app_latest;
    }

    public String getApp_min() {
        return app_min;
    }

    public void setApp_min(String app_min) {
        this.app_min = app_min;
    }

    public String getRecord_total() {
        return record_total;
    }

    public void setRecord_total(String record_total) {
        this.record_total = record_total;
    }

}
