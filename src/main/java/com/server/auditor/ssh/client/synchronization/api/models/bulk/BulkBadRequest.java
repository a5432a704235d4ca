/*
 * Carries no fields: writeToParcel writes nothing and createFromParcel reads nothing, so a
 * parcelled instance comes back as a new, equally empty object, and only its type gets across.
 */
package com.server.auditor.ssh.client.synchronization.api.models.bulk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The sync server's refusal of a bulk of changes.
 */
public class BulkBadRequest implements Parcelable {

    public BulkBadRequest() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BulkBadRequest> CREATOR = new Creator<BulkBadRequest>() {
        @Override
        public BulkBadRequest createFromParcel(Parcel in) {
            return new BulkBadRequest();
        }

        @Override
        public BulkBadRequest[] newArray(int size) {
            return new BulkBadRequest[size];
        }
    };
}
