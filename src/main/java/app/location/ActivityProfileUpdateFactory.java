/*
 * Builds each stored activity batch into a new ActivityProfileUpdate that is always marked as not
 * user-initiated.
 */
package app.location;

import android.content.Context;

import com.fenvolia.common8.LastReceivedUpdateFactory;

public class ActivityProfileUpdateFactory extends LastReceivedUpdateFactory<DetectedActivities, ActivityProfileUpdate> {
    @Override
    public ActivityProfileUpdate instantiateLastUpdate(Context context, DetectedActivities update) {
        return new ActivityProfileUpdate(context, update, false);
    }
}
