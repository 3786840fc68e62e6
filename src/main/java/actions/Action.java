package actions;

import android.content.Context;

import java.io.Serializable;

/**
 * Something to run later, e.g. when a notification is tapped. It travels in an Intent, so it must be
 * serializable.
 */
public abstract class Action implements Serializable {
    public abstract void execute(Context context);
}
