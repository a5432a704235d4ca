/*
 * Keeps the signed-in account, team role flags, theme and other settings in one private
 * preferences file. Each getter reads the file with its default instead of caching the value.
 * setApiKey and clearAccount write several keys in one edit. init must run before getInstance. The
 * same preferences also back the insensitive repository and the secure storage built here.
 */
package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.storage.keyvalue.KeyValueStorage;
import com.server.auditor.ssh.client.storage.secure.SecureStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

/**
 * The account state and the app's settings, all kept in the app's one preferences file. The
 * logged-in and pro-mode LiveData follow their preference whoever writes it.
 */
public class AppSettings {

    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_PRO_MODE = "pro_mode_active";
    private static final String KEY_API_USERNAME = "api_username";
    private static final String KEY_API_KEY = "api_key";
    private static final String KEY_ACCOUNT_TYPE = "account_type";
    private static final String KEY_THEME_INDEX = "theme_index";
    private static final String KEY_SCREEN_SECURITY = "screen_security";
    private static final String KEY_UNSYNCED_DATA = "has_unsynced_data";
    private static final String KEY_TEAM_OWNER = "team_owner";
    private static final String KEY_TEAM_ADMIN = "team_admin";
    private static final String KEY_TEAM_MEMBER = "team_member";
    private static final String KEY_HAS_TEAM = "has_team";
    private static final String KEY_TEAM_FEATURES = "team_features";
    private static final String KEY_ENTERPRISE_USER = "enterprise_user";
    private static final String KEY_SHARING_RESTRICTED = "sharing_restricted";
    private static final String KEY_RESTRICTED = "account_restricted";
    private static final String KEY_ACCOUNT_ENABLED = "account_enabled";
    private static final String KEY_ONBOARDING_PASSED = "onboarding_passed";
    private static final String KEY_LOGGED_ENTERPRISE_SSO = "logged_enterprise_sso";
    private static final String KEY_SERIAL_BADGE_DISMISSED = "serial_badge_dismissed";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_STORAGE_DATA = "storage_data";
    private static final String KEY_UNAUTHORIZED_REQUEST = "unauthorized_request";

    /**
     * Null until init, which TermiusApplication.onCreate calls.
     */
    private static AppSettings instance;
    /**
     * Static and not stored in the preferences, so it is shared by every screen and starts false
     * again in a new process.
     */
    private static boolean themeChanged;

    private final SharedPreferences preferences;
    private final InsensitiveKeyValueRepository insensitiveKeyValueRepository;
    private final SecureStorage secureStorage;
    private final MutableLiveData<Boolean> loggedInLiveData;
    private final MutableLiveData<Boolean> proModeLiveData;
    /**
     * Starts as false. The two fields below start with no value, so their observers get nothing
     * until a value is set.
     */
    private final MutableLiveData<Boolean> syncInProgressLiveData = new MutableLiveData<>(false);
    private final MutableLiveData<String> networkStatusLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> bulkAccountResult = new MutableLiveData<>();
    private boolean appCloseRequested;
    /**
     * volatile so that a write from a callback thread is seen by readers on other threads.
     */
    private volatile boolean networkAvailable = true;

    // Held here because the preferences keep their listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener accountListener;

