/*
 * Theme and resource helpers. A theme attribute is resolved to its data value and can be applied
 * as a drawable tint. ResourceValue holds a resource's name, type and id, and can look the id up
 * again by name in the app's package.
 */
package com.fenvolia.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.Keep;

import java.util.ArrayList;

import androidx.core.graphics.drawable.DrawableCompat;

public abstract class UtilResources {
    /**
     * resolveAttribute with true follows references to the final value. For a color attribute,
     * data holds the color int.
     */
    public static int resolveThemeAttribute(final Context context, final int attr) {
        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(
                attr,
                value,
                true
        );
        return value.data;
    }
    
    public static Drawable tintDrawable(Context c, Drawable d, int themeResId) {
        // A null drawable is returned unchanged. Otherwise the tint is set on the same drawable
        // object that is returned.
        if (d != null) DrawableCompat.setTint(d, resolveThemeAttribute(c, themeResId));
        return d;
    }

    public static class ResourceValue {

        private String name;
        private String defType;
        private int resId;

        public ResourceValue(String defType, int resId, String name) {
            this.defType = defType;
            this.name = name;
            this.resId = resId;
        }

        public String getName() {
            return name;
        }

        public String getDefType() {
            return defType;
        }

        public int getResId() {
            return resId;
        }

        public int refereshResId() {
            // getIdentifier finds the id by name and type in the app's own package, and returns 0
            // when nothing matches. The result is both stored and returned.
            return resId = CommonApplication.getInstance().getResources().getIdentifier(getName(), getDefType(), CommonApplication.getInstance().getPackageName());
        }

        @Override
        public String toString() {
            // Returns the name, so lists and adapters that call toString display the resource
            // name.
            return getName();
        }
    }

    @Keep
    public static class ResourceValues extends ArrayList<ResourceValue> {

    }

}
