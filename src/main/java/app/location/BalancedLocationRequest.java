/*
 * Ties location lookups to balanced-power accuracy. The static helper asks the parent listener for
 * the current position. The constructor builds a parent listener with that priority, the given
 * callback and a value of 60000.
 */
package app.location;

import android.content.Context;
import android.location.Location;

import app.functional.ArgRunnable;
import com.google.android.gms.location.LocationRequest;
import com.fenvolia.common.TimedLocationListener;

public class BalancedLocationRequest extends TimedLocationListener {
    public static Location getLastLocation(Context context) {
        return TimedLocationListener.getCurrentLocation(context, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    public BalancedLocationRequest(Context context, ArgRunnable<Location> positionCallback) {
        super(context, positionCallback, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 60000);
    }
}
