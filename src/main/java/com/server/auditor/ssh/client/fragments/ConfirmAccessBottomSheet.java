/*
 * Shows a bottom sheet asking the user to confirm access for a team member described by an in-app
 * message, and reports the outcome to a Callback. A view model, created lazily from that message,
 * publishes UiState values. handleUiState maps those values onto the progress indicator, confirm
 * button, remind-later button, error text and avatar. Tapping confirm only asks the view model to
 * act; the callback's onConfirm runs when the confirm button reports completion, and then the
 * sheet dismisses itself. Every dismissal ends in onDismiss, so the callback's onDismiss also
 * follows onConfirm or onSnooze.
 */
package com.server.auditor.ssh.client.fragments;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.databinding.FragmentConfirmAccessBinding;
import com.server.auditor.ssh.client.navigation.InAppMessage;
import com.server.auditor.ssh.client.utils.ScreenUtils;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlin.text.StringsKt;

public final class ConfirmAccessBottomSheet extends BottomSheetDialogFragment {

    public static final Companion companion = new Companion(null);

    /**
     * The message this sheet acts on, handed to the view model factory and to every callback
     * method.
     */
    private final InAppMessage inAppMessage;
    private final Callback callback;
    /**
     * First access runs the factory producer, which calls requireActivity, so the view model must
     * not be read before the fragment is attached.
     */
    private final Lazy viewModel;
    /**
     * Set in onCreateView; every helper that touches views assumes it is non-null, so those
     * helpers can run only after the view exists.
     */
    private FragmentConfirmAccessBinding binding;

    /**
     * Receives the outcome of the sheet; onDismiss is reached on every dismissal, so a confirm or
     * snooze is followed by an onDismiss for the same message.
     */
    public interface Callback {
        void onConfirm(InAppMessage inAppMessage);

        void onSnooze(InAppMessage inAppMessage);

        void onDismiss(InAppMessage inAppMessage);
    }

    /**
     * Nine placeholder drawables; showAvatar picks one by remainder, so the list's size and order
     * decide which drawable a given id or name gets.
     */
    private final List<Integer> avatarIds;

    public ConfirmAccessBottomSheet(InAppMessage inAppMessage, Callback callback) {
        super();
        this.inAppMessage = inAppMessage;
        this.callback = callback;

        Function0<ViewModelProvider.Factory> factoryProducer = new Function0<ViewModelProvider.Factory>() {
            @Override
            public final ViewModelProvider.Factory invoke() {
                Application application = ConfirmAccessBottomSheet.this.requireActivity().getApplication();
                return new ConfirmAccessViewModelFactory(application, ConfirmAccessBottomSheet.this.inAppMessage);
            }
        };

        KClass<ConfirmAccessPopUpViewModel> kClass = Reflection.getOrCreateKotlinClass(ConfirmAccessPopUpViewModel.class);
        // The owner producer and store provider passed here decide which ViewModelStore holds the
        // model, and so how long it lives.
        ParentFragmentProvider viewModelOwnerProducer = new ParentFragmentProvider(this);
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, kClass, new ViewModelStoreProvider(viewModelOwnerProducer), factoryProducer);

