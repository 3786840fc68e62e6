/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. This client has nothing to bind to, so connect() succeeds at once:
 * it marks the client connected and calls every ConnectionCallbacks.onConnected on the calling
 * thread before returning (callers here build the client, store it, then call connect()).
 * Connection never fails, so OnConnectionFailedListeners are accepted but never called, and
 * enableAutoManage does no lifecycle management. disconnect() marks the client disconnected and
 * undoes the listener-based location requests made through it, like the real client does.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> connectionCallbacks = new CopyOnWriteArrayList<>();
    private final List<Runnable> disconnectActions = new CopyOnWriteArrayList<>();
    private volatile boolean connected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.connectionCallbacks.addAll(callbacks);
    }

    /** Connects at once; onConnected runs on this thread before connect() returns. */
    public void connect() {
        if (connected) return;
        connected = true;
        for (ConnectionCallbacks callbacks : connectionCallbacks) {
            callbacks.onConnected(null);
        }
    }

    /** Same as connect(), then reports SUCCESS. */
    public ConnectionResult blockingConnect() {
        connect();
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
        for (Runnable action : disconnectActions) {
            action.run();
        }
        disconnectActions.clear();
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        connectionCallbacks.remove(callbacks);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Not in Play services: lets the other stand-ins (e.g. FusedLocationApi) undo a registration
     * when this client disconnects.
     */
    public void addDisconnectAction(Runnable action) {
        disconnectActions.add(action);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new CopyOnWriteArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /** Nothing to set up per API in the stand-in. */
        public Builder addApi(Api<?> api) {
            return this;
        }

        /** The options are not used: there is no Google service to pass them to. */
        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Connecting never fails in the stand-in, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * No automatic connect/disconnect with the activity's lifecycle; callers connect
         * themselves. Takes any Activity (the real method takes a FragmentActivity, which is one).
         */
        public Builder enableAutoManage(Activity activity, OnConnectionFailedListener unresolvedConnectionFailedListener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }
}
