package com.fenvolia.common.tasker;

import android.content.Context;
import android.content.Intent;

/**
 * A Tasker action: fire() does it when Tasker sends FIRE_SETTING. When
 * getLongRunningServiceClass() names a service, the fire runs there instead of in the receiver.
 */
public abstract class IntentTaskerActionPlugin extends IntentTaskerPlugin {
    public IntentTaskerActionPlugin(Context context) {
        super(context);
    }

    public IntentTaskerActionPlugin(Context context, Intent intent) {
        super(context, intent);
    }

    /**
     * The action last kept with storeUri under this key.
     */
    public IntentTaskerActionPlugin(Context context, String storedKey) {
        super(context, storedKey);
    }

    public abstract ActionFireResult fire();

    public Class getLongRunningServiceClass() {
        return null;
    }

    protected boolean needsOverlayPermission() {
        return false;
    }
}