    private AppSettings(Context context) {
        // This name with MODE_PRIVATE is the file behind PreferenceManager's default preferences,
        // so SshBaseFragmentActivity's preferences are this same file.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Both wrappers sit on this one file, so their keys share one namespace with the keys
        // above.
        insensitiveKeyValueRepository = new InsensitiveKeyValueRepository(preferences);
        secureStorage = new SecureStorage(preferences);
        // Seeded from the stored values; the listener keeps them current afterwards.
        loggedInLiveData = new MutableLiveData<>(isLoggedIn());
        proModeLiveData = new MutableLiveData<>(isProModeActive());
        // SharedPreferences calls its listeners on the main thread, which setValue requires.
        // Writes to any other key are ignored, and a removed key reads back as false.
        accountListener = (prefs, key) -> {
            if (KEY_LOGGED_IN.equals(key)) {
                loggedInLiveData.setValue(isLoggedIn());
            } else if (KEY_PRO_MODE.equals(key)) {
                proModeLiveData.setValue(isProModeActive());
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(accountListener);
    }

    static void init(Context context) {
        instance = new AppSettings(context);
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public static boolean isThemeChanged() {
        return themeChanged;
    }

    public static void setThemeChanged(boolean changed) {
        themeChanged = changed;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public InsensitiveKeyValueRepository getInsensitiveKeyValueRepository() {
        return insensitiveKeyValueRepository;
    }

    public SecureStorage getSecureStorage() {
        return secureStorage;
    }

    public KeyValueStorage getKeyValueStorage() {
        // The same object as getSecureStorage, typed as KeyValueStorage.
        return secureStorage;
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean(KEY_LOGGED_IN, false);
    }

    public LiveData<Boolean> getLoggedInLiveData() {
        return loggedInLiveData;
    }

    public boolean isProModeActive() {
        return preferences.getBoolean(KEY_PRO_MODE, false);
    }

    public LiveData<Boolean> getProModeLiveData() {
        return proModeLiveData;
    }

    public void setProModeActive(boolean active) {
        preferences.edit().putBoolean(KEY_PRO_MODE, active).apply();
    }

    public MutableLiveData<Boolean> getSyncInProgressLiveData() {
        return syncInProgressLiveData;
    }

    public MutableLiveData<String> getNetworkStatusLiveData() {
        return networkStatusLiveData;
    }

    public void setNetworkAvailable(boolean available) {
        networkAvailable = available;
    }

    public MutableLiveData<String> getBulkAccountResult() {
        return bulkAccountResult;
    }

    /**
     * Null when no account is stored.
     */
    public ApiKey getApiKey() {
        // Both parts must be present: a stored username with no key still gives null.
        String username = preferences.getString(KEY_API_USERNAME, null);
        String key = preferences.getString(KEY_API_KEY, null);
        return username == null || key == null ? null : new ApiKey(username, key);
    }

    /**
     * Stores the account's API key; the app is logged in from then on, and the onboarding that
     * asks to log in is passed.
     */
    public void setApiKey(ApiKey apiKey) {
        // One edit, so the key, the logged-in flag and the onboarding flag land together. The
        // logged-in write fires the listener, which sets loggedInLiveData to true. Removing the
        // unauthorized flag makes isTokenRefreshing false.
        preferences.edit()
                .putString(KEY_API_USERNAME, apiKey.getUsername())
                .putString(KEY_API_KEY, apiKey.getKey())
                .putBoolean(KEY_LOGGED_IN, true)
                .putBoolean(KEY_ONBOARDING_PASSED, true)
                .remove(KEY_UNAUTHORIZED_REQUEST)
                .apply();
    }

    /**
     * Drops the stored account; the app is logged out from then on.
     */
    public void clearAccount() {
        // Removes the key and the account type and forces logged-in and pro mode to false, which
        // updates both LiveData. The team flags, user id, onboarding flag and unauthorized flag
        // keep their stored values.
        preferences.edit()
                .remove(KEY_API_USERNAME)
                .remove(KEY_API_KEY)
                .remove(KEY_ACCOUNT_TYPE)
                .putBoolean(KEY_LOGGED_IN, false)
                .putBoolean(KEY_PRO_MODE, false)
                .apply();
    }

    /**
     * The account's id on the backend, -1 when unknown.
     */
    public long getUserId() {
        return preferences.getLong(KEY_USER_ID, -1L);
    }

    /**
     * The team's storage data as kept in the secure storage; null when none is stored.
     */
    public byte[] getEncryptedBytes() {
        // Read from the secure storage rather than the plain preferences, under its own key.
        return secureStorage.get(KEY_STORAGE_DATA, null);
    }

    public void setAccountType(String accountType) {
        preferences.edit().putString(KEY_ACCOUNT_TYPE, accountType).apply();
    }

    public int getThemeIndex() {
        // 0 until setThemeIndex stores another index.
        return preferences.getInt(KEY_THEME_INDEX, 0);
    }

    public void setThemeIndex(int themeIndex) {
        preferences.edit().putInt(KEY_THEME_INDEX, themeIndex).apply();
    }

    public boolean isScreenSecurityEnabled() {
        return preferences.getBoolean(KEY_SCREEN_SECURITY, false);
    }

    public boolean hasUnsyncedData() {
        return preferences.getBoolean(KEY_UNSYNCED_DATA, false);
    }

    public boolean isTeamOwner() {
        return preferences.getBoolean(KEY_TEAM_OWNER, false);
    }

    public boolean isTeamAdmin() {
        return preferences.getBoolean(KEY_TEAM_ADMIN, false);
    }

    public boolean isTeamMember() {
        return preferences.getBoolean(KEY_TEAM_MEMBER, false);
    }

    public boolean hasTeam() {
        return preferences.getBoolean(KEY_HAS_TEAM, false);
    }

    public boolean hasTeamFeatures() {
        return preferences.getBoolean(KEY_TEAM_FEATURES, false);
    }

    public boolean isEnterpriseUser() {
        return preferences.getBoolean(KEY_ENTERPRISE_USER, false);
    }

    public boolean isSharingRestricted() {
        return preferences.getBoolean(KEY_SHARING_RESTRICTED, false);
    }

    /**
     * Shared items are edited by the team's owner and admins.
     */
    public boolean canEditSharedData() {
        return isTeamOwner() || isTeamAdmin();
    }

    public boolean isRestricted() {
        return preferences.getBoolean(KEY_RESTRICTED, false);
    }

    public boolean isEnabled() {
        // The only account flag that defaults to true: an account counts as enabled until a stored
        // value says otherwise.
        return preferences.getBoolean(KEY_ACCOUNT_ENABLED, true);
    }

    public boolean isOnboardingPassed() {
        return preferences.getBoolean(KEY_ONBOARDING_PASSED, false);
    }

    public boolean isLoggedEnterpriseSso() {
        return preferences.getBoolean(KEY_LOGGED_ENTERPRISE_SSO, false);
    }

    public void setLoggedEnterpriseSso(boolean loggedEnterpriseSso) {
        preferences.edit().putBoolean(KEY_LOGGED_ENTERPRISE_SSO, loggedEnterpriseSso).apply();
    }

    public boolean isSerialBadgeDismissed() {
        return preferences.getBoolean(KEY_SERIAL_BADGE_DISMISSED, false);
    }

    public boolean isAppCloseRequested() {
        return appCloseRequested;
    }

    public void resetAppCloseRequest() {
        appCloseRequested = false;
    }

    /**
     * The server refused the stored key: a new one is awaited (the re-login stores it).
     */
    public void refreshToken() {
        // Stays true until setApiKey removes it; clearAccount does not touch it.
        preferences.edit().putBoolean(KEY_UNAUTHORIZED_REQUEST, true).apply();
    }

    public boolean isTokenRefreshing() {
        return preferences.getBoolean(KEY_UNAUTHORIZED_REQUEST, false);
    }
}
