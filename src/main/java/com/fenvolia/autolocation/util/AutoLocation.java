package com.fenvolia.autolocation.util;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.fenvolia.autolocation.broadcastreceiver.BroadcastReceiverNetworkConnection;
import com.fenvolia.common.AndroidUtilsKt;
import com.fenvolia.common.CommonApplication;

/**
 * The app's Application, named by the manifest.
 */
public class AutoLocation extends CommonApplication {
    @Override
    public String getAppIdentifier() {
        return "AutoLocation";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Connectivity changes reach only receivers registered while the app runs.
        AndroidUtilsKt.registerReceiverCompat(this, new BroadcastReceiverNetworkConnection(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null);
    }
}
