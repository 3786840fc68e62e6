/*
 * Timed task that registers a broadcast receiver for the action as soon as it is constructed and
 * completes its subscriber with the first bundle received. The registered receiver is stored in
 * the args so the subscriber can unregister it when it ends.
 */
package com.fenvolia.common;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.util.Log;

import app.functional.ArgRunnable;

public class SingleSyncActionRequest extends TimedFutureTask {
    /**
     * Shared by every instance, so result delivery is serialized across all requests.
     */
    private static final Object lock = new Object();
    private boolean unregistered = false;

    public SingleSyncActionRequest(SingleSyncActionSubscriber subscriber) {
        super(subscriber);
        final SingleSyncActionArgs args = (SingleSyncActionArgs) subscriber.getArgs();
        Util.registerBroadcastForResult(args.context, args.actionName, new ArgRunnable<BroadcastReceiver>() {


            public void accept(BroadcastReceiver broadcastReceiver) {
                args.receiver = broadcastReceiver;
            }

            @Override
            public void run(BroadcastReceiver broadcastReceiver) {
                accept(broadcastReceiver);
            }
        }, new ArgRunnable<Bundle>() {


            public void accept(Bundle bundle) {
                synchronized (SingleSyncActionRequest.lock) {
                    // Only the first bundle sets the result; later broadcasts to this request are
                    // ignored.
                    if (!SingleSyncActionRequest.this.unregistered) {
                        SingleSyncActionRequest.this.unregistered = true;
                        subscriber.setResult(bundle);
                    }
                }
            }

            @Override
            public void run(Bundle bundle) {
                accept(bundle);
            }
        });
        Log.v("SYNCACTIONS", "Sucbscribed: " + args.actionName);
    }
}
