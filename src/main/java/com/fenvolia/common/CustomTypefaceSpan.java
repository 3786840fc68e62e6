/*
 * A text span that forces one Typeface for both measuring and drawing. It simulates any bold or
 * italic style that the surrounding paint carries but the new typeface lacks. The "monospace"
 * family given to the superclass is not read by either overridden method.
 */
package com.fenvolia.common;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public CustomTypefaceSpan(Typeface typeface) {
        super("monospace");
        this.typeface = typeface;
    }

    // Fakes the bold/italic styles of the current paint that the new typeface lacks
    private static void applyTypeface(Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }
        // Only styles the paint had and the new face lacks are faked: an old BOLD_ITALIC (3) with
        // a BOLD (1) face leaves ITALIC (2), so only the skew is applied.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // A negative skew slants glyphs to the right, approximating italic.
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, this.typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Applying the same change when measuring keeps the measured widths consistent with the
        // drawn text.
        applyTypeface(paint, this.typeface);
    }
}
