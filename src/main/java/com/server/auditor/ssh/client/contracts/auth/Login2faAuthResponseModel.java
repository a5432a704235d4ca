/*
 * Wraps an AuthResponseModel so it can travel in a Parcel. Its only field is written and read as
 * one nested Parcelable.
 */
package com.server.auditor.ssh.client.contracts.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

/**
 * The result the two-factor code step hands back to the screen that asked for it.
 */
public class Login2faAuthResponseModel implements Parcelable {

    private final AuthResponseModel authResponseModel;

    public Login2faAuthResponseModel(AuthResponseModel authResponseModel) {
        this.authResponseModel = authResponseModel;
    }

    public AuthResponseModel getAuthResponseModel() {
        return authResponseModel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single write that createFromParcel reads back. A new field must be written here and
        // read there in the same order.
        dest.writeParcelable(authResponseModel, flags);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<Login2faAuthResponseModel> CREATOR = new Creator<Login2faAuthResponseModel>() {
        @Override
        public Login2faAuthResponseModel createFromParcel(Parcel in) {
            // The model's own class loader lets the parcel rebuild AuthResponseModel. A model
            // written as null reads back as null.
            return new Login2faAuthResponseModel(in.readParcelable(AuthResponseModel.class.getClassLoader()));
        }

        @Override
        public Login2faAuthResponseModel[] newArray(int size) {
            return new Login2faAuthResponseModel[size];
        }
    };
}
