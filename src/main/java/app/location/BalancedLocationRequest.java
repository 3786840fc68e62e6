package app.location;

import android.content.Context;
import android.location.Location;

import app.functional.ArgRunnable;
import com.fenvolia.common.TimedLocationListener;

/**
 * Fixed to priority 102, the "Balanced" entry in LocationReport's power labels. 60000 is passed
 * unchanged to the base listener.
 */
public class BalancedLocationRequest extends TimedLocationListener {
    public static Location getLastLocation(Context context) {
        return TimedLocationListener.getCurrentLocation(context, 102);
    }

    public BalancedLocationRequest(Context context, ArgRunnable<Location> positionCallback) {
        super(context, positionCallback, 102, 60000);
    }
}
