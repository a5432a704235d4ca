/*
 * Holds app-wide access points: one shared instance, the IO dispatcher for network work, the API
 * client factory, and the backend address, client id and app key kept in AppSettings' preferences.
 * It also drives the rate-us flow. checkRateUs shows the sheet once per due flag, and a rating
 * then takes the low or the high path. The low path stores the rating so that the feedback calls
 * that follow can send it.
 */
package com.server.auditor.ssh.client.app;

import android.content.SharedPreferences;

import com.server.auditor.ssh.client.navigation.NotificationsInteractor;
import com.server.auditor.ssh.client.navigation.RateUsHelper;
import com.server.auditor.ssh.client.repository.ReviewDateStore;
import com.server.auditor.ssh.client.repository.team.TeamInteractor;
import com.server.auditor.ssh.client.surveys.rateus.callbacks.RatingCallback;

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

        /**
         * Returns the same object as the instance field.
         */
        public static AppContext getInstance() {
            return instance;
        }
    }

    /**
     * Created once and shared by every caller, unlike the team interactor.
     */
    private final NotificationsInteractor notificationsInteractor = new NotificationsInteractor();
    /**
     * The last low rating, from 1 to 5. It stays 0 until onLowRating runs, and the feedback calls
     * send whatever it holds.
     */
    private int rating;

    private AppContext() {
    }

    /**
     * Builds a fresh interactor on each call over the shared teams repository; AppServices must
     * have been initialised first.
     */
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
        // Gives DEFAULT_API_HOST until setApiHost stores a value. ApiClientFactory rereads it on
        // every client request, so a change switches the backend on the next call.
        return AppSettings.getInstance().getPreferences().getString(KEY_API_HOST, DEFAULT_API_HOST);
    }

    public void setApiHost(String apiHost) {
        // apply writes to disk asynchronously but updates the in-memory value at once, so the next
        // getApiHost already sees the new host.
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
        // synchronized so that two first-time callers can't each generate and store a different
        // id.
        SharedPreferences preferences = AppSettings.getInstance().getPreferences();
        String clientId = preferences.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        return clientId;
    }

    /**
     * Shows the rate-us sheet when an ask is due (RateUsHelper); the ask counts from now.
     */
    public void checkRateUs(Runnable showRateUs) {
        InsensitiveKeyValueRepository repository = AppSettings.getInstance().getInsensitiveKeyValueRepository();
        // The due flag is cleared and the date recorded before the sheet is shown. A second call
        // then does not show it again until something sets the flag anew.
        if (repository.getBoolean(RateUsHelper.KEY_RATE_US_DUE, false)) {
            repository.edit()
                    .putBoolean(RateUsHelper.KEY_RATE_US_DUE, false)
                    .putLong(ReviewDateStore.KEY_LAST_REVIEW_DATE, System.currentTimeMillis())
                    .apply();
            showRateUs.run();
        }
    }

    /**
     * A low rating (position 0-2 of 1-5) asks what went wrong; it is sent with the feedback.
     */
    public void onLowRating(int position, Runnable showFeedback) {
        // Positions are zero-based: position 1 becomes rating 2.
        rating = position + 1;
        showFeedback.run();
    }

    /**
     * A high rating is sent, and a store review is asked for.
     */
    public void onHighRating(int position, RatingCallback callback) {
        // Sent with no text and no completion callback. The sheet is dismissed before the review
        // is asked for.
        RateUsHelper.sendRating(position + 1, null, null);
        callback.onDismiss();
        callback.onAskReview();
    }

    public void onFeedbackCancelled() {
        RateUsHelper.sendRating(rating, null, null);
    }

    public void onFeedbackSkipped(Runnable dismiss) {
        RateUsHelper.sendRating(rating, null, null);
        dismiss.run();
    }

    public void onFeedbackSent(String feedbackText, Runnable onSent) {
        // The stored rating goes out together with the text, and onSent is handed to RateUsHelper.
        RateUsHelper.sendRating(rating, feedbackText, onSent);
    }

    public void onLeaveReviewAccepted(Runnable requestReview) {
        requestReview.run();
    }

    public void onLeaveReviewDeclined(Runnable dismiss) {
        dismiss.run();
    }

    public void onLeaveReviewCancelled() {
    }
}
