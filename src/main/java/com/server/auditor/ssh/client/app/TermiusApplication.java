/*
 * Sets up process-wide state when the app starts, in a fixed order, and exposes the application as
 * a static context. It also holds static flags that other screens read and write. The key store is
 * loaded lazily, the first time it is asked for.
 */
package com.server.auditor.ssh.client.app;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.FirebaseApp;
import com.server.auditor.ssh.client.synchronization.stub.ApiServer;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

public class TermiusApplication extends Application {

    private static TermiusApplication instance;
    private static volatile boolean loginScreenShown;
    // Keeping the sessions alive in the background is the native engine's (not in this build);
    // nothing here turns it on.
    private static volatile boolean keepAliveEnabled;

    private KeyStore keyStore;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getTermiusAppContext returns this during the initialisations that
        // follow. AppSettings and AppServices are created here, and their getInstance returns null
        // until then.
        instance = this;
        AppSettings.init(this);
        AppServices.init(this);
        Fresco.initialize(this);
        FirebaseApp.initializeApp(this);
        ApiServer.start();
    }

    public static Context getTermiusAppContext() {
        return instance;
    }

    /**
     * Whether the sign-in screens (LoginActivity) are open.
     */
    public static boolean isLoginScreenShown() {
        return loginScreenShown;
    }

    public static void setLoginScreenShown(boolean shown) {
        loginScreenShown = shown;
    }

    public static boolean isKeepAliveEnabled() {
        return keepAliveEnabled;
    }

    public static void suspendKeepAlive() {
    }

    public static void resumeKeepAlive() {
    }

    public static void releaseKeepAlive() {
        keepAliveEnabled = false;
    }

    /**
     * The main screen went to the background; kept sessions stay as they are.
     */
    public static void onMainActivityPaused() {
    }

    /**
     * Pausing sync belongs to the sync service, which runs no sync of its own here: only asked-for syncs run.
     */
    public static void setSyncEnabled(boolean enabled) {
    }

    /**
     * synchronized so that concurrent first calls load the store only once; later calls return the
     * cached store.
     */
    public synchronized KeyStore getKeyStore() {
        if (keyStore == null) {
            keyStore = loadKeyStore();
        }
        return keyStore;
    }

    private static KeyStore loadKeyStore() {
        try {
            KeyStore store = KeyStore.getInstance("AndroidKeyStore");
            // The Android key store is loaded with a null parameter and needs no password.
            store.load(null);
            return store;
        } catch (GeneralSecurityException | IOException e) {
            // A host without the Android key store (a plain JVM) gets an empty in-memory one.
            try {
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                store.load(null, null);
                return store;
            } catch (GeneralSecurityException | IOException fallbackError) {
                throw new IllegalStateException(fallbackError);
            }
        }
    }
}
