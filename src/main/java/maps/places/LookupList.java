/*
 * Holds a list of lookups that admits only those whose isValid is true, and runs them in insertion
 * order.
 */
package maps.places;

import java.util.ArrayList;

public class LookupList extends ArrayList<LocationLookup> {
    @Override
    public boolean add(LocationLookup lookup) {
        return addIfValid(lookup);
    }

    public boolean addIfValid(LocationLookup lookup) {
        if (lookup.isValid())
            return super.add(lookup);
        return false;
    }

    /**
     * Each execute still checks isReady itself, so a lookup that is valid but not ready is
     * skipped.
     */
    public void executeAll() {
        for (LocationLookup lookup : this) {
            lookup.execute();
        }
    }
}
