/*
 * Pairs the sync credentials with the account details and parcels both as nested Parcelables, so
 * one object carries a whole login result between components.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

/**
 * The server's answer to a login.
 */
public class AuthResponseModel implements Parcelable {

    private final ApiKey apiKey;
    private final BulkAccountResponse bulkAccountResponse;

    public AuthResponseModel(ApiKey apiKey, BulkAccountResponse bulkAccountResponse) {
        this.apiKey = apiKey;
        this.bulkAccountResponse = bulkAccountResponse;
    }

    public ApiKey getApiKey() {
        return apiKey;
    }

    public BulkAccountResponse getBulkAccountResponse() {
        return bulkAccountResponse;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each object's class name before its data, which lets a null
        // field be written and read back as null.
        dest.writeParcelable(apiKey, flags);
        dest.writeParcelable(bulkAccountResponse, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AuthResponseModel> CREATOR = new Creator<AuthResponseModel>() {
        @Override
        public AuthResponseModel createFromParcel(Parcel in) {
            // Each read gets the class loader of its own type so that the nested class can be
            // found, and the reads follow the write order: apiKey, then the account.
            return new AuthResponseModel(in.readParcelable(ApiKey.class.getClassLoader()),
                    in.readParcelable(BulkAccountResponse.class.getClassLoader()));
        }

        @Override
        public AuthResponseModel[] newArray(int size) {
            return new AuthResponseModel[size];
        }
    };
}
