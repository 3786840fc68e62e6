/*
 * Callback task that registers a broadcast receiver for the action when started and sets the
 * received bundle as its result. The receiver is unregistered when a bundle arrives or when the
 * task ends, whichever comes first. The unregistered flag keeps the second path from unregistering
 * again. The static accessors let the anonymous callbacks reach the private receiver and the
 * unregister method.
 */
package com.fenvolia.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.functional.ArgRunnable;

public class SyncActionSubscriber extends CallbackTask
{
    private BroadcastReceiver receiver;
    private boolean unregistered;

    public SyncActionSubscriber(SyncActionArgs syncActionArgs)
    {
        super(syncActionArgs);
        unregistered = false;
    }

    static BroadcastReceiver getReceiver(SyncActionSubscriber subscriber)
    {
        return subscriber.receiver;
    }

    static void setReceiver(SyncActionSubscriber subscriber, BroadcastReceiver broadcastReceiver)
    {
        subscriber.receiver = broadcastReceiver;
    }

    static void unregisterReceiver(SyncActionSubscriber subscriber, Context context)
    {
        subscriber.unregister(context);
    }

    private void unregister(Context context)
    {
        BroadcastReceiver broadcastReceiver = receiver;
        // A null receiver means registration has not reported back yet, so there is nothing to
        // remove.
        if(broadcastReceiver != null)
        {
            if(!unregistered)
            {
                unregistered = true;
                Util.unregisterReceiverSafely(context, broadcastReceiver);
            }

        }
    }

    protected void endAndUnregister(SyncActionArgs syncActionArgs)
    {
        // Ends in the parent first, then removes the receiver using the context from the args.
        super.doOnEnd(syncActionArgs);
        unregister(syncActionArgs.context);
    }

    @Override
    protected void doOnEnd(SyncActionArgsBase syncActionArgsBase)
    {
        endAndUnregister((SyncActionArgs)syncActionArgsBase);
    }

    @Override
    protected boolean doOnStart(SyncActionArgsBase syncActionArgsBase)
    {
        return subscribe((SyncActionArgs)syncActionArgsBase);
    }

    protected boolean subscribe(final SyncActionArgs args)
    {
        Util.registerBroadcastForResult(args.context, args.actionName,new ArgRunnable<BroadcastReceiver>()
        {

            public void accept(BroadcastReceiver broadcastReceiver)
            {
                SyncActionSubscriber.setReceiver(
                        SyncActionSubscriber.this,
                        broadcastReceiver
                );
            }

            @Override
            public void run(BroadcastReceiver broadcastReceiver)
            {
                accept(broadcastReceiver);
            }
        }, new ArgRunnable<Bundle>()
        {

            public void accept(Bundle bundle)
            {
                // The receiver is unregistered before the result is set, so later broadcasts no
                // longer reach it.
                SyncActionSubscriber.unregisterReceiver(SyncActionSubscriber.this, args.context);
                setResult(bundle);
            }

            @Override
            public void run(Bundle bundle)
            {
                accept(bundle);
            }
        });
        Log.v("SYNCACTIONS", "Sucbscribed: " + args.actionName);
        // Always reports a successful start; the outcome of registration is not checked here.
        return true;
    }


}
