/*
 * Builds the navigation drawer header and switches it among three header views: one for no
 * account, one for a single paid account and one for a team. The constructor creates the three
 * views, hides them, wires their click listeners and the status bar inset, and subscribes to
 * notification and team member live data tied to the hosting activity's lifecycle. Callers pass
 * the current account to bind, which picks one header type, shows only that view and fills in its
 * username and, for teams, stored data. Team member updates arrive separately and refresh only the
 * team header.
 */
package com.server.auditor.ssh.client.navigation.header;

import android.content.Context;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.AppContext;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.BasicUser;
import com.server.auditor.ssh.client.models.MenuHeaderType;
import com.server.auditor.ssh.client.models.NoAccountHeaderType;
import com.server.auditor.ssh.client.models.NoAccountUser;
import com.server.auditor.ssh.client.models.PasswordProtectedUser;
import com.server.auditor.ssh.client.models.PersonalUser;
import com.server.auditor.ssh.client.models.PremiumHeaderType;
import com.server.auditor.ssh.client.models.PremiumUser;
import com.server.auditor.ssh.client.models.ProUser;
import com.server.auditor.ssh.client.models.StarterUser;
import com.server.auditor.ssh.client.models.TeamAdminUser;
import com.server.auditor.ssh.client.models.TeamFeatureUser;
import com.server.auditor.ssh.client.models.TeamHeaderType;
import com.server.auditor.ssh.client.models.TeamMemberUser;
import com.server.auditor.ssh.client.models.TeamOwnerUser;
import com.server.auditor.ssh.client.models.UserAccount;
import com.server.auditor.ssh.client.navigation.NotificationsInteractor;
import com.server.auditor.ssh.client.navigation.NotificationsState;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.utils.FeatureFlags;
import com.server.auditor.ssh.client.repository.team.TeamInteractor;
import com.server.auditor.ssh.client.widget.NoAccountMenuHeader;
import com.server.auditor.ssh.client.widget.PremiumMenuHeader;
import com.server.auditor.ssh.client.widget.TeamMenuHeader;
import com.server.auditor.ssh.client.widget.TeamOnlineWidget;

import java.util.ArrayList;
import java.util.List;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import kotlin.jvm.internal.Intrinsics;

public final class NavigationHeaderController
{
    /**
     * Read once from the feature flags in the constructor; it only affects how a TeamFeatureUser
     * is mapped to a header type.
     */
    private final boolean teamEnabled;
    /**
     * Taken from the application context in the constructor; its team member live data drives
     * updateTeamMembers.
     */
    private final TeamInteractor teamInteractor;

    /**
     * The three header views are created only when the navigation view's context is an
     * AppCompatActivity, so every method that touches them relies on that branch having run.
     */
    private NoAccountMenuHeader noAccountMenuHeader;
    private PremiumMenuHeader premiumMenuHeader;
    private TeamMenuHeader teamMenuHeader;
    /**
     * Assigned in the constructor before observeData runs, because observeNotifications reads it
     * and throws if it is still null.
     */
    private NotificationsInteractor notificationsInteractor;

    /**
     * Shared zero-length fallback used when no stored bytes exist, so the String constructor is
     * never given null.
     */
    private static final byte[] emptyByteArray = new byte[0];

    /**
     * Every listener must be non-null; the checks below throw at once otherwise. The click
     * listeners are shared, so the bell listener is attached to all three headers and the profile
     * listener to both the premium and team headers.
     */
    public NavigationHeaderController(
        View parentHeaderView,
        NavigationView navigationView,
        View.OnClickListener onProfileClickListener,
        View.OnClickListener onWhoIsInTeamClickListener,
        View.OnClickListener onNoAccountClickListener,
        View.OnClickListener onBellClickListener)
    {
        Intrinsics.checkNotNullParameter(parentHeaderView, "parentHeaderView");
        Intrinsics.checkNotNullParameter(navigationView, "navigationView");
        Intrinsics.checkNotNullParameter(onProfileClickListener, "onProfileClickListener");
        Intrinsics.checkNotNullParameter(onWhoIsInTeamClickListener, "onWhoIsInTeamClickListener");
        Intrinsics.checkNotNullParameter(onNoAccountClickListener, "onNoAccountClickListener");
        Intrinsics.checkNotNullParameter(onBellClickListener, "onBellClickListener");

        teamInteractor = AppContext.instance.getTeamInteractor();

        FeatureFlags featureFlags = new FeatureFlags();
        teamEnabled = featureFlags.isTeamFeatureEnabled();

        Context context = navigationView.getContext();
        // All view setup happens only for an AppCompatActivity context, since its window,
        // lifecycle and LifecycleOwner role are needed below.
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            // In the AndroidX lifecycle only DESTROYED ranks below INITIALIZED, so this returns
            // early only for an already destroyed activity.
            if (!activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.INITIALIZED)) return;

