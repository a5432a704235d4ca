/*
 * Holds a username and a key as immutable strings and travels in Intents or Bundles as a
 * Parcelable; the parcel holds exactly the two strings, username first.
 */
package com.server.auditor.ssh.client.synchronization.api.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account's credentials for the sync API.
 */
public class ApiKey implements Parcelable {

    private final String username;
    private final String key;

    public ApiKey(String username, String key) {
        this.username = username;
        this.key = key;
    }

    public String getUsername() {
        return username;
    }

    public String getKey() {
        return key;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApiKey> CREATOR = new Creator<ApiKey>() {
        @Override
        public ApiKey createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString fills username,
            // which matches the write order; swapping the two reads would swap the fields.
            return new ApiKey(in.readString(), in.readString());
        }

        @Override
        public ApiKey[] newArray(int size) {
            return new ApiKey[size];
        }
    };
}
