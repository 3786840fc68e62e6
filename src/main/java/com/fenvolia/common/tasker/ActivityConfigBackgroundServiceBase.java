package com.fenvolia.common.tasker;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

import com.fenvolia.autolocation.R;

import app.functional.ArgRunnable;
import config.PluginConfigActivity;

/**
 * Config screen of a background-service action: Start or Stop (the default screen) plus the
 * subclass's settings. While it is open, the service's status broadcasts go to insertLogSystem. A
 * lite (unlicensed) user sees that the action needs the full version, and nothing is saved.
 */
public abstract class ActivityConfigBackgroundServiceBase<T extends IntentBackgroundServiceBase> extends PluginConfigActivity {
    private boolean lite;
    private BroadcastReceiver statusReceiver;

    protected abstract String getServiceName();

    protected void insertLogSystem(String status) {
    }

    protected boolean isLite() {
        return false;
    }

    /**
     * Gives the callback whether the user has the lite version.
     */
    public void isLiteWithCheck(ArgRunnable functionOneArg) {
        functionOneArg.run(isLite());
    }

    protected boolean offerTrial() {
        return false;
    }

    protected String getIconTempFileName() {
        return null;
    }

    protected String getSeparateFullVersionPackageName() {
        return getPackageName();
    }

    /**
     * The app's licensing public key for LicenseChecker; this tree has none.
     */
    protected String getPublicKey() {
        return null;
    }

    protected int isSynchronous(T taskerIntent) {
        return 0;
    }

    @Override
    protected int isSynchronous(IntentTaskerPlugin taskerIntent) {
        return isSynchronous((T) taskerIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.xml.pref_background_service;
    }

    @Override
    protected boolean isResultValid(IntentTaskerPlugin taskerIntent) {
        return !lite;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String notifierAction = ((IntentBackgroundServiceBase) taskerIntent).getNotifierAction();
        if (notifierAction != null) {
            statusReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    insertLogSystem(intent.getStringExtra(BackgroundServiceBase.EXTRA_STATUS));
                }
            };
            registerReceiver(statusReceiver, new IntentFilter(notifierAction), Context.RECEIVER_NOT_EXPORTED);
        }
        isLiteWithCheck(isLite -> {
            lite = Boolean.TRUE.equals(isLite);
            if (lite) {
                new AlertDialog.Builder(this).setTitle("Full Version")
                        .setMessage(getServiceName() + " needs the full version" + (offerTrial() ? " or a trial." : "."))
                        .setPositiveButton("Get Full Version", (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getSeparateFullVersionPackageName()))))
                        .setNegativeButton("Cancel", null).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (statusReceiver != null) unregisterReceiver(statusReceiver);
        super.onDestroy();
    }
}
