package compass;

import android.content.Intent;

/**
 * The compass screen's result: two marked headings in degrees, as an Intent. The screen passes its
 * second mark as the heading and its first as the accuracy; a heading not marked reads 0.
 */
public class HeadingResult extends Intent {
    private static final String EXTRA_HEADING = "heading";
    private static final String EXTRA_ACCURACY = "accuracy";

    public HeadingResult(Integer heading, Integer accuracy) {
        if (heading != null) putExtra(EXTRA_HEADING, heading.intValue());
        if (accuracy != null) putExtra(EXTRA_ACCURACY, accuracy.intValue());
    }

    public HeadingResult(Intent data) {
        super(data);
    }

    public int getHeading() {
        return getIntExtra(EXTRA_HEADING, 0);
    }

    public int getAccuracy() {
        return getIntExtra(EXTRA_ACCURACY, 0);
    }
}
