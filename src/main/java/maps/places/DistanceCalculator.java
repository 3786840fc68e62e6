/*
 * Computes the distance between two coordinate pairs with Android's Location.distanceBetween and
 * exposes it to Tasker in meters, kilometers and miles. Coordinates arrive as doubles or as text,
 * and the text is kept so isValid accepts Tasker variable references. execute only runs
 * performLookup when all four values parsed. The raw distance is stored, and every reading goes
 * through getDistanceMeters, which rounds it to two decimals. The static distanceBetween and
 * formatDistance helpers are also used by GeofenceStatusLookup.
 */
package maps.places;

import android.content.Context;
import android.location.Location;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.TaskerVariable;

import java.math.BigDecimal;

public class DistanceCalculator extends LocationLookup {
    private float distanceMeters;

    private String latitude1Text;
    private String longitude1Text;
    private String latitude2Text;
    private String longitude2Text;
    private Double latitude1;
    private Double longitude1;
    private Double latitude2;
    private Double longitude2;

    /**
     * Location.distanceBetween writes the distance in meters into element 0 of the array. The
     * Double arguments are unboxed, so none of them may be null.
     */
    public static float distanceBetween(Double lt1, Double lg1, Double lt2, Double lg2) {
        float[] distance = new float[1];
        Location.distanceBetween(lt1, lg1, lt2, lg2, distance);
        return distance[0];
    }

    @Override
    protected void performLookup() {
        setDistanceMeters(distanceBetween(latitude1, longitude1, latitude2, longitude2));
    }

    @Override
    public boolean isReady() {
        return latitude1 != null && longitude1 != null && latitude2 != null && longitude2 != null;
    }

    @Override
    public boolean isValid() {
        return hasValueOrVariable(latitude1, latitude1Text) && hasValueOrVariable(longitude1, longitude1Text) && hasValueOrVariable(latitude2, latitude2Text) && hasValueOrVariable(longitude2, longitude2Text);
    }

    @TaskerVariable(Label = "1 - Distance in kilometers between the 2 points", Name = "distancekm")
    public String getDistanceKilometersString() {
        // Divides the already-rounded meters by 1000: 1234.57 m gives 1.23457.
        return Float.toString(getDistanceMeters() / 1000);
    }

    @TaskerVariable(Label = "1 - Distance in miles between the 2 points", Name = "distancemiles")
    public String getDistanceMiles() {
        // Uses 0.0006213712 miles per meter, so 1609.34 m gives about 1.0.
        return Float.toString(getDistanceMeters() * 0.0006213712f);
    }

    @TaskerVariable(Label = "1 - Distance in meters between the 2 points", Name = "distance")
    public String getDistanceString() {
        return Float.toString(getDistanceMeters());
    }

    public float getDistanceMeters() {
        return roundTo(distanceMeters, 2);
    }

    public void setDistanceMeters(float distanceMeters) {
        this.distanceMeters = distanceMeters;
    }

    /**
     * new BigDecimal(float) takes the float's exact binary value, which is then rounded HALF_UP at
     * the given scale. For example, 1234.5678f becomes 1234.57, and the result is narrowed back to
     * float.
     */
    public static float roundTo(float value, int numDecimals) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(numDecimals, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    public static String formatDistance(float distance) {
        return Float.toString(roundTo(distance, 2));
    }

    public DistanceCalculator(Context context, String latitude1, String longitude1, String latitude2, String longitude2) {
        this(context, Util.parseDouble(latitude1, null), Util.parseDouble(longitude1, null), Util.parseDouble(latitude2, null), Util.parseDouble(longitude2, null));
        this.latitude1Text = latitude1;
        this.longitude1Text = longitude1;
        this.latitude2Text = latitude2;
        this.longitude2Text = longitude2;
    }

    public DistanceCalculator(Context context, Double latitude1, Double longitude1, Double latitude2, Double longitude2) {
        super(context);
        this.latitude1 = latitude1;
        this.longitude1 = longitude1;
        this.latitude2 = latitude2;
        this.longitude2 = longitude2;
    }
}
