/*
 * Wraps one AccountResponse and parcels it as a nested Parcelable, which AuthResponseModel in turn
 * nests; the whole chain unparcels through each type's CREATOR.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The account part of the server's answer to a login.
 */
public class BulkAccountResponse implements Parcelable {

    private final AccountResponse account;

    public BulkAccountResponse(AccountResponse account) {
        this.account = account;
    }

    public AccountResponse getAccount() {
        return account;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(account, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BulkAccountResponse> CREATOR = new Creator<BulkAccountResponse>() {
        @Override
        public BulkAccountResponse createFromParcel(Parcel in) {
            // AccountResponse's class loader lets readParcelable find the nested type, and a null
            // account written earlier comes back as null.
            return new BulkAccountResponse(in.readParcelable(AccountResponse.class.getClassLoader()));
        }

        @Override
        public BulkAccountResponse[] newArray(int size) {
            return new BulkAccountResponse[size];
        }
    };
}
