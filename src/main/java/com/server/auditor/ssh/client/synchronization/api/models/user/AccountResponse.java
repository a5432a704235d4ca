/*
 * Holds two immutable strings and passes them through parcels; writeToParcel and createFromParcel
 * must agree on the order, email then planType, or the values come back swapped.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in account: its email and its plan ("Free", "Pro", "Team").
 */
public class AccountResponse implements Parcelable {

    private final String email;
    private final String planType;

    public AccountResponse(String email, String planType) {
        this.email = email;
        this.planType = planType;
    }

    public String getEmail() {
        return email;
    }

    public String getPlanType() {
        return planType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(planType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AccountResponse> CREATOR = new Creator<AccountResponse>() {
        @Override
        public AccountResponse createFromParcel(Parcel in) {
            // Arguments are read left to right, so the first string read becomes email; a null
            // written for either field reads back as null.
            return new AccountResponse(in.readString(), in.readString());
        }

        @Override
        public AccountResponse[] newArray(int size) {
            return new AccountResponse[size];
        }
    };
}
