/*
 * Wraps the sync service's callback-based logout in a suspending call that resumes with a
 * LogoutResult. logout registers a receiver, stores a random request id in dialogId, then asks
 * SyncServiceHelper to start the logout. The receiver acts only on the callback carrying that id.
 * It unregisters itself and resumes the coroutine with Completed or Failed. Cancelling the
 * coroutine also unregisters the receiver, and the listening flag makes whichever of the two runs
 * second do nothing.
 */
package com.server.auditor.ssh.client.repository;

import android.os.Bundle;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class LogoutSyncController {
    public static final Companion companion = new Companion(null);
    private final SyncServiceHelper syncHelper;
    /**
     * Id of the latest logout request. A second logout call overwrites it, so callbacks answering
     * the earlier request no longer match and are ignored.
     */
    private int dialogId;
    /**
     * True while a receiver is registered with syncHelper. The callback and the cancellation
     * handler both clear it through removeReceiver.
     */
    private boolean listening;

    public LogoutSyncController(SyncServiceHelper syncServiceHelper) {
        Intrinsics.checkNotNullParameter(syncServiceHelper, "syncServiceHelper");
        this.syncHelper = syncServiceHelper;
    }

    /**
     * Removes the listener at most once per registration. Later calls, for example cancellation
     * after a normal result, do nothing.
     */
    private final void removeReceiver(SyncCallbackResultReceiver receiver) {
        if (this.listening) {
            this.syncHelper.removeListener(receiver);
            this.listening = false;
        }
    }

    /**
     * Outcome of a logout: the shared Completed instance, or Failed holding the service's result
     * code.
     */
    public static abstract class LogoutResult {

        public static final class Completed extends LogoutResult {
            public static final Completed instance = new Completed();

            private Completed() {
                super(null);
            }
        }

        public static final class Failed extends LogoutResult {
            private final int code;

            public Failed(int code) {
                super(null);
                this.code = code;
            }
        }

        private LogoutResult() {
        }

        /**
         * Lets the nested subclasses reach the private constructor; they always pass null as the
         * marker.
         */
        public LogoutResult(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Returns the LogoutResult directly if it is already available, otherwise the
     * coroutine-suspended marker, and the result arrives later through the continuation.
     */
    public final Object logout(boolean keepBiometricKeys, Continuation<? super LogoutResult> continuation) {
        CancellableContinuationImpl<LogoutResult> cancellable = new CancellableContinuationImpl<>(IntrinsicsKt.intercepted(continuation), 1);
        cancellable.initCancellability();
        final SyncCallbackResultReceiver syncCallbackResultReceiver = new SyncCallbackResultReceiver() {

            @Override
            public void onServiceCallback(int resultCode, Bundle bundle) {
                Object result;
                // Callbacks with no bundle, another action or another dialog id return early and
                // leave the receiver registered for the matching one.
                if (bundle == null || !Intrinsics.areEqual(bundle.getString("bundle_action"), "action_logout") || LogoutSyncController.this.dialogId != bundle.getInt("logout_dialog")) {
                    return;
                }
                LogoutSyncController.this.removeReceiver(this);
                // Only code 204 counts as a completed logout
                if (resultCode == 204) {
                    result = LogoutSyncController.LogoutResult.Completed.instance;
                } else {
                    result = new LogoutSyncController.LogoutResult.Failed(resultCode);
                }
                // The LogoutResult itself is the success value, so a failed logout resumes
                // normally with Failed rather than with an exception.
                cancellable.resumeWith(result);
            }
        };
        // Registering before startLogout means a reply to the request already finds the receiver
        // attached.
        this.syncHelper.addListener(syncCallbackResultReceiver);
        this.listening = true;
        // Random id that ties the service callback to this logout request
        this.dialogId = Random.Default.nextInt();
        this.syncHelper.startLogout(keepBiometricKeys, this.dialogId);
        // A cancelled wait unregisters the receiver so it stops getting service callbacks.
        cancellable.invokeOnCancellation(cause -> {
            removeReceiver(syncCallbackResultReceiver);
            return Unit.INSTANCE;
        });
        // If the callback already resumed, this holds the LogoutResult; otherwise it holds the
        // suspended marker.
        Object result = cancellable.getResult();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }
}
