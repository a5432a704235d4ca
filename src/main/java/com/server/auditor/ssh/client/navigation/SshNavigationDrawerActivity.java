/*
 * Runs the main drawer screen, swapping section fragments (hosts, terminals, port forwarding
 * rules, keychain, history, known hosts, and optionally SFTP and snippets) in one content frame.
 * FragmentNavigator performs the transactions and stores the chosen section in the
 * "LastOpenedFragment" preference, which getLastOpenedFragment reads back on create and after
 * IntentHandler sets restoreTerminalsOnResume. BackStackListener keeps the drawer lock, toggle
 * icon, title and current fragment in step with the back stack. Intents are wrapped in
 * IntentHandler and queued through SessionManager. Sync results arrive in onServiceCallback and
 * EventBus events and lead to token refresh, re-login, two-factor setup or local refresh
 * broadcasts.
 */
package com.server.auditor.ssh.client.navigation;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.OpenableColumns;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.crystalnix.terminal.utils.CustomTypefaceSpan;
import com.crystalnix.terminal.utils.reporting.ErrorReporter;
import com.crystalnix.termius.libtermius.wrappers.KeyboardInteractiveRequestActivity;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.app.AppContext;
import com.server.auditor.ssh.client.app.AppServices;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.InsensitiveKeyValueRepository;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.app.build.BuildInfo;
import com.server.auditor.ssh.client.app.changepassword.LogoutHelper;
import com.server.auditor.ssh.client.app.sessionwork.SessionWorkHelper;
import com.server.auditor.ssh.client.app.sessionwork.SessionWorkHelperImpl;
import com.server.auditor.ssh.client.billing.BillingCallback;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.billing.BillingStateViewModel;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.deeplink.ConnectionData;
import com.server.auditor.ssh.client.events.connections.ConnectionsUpdatedEvent;
import com.server.auditor.ssh.client.fragments.DrawerIndicatorEvent;
import com.server.auditor.ssh.client.fragments.PurchasePlanArgs;
import com.server.auditor.ssh.client.fragments.containers.ContainerCallbacks;
import com.server.auditor.ssh.client.fragments.editors.group.EditGroupFragment;
import com.server.auditor.ssh.client.fragments.editors.local.EditLocalHostFragment;
import com.server.auditor.ssh.client.fragments.editors.local.LocalHostInfoFragment;
import com.server.auditor.ssh.client.fragments.editors.remote.EditRemoteHostFragment;
import com.server.auditor.ssh.client.fragments.editors.remote.RemoteHostInfoFragment;
import com.server.auditor.ssh.client.fragments.history.HistoryConnectionFragment;
import com.server.auditor.ssh.client.fragments.history.HistoryFragment;
import com.server.auditor.ssh.client.fragments.history.HistoryItemHandler;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupsActionsListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItemHandler;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListFragment;
import com.server.auditor.ssh.client.fragments.keychain.IdentityEditFragment;
import com.server.auditor.ssh.client.fragments.keychain.IdentityItemHandler;
import com.server.auditor.ssh.client.fragments.keychain.KeychainFragment;
import com.server.auditor.ssh.client.fragments.knownhosts.KnownHostFragment;
import com.server.auditor.ssh.client.fragments.knownhosts.KnownHostsFragment;
import com.server.auditor.ssh.client.fragments.knownhosts.KnownHostsItemHandler;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.fragments.portforwarding.PortForwardingCreateFragment;
import com.server.auditor.ssh.client.fragments.portforwarding.PortForwardingRulesFragment;
import com.server.auditor.ssh.client.fragments.portforwarding.RuleItemHandler;
import com.server.auditor.ssh.client.fragments.quickconnect.QuickConnectFragment;
import com.server.auditor.ssh.client.fragments.serial.SerialConnectParameters;
import com.server.auditor.ssh.client.fragments.snippets.CreateSnippet;
import com.server.auditor.ssh.client.fragments.snippets.PortKnockingFragment;
import com.server.auditor.ssh.client.fragments.snippets.SnippetFragment;
import com.server.auditor.ssh.client.fragments.snippets.SnippetsFragment;
import com.server.auditor.ssh.client.fragments.snippets.SnippetsItemListener;
import com.server.auditor.ssh.client.fragments.sshkeydelete.SshKeyDeleter;
import com.server.auditor.ssh.client.fragments.sshkey.SshKeyFragment;
import com.server.auditor.ssh.client.fragments.team.TeamFragment;
import com.server.auditor.ssh.client.fragments.terminals.TerminalItemHandler;
import com.server.auditor.ssh.client.fragments.terminals.TerminalsFragment;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.help.HelpDeskFragment;
import com.server.auditor.ssh.client.help.HelpDeskNavigation;
import com.server.auditor.ssh.client.help.HelpDeskNavigationModel;
import com.server.auditor.ssh.client.help.LicensesFragment;
import com.server.auditor.ssh.client.help.ProductBoardFragment;
import com.server.auditor.ssh.client.interfaces.ConnectionActionsListener;
import com.server.auditor.ssh.client.interfaces.NetworkStateListener;
import com.server.auditor.ssh.client.interfaces.TitleProvider;
import com.server.auditor.ssh.client.keymanager.SshKeyFileParser;
import com.server.auditor.ssh.client.keymanager.SshKeyInfo;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;
import com.server.auditor.ssh.client.keymanager.cache.KeyCacheCleaner;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.KnownHost;
import com.server.auditor.ssh.client.models.SessionWorkPresentationModel;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.server.auditor.ssh.client.navigation.auth.LoginArgs;
import com.server.auditor.ssh.client.navigation.updater.ToolbarTitleUpdater;
import com.server.auditor.ssh.client.onboarding.WelcomeActivity;
import com.server.auditor.ssh.client.pincode.PinCodeHelper;
import com.server.auditor.ssh.client.presenters.welcome.WelcomeScreenPresenter;
import com.server.auditor.ssh.client.receivers.NetworkBroadcastReceiver;
import com.server.auditor.ssh.client.settings.SettingsFragment;
import com.server.auditor.ssh.client.sftp.fragments.SftpFragment;
import com.server.auditor.ssh.client.ssh.terminal.handlers.DataSequenceFactory;
import com.server.auditor.ssh.client.ssh.terminal.handlers.IntSequenceFactory;
import com.server.auditor.ssh.client.ssh.terminal.handlers.StringSequenceFactory;
import com.server.auditor.ssh.client.ssh.terminal.handlers.TerminalPipelineFactory;
import com.server.auditor.ssh.client.storage.secure.SecureStorage;
import com.server.auditor.ssh.client.surveys.rateus.callbacks.RatingCallback;
import com.server.auditor.ssh.client.synchronization.SubscriptionNotRestoredEvent;
import com.server.auditor.ssh.client.synchronization.SyncConstants;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.UnauthorizedApiResponseEvent;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkBadRequest;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.navigation.header.NavigationHeaderController;
import com.server.auditor.ssh.client.ui.navigation.NavigationPromotionController;
import com.server.auditor.ssh.client.utils.ActivityLifecycleUtils;
import com.server.auditor.ssh.client.utils.ColorUtils;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.KeyEventUtils;
import com.server.auditor.ssh.client.utils.LayoutVariant;
import com.server.auditor.ssh.client.utils.ToolbarUtils;
import com.server.auditor.ssh.client.utils.analytics.Analytics;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTypes;
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder;
import com.server.auditor.ssh.client.utils.dialogs.SyncErrorDialogs;
import com.server.auditor.ssh.client.utils.groups.GroupsDeleter;
import com.server.auditor.ssh.client.utils.groups.GroupsSource;
import com.server.auditor.ssh.client.utils.startup.StartupTasks;
import com.server.auditor.ssh.client.widget.FeedbackThanksBottomSheet;
import com.server.auditor.ssh.client.widget.HamburgerDrawable;
import com.server.auditor.ssh.client.widget.LeaveReviewBottomSheet;
import com.server.auditor.ssh.client.widget.OutdatedAlertDialog;
import com.server.auditor.ssh.client.widget.PremiumPlanNavPromotion;
import com.server.auditor.ssh.client.widget.RateUsBottomSheet;
import com.server.auditor.ssh.client.widget.TextFeedbackBottomSheet;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.text.Charsets;
import terminal.vt.core.handlers.HandlerRegistry;
import timber.log.Timber;

/**
 * The three interfaces route sync service results to onServiceCallback, clicks in both navView and
 * bottomNavView to onNavigationItemSelected, and billing readiness and purchases to onBillingReady
 * and onSubscriptionPurchased.
 */
