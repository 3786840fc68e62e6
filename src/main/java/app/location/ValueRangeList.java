/*
 * Keeps ranges in list order. findByName returns the first range whose name equals the given one,
 * or null if none does. A null name throws once any range is checked.
 */
package app.location;

import java.util.ArrayList;
import java.util.Iterator;

public class ValueRangeList extends ArrayList<ValueRange> {
    public ValueRange findByName(String name) {
        Iterator it = iterator();
        while (it.hasNext()) {
            ValueRange valueRange = (ValueRange) it.next();
            if (name.equals(valueRange.getName())) {
                return valueRange;
            }
        }
        return null;
    }
}
