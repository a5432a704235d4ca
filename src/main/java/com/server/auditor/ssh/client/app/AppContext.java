package com.server.auditor.ssh.client.app;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.navigation.NotificationsInteractor;
import com.server.auditor.ssh.client.repository.team.TeamInteractor;

import java.util.UUID;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/**
 * The app's one context object, reached as AppContext.instance, AppContext.Holder.getInstance()
 * and through its static members. Its settings live in AppSettings' preferences.
 */
public final class AppContext {

    private static final String KEY_API_HOST = "api_host";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_APP_API_KEY = "app_api_key";
    private static final String DEFAULT_API_HOST = "http://localhost:8080/";

    public static final AppContext instance = new AppContext();

    public static final CoroutineDispatcher networkDispatcher = Dispatchers.getIO();

    public static final ApiClientFactory apiClientFactory = new ApiClientFactory();

    public static final class Holder {

        public static AppContext getInstance() {
            return instance;
        }
    }

    private final NotificationsInteractor notificationsInteractor = new NotificationsInteractor();

    private AppContext() {
    }

    public TeamInteractor getTeamInteractor() {
        return new TeamInteractor(AppServices.getInstance().getTeamsRepository());
    }

    public NotificationsInteractor getNotificationsInteractor() {
        return notificationsInteractor;
    }

    /**
     * The account's sign-in state is AppSettings'.
     */
    public AppSettings getAuthStore() {
        return AppSettings.getInstance();
    }

    /**
     * The backend's address, a setting (this machine unless set).
     */
    public String getApiHost() {
        return AppSettings.getInstance().getPreferences().getString(KEY_API_HOST, DEFAULT_API_HOST);
    }

    public void setApiHost(String apiHost) {
        AppSettings.getInstance().getPreferences().edit().putString(KEY_API_HOST, apiHost).apply();
    }

    /**
     * The app's key for the backend's API, a setting (empty unless set).
     */
    public String getApiKey() {
        return AppSettings.getInstance().getPreferences().getString(KEY_APP_API_KEY, "");
    }

    /**
     * This installation's id, made on first use and kept.
     */
    public synchronized String getClientId() {
        SharedPreferences preferences = AppSettings.getInstance().getPreferences();
        String clientId = preferences.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        return clientId;
    }
}
