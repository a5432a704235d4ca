/*
 * Reads the AuthResponseModel parcelable stored under "authResponseModel" in the screen's argument
 * bundle. The sender must use the same key.
 */
package com.server.auditor.ssh.client.fragments.loginregistration;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

/** The team setup screen's argument: the team login it follows. */
public class TeamSetupRequestArgs implements NavArgs {
    private final AuthResponseModel authResponseModel;

    /**
     * Instances come only from fromBundle.
     */
    private TeamSetupRequestArgs(AuthResponseModel authResponseModel) {
        this.authResponseModel = authResponseModel;
    }

    @NonNull
    public static TeamSetupRequestArgs fromBundle(@NonNull Bundle bundle) {
        return new TeamSetupRequestArgs((AuthResponseModel) bundle.getParcelable("authResponseModel"));
    }

    @NonNull
    public AuthResponseModel getAuthResponseModel() {
        return authResponseModel;
    }
}
