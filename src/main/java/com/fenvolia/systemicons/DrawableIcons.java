/*
 * Builds a list of icons by reflecting over the class that a subclass returns from
 * getDrawableClass: each static field becomes an icon whose resource id is the field's int value
 * and whose name is the field name. Lookups by name or by resource id scan the list in order and
 * return the first match. When nothing matches, they return a default icon built from the optional
 * default id and name. The constructor calls getDrawableClass before the subclass's own fields are
 * initialized, so an override must not depend on them.
 */
package com.fenvolia.systemicons;

import icons.DrawableIcon;

import androidx.annotation.Keep;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

@Keep
public abstract class DrawableIcons extends ArrayList<DrawableIcon> {
    private static final long serialVersionUID = 6476965849420620924L;
    private String defaultResName;
    private int defaultResId;

    public DrawableIcons() {
        this(false);
    }

    /**
     * A fresh icon is built on each call, and a null default name means no default was given, so
     * the lookup then returns null.
     */
    private DrawableIcon getDefaultOrNull() {
        if (defaultResName == null) return null;
        return new DrawableIcon(defaultResId, defaultResName);
    }

    public void add(Integer resId, String resName) {
        add(new DrawableIcon(resId, resName));
    }

    public DrawableIcon getByName(String name) {
        // A null or empty name skips the scan and goes straight to the default.
        if (name != null && !name.equals("")) {
            for (DrawableIcon icon : this) {
                if (icon.getName().equals(name)) {
                    return icon;
                }
            }
        }
        return getDefaultOrNull();
    }

    public DrawableIcon getByResId(int resId) {
        for (DrawableIcon icon : this) {
            if (icon.getResId() == resId) {
                return icon;
            }
        }
        return getDefaultOrNull();
    }

    public DrawableIcons(boolean skipLoad) {
        if (!skipLoad) {
            // Collect every static field of the drawable class as a resource id / name pair
            Class<?> drawableClass = getDrawableClass();
            if (drawableClass != null) {
                for (Field field : drawableClass.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        try {
                            add(field.getInt(null), field.getName());
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * The reflective load runs first through this(), and only then is the default stored, so the
     * default is never added to the list and serves only failed lookups.
     */
    public DrawableIcons(int defaultResId, String defaultResName) {
        this();
        this.defaultResId = defaultResId;
        this.defaultResName = defaultResName;
    }

    public abstract Class<?> getDrawableClass();
}