            noAccountMenuHeader = new NoAccountMenuHeader(context);
            premiumMenuHeader = new PremiumMenuHeader(context);
            teamMenuHeader = new TeamMenuHeader(context);

            // On API 30 and later the status bar inset can be read directly from the current
            // window metrics, ignoring visibility, so it is applied once here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsets windowInsets =
                    activity.getWindow().getWindowManager().getCurrentWindowMetrics().getWindowInsets();
                Intrinsics.checkNotNullExpressionValue(windowInsets, "context.window.windowMan…indowMetrics.windowInsets");
                Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars());
                Intrinsics.checkNotNullExpressionValue(insets, "windowInsets.getInsetsIg…Insets.Type.statusBars())");
                int top = insets.top;
                noAccountMenuHeader.setTopInset(top);
                premiumMenuHeader.setTopInset(top);
                teamMenuHeader.setTopInset(top);
            } else {
                // Older versions get the status bar inset from the insets listener.
                ViewCompat.setOnApplyWindowInsetsListener(parentHeaderView, ((view, insets) -> applyInsets(NavigationHeaderController.this, view, insets)));
            }

            // All three headers are added to the drawer at once, and visibility alone chooses
            // which one the user sees.
            navigationView.addHeaderView(noAccountMenuHeader);
            navigationView.addHeaderView(premiumMenuHeader);
            navigationView.addHeaderView(teamMenuHeader);

            // Everything starts hidden until bind picks a header type, so nothing shows for an
            // unbound controller.
            premiumMenuHeader.setVisibility(View.GONE);
            noAccountMenuHeader.setVisibility(View.GONE);
            teamMenuHeader.setVisibility(View.GONE);

            premiumMenuHeader.setOnClickListener(onProfileClickListener);
            premiumMenuHeader.setOnBellClickListener(onBellClickListener);
            noAccountMenuHeader.setOnClickListener(onNoAccountClickListener);
            noAccountMenuHeader.setOnBellClickListener(onBellClickListener);
            teamMenuHeader.setOnClickListener(onProfileClickListener);
            teamMenuHeader.setOnTeamClickListener(onWhoIsInTeamClickListener);
            teamMenuHeader.setOnBellClickListener(onBellClickListener);

            // Must be set before observeData, which reads it through observeNotifications.
            notificationsInteractor = AppContext.instance.getNotificationsInteractor();

            // The activity doubles as the lifecycle owner, so the live data observers stop with
            // it.
            observeData((LifecycleOwner)context);

            // For a signed-in user the current user and a team member list request are kicked off,
            // which later feed the team member observer.
            if (AppSettings.getInstance().isLoggedIn()) {
                teamInteractor.updateCurrentUser(AppSettings.getInstance().getUserId());
                AppServices.getInstance().getTeamsRepository().requestTeamMembersList(true);
            }
        }
    }

    /**
     * Listener body for pre-API 30 devices; it copies the system window top inset into all three
     * headers each time insets are dispatched.
     */
    private static final WindowInsetsCompat applyInsets(NavigationHeaderController controller, View view, WindowInsetsCompat insets) {
        {
            Intrinsics.checkNotNullParameter(controller, "this$0");
            int top = insets.getSystemWindowInsetTop();

            controller.noAccountMenuHeader.setTopInset(top);
            controller.premiumMenuHeader.setTopInset(top);
            controller.teamMenuHeader.setTopInset(top);
        }

        // The insets are returned unchanged rather than consumed, so child views still receive
        // them.
        return insets;
    }

    /**
     * Called for each notification change; when the auth store reports a signed-in user every
     * header shows account info and gets the text, otherwise all three hide it and the text is
     * ignored.
     */
    private final void applyHeaderText(String text) {
        boolean loggedIn = AppContext.instance.getAuthStore().isLoggedIn();
        if (loggedIn) {
            premiumMenuHeader.showAccountInfo();
            teamMenuHeader.showAccountInfo();
            noAccountMenuHeader.showAccountInfo();

            teamMenuHeader.setHeaderText(text);
            premiumMenuHeader.setHeaderText(text);
            noAccountMenuHeader.setHeaderText(text);
        } else {
            premiumMenuHeader.hideAccountInfo();
            teamMenuHeader.hideAccountInfo();
            noAccountMenuHeader.hideAccountInfo();
        }
    }

    /**
     * Subscribes to the notification live data with the given owner; each emitted state is routed
     * through onNotificationChanged.
     */
    private final void observeNotifications(LifecycleOwner owner) {
        NotificationsInteractor interactor = notificationsInteractor;
        // A null interactor means the constructor did not assign it; the check throws an
        // UninitializedPropertyAccessException instead of continuing.
        if (interactor == null) {
            Intrinsics.throwUninitializedPropertyAccessException("notificationsInteractor");
            interactor = null;
        }
        interactor.getNotifications().observe(
            owner,
            (notification -> onNotificationChanged(NavigationHeaderController.this, notification)));
    }

    /**
     * Passes the notification's message to applyHeaderText, which decides by login state whether
     * it is shown.
     */
    private static final void onNotificationChanged(NavigationHeaderController controller, NotificationsState notification) {
        {
            Intrinsics.checkNotNullParameter(controller, "this$0");
            controller.applyHeaderText(notification.getMessage());
        }
    }

    /**
     * Notifications are subscribed before team members; both use the same owner, so both stop
     * together.
     */
    private final void observeData(LifecycleOwner owner) {
        observeNotifications(owner);
        observeTeamMembers(owner);
    }

    private final void observeTeamMembers(LifecycleOwner owner)
    {
        teamInteractor.getTeamMembers().observe(owner, (list -> onTeamMembersChanged(NavigationHeaderController.this, list)));
    }

    /**
     * Rejects a null list before handing it to updateTeamMembers.
     */
    private static final void onTeamMembersChanged(NavigationHeaderController controller, List members) {
        {
            Intrinsics.checkNotNullParameter(controller, "this$0");
            Intrinsics.checkNotNullParameter(members, "members");
            controller.updateTeamMembers(members);
        }
    }

    /**
     * Maps each account class to one of three header types. Personal, basic, starter, pro and
     * premium accounts get the premium header; team owner, member and admin accounts get the team
     * header; a no-account user gets the no-account header.
     */
    private final MenuHeaderType resolveHeaderType(UserAccount account) {
        MenuHeaderType result;
        
        if (account instanceof PersonalUser) {
            result = PremiumHeaderType.INSTANCE;
        } else if (account instanceof NoAccountUser) {
            result = NoAccountHeaderType.INSTANCE;
        } else if (account instanceof BasicUser) {
            result = PremiumHeaderType.INSTANCE;
        } else if (account instanceof StarterUser) {
            result = PremiumHeaderType.INSTANCE;
        } else if (account instanceof PasswordProtectedUser) {
            // A password of length one or more selects the team header; an empty password falls
            // back to the premium header.
            result = ((PasswordProtectedUser)account).getPassword().length() > 0 ? TeamHeaderType.INSTANCE : PremiumHeaderType.INSTANCE;
        } else if (account instanceof TeamOwnerUser) {
            result = TeamHeaderType.INSTANCE;
        } else if (account instanceof TeamMemberUser) {
            result = TeamHeaderType.INSTANCE;
        } else if (account instanceof ProUser) {
            result = PremiumHeaderType.INSTANCE;
        } else if (account instanceof PremiumUser) {
            result = PremiumHeaderType.INSTANCE;
        } else if (account instanceof TeamFeatureUser) {
            // Example: a TeamFeatureUser with the team feature flag off gets the premium header,
            // with it on the team header.
            result = teamEnabled ? TeamHeaderType.INSTANCE : PremiumHeaderType.INSTANCE;
        } else if (account instanceof TeamAdminUser) {
            result = TeamHeaderType.INSTANCE;
        } else {
            // Any account type not listed above, including a null reference, ends here and throws.
            throw new kotlin.NoWhenBranchMatchedException();
        }

        return result;
    }

    /**
     * Each show method makes one header visible and sets the other two to GONE, so exactly one
     * header is visible after any call.
     */
    private final void showNoAccountHeader() {
        noAccountMenuHeader.setVisibility(View.VISIBLE);
        teamMenuHeader.setVisibility(View.GONE);
        premiumMenuHeader.setVisibility(View.GONE);
    }

    private final void showPremiumHeader() {
        premiumMenuHeader.setVisibility(View.VISIBLE);
        noAccountMenuHeader.setVisibility(View.GONE);
        teamMenuHeader.setVisibility(View.GONE);
    }

    private final void showTeamHeader() {
        teamMenuHeader.setVisibility(View.VISIBLE);
        premiumMenuHeader.setVisibility(View.GONE);
        noAccountMenuHeader.setVisibility(View.GONE);
    }

    /**
     * Resolves the header type, shows the matching view, and then fills in what that view needs;
     * the no-account header gets no extra data.
     */
    private final void updateHeaderForAccount(UserAccount account) {
        {
            MenuHeaderType type = resolveHeaderType(account);
            if (type instanceof NoAccountHeaderType) {
                showNoAccountHeader();
            } else if (type instanceof PremiumHeaderType) {
                showPremiumHeader();
                // The username comes from the stored API key; with no key the header keeps
                // whatever username it had.
                ApiKey apiKey = AppSettings.getInstance().getApiKey();
                if (apiKey != null) {
                    String username = apiKey.getUsername();
                    Intrinsics.checkNotNullExpressionValue(username, "it.username");
                    premiumMenuHeader.setUsername(username);
                }
            } else if (type instanceof TeamHeaderType) {
                showTeamHeader();

                ApiKey apiKey = AppSettings.getInstance().getApiKey();
                if (apiKey != null) {
                    String username = apiKey.getUsername();
                    Intrinsics.checkNotNullExpressionValue(username, "it.username");
                    teamMenuHeader.setUsername(username);
                }

                // Same storage refresh as in updateTeamMembers, so the team header is current
                // whether bind or a member update arrives first.
                byte[] bytes = AppSettings.getInstance().getEncryptedBytes();
                if (bytes == null) {
                    bytes = emptyByteArray;
                }

                Intrinsics.checkNotNullExpressionValue(bytes, "TermiusStorage.getInstan\u2026eLazy() ?: emptyByteArray");

                // The stored bytes are decoded as UTF-8; with the empty fallback the header
                // receives an empty string.
                teamMenuHeader.setStorageData(new String(bytes, kotlin.text.Charsets.UTF_8));
                teamMenuHeader.refresh();
            }
        }
    }

    /**
     * Rebuilds the team header's member list from the interactor's members and then refreshes its
     * stored data, whichever header is currently visible.
     */
    private final void updateTeamMembers(List<? extends TeamInteractor.TeamMember> list) {
        {
            // Iterating over a copy means later changes to the passed list cannot affect this
            // loop.
            List<TeamInteractor.TeamMember> membersCopy = new ArrayList<>(list);

            ArrayList<TeamOnlineWidget.Member> membersList = new ArrayList<TeamOnlineWidget.Member>();
            for (TeamInteractor.TeamMember item : membersCopy) {
                {
                    long id = item.getId();
                    String name = item.getName();
                    boolean online = item.isOnline();
                    Uri avatar = item.getAvatarUri();
                    // Note the argument order: name, online flag, avatar and then id, unlike the
                    // order the getters are read in.
                    membersList.add(new TeamOnlineWidget.Member(name, online, avatar, id));
                }
            }

            // The widget receives the whole new list on each update, replacing the previous
            // members.
            teamMenuHeader.setTeamMembers(membersList);

            // Null stored bytes fall back to the shared empty array before decoding.
            byte[] bytes = AppSettings.getInstance().getEncryptedBytes();
            if (bytes == null) {
                bytes = emptyByteArray;
            }

            Intrinsics.checkNotNullExpressionValue(bytes, "TermiusStorage.getInstan\u2026eLazy() ?: emptyByteArray");

            teamMenuHeader.setStorageData(new String(bytes, kotlin.text.Charsets.UTF_8));
            teamMenuHeader.refresh();
        }
    }
    
    /**
     * Public entry point; rejects a null account and then updates which header is shown for it.
     */
    public final void bind(UserAccount userAccount) {
        Intrinsics.checkNotNullParameter(userAccount, "userAccount");
        updateHeaderForAccount(userAccount);
    }

    /**
     * Holds no members; the private constructor plus the marker constructor keep creation inside
     * this class.
     */
    public static final class Companion {
        private Companion() {}

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        // The single Companion instance is created when the class is initialised and exposed
        // through the static field below.
        Companion = (new Companion(null));

    }

    public static final Companion Companion;
}