public class SshNavigationDrawerActivity extends SshBaseFragmentActivity
        implements SyncCallbackResultReceiver,
        NavigationView.OnNavigationItemSelectedListener, BillingCallback {

    /**
     * Static, so the five-second throttle on re-showing the keyboard-interactive prompt in
     * onResume holds across recreated instances of this activity. It starts at 0, so the first
     * check after process start always passes.
     */
    private static long lastKeyboardPromptTime;

    private final KeyboardShortcutsHandler keyEventHandler = new KeyboardShortcutsHandler();
    /**
     * Set from the return value of SessionManager.bindService in onResume. onDestroy unbinds only
     * while it is true and then clears it, so a bind that returned false is never unbound.
     */
    private boolean serviceBound = false;
    private final HelpDeskFragment feedbackFragment = new HelpDeskFragment();
    /**
     * Section fragments are created once with the activity and reused. menuIdOf matches by equals
     * against these stored instances, so a new object of the same class is not found in
     * fragmentsById.
     */
    private final HomeFragment homeFragment = new HomeFragment();
    private final HostListFragment hostsFragment = new HostListFragment();
    private final SettingsFragment settingsFragment = new SettingsFragment();
    private final TerminalsFragment terminalsFragment = new TerminalsFragment();
    private final PortForwardingRulesFragment pfRulesFragment = new PortForwardingRulesFragment();
    private final KeychainFragment keychainsFragment = new KeychainFragment();
    /**
     * Created lazily by ensureSnippetsFragment and never reset here. It stays null until the
     * layout variant or a logged-in Pro account asks for snippets, which is why onBackPressed and
     * openSection test it for null.
     */
    private SnippetsFragment snippetsFragment;
    private final SnippetFragment snippetFragment = new SnippetFragment();
    private final HistoryFragment historyFragment = new HistoryFragment();
    private final KnownHostsFragment knownHostsFragment = new KnownHostsFragment();
    /**
     * Maps drawer menu item ids to the fragments they open. SparseArray keeps keys sorted
     * ascending, so the positions used by openSectionAt follow resource id order, not the order of
     * items in the menu. initFragmentsMap fills the fixed entries, and ensureSftpFragment and
     * ensureSnippetsFragment add the optional ones.
     */
    private final SparseArray<TitleProvider> fragmentsById = new SparseArray<>();
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    /**
     * Last section opened through FragmentNavigator. saveCurrentSection keeps it and the
     * "LastOpenedFragment" preference equal.
     */
    private Section currentSection;
    private NavigationHeaderController navHeaderController;
    /**
     * An inner-class instance, so its methods read and write this activity's fields
     * (currentContentFragment, activeFragment, currentSection) directly.
     */
    private final FragmentNavigator fragmentNavigator = new FragmentNavigator();
    private final GloriaRefreshReceiver gloriaRefreshReceiver = new GloriaRefreshReceiver();
    /**
     * Not final because unregisterNetworkReceiver sets it to null in onDestroy. It is registered
     * in onCreate with listenerManager's offline listener.
     */
    private NetworkBroadcastReceiver networkReceiver = new NetworkBroadcastReceiver();
    private NavigationView navView;
    private HostItemHandler hostItemHandler;
    private GroupsDeleter groupsDeleter;
    private SyncErrorDialogs syncErrorDialogs;
    private GroupsSource groupsSource;
    private SyncServiceHelper syncServiceHelper;
    private HostsDBAdapter hostsDbAdapter;
    private PFRulesDBAdapter pfRulesDbAdapter;
    private SnippetDBAdapter snippetDbAdapter;
    private PortKnockingDBAdapter portKnockingDbAdapter;
    private IdentityDBAdapter identityDbAdapter;
    private NavigationView bottomNavView;
    /**
     * Set when quickConnectCallbacks cannot pop the back stack because state was already saved.
     * onStart performs the deferred pop if QuickConnectFragment is still in the content frame.
     */
    private boolean pendingQuickConnectClose;
    private KnownHostFragment knownHostFragment;
    private MainScreenNotificationPresenter mainNotificationPresenter;
    private NavigationPromotionController navPromotionController;
    private NavigationView parentNavView;
    /**
     * The fragment the drawer should show once it closes. onNavigationItemSelected and
     * openHomeFragment only set it. The drawer toggle's onDrawerClosed opens it when it differs
     * from currentContentFragment, so section changes wait for the drawer to close.
     */
    private Fragment activeFragment;
    private SftpFragment sftpFragment;
    private Toast hotkeysToast;
    private NavHeaderViewModel navHeaderViewModel;
    private BillingHelper billingHelper;
    private ProgressDialogBuilder logoutProgressDialog;
    /**
     * True after a 401 has started a token refresh. Later 401s skip refreshToken until
     * onMasterPasswordFlowResult receives a re-login or logout result and clears it.
     */
    private boolean authRequestPending;
    private final LayoutVariant layoutVariant = new LayoutVariant();
    /**
     * Its last constructor argument is a callback into showRateUsIfNeeded. Its presentation model
     * feeds the drawer header and promotion through onSessionWorkUpdate.
     */
    private final SessionWorkHelper sessionWorkHelper = new SessionWorkHelperImpl(
            AppSettings.getInstance().getInsensitiveKeyValueRepository(),
            AppSettings.getInstance().getSecureStorage(),
            AppSettings.getInstance(),
            () -> showRateUsIfNeeded()
    );

    /**
     * Result launchers are registered in field initializers because the Activity Result API
     * requires registration before the activity reaches STARTED. Registering later, for example
     * from a click handler, throws.
     */
    private final ActivityResultLauncher<Intent> twoFactorLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onTwoFactorResult(result)
            );
    private final ActivityResultLauncher<Intent> masterPasswordLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onMasterPasswordResult(result)
            );
    private final ActivityResultLauncher<Intent> welcomeLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onWelcomeResult
            );
    /**
     * Public, unlike the other launchers. openLoginScreen launches it, and onLoginResult receives
     * the result code.
     */
    public final ActivityResultLauncher<Intent> loginLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    this::onLoginResult
            );
    /**
     * At most one runtime USB permission receiver is registered at a time. handleUsbAttach
     * unregisters the previous one before making a new one, and onDestroy unregisters whatever is
     * left.
     */
    private BroadcastReceiver usbPermissionReceiver = null;
    /**
     * Matches only the action string that handleUsbAttach puts into its permission PendingIntent.
     * The two literals must stay equal, or no grant ever reaches the receiver.
     */
    private final IntentFilter usbPermissionFilter = new IntentFilter("com.android.example.USB_PERMISSION");
    private ToolbarTitleUpdater navUpdater;
    /**
     * The fragment last placed in R.id.content_frame. showFragment writes it before its
     * transaction commits, and BackStackListener writes it after pops. onBackPressed and
     * onDrawerClosed compare against it.
     */
    private Fragment currentContentFragment;
    private final InsensitiveKeyValueRepository preferences = AppSettings.getInstance().getInsensitiveKeyValueRepository();
    private ListenerManager listenerManager;
    /**
     * Set by IntentHandler actions that choose a section. The next onResume pops the top entry,
     * opens the section stored in preferences and clears the flag, so the restore happens once per
     * intent.
     */
    private boolean restoreTerminalsOnResume = false;

    /**
     * Given to terminalsFragment. Both actions first pop a snippet screen left on the back stack,
     * then push the quick connect or serial screen.
     */
    private final ContainerCallbacks containerCallbacks =
            new ContainerCallbacks() {
                @Override
                public void onQuickConnectClick(View icon) {
                    popFragmentIfSearch();
                    fragmentNavigator.showQuickConnect(icon);
                }

                @Override
                public void onSerialConnectClick() {
                    popFragmentIfSearch();
                    fragmentNavigator.showSerialConnect();
                }
            };

    /**
     * Bridges KeyboardShortcutsHandler to this activity. The string results are titles of the
     * screens that were opened, returned to the handler.
     */
    private final KeyboardShortcutsHandler.Callbacks keyEventCallbacks = new KeyboardShortcutsHandler.Callbacks() {

        // Shortcuts the handler cannot map are ignored.
        @Override
        public void onUnhandledShortcut() {

        }

        @Override
        public void openQuickConnect() {
            fragmentNavigator.showQuickConnect(null);
        }

        @Override
        public String openUserProfile() {
            Intent intent = new Intent(SshNavigationDrawerActivity.this, UserProfileActivity.class);
            startActivity(intent);
            return getString(R.string.user_info_title);
        }

        // Opens the section at the given index of fragmentsById, in ascending key order. An index
        // at or past the size returns null and opens nothing, and an entry holding no fragment
        // returns an empty string. Otherwise the section opens and its title is returned. With
        // only the eight entries from initFragmentsMap, position 8 returns null.
        @Override
        public String openSectionAt(int position) {
            String title;
            if (fragmentsById.size() > position) {
                int menuItemId = fragmentsById.keyAt(position);
                TitleProvider titleProvider = fragmentsById.get(menuItemId);
                if (titleProvider == null) {
                    title = "";
                } else {
                    fragmentNavigator.openSection((Fragment) titleProvider);
                    title = getString(titleProvider.getTitleResId());
                }
            } else {
                title = null;
            }

            return title;
        }

        @Override
        public String getStringById(int stringResId) {
            return getString(stringResId);
        }

        @Override
        public View findView(int viewId) {
            return findViewById(viewId);
        }

        // Returns true only when the drawer was open and gets closed. Opening it reports false, so
        // the handler can tell the two cases apart.
        @Override
        public boolean toggleDrawer() {
            boolean toggleHandled;

            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
                toggleHandled = true;
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
                toggleHandled = false;
            }

            return toggleHandled;
        }
    };
    /**
     * Help desk pages are pushed onto the back stack. menuIdOf never finds these freshly created
     * fragments in fragmentsById and returns 0, so showFragment checks a drawer item only if one
     * has id 0.
     */
    private final HelpDeskNavigation.Callbacks helpDeskCallbacks = new HelpDeskNavigation.Callbacks() {
        @Override
        public void showProductBoardPage(String productBoardLink) {
            Bundle bundle = new Bundle();
            bundle.putString("productBoardAddress", productBoardLink);

            Fragment fragment = new ProductBoardFragment();
            fragment.setArguments(bundle);
            int menuId = menuIdOf(fragment);
            fragmentNavigator.showFragment(fragment, menuId, true);
        }

        @Override
        public void showLicensesPage() {
            Fragment fragment = new LicensesFragment();
            int menuId = menuIdOf(fragment);
            fragmentNavigator.showFragment(fragment, menuId, true);
        }
    };

    /**
     * Used for quick connect screens opened through FragmentNavigator. The quick connect launched
     * by IntentHandler gets its own listener, which finishes the activity instead.
     */
    private final QuickConnectFragment.Listener quickConnectCallbacks = new QuickConnectFragment.Listener() {
        @Override
        public void onConnected(Connection connection) {
            // Closes the quick connect screen after a successful connect, but only if it is still
            // the fragment in the content frame.
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (currentFragment instanceof QuickConnectFragment) {
                try {
                    getSupportFragmentManager().popBackStack();
                } catch (IllegalStateException e) {
                    // popBackStack throws IllegalStateException once state has been saved. The
                    // close is remembered and replayed in onStart instead of being lost.
                    pendingQuickConnectClose = true;
                }
            }
        }

        @Override
        public void onConnectionError(int requestCode, Connection connection) {

        }
    };

    /**
     * Non-shortcut events return false without reaching the handler, so normal typing passes
     * through. True means the shortcut was consumed.
     */
    @Override
    protected boolean processKeyEvent(KeyEvent event) {
        return KeyEventUtils.isShortcutEvent(event) && handleKeyEvent(event);
    }

    private boolean handleKeyEvent(KeyEvent event) {
        return keyEventHandler.handle(keyEventCallbacks, event);
    }

    /**
     * Updates the toolbar title for attached TitleProvider fragments. Until navUpdater is created
     * near the end of onCreate, notifyUpdaterAttached skips them.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        notifyUpdaterAttached(fragment);
    }

    private boolean isViewIntent(Intent intent) {
        return Intent.ACTION_VIEW.equals(intent.getAction());
    }

    /**
     * Imports an SSH key from the activity's VIEW intent. A "file" URI is parsed in place. A
     * "content" URI is resolved to its display name, copied into the cache directory under that
     * name, and the copy is parsed. Query failures, a missing display name column or a null name
     * end without a toast.
     */
    private void handleOpenedFile() {
        Uri uri = getIntent().getData();
        if (uri == null) {
            Toast.makeText(this, R.string.open_file_failed, Toast.LENGTH_LONG).show();
            return;
        }

        if (uri.getScheme().equals("termiuskeyconfirmation")) {
            uri.getQueryParameter("publicKey");
        } else if (uri.getScheme().equals("file")) {
            importSshKeyFile(uri.getPath());
        } else if (uri.getScheme().equals("content")) {
            String fileName;
            // The cursor is closed on every exit from this block, including the exception path,
            // where it may still be null.
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, null, null, null, null);
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index < 0) {
                    cursor.close();
                    return;
                }
                fileName = cursor.getString(index);
                if (fileName == null) {
                    cursor.close();
                    return;
                }
                cursor.close();
            } catch (Exception e) {
                ErrorReporter.INSTANCE.report(e);
                if (cursor != null) {
                    cursor.close();
                }
                return;
            }

            InputStream is = null;
            OutputStream os;
            File file;
            int byteCount;
            byte[] buffer;

            try {
                is = getContentResolver().openInputStream(uri);
                file = new File(getCacheDir(), fileName);
                // The display name comes from the providing app and could contain path segments. A
                // name such as "../x" resolves outside the cache directory, so the method returns
                // before anything is written.
                if (!isInsideDirectory(getCacheDir(), file)) {
                    return;
                }
                os = new FileOutputStream(file);

                // The content is copied in 1024-byte chunks. A copy error ends the import with the
                // import-failed message, so no partial copy is parsed.
                try {
                    try {
                        buffer = new byte[1024];
                        while ((byteCount = is.read(buffer)) != -1) {
                            os.write(buffer, 0, byteCount);
                        }

                        os.flush();
                    } finally {
                        os.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SshNavigationDrawerActivity.this, getString(R.string.import_failed), Toast.LENGTH_LONG).show();
                    return;
                }

                // Parses the cached copy rather than the content URI, so the parser only receives
                // a regular file path.
                importSshKeyFile(file.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. The separator is
     * appended to the base so that a sibling directory sharing the prefix does not pass. With base
     * "/c/cache/", "/c/cache2/k" fails while "/c/cache/k" passes. Any IOException while resolving
     * counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Null or empty paths are ignored. The parsed key goes to SshKeyManagerChangeActivity with
     * action "import" under request code 1105, and onActivityResult opens the keychain section
     * when that activity returns RESULT_OK. Throwable is caught, so any parse failure, not only
     * exceptions, ends in a report and the import-failed toast.
     */
    private void importSshKeyFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        SshKeyFileParser sshKeyFileParser = new SshKeyFileParser();
        try {
            SshKeyDBModel sshKeyModel = sshKeyFileParser.parse(filePath);
            Intent importKeyIntent = new Intent(SshNavigationDrawerActivity.this, SshKeyManagerChangeActivity.class);
            importKeyIntent.setAction("import");
            Bundle bundle = new Bundle();
            bundle.putParcelable("ssh_key_extra", sshKeyModel);
            importKeyIntent.putExtras(bundle);
            startActivityForResult(importKeyIntent, 1105);
        } catch (Throwable e) {
            ErrorReporter.INSTANCE.report(e);
            Toast.makeText(SshNavigationDrawerActivity.this, getString(R.string.import_failed), Toast.LENGTH_LONG).show();
        }
    }

    private void handleDeepLinkConnect() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        String login = uri.getUserInfo() == null ? "" : uri.getUserInfo();
        int port = uri.getPort();
        String hostAddress = uri.getHost() == null ? "" : uri.getHost();
        ConnectionData connectionData = new ConnectionData();
        String uriScheme = uri.getScheme() == null ? ConnectionType.ssh.name() : uri.getScheme();
        // The password comes from an intent extra, not from the URI. setPassword is called only
        // when that extra exists.
        String password = getIntent().getStringExtra("com.serverauditor.password");

        connectionData.setScheme(uriScheme);
        connectionData.setUsername(login);
        connectionData.setHost(hostAddress);
        connectionData.setPort(port);
        if (password != null) connectionData.setPassword(password);

        fragmentNavigator.openSection(hostsFragment);
        hostsFragment.applyConnectionData(connectionData);
    }

    /**
     * Only ssh and telnet URIs count. onResume uses this to decide whether to run
     * handleDeepLinkConnect, and IntentHandler's VIEW branch uses it to decide whether to keep the
     * intent for that.
     */
    private boolean isConnectionIntent(Intent intent) {
        if (intent == null) return false;
        Uri uri = intent.getData();
        if (uri == null) return false;
        String scheme = uri.getScheme();
        return "ssh".equals(scheme) || "telnet".equals(scheme);
    }

    /**
     * Publishes the ready helper through NavHeaderViewModel. showBillingPromo and the 32459 result
     * branch read it from there and do nothing while it is still null.
     */
    @Override
    public void onBillingReady() {
        navHeaderViewModel.getBillingHelperMutableLiveData().setValue(billingHelper);
    }

    /**
     * Signals the purchase through the activity-scoped BillingStateViewModel, so any observer
     * using this activity's ViewModelProvider sees it.
     */
    @Override
    public void onSubscriptionPurchased() {
        BillingStateViewModel billingStateViewModel = new ViewModelProvider(this).get(BillingStateViewModel.class);
        billingStateViewModel.getSubscriptionPurchased().setValue(true);
    }

    /**
     * Every item except settings first passes special cases: create account opens the premium
     * features list under request 110 and stops, and themes cycles the theme index and recreates
     * the activity. The item is then checked and the other drawer menu is cleared, so only one of
     * navView and bottomNavView shows a selection. The section switch itself happens in
     * onDrawerClosed.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int currentMenuItemId = menuItem.getItemId();
        if (currentMenuItemId != R.id.settings_nav_item) {
            if (currentMenuItemId == R.id.create_account_item) {
                TermiusPremiumFeaturesListActivity.start(this, 110);
                return true;
            }
            if (currentMenuItemId == R.id.themes_nav_item) {
                // Theme indices wrap after 1. Index 0 becomes 1, and index 1 becomes 2, which is
                // past 1 and wraps to 0.
                int theme = AppSettings.getInstance().getThemeIndex() + 1;
                theme = theme > 1 ? 0 : theme;
                AppSettings.getInstance().setThemeIndex(theme);
                AppSettings.setThemeChanged(true);
                recreate();
            }

            // An item found in navView clears bottomNavView's checks, and an item found in
            // bottomNavView clears navView's.
            if (navView.getMenu().findItem(currentMenuItemId) != null)
                uncheckMenu(bottomNavView.getMenu());

            if (bottomNavView.getMenu().findItem(currentMenuItemId) != null)
                uncheckMenu(navView.getMenu());

            // The test compares the item's displayed title text, not its id.
            if (!menuItem.getTitle().toString().equals("Settings")) {
                menuItem.setChecked(true);
            }
        }
        // Only ids stored in fragmentsById change activeFragment. Items with no fragment, such as
        // the theme switch, leave the current target in place.
        TitleProvider current = fragmentsById.get(currentMenuItemId);
        if (current instanceof Fragment) {
            activeFragment = (Fragment) current;
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void onProfileClick(View v) {
        openUserProfile();
    }

    private void onTeamClick(View v) {
        openTeam();
    }

    private void onNoAccountClick(View v) {
        openLoginFlow();
    }

    private void onBellClick(View v) {
        openHomeFragment();
    }

    private void onPromotionLearnMoreClick(View v) {
        openPurchasePlanOverview();
    }

    private void onPromotionManageClick(View v) {
        openAccountInBrowser();
    }

    private void onPromotionAccountClick(View v) {
        openAccountInBrowser();
    }

    private void onPromotionBuyClick(View v) {
        showBillingPromo();
    }

    /**
     * Starts the yearly subscription purchase from the drawer promotion only when the helper has
     * been published and billing is available. Otherwise the click does nothing.
     */
    private void showBillingPromo() {
        BillingHelper hostsFragmentBillingHelper = navHeaderViewModel.getBillingHelperMutableLiveData().getValue();
        if (hostsFragmentBillingHelper != null && hostsFragmentBillingHelper.isBillingAvailable())
            hostsFragmentBillingHelper.purchaseSubscription("yearly", AnalyticsTypes.SubscriptionSource.MENU_WIDGET);
    }

    private void openUserProfile() {
        keyEventCallbacks.openUserProfile();
    }

    private void openTeam() {
        fragmentNavigator.showTeam();
    }

    /**
     * Toolbar navigation click. Keep-alive is suspended and released before the back stack or
     * drawer is touched, and resumed afterwards if it is still enabled. With entries on the back
     * stack the top one is popped; with none, the drawer is toggled.
     */
    private void onBackButtonClick(View v) {
        if (TermiusApplication.isKeepAliveEnabled()) {
            TermiusApplication.suspendKeepAlive();
            TermiusApplication.releaseKeepAlive();
        }

        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            if (drawerLayout != null) {
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(GravityCompat.START);
                } else {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            }
        }

        if (TermiusApplication.isKeepAliveEnabled()) {
            TermiusApplication.resumeKeepAlive();
        }
    }

    private void openPfRule(RuleDBModel pfRuleDBModel) {
        fragmentNavigator.showRule(pfRuleDBModel);
    }

    /**
     * Opens the section recorded in preferences. Used at the end of onCreate and when an intent
     * has asked for a section restore on resume.
     */
    private void restoreLastFragment() {
        Fragment fragment = fragmentNavigator.getLastOpenedFragment();
        fragmentNavigator.openSection(fragment);
    }

    /**
     * For request 112, result 200 or 201 pops to the hosts section and clears the bottom menu
     * checks. Request 1105, the SSH key import, opens the keychain on RESULT_OK. Request 32459
     * forwards to the published billing helper when result data exists. Any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 112:
                if (resultCode == 200 || resultCode == 201) {
                    getSupportFragmentManager().popBackStack();
                    fragmentNavigator.openSection(hostsFragment);
                    uncheckMenu(bottomNavView.getMenu());
                }
                break;
            case 1105:
                if (resultCode == RESULT_OK && fragmentNavigator != null) {
                    fragmentNavigator.openSection(keychainsFragment);
                }
                break;
            case 32459:
                if (intent == null) {
                    break;
                }
                BillingHelper billingHelper = navHeaderViewModel.getBillingHelperMutableLiveData().getValue();
                if (billingHelper != null) {
                    billingHelper.handleActivityResult(requestCode, resultCode, intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches an incoming intent; queued through {@link SessionManager}.
     */
    public class IntentHandler {
        /**
         * The intent captured when the handler was queued. Later setIntent calls on the activity
         * do not change it.
         */
        private Intent intent;

        IntentHandler(Intent intent) {
            this.intent = intent;
        }

        /**
         * Runs when SessionManager dequeues the handler; a null intent does nothing. Most branches
         * write the section to preferences and set restoreTerminalsOnResume, so the next onResume
         * opens it. Several branches replace the activity's intent with an empty one, so onResume
         * does not act on the same action again.
         */
        public void dispatchIntent() {
            if (intent == null) {
                return;
            }

            if ("VIEW_CONNECTIONS".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                restoreTerminalsOnResume = true;

                List<ActiveConnection> activeConnectionList = SessionManager.getInstance().getActiveTerminalConnection();

                // With exactly one terminal session and at least one active connection, that
                // connection opens directly and this activity finishes. Otherwise the terminals
                // section is restored on resume.
                if (SessionManager.getInstance().getTerminalSessionIds().size() == 1 && activeConnectionList.size() > 0) {
                    ActiveConnection activeConnection = activeConnectionList.get(0);
                    TerminalConnectionManager.openActiveTerminalSession(SshNavigationDrawerActivity.this, (int) activeConnection.getId());

                    finish();
                }
            } else if ("VIEW_CHOSEN_CONNECTIONS".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                restoreTerminalsOnResume = true;
            } else if ("VIEW_PORT_FORWARDING".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "PFRules").apply();
                restoreTerminalsOnResume = true;
                setIntent(new Intent());
            } else if ("VIEW_SFTP".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "Sftp").apply();
                restoreTerminalsOnResume = true;
                setIntent(new Intent());
            } else if ("action_connect_to_host".equals(intent.getAction())) {
                setIntent(new Intent());
                preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                restoreTerminalsOnResume = true;

                // A missing "host_item" extra reads as 0. If the repository has no host for the
                // id, no session starts, but the terminals section is still restored.
                long hostId = intent.getLongExtra("host_item", 0L);
                Host host = AppServices.getInstance().getHostsRepository().getHostById(hostId);
                if (host != null) {
                    TerminalConnectionManager.startTerminalSession(SshNavigationDrawerActivity.this, host);
                }
            } else if ("action_connect_to_current".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                restoreTerminalsOnResume = true;

                long connectionId = intent.getLongExtra("active_connection_item", 0L);
                // The long extra is narrowed to int for openActiveTerminalSession. A missing extra
                // reads as 0.
                TerminalConnectionManager.openActiveTerminalSession(SshNavigationDrawerActivity.this, (int) connectionId);
            } else if ("action_open_pro".equals(intent.getAction())) {
                preferences.edit().putString("LastOpenedFragment", "Terminals").apply();
                TermiusPremiumFeaturesListActivity.start(SshNavigationDrawerActivity.this, 115);
            } else if ("VIEW_LOGIN_FRAGMENT".equals(intent.getAction())) {
                activeFragment = settingsFragment;
                fragmentNavigator.openSection(activeFragment);
            } else if ("VIEW_OUTDATE_ALERT".equals(intent.getAction())) {
                new OutdatedAlertDialog(SshNavigationDrawerActivity.this).show();
            } else if ("android.intent.action.QUICK_CONNECT".equals(intent.getAction())) {
                QuickConnectFragment fragment = new QuickConnectFragment();
                fragment.setListener(new QuickConnectFragment.Listener() {
                    @Override
                    public void onConnected(Connection connection) {
                        finish();
                    }

                    @Override
                    public void onConnectionError(int requestCode, Connection connection) {

                    }
                });
                int menuId = menuIdOf(fragment);
                fragmentNavigator.showFragment(fragment, menuId, false);
            } else if ("android.intent.action.CONNECT_HOST".equals(intent.getAction())) {
                // -1 marks a missing shortcut id. The intent is cleared only after a host is found
                // and a connection started; the early returns leave it in place.
                long connectionId = intent.getLongExtra("shortcut_connection_id", -1L);

                if (connectionId == -1L) {
                    return;
                }

                Host host = AppServices.getInstance().getHostsRepository().getHostById(connectionId);
                if (host == null) {
                    return;
                }

                startConnection(host);
                setIntent(new Intent());
            } else if ("android.intent.action.FORCE_LOGOUT".equals(intent.getAction())) {
                // Logs out locally, opens settings and launches the login screen with CLEAR_TOP.
                LogoutHelper.forceLogout(SshNavigationDrawerActivity.this);
                fragmentNavigator.openSection(settingsFragment);
                openLoginScreen(true);
            } else if (isViewIntent(intent)) {
                handleOpenedFile();
                if (!isConnectionIntent(getIntent())) {
                    setIntent(new Intent());
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
                handleUsbAttach(intent);
            }
        }

        /**
         * Starts a serial session for an attached USB device by requesting permission first. Any
         * earlier permission receiver is dropped. Nothing else happens while the serial screen is
         * already shown, when the intent carries no device, or without Pro mode.
         */
        private void handleUsbAttach(Intent intent) {
            if (usbPermissionReceiver != null) {
                unregisterReceiver(usbPermissionReceiver);
                usbPermissionReceiver = null;
            }

            if (fragmentNavigator.isSerialConnectShown()) return;

            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            boolean hasActiveSubscription = AppSettings.getInstance().isProModeActive();

            if (usbDevice != null && hasActiveSubscription) {
                // The same request code goes into the PendingIntent and into an extra, and the
                // receiver checks the extra, so only broadcasts from this request reach
                // handleUsbPermission.
                int requestCode = 4455;
                final String actionUsbPermission = "com.android.example.USB_PERMISSION";
                Intent autorunPermissionIntent = new Intent(actionUsbPermission).setPackage(getPackageName());
                autorunPermissionIntent.putExtra("autostart_usb_permission_request", requestCode);
                // FLAG_MUTABLE lets the system add EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to
                // the broadcast. handleUsbPermission reads both, and without them it never starts
                // a session. The intent names this package, so only this app receives it.
                PendingIntent permissionIntent = PendingIntent.getBroadcast(SshNavigationDrawerActivity.this, requestCode, autorunPermissionIntent, PendingIntent.FLAG_MUTABLE);
                usbPermissionReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent.getIntExtra("autostart_usb_permission_request", 0) == requestCode) {
                            handleUsbPermission(intent);
                        }
                    }
                };
                // RECEIVER_NOT_EXPORTED exists from API 33. Older versions use the two-argument
                // registration.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(usbPermissionReceiver, usbPermissionFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(usbPermissionReceiver, usbPermissionFilter);
                }

                UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
                // The grant or denial arrives later as a broadcast to usbPermissionReceiver, after
                // this method has returned.
                usbManager.requestPermission(usbDevice, permissionIntent);
            }
        }

        /**
         * Describes the handler by its intent action.
         */
        @Override
        public String toString() {
            return intent.getAction();
        }
    }

    /**
     * Synchronized on the activity instance. A granted device opens a serial session with the last
     * serial settings from sharedPreferences, falling back to 9600 baud, 8 data bits, 1 stop bit,
     * parity 0 and flow control 0. The host takes the device's manufacturer name. A denied request
     * or a missing device starts nothing.
     */
    private synchronized void handleUsbPermission(Intent intent) {
        String action = intent.getAction();
        if ("com.android.example.USB_PERMISSION".equals(action)) {
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);

            if (usbDevice != null && granted) {
                int baudRate = sharedPreferences.getInt("serial_last_used_baud_rate", 9600);
                int flowControl = sharedPreferences.getInt("serial_last_used_flow_control", 0);
                int dataBits = sharedPreferences.getInt("serial_last_used_data_bits", 8);
                int stopBits = sharedPreferences.getInt("serial_last_used_stop_bits", 1);
                int parity = sharedPreferences.getInt("serial_last_used_parity", 0);

                Host usbHostModel = new Host(usbDevice.getManufacturerName(),
                        new SerialProperties(usbDevice,
                                baudRate,
                                dataBits,
                                parity,
                                stopBits,
                                flowControl));
                TerminalConnectionManager.startHostTerminalSession(this, usbHostModel);
            }
        }
    }

    /**
     * Receives the local refresh broadcasts that sendConnectionsRefresh and sendKeysRefresh send
     * after a sync. Broadcasts that arrive while the activity is below RESUMED are dropped, not
     * queued.
     */
    private class GloriaRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                String action = intent.getAction();
                if ("com.crystalnix.gloria.SA_REFRESH_CONNECTIONS".equals(action)) {
                    // A connections refresh posts ConnectionsUpdatedEvent to EventBus, resets the
                    // host group view and refreshes the port forwarding rules.
                    EventBusProvider.getInstance().post(new ConnectionsUpdatedEvent());
                    listenerManager.hostGroupListener.onGroupChanged(null);
                    listenerManager.pfRulesListener.onRulesChanged();
                }

                if ("com.crystalnix.gloria.SA_REFRESH_SSH_KEYS".equals(action)) {
                    EventBusProvider.getInstance().post(new KeychainFragment.RefreshKeysEvent());
                }
            }
        }
    }

    /**
     * Writes nothing into outState and does not call the superclass.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusProvider.getInstance().register(this);

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (pendingQuickConnectClose && currentFragment instanceof QuickConnectFragment) {
            pendingQuickConnectClose = false;
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Notifies the application and closes an open drawer before super.onPause.
     */
    @Override
    protected void onPause() {
        TermiusApplication.onMainActivityPaused();

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        super.onPause();
    }

    /**
     * Unregisters from EventBus, matching the registration in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        ActivityLifecycleUtils.onActivityStopped(this);
        EventBusProvider.getInstance().unregister(this);
    }

    /**
     * Releases what this activity registered: the USB receiver, SFTP sessions, the session service
     * binding, both broadcast receivers, base resources, the sync listener and the key cache. If
     * the system rejects the unbind with IllegalArgumentException, the error is reported and
     * serviceBound is still cleared.
     */
    @Override
    public void onDestroy() {
        Timber.d("SessionManager: SshNavDrawerActivity onDestroy");
        BroadcastReceiver receiver = usbPermissionReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
            usbPermissionReceiver = null;
        }
        SessionManager.getInstance().disconnectAllSftpSessions();
        if (serviceBound) {
            try {
                Timber.d("SessionManager: SshNavDrawerActivity onDestroy unbindService");
                SessionManager.getInstance().unbindService(this);
            } catch (IllegalArgumentException e) {
                ErrorReporter.INSTANCE.report(e);
            }
            serviceBound = false;
        } else {
            Timber.d("SessionManager: SshNavDrawerActivity onDestroy service is not binded");
        }
        unregisterGloriaReceiver();
        unregisterNetworkReceiver();
        releaseBaseResources();
        syncServiceHelper.removeListener(this);
        KeyCacheCleaner.clear();
        super.onDestroy();
    }

    /**
     * Key-up for DEL goes to a visible SFTP fragment as a backspace and is consumed; otherwise the
     * default handling runs.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            Fragment fragment = sftpFragment;
            if (fragment != null && fragment.isVisible()) {
                sftpFragment.onBackspacePressed();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Asks the sync service helper to activate this device. Called after the two-factor flow
     * returns, whatever its result.
     */
    private void activateDevice() {
        AppServices.getInstance()
                .getSyncServiceHelper()
                .activateDevice();
    }

    /**
     * Pops one back stack entry when the snippet screen is the active fragment, so quick connect
     * or serial connect replace it instead of stacking on top of it.
     */
    private void popFragmentIfSearch() {
        if (activeFragment != null && activeFragment.equals(snippetFragment) &&
                getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
    }

    private void initLogoutDialog() {
        logoutProgressDialog = new ProgressDialogBuilder(getString(R.string.progressdialog_logout));
    }

    /**
     * Back goes in priority order. An open drawer closes. A visible hosts list gets the event
     * first and falls back to the default back when it returns true. Snippets and SFTP return to
     * the hosts section when their handler returns true. Any other screen with an empty back stack
     * returns to hosts; otherwise the default back runs.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (hostsFragment != null && hostsFragment.isVisible()) {
            if (hostsFragment.handleBackPressed())
                super.onBackPressed();
        } else if (snippetsFragment != null && currentContentFragment == snippetsFragment) {
            if (snippetsFragment.handleBackPressed()) {
                fragmentNavigator.openSection(hostsFragment);
            }
        } else if (sftpFragment != null && currentContentFragment == sftpFragment) {
            if (sftpFragment.handleBackPressed()) {
                fragmentNavigator.openSection(hostsFragment);
            }
        } else {
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
            if (currentContentFragment instanceof HostListFragment) {
                super.onBackPressed();
            } else {
                if (backStackCount == 0) {
                    fragmentNavigator.openSection(hostsFragment);
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    private void openLoginFlow() {
        openLoginScreen(false);
    }

    /**
     * clear adds FLAG_ACTIVITY_CLEAR_TOP; the forced logout passes true and the drawer's
     * no-account click passes false. The result returns through loginLauncher to
     * onLoginFlowResult.
     */
    private void openLoginScreen(boolean clear) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.setAction("loginFlowAction");

        if (clear) {
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        loginIntent.putExtras(new LoginArgs.Builder()
                .build()
                .toBundle());

        loginLauncher.launch(loginIntent);
    }

    /**
     * Launched when the server reports the session as unauthorized. The account email travels in
     * MasterPasswordArgs, and the result goes to onMasterPasswordFlowResult.
     */
    private void openMasterPasswordFlow(String email) {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.setAction("masterPasswordFlow");
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginIntent.putExtras(new MasterPasswordArgs.Builder(email)
          .build()
          .toBundle());

        masterPasswordLauncher.launch(loginIntent);
    }

    /**
     * Opens the plan overview flow, tagged with the LEARN_MORE purchase action.
     */
    private void openPurchasePlanOverview() {
        Intent intent = new Intent(this, NavigationRouterActivity.class);
        Bundle args = new PurchasePlanArgs.Builder(AnalyticsTypes.PurchaseSubscriptionAction.LEARN_MORE.name())
                .build()
                .toBundle();
        intent.setAction("purchasePlanOverviewFlow");
        intent.putExtras(args);

        startActivity(intent);
    }

    /**
     * Needs an API key; without one, the click does nothing. The account address is built from a
     * string resource with the key's username. When no app can handle the VIEW intent, the address
     * is shown in a dialog instead.
     */
    private void openAccountInBrowser() {
        ApiKey apiKey = AppSettings.getInstance().getApiKey();
        if (apiKey == null)
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        String address = getString(R.string.billing_address_with_email, "https://account.example/", apiKey.getUsername());
        intent.setData(Uri.parse(address));

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(address)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Opened when the sync service reports code 490 with a non-empty message.
     */
    private void openUpdateInfo() {
        Intent updateIntent = new Intent(this, UpdateInfoActivity.class);
        updateIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(updateIntent);
    }

    /**
     * Only sets the target and closes the drawer. onDrawerClosed then opens homeFragment, which
     * openSection pushes onto the back stack.
     */
    public void openHomeFragment() {
        activeFragment = homeFragment;
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Searches fragmentsById linearly by equals. Returns the menu id of the stored fragment, or 0
     * when the fragment is not stored, so each newly created editor or detail fragment yields 0.
     */
    private int menuIdOf(Fragment fragment) {
        int index = 0;
        for (int i = 0; i < fragmentsById.size(); i++) {
            int key = fragmentsById.keyAt(i);
            TitleProvider newFragment = fragmentsById.get(key);
            if (fragment.equals(newFragment)) {
                index = key;
                break;
            }
        }

        return index;
    }

    /**
     * Starts the terminal session first, then switches to the terminals section.
     */
    public void startConnection(Connection connection) {
        TerminalConnectionManager.startTerminalSession(this, connection);
        fragmentNavigator.openSection(terminalsFragment);
    }

    public void openHostConnect(Host host) {
        fragmentNavigator.showConnectionEditor(host, true);
    }

    public void openIdentity(long dbId, Identity identity) {
        fragmentNavigator.showIdentity(dbId, identity);
    }

    public void openKey(SshKeyInfo keyInfo) {
        fragmentNavigator.showSshKey(keyInfo);
    }

    /**
     * Holds the listeners shared by fragments, item handlers, the network receiver and
     * GloriaRefreshReceiver. It is built once in onCreate, and everything that reads its fields
     * (GroupsDeleter, the init methods, registerNetworkReceiver) must run after it.
     */
    class ListenerManager {

        private ConnectionActionsListener connectionListener;
        private HostItemHandler.GroupListener hostGroupListener;
        private HistoryItemHandler.Listener historyListener;
        private RuleItemHandler.Listener pfRulesListener;
        private NetworkStateListener offlineListener;
        private KnownHostsItemHandler.Listener knownHostListener;

        private ListenerManager() {
            initConnectionListener();
            initHostGroupListener();
            initPfRulesListener();
            initKnownHostListener();
            initHistoryListener();
            initOfflineListener();
        }
        private void initHistoryListener() {
            // The history listener is constructed with this manager.
            historyListener = new HistoryItemListener(this);
        }

        private void initKnownHostListener() {
            knownHostListener = new KnownHostsItemHandler.Listener() {
                @Override
                public void onReload() {
                    knownHostsFragment.reload();
                }

                @Override
                public void onKnownHostClick(KnownHost knownHost) {
                    knownHostFragment = KnownHostFragment.newInstance(knownHost);
                    fragmentNavigator.showKnownHost();
                }

                @Override
                public void onConnect(Connection connection) {
                    knownHostsFragment.reload();
                    fragmentNavigator.showConnectionEditor(connection, true);
                }
            };
        }

        /**
         * A group change reopens the hosts list at the given group id and reloads known hosts.
         * Callers in this class pass null after syncs, refresh broadcasts and when the hosts
         * section opens.
         */
        private void initHostGroupListener() {
            hostGroupListener = (Long localId) -> onHostGroupIdChanged(localId);
        }

        private void onHostGroupIdChanged(Long localId) {
            hostsFragment.openGroup(localId);
            knownHostListener.onReload();
        }

        private void initOfflineListener() {
            // onOffline only posts "offline" to the network status LiveData. onOnline starts a
            // profile and bulk sync when the user is logged in and the activity is resumed, and
            // always marks the network available. onCreate starts with the network marked
            // unavailable.
            offlineListener = new NetworkStateListener() {
                @Override
                public void onOffline() {
                    AppSettings.getInstance()
                            .getNetworkStatusLiveData()
                            .postValue("offline");
                }

                @Override
                public void onOnline() {
                    if (AppSettings.getInstance()
                            .isLoggedIn() &&
                            getLifecycle().getCurrentState()
                                    .isAtLeast(Lifecycle.State.RESUMED)) {
                        AppServices.getInstance()
                                .getSyncServiceHelper()
                                .startProfileAndBulkSync();
                    }

                    AppSettings.getInstance()
                            .setNetworkAvailable(true);
                }
            };
        }

        private void initPfRulesListener() {
            // A rule change refreshes the drawer badges and the rules list. showMessage shows the
            // given text as a short toast.
            pfRulesListener = new RuleItemHandler.Listener() {
                @Override
                public void onRulesChanged() {
                    updateNavCounters();
                    pfRulesFragment.refreshRules();
                }

                @Override
                public void showMessage(String ruleName) {
                    Toast.makeText(SshNavigationDrawerActivity.this, ruleName, Toast.LENGTH_SHORT).show();
                }
            };
        }

        private void initConnectionListener() {
            // Routes connection actions from the host, terminal and history item handlers to
            // FragmentNavigator.
            connectionListener = new ConnectionActionsListener() {

                @Override
                public void onShowConnectionInfo(Connection connection) {
                    fragmentNavigator.showConnectionInfo(connection);
                }

                @Override
                public void onEditConnection(Connection connection) {
                    fragmentNavigator.showConnectionEditor(connection, true);
                }

                @Override
                public void onHistoryItemClick(final UsedHost usedHost) {
                    // The Handler binds the callback to the calling thread's looper. Whatever
                    // result code arrives, the editor opens for the used host without a back stack
                    // entry.
                    final ResultReceiver callback = new ResultReceiver(new Handler()) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            fragmentNavigator.showConnectionEditor(usedHost, false);
                        }
                    };

                    fragmentNavigator.showHistoryItem(usedHost, callback);
                }
            };
        }
    }

    /**
     * Ties drawer state to back stack depth. At depth 0 the drawer is unlocked and the toggle's
     * slide offset animates from 1 to 0. At any greater depth the drawer is locked closed and the
     * offset animates from 0 to 1, over 500 ms with deceleration.
     */
    private class BackStackListener implements FragmentManager.OnBackStackChangedListener {

        private void animateDrawerIndicator() {
            ValueAnimator offsetAnimator;
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                offsetAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            } else {
                offsetAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            }

            offsetAnimator.addUpdateListener(animation -> applyDrawerSlide(animation));
            offsetAnimator.setInterpolator(new DecelerateInterpolator());
            offsetAnimator.setDuration(500L);
            offsetAnimator.start();
        }

        private void updateDrawerLock() {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
            } else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
            }
        }

        /**
         * Feeding the offset to onDrawerSlide morphs the toggle icon without moving the drawer.
         */
        private void applyDrawerSlide(ValueAnimator animation) {
            float offset = (Float) animation.getAnimatedValue();
            drawerToggle.onDrawerSlide(drawerLayout, offset);
        }

        /**
         * Runs after every push or pop. The lock and icon update first, then the keyboard.
         * currentContentFragment, activeFragment and the toolbar title then follow the fragment
         * now in content_frame, which may be null.
         */
        @Override
        public void onBackStackChanged() {
            updateDrawerLock();
            animateDrawerIndicator();

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (fragment != null) {
                String className = fragment.getClass().toString();

                // The classes are matched by a substring of their names. The keyboard stays up
                // only for the host editors, and renaming those classes changes this.
                if (!className.contains("EditLocalHostFragment") &&
                        !className.contains("EditRemoteHostFragment")) {
                    hideKeyboard();
                }
            }

            currentContentFragment = fragment;
            activeFragment = currentContentFragment;

            notifyUpdaterAttached(fragment);
        }
    }

    /**
     * Clears checks recursively. Items that have a submenu are descended into rather than
     * unchecked themselves.
     */
    private void uncheckMenu(Menu menu) {
        int size = menu.size();

        for (int i = 0; i < size; i++) {
            MenuItem menuItem = menu.getItem(i);

            if (menuItem.hasSubMenu()) {
                uncheckMenu(menuItem.getSubMenu());
            } else {
                menuItem.setChecked(false);
            }
        }
    }

    /**
     * Every content-frame transaction goes through here. Sections use openSection; editors and
     * detail screens use the show methods, which push onto the back stack unless told otherwise.
     */
    private class FragmentNavigator {
        private void showKnownHost() {
            showFragment(knownHostFragment, menuIdOf(knownHostFragment), true);
        }

        private void showConnectionInfo(Connection connection) {
            switch (connection.getHostType()) {
                case local: {
                    Fragment hostInfoFragment = LocalHostInfoFragment.newInstance(connection);
                    showFragment(hostInfoFragment, menuIdOf(hostInfoFragment), true);
                    break;
                }
                case remote: {
                    Fragment hostInfoFragment = RemoteHostInfoFragment.newInstance(connection);
                    showFragment(hostInfoFragment, menuIdOf(hostInfoFragment), true);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Does nothing when quick connect is already showing. A non-null view becomes the shared
         * element "quick_connect_open"; the keyboard shortcut passes null and gets only the fades.
         * The screen is always pushed onto the back stack.
         */
        private void showQuickConnect(View view) {
            if (getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof QuickConnectFragment) {
                return;
            }

            QuickConnectFragment quickConnectFragment = new QuickConnectFragment();
            quickConnectFragment.setListener(quickConnectCallbacks);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (view != null) {
                transaction.addSharedElement(view, "quick_connect_open");
            }
            transaction.setCustomAnimations(R.anim.fadein,
                    R.anim.fadeout,
                    R.anim.fadein,
                    R.anim.fadeout);

            transaction.replace(R.id.content_frame, quickConnectFragment)
                    .addToBackStack(null)
                    .commit();
        }

        /**
         * Pushes the serial parameters screen with fade animations. handleUsbAttach also checks
         * isSerialConnectShown, so an open serial screen blocks the USB autostart.
         */
        private void showSerialConnect() {
            // Do nothing if serial fragment is already presented
            if (isSerialConnectShown())
                return;

            FragmentTransaction transaction;

            SerialConnectParameters serialFragment = new SerialConnectParameters();

            transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.fadein,
                    R.anim.fadeout,
                    R.anim.fadein,
                    R.anim.fadeout);

            transaction.replace(R.id.content_frame, serialFragment)
                    .addToBackStack(null)
                    .commit();
        }

        /**
         * True only when the fragment now in content_frame is SerialConnectParameters.
         */
        private boolean isSerialConnectShown() {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return fragment instanceof SerialConnectParameters;
        }

        private void showTeam() {
            TeamFragment teamFragment = new TeamFragment();
            int menuId = menuIdOf(teamFragment);
            showFragment(teamFragment, menuId, true);
        }

        /**
         * Local and remote hosts each get their own editor and an analytics event; any other host
         * type opens nothing. History items pass persistInStack false, so that editor replaces the
         * content without a new back stack entry.
         */
        private void showConnectionEditor(Connection connection, boolean persistInStack) {
            switch (connection.getHostType()) {
                case local: {
                    Analytics.getInstance().trackEditHostOpened();
                    Fragment hostEditorFragment = EditLocalHostFragment.newInstance(connection);
                    showFragment(hostEditorFragment, menuIdOf(hostEditorFragment), persistInStack);
                    break;
                }
                case remote: {
                    Analytics.getInstance().trackEditHostOpened();
                    Fragment hostEditorFragment = EditRemoteHostFragment.newInstance(connection);
                    showFragment(hostEditorFragment, menuIdOf(hostEditorFragment), persistInStack);
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Records the analytics event first, then hands the group's database id and its optional
         * SSH config id to the editor.
         */
        private void showGroupEditor(GroupDBModel groupDBModel) {
            Analytics.getInstance().trackEditGroupOpened();
            Long sshConfigId = groupDBModel.getSshConfigId();
            EditGroupFragment groupFragment = EditGroupFragment.newInstance(groupDBModel.getIdInDatabase(),
                    sshConfigId);
            showFragment(groupFragment, menuIdOf(groupFragment), true);
        }

        private void registerBackStackListener() {
            getSupportFragmentManager().addOnBackStackChangedListener(new BackStackListener());
        }

        /**
         * Sets currentContentFragment and activeFragment before the transaction, so
         * BackStackListener and onDrawerClosed see the new target even though the commit runs
         * later. The transaction uses the previous fragment's manager when it still has one. Fades
         * apply except when leaving a fragment whose class name contains
         * "SettingsBackgroundWrapper", and the matching drawer item, if any, is checked.
         */
        private void showFragment(Fragment fragment, int menuId, boolean persistInStack) {
            Fragment previousFragment = SshNavigationDrawerActivity.this.currentContentFragment;
            SshNavigationDrawerActivity.this.currentContentFragment = fragment;
            activeFragment = SshNavigationDrawerActivity.this.currentContentFragment;

            // A previous fragment that a back-stack pop already removed has no manager any more.
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (previousFragment != null && previousFragment.getFragmentManager() != null) {
                fragmentManager = previousFragment.getFragmentManager();
            }

            if (fragmentManager == null) {
                ErrorReporter.INSTANCE.report(new IllegalStateException("Fragment manager is null!"));
                return;
            }

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            MenuItem item = navView.getMenu().findItem(menuId);
            if (item != null) {
                item.setChecked(true);
            }

            if (previousFragment != null) {
                if (!previousFragment.getClass().toString().contains("SettingsBackgroundWrapper")) {
                    transaction.setCustomAnimations(R.anim.fadein,
                            R.anim.fadeout,
                            R.anim.fadein,
                            R.anim.fadeout);
                }
            } else {
                transaction.setCustomAnimations(R.anim.fadein,
                        R.anim.fadeout,
                        R.anim.fadein,
                        R.anim.fadeout);
            }

            if (persistInStack) {
                transaction.replace(R.id.content_frame, fragment)
                        .addToBackStack(null);
            } else {
                transaction.replace(R.id.content_frame, fragment);
            }

            transaction.commit();
        }

        /**
         * Reads the stored section name, falls back to Hosts when it is absent or is not a Section
         * name, and writes the result back. Sftp creates the SFTP fragment and reveals its drawer
         * item. Snippets returns the hosts fragment unless the user is logged in with Pro.
         */
        public Fragment getLastOpenedFragment() {
            try {
                String lastFragmentName = preferences.getString("LastOpenedFragment", Section.Hosts.name());
                currentSection = Section.valueOf(lastFragmentName);
            } catch (IllegalArgumentException e) {
                currentSection = Section.Hosts;
            }

            saveCurrentSection(currentSection);

            Fragment currentFragment;

            switch (currentSection) {
                case Terminals:
                    currentFragment = terminalsFragment;
                    break;
                case Hosts:
                    currentFragment = hostsFragment;
                    break;
                case PFRules:
                    currentFragment = pfRulesFragment;
                    break;
                case History:
                    currentFragment = historyFragment;
                    break;
                case Sftp:
                    currentFragment = ensureSftpFragment();
                    break;
                case Identities:
                    currentFragment = keychainsFragment;
                    break;
                case KnownHosts:
                    currentFragment = knownHostsFragment;
                    break;
                case Snippets:
                    // Snippets is a Pro section: it is restored only while the account has it.
                    currentFragment = AppSettings.getInstance().isLoggedIn() && AppSettings.getInstance().isProModeActive()
                            ? ensureSnippetsFragment() : hostsFragment;
                    break;
                default:
                    currentFragment = hostsFragment;
                    break;
            }
            return currentFragment;
        }

        /**
         * setIdentity is called only for a non-null identity, with the given database id.
         */
        private void showIdentity(long dbId, Identity identity) {
            IdentityEditFragment identityFragment = new IdentityEditFragment();
            if (identity != null) {
                identityFragment.setIdentity(dbId, identity);
            }

            int menuId = menuIdOf(identityFragment);
            showFragment(identityFragment, menuId, true);
        }

        private void showRule(RuleDBModel pfRuleDBModel) {
            PortForwardingCreateFragment pfRuleFragment =
                    PortForwardingCreateFragment.newInstance(pfRuleDBModel);
            int menuId = menuIdOf(pfRuleFragment);
            showFragment(pfRuleFragment, menuId, true);
        }

        /**
         * Opens CreateSnippet for the stored snippet, passing its own package id.
         */
        private void showSnippet(SnippetDBModel snippetDBModel) {
            CreateSnippet createSnippetFragment = CreateSnippet.newInstance(snippetDBModel,
                    snippetDBModel.getPackageId(), false);
            int menuId = menuIdOf(createSnippetFragment);
            showFragment(createSnippetFragment, menuId, true);
        }

        private void showPortKnocking(PortKnockingDBModel portKnockingDBModel) {
            PortKnockingFragment portKnockingFragment = PortKnockingFragment.newInstance(portKnockingDBModel);
            int menuId = menuIdOf(portKnockingFragment);
            showFragment(portKnockingFragment, menuId, true);
        }

        /**
         * Same pattern as showIdentity: the key info is set only when it is not null.
         */
        private void showSshKey(SshKeyInfo keyInfo) {
            SshKeyFragment sshKeyFragment = new SshKeyFragment();
            if (keyInfo != null) {
                sshKeyFragment.setKeyInfo(keyInfo);
            }

            int menuId = menuIdOf(sshKeyFragment);
            showFragment(sshKeyFragment, menuId, true);
        }

        /**
         * The ResultReceiver lets the history screen call back, and the callback opens the
         * connection editor.
         */
        private void showHistoryItem(UsedHost usedHost, ResultReceiver resultReceiver) {
            Fragment historyDialogFragment = HistoryConnectionFragment.Companion.newInstance(usedHost, resultReceiver);
            int menuId = menuIdOf(historyDialogFragment);
            showFragment(historyDialogFragment, menuId, true);
        }

        /**
         * Ignored once the activity is finishing or destroyed. One back stack entry is popped
         * first. The section is then found by comparing title resource ids with the known section
         * fragments. Each match checks its drawer item and saves the section. Hosts also resets
         * the group view and port forwarding reloads its rules. SFTP and snippets match only after
         * their fragments exist.
         */
        private void openSection(Fragment fragment) {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            getSupportFragmentManager().popBackStack();

            // The cast requires every fragment passed here to implement TitleProvider.
            int titleResId = ((TitleProvider) fragment).getTitleResId();
            if (titleResId == terminalsFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.terminals_nav_item);
                currentSection = Section.Terminals;
                saveCurrentSection(currentSection);
            } else if (titleResId == hostsFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.hosts_nav_item);
                currentSection = Section.Hosts;
                saveCurrentSection(currentSection);
                listenerManager.hostGroupListener.onGroupChanged(null);
            } else if (titleResId == pfRulesFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.pf_rules_nav_item);
                currentSection = Section.PFRules;
                saveCurrentSection(currentSection);
                listenerManager.pfRulesListener.onRulesChanged();
            } else if (titleResId == historyFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.histories_nav_item);
                currentSection = Section.History;
                saveCurrentSection(currentSection);
            } else if (sftpFragment != null && titleResId == sftpFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.sftp_nav_item);
                ensureSftpFragment();
                currentSection = Section.Sftp;
                saveCurrentSection(currentSection);
                Analytics.getInstance().trackSftpOpened();
            } else if (titleResId == keychainsFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.keychains_nav_item);
                currentSection = Section.Identities;
                saveCurrentSection(currentSection);
            } else if (titleResId == knownHostsFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.known_hosts_nav_item);
                currentSection = Section.KnownHosts;
                saveCurrentSection(currentSection);
            } else if (snippetsFragment != null && titleResId == snippetsFragment.getTitleResId()) {
                navView.setCheckedItem(R.id.snippets_nav_item);
                currentSection = Section.Snippets;
                saveCurrentSection(currentSection);
            }

            // Only settings and home are pushed onto the back stack, so back returns from them to
            // the previous section. Every other section replaces the content without an entry.
            boolean persistInStack = fragment instanceof SettingsFragment ||
                    fragment instanceof HomeFragment;

            showFragment(fragment, menuIdOf(fragment), persistInStack);
        }
    }

    /**
     * Hands low ratings to the shared app context, which calls back to open the text feedback
     * sheet.
     */
    private void handleLowRating(int currentPosition) {
        AppContext.Holder.getInstance().onLowRating(currentPosition, () -> showFeedbackSheet());
    }

    private void showFeedbackThanks() {
        FeedbackThanksBottomSheet bottomSheet = new FeedbackThanksBottomSheet(BottomSheetDialogFragment::dismiss);
        bottomSheet.show(getSupportFragmentManager(), "RateUsThanksForFeedbackBottomSheetDialog");
    }

    /**
     * Cancel, skip and send each report to the app context. Skip and send pass a callback that
     * dismisses the sheet, and send also shows the thank-you sheet after dismissing.
     */
    private void showFeedbackSheet() {
        TextFeedbackBottomSheet.Listener listener = new TextFeedbackBottomSheet.Listener() {
            @Override
            public void onCancel() {
                AppContext.Holder.getInstance().onFeedbackCancelled();
            }

            @Override
            public void onSkip(TextFeedbackBottomSheet sheet) {
                AppContext.Holder.getInstance().onFeedbackSkipped(sheet::dismiss);
            }

            @Override
            public void onSend(String feedbackText, TextFeedbackBottomSheet sheet) {
                AppContext.Holder.getInstance().onFeedbackSent(feedbackText, () -> {
                    sheet.dismiss();
                    showFeedbackThanks();
                });
            }
        };

        TextFeedbackBottomSheet feedbackSheet = new TextFeedbackBottomSheet(listener);
        feedbackSheet.show(getSupportFragmentManager(), "textFeedbackBottomSheet");
    }

    /**
     * Activates the device whatever the two-factor screen returned.
     */
    private void onTwoFactorResult(ActivityResult result) {
        activateDevice();
    }

    private void onMasterPasswordResult(ActivityResult result) {
        onMasterPasswordFlowResult(result.getResultCode());
    }

    private void onLoginResult(ActivityResult result) {
        onLoginFlowResult(result.getResultCode());
    }

    /**
     * Only RESULT_RE_LOGGED_IN and RESULT_LOGGED_OUT re-enable the token refresh for the next 401.
     * After RESULT_LOGGED_OUT the login screen opens.
     */
    private void onMasterPasswordFlowResult(int code) {
        if (code == MasterPassword.RESULT_RE_LOGGED_IN || code == MasterPassword.RESULT_LOGGED_OUT) {
            authRequestPending = false;
        }
        if (code == MasterPassword.RESULT_LOGGED_OUT) {
            openLoginScreen(true);
        }
    }

    /**
     * The back stack is popped first. RESULT_FIRST_USER opens Hosts and then the profile, 2 opens
     * Hosts only, and other codes do nothing more.
     */
    private void onLoginFlowResult(int code) {
        getSupportFragmentManager().popBackStack();

        switch (code) {
            case RESULT_FIRST_USER:
                fragmentNavigator.openSection(hostsFragment);
                openUserProfile();
                break;
            case 2:
                fragmentNavigator.openSection(hostsFragment);
                break;
            default:
                break;
        }
    }

    /**
     * Shows onboarding before the layout is set, unless the user is logged in or all sign-in
     * options were already shown. Its result goes to onWelcomeResult.
     */
    private void showWelcomeIfNeeded() {
        boolean isAllSigninOptionsShown = preferences.getBoolean(WelcomeScreenPresenter.ALL_SIGN_IN_OPTIONS_SHOWN, false);
        boolean isLoggedIn = AppSettings.getInstance().isLoggedIn();
        if (!isAllSigninOptionsShown && !isLoggedIn) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            welcomeLauncher.launch(intent);
        }
    }

    private void showRateUsIfNeeded() {
        RateUsHelper.showIfNeeded(this, AppSettings.getInstance().getInsensitiveKeyValueRepository());
    }

    /**
     * Result code 2 closes the main screen; any other result pops one back stack entry.
     */
    private void onWelcomeResult(ActivityResult result) {
        if (result.getResultCode() == 2) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Opens two-factor setup directly at its forced destination. Its result triggers device
     * activation through onTwoFactorResult.
     */
    private void openTwoFactorSetup() {
        Intent intent = new Intent(this, RequireTwoFactorAuthActivity.class);
        intent.setAction("actionTwoFactorEnable");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle args = new TwoFactorAuthArgs.Builder("actionTwoFactorEnable").build().toBundle();
        args.putString("startDestination", "forceTwoFactorAuthDestination");
        intent.putExtras(args);

        twoFactorLauncher.launch(intent);
    }

    /**
     * Does nothing when the dialog was never built.
     */
    public void dismissLogoutProgress() {
        ProgressDialogBuilder progressDialog = logoutProgressDialog;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * EventBus event carrying the text that onHotkeysToastEvent shows as a toast.
     */
    public static class HotkeysToastEvent {
        private final String message;

        public HotkeysToastEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Creates the SFTP fragment once, with an empty host list. Every call reapplies
     * hostItemHandler, re-adds the fragmentsById entry and makes the drawer item visible, so
     * repeated calls only refresh this wiring.
     */
    private Fragment ensureSftpFragment() {
        if (sftpFragment == null) {
            sftpFragment = new SftpFragment();
            sftpFragment.setHosts(new ArrayList<>());
        }

        sftpFragment.setHostItemHandler(hostItemHandler);

        fragmentsById.put(R.id.sftp_nav_item, sftpFragment);
        MenuItem sftpItem = navView.getMenu().findItem(R.id.sftp_nav_item);
        sftpItem.setVisible(true);

        return sftpFragment;
    }

    /**
     * Rebuilt from scratch on each Pro mode change. Afterwards the map holds only the optional
     * sections that ensureSftpFragment or ensureSnippetsFragment add back. Settings and feedback
     * are mapped too, so menuIdOf and openSectionAt can reach them.
     */
    private void initFragmentsMap() {
        fragmentsById.clear();
        fragmentsById.put(R.id.hosts_nav_item, hostsFragment);
        fragmentsById.put(R.id.terminals_nav_item, terminalsFragment);
        fragmentsById.put(R.id.pf_rules_nav_item, pfRulesFragment);
        fragmentsById.put(R.id.keychains_nav_item, keychainsFragment);
        fragmentsById.put(R.id.histories_nav_item, historyFragment);
        fragmentsById.put(R.id.known_hosts_nav_item, knownHostsFragment);
        fragmentsById.put(R.id.settings_nav_item, settingsFragment);
        fragmentsById.put(R.id.feedback_nav_item, feedbackFragment);
    }

    /**
     * Wires the keychain screen. Identity clicks open the identity editor, key clicks open the key
     * screen, and a key deletion posts RefreshKeysEvent so the list reloads.
     */
    private void initIdentities() {
        SshKeyDeleter sshKeyDeleter = new SshKeyDeleter(new AlertDialog.Builder(this));
        sshKeyDeleter.setCallback(() -> EventBusProvider.getInstance().post(new KeychainFragment.RefreshKeysEvent()));

        IdentityItemHandler identityItemHandler = new IdentityItemHandler(
                AppServices.getInstance().getSshKeyDBAdapter(),
                AppServices.getInstance().getSshKeyApiAdapter(),
                identityDbAdapter
        ) {
            @Override
            public void onIdentityClick(long dbId, Identity identity) {
                openIdentity(dbId, identity);
            }
        };

        keychainsFragment.setIdentityItemHandler(identityItemHandler);
        keychainsFragment.setSshKeyClickListener(this::openKey);
        keychainsFragment.setSshKeyDeleter(sshKeyDeleter);
    }

    /**
     * Needs listenerManager, groupsSource and hostsDbAdapter, so it runs after onCreate sets them.
     * Host clicks open the connection editor, group deletes go through groupsDeleter, and group
     * edits open the group editor; a null group is ignored.
     */
    private void initHostsFragments() {
        hostItemHandler = new HostItemHandler(this, listenerManager.hostGroupListener, groupsSource,
                listenerManager.connectionListener, hostsDbAdapter, AppServices.getInstance().getHostsRepository()) {
            @Override
            public void onHostClick(long id, Host host) {
                openHostConnect(host);
            }
        };

        GroupsActionsListener groupsActionsListener = new GroupsActionsListener() {
            @Override
            public void onDeleteGroups(List<GroupDBModel> groupDBModels, Long localId,
                          boolean isSshConfigGroup) {
                groupsDeleter.deleteGroups(
                        groupDBModels, localId, isSshConfigGroup);
            }

            @Override
            public void onEditGroup(GroupDBModel groupDBModel) {
                if (groupDBModel == null) {
                    return;
                }
                fragmentNavigator.showGroupEditor(groupDBModel);
            }
        };

        hostsFragment.setHostItemHandler(hostItemHandler);
        hostsFragment.setGroupsListener(groupsActionsListener);
    }

    public void showLogoutProgress() {
        ProgressDialogBuilder progressDialog = logoutProgressDialog;
        if (progressDialog != null)
            progressDialog.show(this);
    }

    private void initHistory() {
        HistoryItemHandler historyItemHandler = new HistoryItemHandler(
                this, listenerManager.connectionListener, listenerManager.historyListener);
        historyFragment.setItemHandler(historyItemHandler);
    }

    /**
     * Sets the item handler and immediately reloads the known hosts list.
     */
    private void initKnownHosts() {
        KnownHostsItemHandler knownHostsItemHandler = new KnownHostsItemHandler(listenerManager.knownHostListener);
        knownHostsFragment.setItemHandler(knownHostsItemHandler);
        listenerManager.knownHostListener.onReload();
    }

    /**
     * Gives the terminals screen the connection listener and the quick and serial connect
     * callbacks.
     */
    private void initTerminals() {
        TerminalItemHandler terminalItemHandler = new TerminalItemHandler(this, listenerManager.connectionListener);
        terminalsFragment.setItemHandler(terminalItemHandler);

        terminalsFragment.setContainerCallbacks(containerCallbacks);
    }

    private void initPfRulesListeners() {
        pfRulesFragment.setRuleItemHandler(new RuleItemHandler(this, listenerManager.pfRulesListener, pfRulesDbAdapter) {
            @Override
            public void onRuleClick(long id, RuleDBModel pfRuleDBModel) {
                openPfRule(pfRuleDBModel);
            }
        });
    }

    /**
     * Must run before initNavViews, whose drawer toggle is built around this toolbar.
     */
    private void initToolbar() {
        int toolbarColor = ColorUtils.getColorFromAttr(this, R.attr.toolbarElementColor);
        toolbar = findViewById(R.id.toolbar);
        ToolbarUtils.tintToolbar(toolbar, toolbarColor);
        setSupportActionBar(toolbar);
    }

    /**
     * Looks up both drawer menus and the promotion footer, sends both menus to
     * onNavigationItemSelected, and observes the login and Pro mode LiveData for the footer. Each
     * top-level item gets the bold font. The toggle opens activeFragment when the drawer closes,
     * and refreshes badges and hides the keyboard when it opens. mainNotificationPresenter must
     * already exist, so initViewModels runs first.
     */
    private void initNavViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        bottomNavView = findViewById(R.id.nav_view_bottom);
        bottomNavView.setNavigationItemSelectedListener(this);

        PremiumPlanNavPromotion premiumPlanNavPromotion = findViewById(R.id.navigation_promo);
        premiumPlanNavPromotion.setElevation(bottomNavView.getElevation());
        navPromotionController = new NavigationPromotionController(
                premiumPlanNavPromotion,
                this::onPromotionLearnMoreClick,
                this::onPromotionManageClick,
                this::onPromotionAccountClick,
                this::onPromotionBuyClick
        );

        navView = findViewById(R.id.nav_view);
        parentNavView = findViewById(R.id.parent_nav_view);
        navView.setNavigationItemSelectedListener(this);

        LiveData<Boolean> loggedInLiveData = AppSettings.getInstance().getLoggedInLiveData();
        LiveData<Boolean> proModeLiveData = AppSettings.getInstance().getProModeLiveData();

        Timber.d("register to observe loggedInLiveData initializeNavViews");

        loggedInLiveData.observe(this, this::onLoginStateChanged);
        proModeLiveData.observe(this, this::onSubscriptionState);

        Menu menu = navView.getMenu();
        Menu menuBottom = bottomNavView.getMenu();

        for (int i = 0; i < menu.size(); i++) {
            applyCustomFont(menu.getItem(i));
        }

        for (int i = 0; i < menuBottom.size(); i++) {
            applyCustomFont(menuBottom.getItem(i));
        }

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        drawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Nothing reopens when activeFragment is already shown. Requires
                // currentContentFragment to be set by the time the drawer first closes.
                if (activeFragment != null && !currentContentFragment.equals(activeFragment)) {
                    fragmentNavigator.openSection(activeFragment);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                updateNavCounters();
                hideKeyboard();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }
        };

        HamburgerDrawable hamburgerIcon = new HamburgerDrawable(this);

        drawerToggle.setDrawerArrowDrawable(hamburgerIcon);
        // The notification presenter's LiveData controls whether the hamburger badge is visible.
        mainNotificationPresenter.onToggleCreated().observe(this, hamburgerIcon::setBadgeVisible);
        drawerLayout.setDrawerListener(drawerToggle);

        initNavHeader();

        updateThemeBadge(R.id.themes_nav_item);
    }

    /**
     * Updates the analytics version only when it differs from the build's version.
     */
    private void syncAnalyticsVersion() {
        String current = Analytics.getInstance().getVersion();
        String target = BuildInfo.getVersion();
        if (!current.equals(target)) {
            Analytics.getInstance().setVersion(target);
        }
    }

    /**
     * Stores the enum name, which getLastOpenedFragment parses back with Section.valueOf.
     */
    private void saveCurrentSection(Section section) {
        currentSection = section;
        preferences.edit().putString("LastOpenedFragment", currentSection.toString()).apply();
    }

    private void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(drawerLayout.getWindowToken(), 0);
    }

    /**
     * Opening the FAB menu locks the drawer after 100 ms; closing it unlocks immediately.
     */
    private void toggleDrawerLock(boolean locked) {
        if (locked) {
            final Handler handler = new Handler();
            handler.postDelayed(() -> lockDrawer(), 100L);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
        }
    }

    /**
     * Installs the terminal handler factories into HandlerRegistry. Called from a background
     * thread started at the end of onCreate, after the key cache is cleared.
     */
    private void installTerminalHandlerFactories() {
        HandlerRegistry registry = HandlerRegistry.getInstance();

        registry.setPipelineFactory(TerminalPipelineFactory.getInstance());
        registry.setIntSequenceFactory(IntSequenceFactory.getInstance());
        registry.setDataSequenceFactory(DataSequenceFactory.getInstance());
        registry.setStringSequenceFactory(StringSequenceFactory.getInstance());
    }

    /**
     * The FAB menu button starts hidden without animation, closes on touches outside it, and keeps
     * the drawer locked while open.
     */
    private void initFabMenu() {
        final FloatingActionMenu fabMenu = findViewById(R.id.floating_action_menu);
        fabMenu.hideMenuButton(false);
        fabMenu.setClosedOnTouchOutside(true);

        fabMenu.setOnMenuToggleListener(opened -> toggleDrawerLock(opened));
    }

    /**
     * The header is the first header view of parentNavView. Session work updates from
     * sessionWorkHelper re-bind both the header and the promotion.
     */
    private void initNavHeader() {
        navHeaderController = new NavigationHeaderController(
                parentNavView.getHeaderView(0),
                navView,
                this::onProfileClick,
                this::onTeamClick,
                this::onNoAccountClick,
                this::onBellClick
        );

        sessionWorkHelper.getPresentationModel().observe(this, this::onSessionWorkUpdate);
    }

    private void onSessionWorkUpdate(SessionWorkPresentationModel sessionWorkPresentationModel) {
        navHeaderController.bind(sessionWorkPresentationModel.getUserAccount());
        navPromotionController.bind(sessionWorkPresentationModel);
    }

    /**
     * Scoped to this activity. Must run before initBilling and initNavViews, whose callbacks and
     * toggle read navHeaderViewModel and mainNotificationPresenter.
     */
    private void initViewModels() {
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);

        navHeaderViewModel = viewModelProvider.get(NavHeaderViewModel.class);
        mainNotificationPresenter = viewModelProvider.get(MainScreenNotificationPresenter.class);

        HelpDeskNavigation helpDeskNavigationModel = viewModelProvider.get(HelpDeskNavigationModel.class);
        helpDeskNavigationModel.createMainView(helpDeskCallbacks);
    }

    /**
     * A stored in-progress flag survives only with Pro mode; otherwise it is reset in preferences.
     * Stored true without Pro gives false in both preferences and LiveData, while stored true with
     * Pro keeps true.
     */
    private void restoreSyncFlag() {
        boolean syncInProgress = false;
        boolean storedSyncInProgress = preferences.getBoolean("sync_in_progress", false);
        if (storedSyncInProgress && !AppSettings.getInstance().isProModeActive()) {
            preferences.edit().putBoolean("sync_in_progress", false).apply();
        } else {
            syncInProgress = storedSyncInProgress;
        }
        AppSettings.getInstance().getSyncInProgressLiveData().setValue(syncInProgress);
    }

    /**
     * The terminals badge shows the terminal session count, and the port forwarding badge shows
     * the forwarding session count.
     */
    private void updateNavCounters() {
        updateTerminalBadge(R.id.terminals_nav_item, SessionManager.getInstance().getTerminalSessionIds().size());
        updateBadge(R.id.pf_rules_nav_item, SessionManager.getInstance().getPFSessionsIds().size());
    }

    /**
     * A count of 0 clears the text, so no number appears; 3 shows "3".
     */
    private void updateBadge(int menuItemId, int count) {
        TextView badge = (TextView) navView.getMenu().findItem(menuItemId).getActionView();
        ColorUtils.styleBadge(this, badge);
        badge.setText((count > 0) ? String.valueOf(count) : null);
    }

    /**
     * The terminals item's action view is a layout holding the counter and a "new" badge. The
     * badge shows only when the device supports USB host mode and the serial badge has not been
     * dismissed.
     */
    private void updateTerminalBadge(int menuItemId, int count) {
        ConstraintLayout container = (ConstraintLayout) navView.getMenu().findItem(menuItemId).getActionView();
        TextView terminalsCounter = container.findViewById(R.id.terminals_counter);
        TextView newBadge = container.findViewById(R.id.new_badge);

        ColorUtils.styleBadge(this, terminalsCounter);
        terminalsCounter.setText((count > 0) ? String.valueOf(count) : null);

        if (newBadge != null) {
            boolean hasUsbHost = getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);

            if (hasUsbHost && !AppSettings.getInstance().isSerialBadgeDismissed()) newBadge.setVisibility(View.VISIBLE);
            else newBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the current theme's name next to the theme switch item.
     */
    private void updateThemeBadge(int menuItemId) {
        TextView badge = (TextView) navView.getMenu().findItem(menuItemId).getActionView();
        ColorUtils.styleBadge(this, badge);
        badge.setText(ColorUtils.getThemeName(AppSettings.getInstance().getThemeIndex()));
    }

    /**
     * Applies the bold font across the whole title. Only the items passed in are styled, not their
     * submenu items.
     */
    private void applyCustomFont(MenuItem item) {
        Typeface customFont = ResourcesCompat.getFont(this, R.font.circularxx_bold);
        SpannableString spannableString = new SpannableString(item.getTitle());
        spannableString.setSpan(new CustomTypefaceSpan("", customFont), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(spannableString);
    }

    /**
     * On each resume: clear a pending app-close intent, refresh session work, check the push
     * token, bind the session service if needed, check the stored unauthorized flag, restore a
     * requested section, handle quick connect, re-show a keyboard-interactive prompt, offer
     * rating, and open a deep link.
     */
    @Override
    public void onResume() {
        super.onResume();

        boolean shouldCloseApp = AppSettings.getInstance().isAppCloseRequested();
        if (shouldCloseApp) {
            setIntent(new Intent());
            AppSettings.getInstance().resetAppCloseRequest();
        }

        SessionWorkHelper sessionWorkHelper = this.sessionWorkHelper;
        if (sessionWorkHelper != null) {
            sessionWorkHelper.refresh();
        }

        // The listener is tied to this activity and is removed if the activity stops first. When
        // the token differs from the stored one, it is stored, a resend flag is set, and a
        // logged-in device is activated again.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this, new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                String token = task.getResult();
                SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
                byte[] storedToken = secureStorage.get("66636D5F707573685F746F6B656E", new byte[0]);
                if (!token.equals(new String(storedToken))) {
                    secureStorage.put("66636D5F707573685F746F6B656E", token.getBytes(Charsets.UTF_8));
                    AppSettings.getInstance().getInsensitiveKeyValueRepository().edit()
                            .putBoolean("is_need_resend_fcm_push_token", true).apply();
                    if (AppSettings.getInstance().isLoggedIn()) {
                        AppServices.getInstance().getSyncServiceHelper().activateDevice();
                    }
                }
            }
        });

        // Binds when not yet bound, or when SessionManager has lost its storage service.
        if (!serviceBound || SessionManager.getInstance().isSessionStorageServiceNull()) {
            serviceBound = SessionManager.getInstance().bindService(this);
        }

        if (preferences.getBoolean("unauthorized_request", false)) {
            checkUnauthorized();
        }

        // popBackStackImmediate finishes the pop synchronously, before restoreLastFragment opens
        // the saved section.
        if (restoreTerminalsOnResume) {
            getSupportFragmentManager().popBackStackImmediate();
            restoreLastFragment();
            restoreTerminalsOnResume = false;
        }

        handleQuickConnectAction();

        if (isKeyboardPromptRunning())
        {
            Intent promptIntent = new Intent(this, KeyboardInteractiveRequestActivity.class);
            promptIntent.setAction("action_simply_bring_to_front");

            // Brings the prompt to front at most once every five seconds
            if (System.currentTimeMillis() - lastKeyboardPromptTime > 5000L) {
                startActivity(promptIntent);
            }
            // The mark moves on every resume while the prompt is running, even when the prompt is
            // not started. If it was shown at t, resumes at t+3 s and t+7 s both skip it, so the
            // next start needs a resume later than t+12 s.
            lastKeyboardPromptTime = System.currentTimeMillis();
        }

        showRateUsIfNeeded();

        // A connection deep link waits until the PIN lock is off. It is handled once, after which
        // the intent is replaced.
        if (!isPinLocked() && isConnectionIntent(getIntent())) {
            handleDeepLinkConnect();
            setIntent(new Intent());
        }
    }

    /**
     * Reads the stored lock flag from secure storage. When nothing is stored, the default is the
     * encoded form of true.
     */
    private boolean isPinLocked() {
        SecureStorage secureStorage = AppSettings.getInstance().getSecureStorage();
        String encodedDefault = PinCodeHelper.encode(true, "6170705F6C6F636B6564");
        Charset charset = Charsets.UTF_8;
        byte[] defaultBytes = encodedDefault.getBytes(charset);
        return PinCodeHelper.decodeFlag(new String(secureStorage.get("6170705F6C6F636B6564", defaultBytes), charset),
                "6170705F6C6F636B6564", true);
    }

    /**
     * Registered with LocalBroadcastManager, so only in-process broadcasts, such as those from
     * sendKeysRefresh and sendConnectionsRefresh, reach gloriaRefreshReceiver.
     */
    private void registerGloriaReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.crystalnix.gloria.SA_REFRESH_CONNECTIONS");
        intentFilter.addAction("com.crystalnix.gloria.SA_REFRESH_SSH_KEYS");
        broadcastManager.registerReceiver(gloriaRefreshReceiver, intentFilter);
    }

    private void unregisterGloriaReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(gloriaRefreshReceiver);
    }

    /**
     * The listener is attached before registration, so the first connectivity broadcast already
     * reaches listenerManager.offlineListener.
     */
    private void registerNetworkReceiver() {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver.setListener(listenerManager.offlineListener);
        registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Called only from onDestroy. The receiver, its listener and the manager's offline listener
     * are all dropped.
     */
    private void unregisterNetworkReceiver() {
        unregisterReceiver(networkReceiver);
        networkReceiver.setListener(null);
        listenerManager.offlineListener = null;
        networkReceiver = null;
    }

    /**
     * Checks the top activity of up to 10 running tasks and matches its short class name against
     * the prompt activity's simple name by substring.
     */
    private boolean isKeyboardPromptRunning() {
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(10);
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
            if (taskInfo.topActivity.getShortClassName()
                    .contains(KeyboardInteractiveRequestActivity.class.getSimpleName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * Starts the master password flow for a logged-in user unless a login screen is already shown.
     * The email comes from the API key, or is empty without one.
     */
    private void checkUnauthorized() {
        AppSettings appSettings = AppSettings.getInstance();

        if (!TermiusApplication.isLoginScreenShown() && appSettings.isLoggedIn()) {
            ApiKey apiKey = appSettings.getApiKey();
            openMasterPasswordFlow(apiKey != null ? apiKey.getUsername() : "");
        }
    }

    /**
     * Opens quick connect for a launch intent with that action, then clears the intent so a later
     * resume does not reopen it.
     */
    private void handleQuickConnectAction() {
        if ("action_open_quick_connect".equals(getIntent().getAction())) {
            FragmentNavigator navigator = fragmentNavigator;
            if (navigator != null) {
                navigator.showQuickConnect(null);
                setIntent(new Intent());
            }
        }
    }

    /**
     * Posted when an API call returns unauthorized; handled only while the activity is started.
     */
    @Subscribe
    public void handleUnauthorizedApiResponse(UnauthorizedApiResponseEvent event) {
        checkUnauthorized();
    }

    /**
     * The handler is queued before setIntent and keeps its own reference to the new intent.
     * setIntent makes getIntent return it for onResume's checks.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        SessionManager.getInstance().enqueueIntentHandler(new IntentHandler(intent));
        setIntent(intent);
    }

    /**
     * syncState after restoration aligns the toggle icon with the drawer. The toolbar navigation
     * click then goes to onBackButtonClick instead of the toggle's default.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        drawerToggle.syncState();

        toolbar.setNavigationOnClickListener(this::onBackButtonClick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The analytics version and the network flag are set before super.onCreate. The network
        // stays marked unavailable until the offline listener reports online.
        syncAnalyticsVersion();
        AppSettings.getInstance().setNetworkAvailable(false);

        super.onCreate(savedInstanceState);

        // Launches onboarding early; the rest of onCreate still runs behind it.
        showWelcomeIfNeeded();

        setContentView(R.layout.drawer_main);

        // View models come before billing, the nav views and the restore, which all read them.
        initViewModels();

        restoreSyncFlag();

        initBilling();
        initLogoutDialog();
        initToolbar();

        StartupTasks.run(this);

        // Runs any queued fragment transactions now, before the listeners and fragments below are
        // wired.
        getSupportFragmentManager().executePendingTransactions();

        // Must come before GroupsDeleter, the init methods and registerNetworkReceiver, which read
        // its listener fields.
        listenerManager = new ListenerManager();

        authRequestPending = false;

        initNavViews();

        syncErrorDialogs = new SyncErrorDialogs();

        AppServices appServices = AppServices.getInstance();
        hostsDbAdapter = appServices.getHostsDBAdapter();
        pfRulesDbAdapter = appServices.getPFRulesDBAdapter();
        snippetDbAdapter = appServices.getSnippetDBAdapter();
        portKnockingDbAdapter = appServices.getPortKnockingDBAdapter();
        identityDbAdapter = appServices.getIdentityDBAdapter();
        syncServiceHelper = appServices.getSyncServiceHelper();
        syncServiceHelper.addListener(this);
        groupsSource = appServices.getGroupsSource(syncServiceHelper);

        groupsDeleter = new GroupsDeleter(this, listenerManager.hostGroupListener, syncServiceHelper);

        initFabMenu();
        initTerminals();
        initHostsFragments();
        initPfRulesListeners();
        initIdentities();
        initHistory();
        initKnownHosts();

        // Queued only on a fresh start, so the intent is not handled again after a recreation.
        if (savedInstanceState == null) {
            SessionManager.getInstance().enqueueIntentHandler(new IntentHandler(getIntent()));
        }

        registerGloriaReceiver();
        registerNetworkReceiver();

        // Observing Pro mode drives applyLayoutVariantMenus, which rebuilds fragmentsById. It runs
        // after the fragments' handlers are wired, so ensureSftpFragment attaches the real
        // hostItemHandler.
        observeProMode();

        fragmentNavigator.registerBackStackListener();

        // Runs after the back stack listener is registered, so the restore's pops and commits
        // update the drawer state.
        restoreLastFragment();

        checkRateUsOnStart();

        if (savedInstanceState == null) {
            // Account prompts appear only on a fresh start, not on recreation.
            AccountPrompts.showOnStart(this);
        }

        // Created late, so fragments attached earlier do not update the toolbar title through it.
        navUpdater = new ToolbarTitleUpdater(getSupportActionBar());

        // Key cache clearing and terminal factory setup run off the main thread.
        new Thread(() -> clearKeyCacheAndInstallHandlers()).start();

        // Clears the theme-changed flag that the theme switch sets before recreate.
        if (AppSettings.isThemeChanged()) AppSettings.setThemeChanged(false);

        drawerLayout.setScrimColor(ColorUtils.getColorFromAttr(this, R.attr.blackoutColor));
    }

    private void initBilling() {
        billingHelper = new BillingHelper(this);
        billingHelper.setCallback(this);
    }

    private void clearKeyCacheAndInstallHandlers() {
        KeyCacheCleaner.clear();
        installTerminalHandlerFactories();
    }

    /**
     * Skips the rating check when the activity was opened to view a file or link.
     */
    private void checkRateUsOnStart() {
        if (!isViewIntent(getIntent())) {
            AppContext.Holder.getInstance().checkRateUs(this::showRateUsSheet);
        }
    }

    /**
     * Decides which optional sections exist. SFTP and snippets enabled by layoutVariant are always
     * added, and a logged-in Pro account adds both. Otherwise hideUnavailableMenus hides the ones
     * the variant does not enable. Logged out with only SFTP enabled in the variant, SFTP stays
     * and snippets is hidden.
     */
    private void applyLayoutVariantMenus() {
        AppSettings appSettings = AppSettings.getInstance();

        initFragmentsMap();

        if (layoutVariant.isSftpEnabled()) {
            ensureSftpFragment();
        }

        if (layoutVariant.isSnippetsEnabled()) {
            ensureSnippetsFragment();
        }

        if (appSettings.isLoggedIn()) {
            if (appSettings.isProModeActive()) {
                if (!layoutVariant.isSftpEnabled()) {
                    ensureSftpFragment();
                }

                if (!layoutVariant.isSnippetsEnabled()) {
                    ensureSnippetsFragment();
                }
            } else {
                hideUnavailableMenus();
            }
        } else {
            hideUnavailableMenus();
        }
    }

    /**
     * Acts only on optional sections the layout variant does not enable: it drops their map
     * entries if present and hides their drawer items.
     */
    private void hideUnavailableMenus() {
        if (!layoutVariant.isSftpEnabled()) {
            if (sftpFragment != null && fragmentsById.get(R.id.sftp_nav_item) != null) {
                fragmentsById.delete(R.id.sftp_nav_item);
            }
            MenuItem sftpItem = navView.getMenu().findItem(R.id.sftp_nav_item);
            sftpItem.setVisible(false);
        }

        if (!layoutVariant.isSnippetsEnabled()) {
            if (snippetsFragment != null && fragmentsById.get(R.id.snippets_nav_item) != null) {
                fragmentsById.delete(R.id.snippets_nav_item);
            }
            MenuItem snippetsItem = navView.getMenu().findItem(R.id.snippets_nav_item);
            snippetsItem.setVisible(false);
        }
    }

    /**
     * Created once. Item clicks load the snippet or port knocking record by local id and open its
     * editor. Each call re-adds the map entry and shows the drawer item.
     */
    private Fragment ensureSnippetsFragment() {
        if (snippetsFragment == null) {
            SnippetsItemListener listener = new SnippetsItemListener() {
                @Override
                public void onPortKnockingClick(long id) {
                    PortKnockingDBModel pkModel =
                            portKnockingDbAdapter.getItemByLocalId(id);
                    fragmentNavigator.showPortKnocking(pkModel);
                }

                @Override
                public void onSnippetClick(long id) {
                    SnippetDBModel snippetDBModel = snippetDbAdapter.getItemByLocalId(id);
                    fragmentNavigator.showSnippet(snippetDBModel);
                }
            };
            snippetsFragment = new SnippetsFragment();
            snippetsFragment.setItemListener(listener);
        }

        fragmentsById.put(R.id.snippets_nav_item, snippetsFragment);
        MenuItem snippetsItem = navView.getMenu().findItem(R.id.snippets_nav_item);
        snippetsItem.setVisible(true);

        return snippetsFragment;
    }

    /**
     * Registered after the fragments are wired in onCreate. The LiveData delivers its current
     * value once the activity is started.
     */
    private void observeProMode() {
        LiveData<Boolean> proModeLiveData = AppSettings.getInstance().getProModeLiveData();

        proModeLiveData.observe(this, this::onProModeChanged);
    }

    /**
     * Refreshes the footer with the current login state.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void updateBottomNavigationViewVisibility() {
        onLoginStateChanged(AppSettings.getInstance().isLoggedIn());
    }

    private void onLoginStateChanged(Boolean isLoggedIn) {
        updateFooterState(isLoggedIn, AppSettings.getInstance().isProModeActive());
    }

    /**
     * Menus are rebuilt for any value. A false value also offers the rating sheet, and null does
     * not.
     */
    private void onProModeChanged(Boolean isProMode) {
        applyLayoutVariantMenus();
        if (isProMode != null && !isProMode) {
            showRateUsIfNeeded();
        }
    }

    private void onSubscriptionState(Boolean isSubscribed) {
        boolean isLoggedIn = AppSettings.getInstance().isLoggedIn();
        updateFooterState(isLoggedIn, isSubscribed);
    }

    /**
     * Logged out, the bottom menu gets 25 dp of bottom padding rounded to pixels: at density 2.75
     * that is 25 × 2.75 + 0.5 = 69.25, so 69 px. The create-account item shows only when logged
     * out. If both optional variants are enabled, the snippets footer layout wins because it is
     * set second.
     */
    private void updateFooterState(Boolean isLoggedIn, Boolean isSubscribed) {
        boolean isLoginVisible = (isLoggedIn != null) && isLoggedIn;
        Menu menuBottom = bottomNavView.getMenu();

        int bottomPaddingPx = (int) (getResources().getDisplayMetrics().density * 25.0f + 0.5f);
        if (!isLoginVisible) {
            bottomNavView.setPadding(0, 0, 0, bottomPaddingPx);
        } else {
            bottomNavView.setPadding(0, 0, 0, 0);
        }

        MenuItem createAccountItem = menuBottom.findItem(R.id.create_account_item);
        if (createAccountItem != null) {
            createAccountItem.setVisible(!isLoginVisible);
            if (layoutVariant.isSftpEnabled()) {
                createAccountItem.setActionView(R.layout.navigation_drawer_footer2_layout);
            }
            if (layoutVariant.isSnippetsEnabled()) {
                createAccountItem.setActionView(R.layout.navigation_drawer_footer3_layout);
            }
        }
    }

    private void notifyUpdaterAttached(Fragment fragment) {
        if (fragment instanceof TitleProvider && navUpdater != null) {
            navUpdater.update((TitleProvider) fragment);
        }
    }

    /**
     * Connection changes refresh the badges, reset the host groups and reload the rules, the same
     * work as the connections refresh broadcast.
     */
    @Subscribe
    public void updateCurrentConnections(ConnectionsUpdatedEvent event) {
        updateNavCounters();
        listenerManager.hostGroupListener.onGroupChanged(null);
        listenerManager.pfRulesListener.onRulesChanged();
    }

    /**
     * Cancels the previous toast, so rapid shortcuts show only the latest message.
     */
    @Subscribe
    public void onHotkeysToastEvent(HotkeysToastEvent event) {
        if (hotkeysToast != null) {
            hotkeysToast.cancel();
        }

        hotkeysToast = Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT);
        hotkeysToast.show();
    }

    @Subscribe
    public void onSubscriptionUpdated(SubscriptionNotRestoredEvent event) {
        Toast.makeText(this, R.string.error_restore_subscription, Toast.LENGTH_LONG).show();
    }

    /**
     * Sets the lock mode for all drawers and for both edges explicitly.
     */
    @Subscribe
    public void updateDrawerIndicator(DrawerIndicatorEvent event) {
        if (event.enabled) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                    GravityCompat.START);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
                    GravityCompat.END);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                    GravityCompat.START);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                    GravityCompat.END);
        }
    }

    /**
     * Low ratings lead to the feedback sheet. High ratings go through the app context, which may
     * dismiss the sheet or ask for a review.
     */
    private void showRateUsSheet() {
        RateUsBottomSheet.Listener listener = new RateUsBottomSheet.Listener() {
            @Override
            public void onLowRatingSelected(int position) {
                handleLowRating(position);
            }

            @Override
            public void onHighRatingSelected(int position, RateUsBottomSheet sheet) {
                handleHighRating(position, sheet);
            }
        };

        new RateUsBottomSheet(listener).show(getSupportFragmentManager(), "rateUsBottomSheet");
    }

    private void handleHighRating(int currentPosition, final RateUsBottomSheet dialog) {
        AppContext.Holder.getInstance().onHighRating(currentPosition, new RatingCallback() {
            @Override
            public void onDismiss() {
                dialog.dismiss();
            }

            @Override
            public void onAskReview() {
                showReviewSheet();
            }
        });
    }

    private void showReviewSheet() {
        LeaveReviewBottomSheet.Listener reviewListener = new LeaveReviewBottomSheet.Listener() {
            @Override
            public void onAccept(final LeaveReviewBottomSheet sheet) {
                AppContext.Holder.getInstance().onLeaveReviewAccepted(() -> {
                    sheet.dismiss();
                    requestInAppReview();
                });
            }

            @Override
            public void onDecline(LeaveReviewBottomSheet sheet) {
                AppContext.Holder.getInstance().onLeaveReviewDeclined(sheet::dismiss);
            }

            @Override
            public void onCancel() {
                AppContext.Holder.getInstance().onLeaveReviewCancelled();
            }
        };

        LeaveReviewBottomSheet reviewSheet = new LeaveReviewBottomSheet(reviewListener);
        reviewSheet.show(getSupportFragmentManager(), "RateUsAskLeaveReviewBottomSheetDialog");
    }

    /**
     * Requests review info first. The review flow launches only when that request succeeded;
     * failures are dropped.
     */
    private void requestInAppReview() {
        final ReviewManager manager = ReviewManagerFactory.create(this);
        com.google.android.play.core.tasks.Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> onReviewFlow(manager, task));
    }

    private void onReviewFlow(
            final ReviewManager manager,
            final com.google.android.play.core.tasks.Task<ReviewInfo> request
    ) {
        if (request.isSuccessful()) {
            manager.launchReviewFlow(this, request.getResult());
        }
    }

    /**
     * Results without "bundle_action" are ignored. 401 starts at most one token refresh, guarded
     * by authRequestPending and the refreshing flag, then checks for re-login. 490 with a message
     * opens update info. 487 with the exact team two-factor message opens setup unless it is
     * already shown. Every other code goes to handleSyncAction.
     */
    @Override
    public void onServiceCallback(int resultCode, Bundle resultData) {

        String action = resultData.getString("bundle_action");

        if (null == action) {
            return;
        }

        switch (resultCode) {
            case 401:
                final AppSettings appSettings = AppSettings.getInstance();
                if (!authRequestPending && !appSettings.isTokenRefreshing()) {
                    appSettings.refreshToken();
                    authRequestPending = true;
                }

                checkUnauthorized();
                break;
            case 490:
                final String outdatedMessage = resultData.getString("bundle_outdated_message");
                if (!TextUtils.isEmpty(outdatedMessage)) {
                    openUpdateInfo();
                }
                break;
            case 487:
                final String errorMessage = resultData.getString("bundle_require_two_factor_auth_for_team_members_message");

                if ("Two factor auth should be set up before sync.".equals(errorMessage)
                        && !RequireTwoFactorAuthActivity.Companion.isShown()) {
                    openTwoFactorSetup();
                }
                break;
            default:
                handleSyncAction(resultData, action, resultCode);
        }
    }

    /**
     * Returns true for recognised actions. Sync actions go to handleSyncResult, and cancel clears
     * the in-progress flag. A successful profile fetch (200) starts a full sync. Logout finishes
     * with the biometric-key choice and hides the progress dialog.
     */
    private boolean handleSyncAction(Bundle resultData, String action, int resultCode) {
        switch (action) {
            case "action_get_bulk_with_last_synced":
            case "action_full_profile_bulk_sync":
            case "action_full_sync":
            case "action_first_sync":
            case "action_reload_all_data":
                handleSyncResult(resultData, resultCode);

                return true;
            case "action_cancel_request":

                preferences.edit().putBoolean("sync_in_progress", false)
                        .apply();

                AppSettings.getInstance().getSyncInProgressLiveData()
                        .setValue(Boolean.FALSE);

                return true;
            case "action_get_user_profile":

                if (resultCode == 200) {
                    AppServices.getInstance().getSyncServiceHelper()
                            .startFullSync();
                }

                return true;
            case "action_logout":
                LogoutHelper.finishLogout(this,
                        resultData.getBoolean("keep_biometric_keys", false));

                dismissLogoutProgress();

                return true;
            default:
                return false;
        }
    }

    /**
     * 200 or 201 refreshes keys and connections and stores the sync time; 400 shows the bulk error
     * dialog. Every result clears the in-progress flag, using postValue so the LiveData update is
     * posted to the main thread. Another full sync starts when the result asks for a repeat.
     */
    private void handleSyncResult(Bundle resultData, int resultCode) {
        if (resultCode == 200 || resultCode == 201) {
            sendKeysRefresh();
            sendConnectionsRefresh();
            String timeStamp = SyncConstants.LastSyncTime.sLastSyncFormat.format(new Date());
            preferences.edit().putString("last_sync_datetime", timeStamp)
                    .apply();
        } else if (resultCode == 400) {
            BulkBadRequest bulkBadRequestError = resultData.getParcelable("bad_request_error_model");
            syncErrorDialogs.showBulkBadRequestError(this, bulkBadRequestError, syncServiceHelper);
        }

        preferences.edit().putBoolean("sync_in_progress", false)
                .apply();

        AppSettings.getInstance().getSyncInProgressLiveData()
                .postValue(Boolean.FALSE);

        boolean isRequired = resultData.getBoolean("is_repeat_require", false);
        if (isRequired)
            syncServiceHelper.startFullSync();
    }

    /**
     * Delivered through LocalBroadcastManager to gloriaRefreshReceiver, which ignores it unless
     * the activity is resumed.
     */
    protected void sendKeysRefresh() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.crystalnix.gloria.SA_REFRESH_SSH_KEYS"));
    }

    protected void sendConnectionsRefresh() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.crystalnix.gloria.SA_REFRESH_CONNECTIONS"));
    }

    /**
     * Constant names are stored in the "LastOpenedFragment" preference, and IntentHandler writes
     * some of them as literals. Renaming a constant makes a stored value fail valueOf and fall
     * back to Hosts.
     */
    private enum Section {
        Terminals,
        Hosts,
        PFRules,
        Sftp,
        History,
        Identities,
        KnownHosts,
        Snippets
    }
}