        this.avatarIds = CollectionsKt.listOf(R.drawable.ic_simple_avatar_1, R.drawable.ic_simple_avatar_2, R.drawable.ic_simple_avatar_3, R.drawable.ic_simple_avatar_4, R.drawable.ic_simple_avatar_5, R.drawable.ic_simple_avatar_6, R.drawable.ic_simple_avatar_7, R.drawable.ic_simple_avatar_8, R.drawable.ic_simple_avatar_9);
    }

    private final ConfirmAccessPopUpViewModel getViewModel() {
        return (ConfirmAccessPopUpViewModel) this.viewModel.getValue();
    }

    /**
     * Only starts the confirm request; the callback and dismissal wait for the button's complete
     * listener set in setUpListeners.
     */
    private static final void onConfirmClick(ConfirmAccessBottomSheet confirmAccessBottomSheet, View view) {
        confirmAccessBottomSheet.getViewModel().confirmAccessToTeamMember();
    }

    /**
     * Reports the snooze to the view model before notifying the callback, then dismisses, which
     * also triggers the callback's onDismiss.
     */
    private static final void onSnoozeClick(ConfirmAccessBottomSheet confirmAccessBottomSheet, View view) {
        confirmAccessBottomSheet.getViewModel().sendNotificationSnoozedEvent();
        confirmAccessBottomSheet.callback.onSnooze(confirmAccessBottomSheet.inAppMessage);
        confirmAccessBottomSheet.dismiss();
    }

    /**
     * Loading, Success and Failure drive the progress indicator and button enabling; Error, Idle
     * and Indeterminate drive the confirm button's own visual state and the remind-later button.
     * Error leaves progress visibility as it was, and a state matching no branch changes nothing.
     */
    private static final void handleUiState(ConfirmAccessBottomSheet confirmAccessBottomSheet, ConfirmAccessPopUpViewModel.UiState uiState) {
        if (Objects.equals(uiState, ConfirmAccessPopUpViewModel.UiState.Loading.INSTANCE)) {
            confirmAccessBottomSheet.setProgressVisible(true);
            confirmAccessBottomSheet.setConfirmButtonEnabled(false);
            confirmAccessBottomSheet.hideErrorMessage();
        } else if (uiState instanceof ConfirmAccessPopUpViewModel.UiState.Success) {
            confirmAccessBottomSheet.setProgressVisible(false);
            confirmAccessBottomSheet.setConfirmButtonEnabled(true);
            // Only Success fills in the member name and avatar, so other states keep whatever was
            // shown last.
            confirmAccessBottomSheet.showUiState(((ConfirmAccessPopUpViewModel.UiState.Success) uiState).getContactAvatarInfo());
            confirmAccessBottomSheet.hideErrorMessage();
        } else if (uiState instanceof ConfirmAccessPopUpViewModel.UiState.Failure) {
            confirmAccessBottomSheet.setProgressVisible(false);
            confirmAccessBottomSheet.setConfirmButtonEnabled(false);
            confirmAccessBottomSheet.showErrorMessage(((ConfirmAccessPopUpViewModel.UiState.Failure) uiState).getMessage());
        } else if (uiState instanceof ConfirmAccessPopUpViewModel.UiState.Error) {
            confirmAccessBottomSheet.setRemindLaterVisible(true);
            confirmAccessBottomSheet.binding.confirmButton.setDefaultButtonState();
            confirmAccessBottomSheet.showErrorMessage(((ConfirmAccessPopUpViewModel.UiState.Error) uiState).getMessage());
        } else if (Objects.equals(uiState, ConfirmAccessPopUpViewModel.UiState.Idle.INSTANCE)) {
            confirmAccessBottomSheet.setRemindLaterVisible(false);
            confirmAccessBottomSheet.binding.confirmButton.setCompleteButtonState(false);
            confirmAccessBottomSheet.hideErrorMessage();
        } else if (Objects.equals(uiState, ConfirmAccessPopUpViewModel.UiState.Indeterminate.INSTANCE)) {
            confirmAccessBottomSheet.setRemindLaterVisible(false);
            confirmAccessBottomSheet.binding.confirmButton.setIndeterminateButtonState();
            confirmAccessBottomSheet.hideErrorMessage();
        }
    }

    /**
     * A non-null uri wins and hides the letter. Otherwise the first character of the upper-cased
     * name is drawn over a placeholder; an empty name makes StringsKt.first throw
     * NoSuchElementException.
     */
    private final void showAvatar(Uri uri, String name, long avatarId) {
        if (uri != null) {
            this.binding.avatarImage.setImageURI(uri, getContext());
            this.binding.avatarLetter.setVisibility(View.GONE);
            return;
        }
        TextView textView = this.binding.avatarLetter;
        String upperCase = name.toUpperCase(Locale.ROOT);
        textView.setText(String.valueOf(StringsKt.first(upperCase)));
        this.binding.avatarLetter.setVisibility(View.VISIBLE);
        // Without an avatar id the placeholder is picked from the name length
        int indexOfAvatar = avatarId == 0 ? (int) Math.abs((long) (name.length() % this.avatarIds.size())) : (int) Math.abs(avatarId % ((long) this.avatarIds.size()));
        // Java's remainder keeps the dividend's sign, hence Math.abs: avatarId -13 gives -13 % 9 =
        // -4, index 4. With avatarId 0 and the name "alice", 5 % 9 = 5 picks ic_simple_avatar_6.
        this.binding.avatarImage.setActualImageResource(this.avatarIds.get(indexOfAvatar).intValue());
    }

    private final void showUiState(ContactAvatarInfo contactAvatarInfo) {
        this.binding.memberEmail.setText(contactAvatarInfo.getName());
        showAvatar(contactAvatarInfo.getAvatarUri(), contactAvatarInfo.getName(), contactAvatarInfo.getAvatarId());
    }

    /**
     * Touches only the error text; callers set progress and button state themselves.
     */
    private final void showErrorMessage(String message) {
        this.binding.errorMessage.setText(message);
        this.binding.errorMessage.setVisibility(View.VISIBLE);
    }

    private final void setProgressVisible(boolean visible) {
        this.binding.memberEmailProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private final void setConfirmButtonEnabled(boolean enabled) {
        this.binding.confirmButton.setEnabled(enabled);
    }

    private final void setRemindLaterVisible(boolean visible) {
        this.binding.remindLaterButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Clears the text as well as hiding it, so no stale message lingers behind the gone view.
     */
    private final void hideErrorMessage() {
        this.binding.errorMessage.setVisibility(View.GONE);
        this.binding.errorMessage.setText(null);
    }

    /**
     * Rotation or resizing recomputes the sheet width so the landscape cap is applied or lifted.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        updateWidth(configuration);
    }

    /**
     * The width is the screen width in pixels, capped at the landscape dimension only in
     * landscape. For example, if the converted width is 2000 px and the dimension is 1200 px, the
     * window becomes 1200 px wide in landscape but stays 2000 px in portrait. Height always
     * matches the parent, and a null window is skipped.
     */
    private final void updateWidth(Configuration configuration) {
        int landscapeWidth = (int) getResources().getDimension(R.dimen.confirm_access_pop_up_landscape_width);
        int width = ScreenUtils.dpToPx(configuration.screenWidthDp);
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && width > landscapeWidth) {
            width = landscapeWidth;
        }
        Window window = requireDialog().getWindow();
        if (window != null) {
            window.setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // ConfirmAccessDialog supplies the BottomSheetBehavior that is configured below.
        ConfirmAccessDialog dialog = new ConfirmAccessDialog(requireContext(), getTheme());
        // Back and outside taps cannot close the sheet. Only confirm, snooze or a dismiss from
        // onResume do. The flag is the fragment's, which DialogFragment applies to the dialog.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        // Neither draggable nor hideable, the sheet cannot be swiped away, and it opens fully
        // expanded.
        behavior.setDraggable(false);
        behavior.setHideable(false);
        behavior.setSkipCollapsed(false);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Inflated without a parent; the returned root becomes the fragment's view.
        this.binding = FragmentConfirmAccessBinding.inflate(getLayoutInflater());
        return this.binding.getRoot();
    }

    /**
     * Runs on every dismissal, whatever its cause, so the callback learns of each one.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        this.callback.onDismiss(this.inAppMessage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on each resume: if settings are restricted or not enabled, the sheet closes
        // before sizing, and onDismiss still notifies the callback.
        if (AppSettings.getInstance().isRestricted() || !AppSettings.getInstance().isEnabled()) {
            dismiss();
            return;
        }
        // Sized here because the dialog's window exists by now; the activity's current
        // configuration gives the starting width.
        updateWidth(requireActivity().getResources().getConfiguration());
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setUpContent();
    }

    /**
     * Observation starts before the listeners are attached; both need the binding from
     * onCreateView.
     */
    private final void setUpContent() {
        observeUiState();
        setUpListeners();
    }

    private final void observeUiState() {
        // LiveData delivers its latest value, if one is set, once the owner is started, so the
        // views show the current state right after creation.
        getViewModel().getUiState().observe(this, uiState -> handleUiState(this, uiState));
    }

    private final void setUpListeners() {
        this.binding.confirmButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                ConfirmAccessBottomSheet.onConfirmClick(ConfirmAccessBottomSheet.this, view);
            }
        });
        this.binding.remindLaterButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                ConfirmAccessBottomSheet.onSnoozeClick(ConfirmAccessBottomSheet.this, view);
            }
        });
        // Fired by the confirm button when it reports completion, not on click; only here does the
        // callback hear of the confirmation before the sheet closes.
        this.binding.confirmButton.setOnCompleteListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                ConfirmAccessBottomSheet.this.callback.onConfirm(ConfirmAccessBottomSheet.this.inAppMessage);
                ConfirmAccessBottomSheet.this.dismiss();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Holds no members; the marker constructor only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
