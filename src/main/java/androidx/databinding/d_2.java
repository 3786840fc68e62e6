package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Data binding's mapper, in the form this code's mappers extend: a() lists the mappers it depends
 * on, b and c give the binding for a layout's view or views. By itself it has none of either.
 */
public class d_2 {
    public List a() {
        return new ArrayList();
    }

    public ViewDataBinding b(e_2 bindingComponent, View view, int layoutId) {
        return null;
    }

    public ViewDataBinding c(e_2 bindingComponent, View[] views, int layoutId) {
        return null;
    }
}
