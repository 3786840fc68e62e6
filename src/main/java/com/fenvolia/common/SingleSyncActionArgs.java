/*
 * Arguments for one sync action broadcast. SingleSyncActionRequest fills in receiver once it is
 * registered, and SingleSyncActionSubscriber reads it to unregister.
 */
package com.fenvolia.common;

import android.content.BroadcastReceiver;
import android.content.Context;

public class SingleSyncActionArgs extends SyncActionArgsBase
{
    public String actionName;
    public Context context;
    BroadcastReceiver receiver;

    public SingleSyncActionArgs(Context context, String actionName)
    {
        this.context = context;
        this.actionName = actionName;
    }
}
