/*
 * Holds the action name and context that SyncActionSubscriber uses to register, and later
 * unregister, its broadcast receiver.
 */
package com.fenvolia.common;

import android.content.Context;

public class SyncActionArgs extends SyncActionArgsBase
{
    public String actionName;
    public Context context;

    public SyncActionArgs(Context context, String actionName)
    {
        this.context = context;
        this.actionName = actionName;
    }
}
