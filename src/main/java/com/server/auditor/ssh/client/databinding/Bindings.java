/*
 * Runs one view lookup by ID and turns a missing view into the same NullPointerException message
 * the other bindings use.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

/** The lookup the hand-written bindings share: a required view, or the usual missing-view error. */
final class Bindings {
    private Bindings() {
    }

    @NonNull
    static <T extends View> T require(@NonNull View rootView, @IdRes int id) {
        // T is taken from the caller's assignment. A view of a different class is not caught here
        // and fails with a ClassCastException where the result is used.
        T view = rootView.findViewById(id);
        if (view == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return view;
    }
}
