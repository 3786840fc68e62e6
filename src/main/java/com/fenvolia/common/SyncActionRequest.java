package com.fenvolia.common;

import android.content.Context;
import android.os.Bundle;

public class SyncActionRequest extends TimedFutureTask
{

    public SyncActionRequest(SyncActionSubscriber syncActionSubscriber)
    {
        super(syncActionSubscriber);
    }

    /**
     * Builds a subscriber for actionName and returns the bundle the timed task yields, cast from
     * its result.
     */
    public static Bundle fetchSyncActionBundle(Context context, String actionName)
    {
        return (Bundle)(new SyncActionRequest(new SyncActionSubscriber(new SyncActionArgs(context, actionName)))).getNoExceptions();
    }



}
