package resources;

import android.content.Context;

/**
 * Keeps the application context for resource look-ups made before or outside a component.
 */
public final class ResourceInitializer {
    private static Context context;

    private ResourceInitializer() {
    }

    public static void initialize(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        return context;
    }
}
