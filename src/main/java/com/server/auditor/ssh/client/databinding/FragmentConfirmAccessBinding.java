/*
 * Inflates the confirm-access layout and exposes its confirm and remind-later buttons, avatar
 * image and letter, member email with its progress view, and error text. Each view is looked up
 * once in the constructor, under the inflated root. The caller gets a detached tree from inflate
 * and reaches the root through getRoot.
 */
package com.server.auditor.ssh.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.ProgressButton;

/**
 * Holds the views of the fragment_confirm_access layout.
 */
public final class FragmentConfirmAccessBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ProgressButton confirmButton;
    @NonNull
    public final View remindLaterButton;
    @NonNull
    public final SimpleDraweeView avatarImage;
    @NonNull
    public final TextView avatarLetter;
    @NonNull
    public final TextView memberEmail;
    @NonNull
    public final View memberEmailProgress;
    @NonNull
    public final TextView errorMessage;

    /**
     * Each lookup searches the whole tree under the root by ID. The results are stored as found,
     * with no check on any of them.
     */
    private FragmentConfirmAccessBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
        confirmButton = rootView.findViewById(R.id.confirm_button);
        remindLaterButton = rootView.findViewById(R.id.remind_later_button);
        avatarImage = rootView.findViewById(R.id.avatar_image);
        avatarLetter = rootView.findViewById(R.id.avatar_letter);
        memberEmail = rootView.findViewById(R.id.member_email);
        memberEmailProgress = rootView.findViewById(R.id.member_email_progress);
        errorMessage = rootView.findViewById(R.id.error_message);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentConfirmAccessBinding inflate(@NonNull LayoutInflater inflater) {
        // The layout is inflated with no parent and not attached, so the caller must add getRoot()
        // to a container itself. The root must be a ConstraintLayout.
        return new FragmentConfirmAccessBinding(
                (ConstraintLayout) inflater.inflate(R.layout.fragment_confirm_access, null, false));
    }
}
