/*
 * Named integer range with inclusive ends. Its in-range flag changes only when updateRange is
 * called, so it reflects the last value passed in, not later changes to min or max.
 */
package app.location;

public class ValueRange {
    private boolean inRange;
    private int max;
    private int min;
    private String name;

    public ValueRange(String name, int min, int max) {
        this.min = min;
        this.max = max;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public int getMax() {
        return this.max;
    }

    public int getMin() {
        return this.min;
    }

    public boolean isInRange() {
        return this.inRange;
    }

    public void updateRange(Integer angle) {
        boolean matches = false;
        // A range whose max is below its min wraps around
        if (this.max < this.min) {
            // For example, with min 350 and max 10, both 355 and 5 match but 180 does not.
            if (angle.intValue() >= this.min || angle.intValue() <= this.max) {
                matches = true;
            }
            this.inRange = matches;
            return;
        }
        // Both ends are inclusive: with 0 to 90, both 0 and 90 match.
        if (angle.intValue() >= this.min && angle.intValue() <= this.max) {
            matches = true;
        }
        this.inRange = matches;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }
}
