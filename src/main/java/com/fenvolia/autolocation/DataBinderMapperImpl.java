package com.fenvolia.autolocation;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.d_2;
import androidx.databinding.e_2;

import java.util.ArrayList;
import java.util.List;

/**
 * This mapper has no layouts of its own. Its bindings come from the three mappers listed in a().
 */
public class DataBinderMapperImpl extends d_2 {

    /**
     * The map is empty, so get returns 0 for every id. The tag checks never throw, and b and c
     * always return null.
     */
    private static final SparseIntArray layoutIdMap = new SparseIntArray(0);

    public DataBinderMapperImpl() {
    }

    @Override
    public List a() {
        ArrayList result = new ArrayList(3);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.fenvolia.common.DataBinderMapperImpl());
        result.add(new com.fenvolia.reactive.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding b(e_2 bindingComponent, View view, int layoutId) {
        if (layoutIdMap.get(layoutId) > 0) {
            if (view.getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding c(e_2 bindingComponent, View[] views, int layoutId) {
        // This guard returns before views[0] is read on a null or empty array.
        if (views == null || views.length == 0) {
            return null;
        }
        if (layoutIdMap.get(layoutId) > 0) {
            if (views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
