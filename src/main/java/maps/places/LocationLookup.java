package maps.places;

import android.content.Context;

import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.common.Util;

import tracking.UsageTracker;

/**
 * Base for one lookup step. It is validated when added to a LookupList and run through execute
 * only when isReady holds.
 */
public abstract class LocationLookup {
    /**
     * Preference holding the base URL of the Google Maps web APIs; unset, it is the real host.
     */
    public static final String MAPS_API_SETTING = "maps_api_url";

    protected Context context;

    public LocationLookup(Context context) {
        this.context = context;
    }

    protected abstract void performLookup();

    public abstract boolean isReady();
    public abstract boolean isValid();

    /**
     * Returns silently when not ready. The usage event is tracked only after performLookup returns
     * without throwing.
     */
    public void execute() {
        if (!isReady()) return;
        performLookup();
        UsageTracker.trackEvent(context, "AutoLocationInfo", this.getClass().getSimpleName());
    }

    /**
     * The base URL the lookups call the maps APIs under: the setting, else the real one given.
     */
    protected String mapsApiBase(String realBase) {
        String base = PreferenceStorage.getString2(context, MAPS_API_SETTING);
        return Util.isEmpty(base) ? realBase : base;
    }

    protected boolean hasText(String forString) {
        return forString != null && !forString.equals("");
    }

    protected boolean hasValueOrVariable(Double value, String variable) {
        return value != null || isVariable(variable);
    }

    // Tasker variable references start with %
    protected boolean isVariable(String field) {
        return field != null && field.startsWith("%");
    }
}
