/*
 * Converts dp and sp sizes to pixels from the context's display metrics.
 */
package com.fenvolia.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

abstract public class DimensionUtil {

	public static Integer dpToPixels(Context context, Integer sizeInDp){
		if (sizeInDp == null)
			return null;

		Resources r = context.getResources();
		// The cast truncates: at density 2.625, 10 dp is 26.25 and returns 26. A null size returns
		// null.
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, sizeInDp,
				r.getDisplayMetrics());

	}

	public static float spToPixels(Context context, float sp){
		// scaledDensity includes the user's font scale, so 14 sp at 3.0 gives 42 px.
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return sp * scaledDensity;
	}

}
