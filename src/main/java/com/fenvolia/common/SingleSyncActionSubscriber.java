/*
 * Callback task paired with SingleSyncActionRequest. Registration happens in the request, so
 * starting always proceeds, and ending unregisters the receiver the request stored in the args.
 */
package com.fenvolia.common;

import android.content.BroadcastReceiver;
import android.content.Context;

public class SingleSyncActionSubscriber extends CallbackTask {
    private boolean unregistered = false;

    public SingleSyncActionSubscriber(SingleSyncActionArgs singleSyncActionArgs) {
        super(singleSyncActionArgs);
    }

    private void unregister(Context context) {
        BroadcastReceiver broadcastReceiver = ((SingleSyncActionArgs) getArgs()).receiver;
        // Nothing is unregistered if the receiver was never stored, and the flag keeps a second
        // end from unregistering twice.
        if (broadcastReceiver != null && !this.unregistered) {
            this.unregistered = true;
            Util.unregisterReceiverSafely(context, broadcastReceiver);
        }
    }

    protected void endAndUnregister(SingleSyncActionArgs singleSyncActionArgs) {
        // The parent's end logic runs before the receiver is removed.
        super.doOnEnd(singleSyncActionArgs);
        unregister(singleSyncActionArgs.context);
    }

    protected boolean shouldStart(SingleSyncActionArgs singleSyncActionArgs) {
        return true;
    }

    @Override
    protected void doOnEnd(SyncActionArgsBase args) {
        endAndUnregister((SingleSyncActionArgs) args);
    }

    @Override
    protected boolean doOnStart(SyncActionArgsBase args) {
        return shouldStart((SingleSyncActionArgs) args);
    }
}
