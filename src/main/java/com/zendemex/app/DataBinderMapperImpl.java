/*
 * Answers data-binding lookups for the app module, which has no binding layouts of its own, so the
 * real lookups are done by the four mappers returned from collectDependencies. The lookup methods
 * here only consult the empty tables at the bottom of the class, so they give null or 0, except
 * binding id 0, which maps to "_all".
 */
package com.zendemex.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The list holds the shared base-adapters mapper plus the base, bridge and launcher module
        // mappers, so their layouts can be bound from this module.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.zendemex.module.base.DataBinderMapperImpl());
        result.add(new com.zendemex.module.bridge.DataBinderMapperImpl());
        result.add(new com.zendemex.module.launcher.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
            int layoutId) {
        // While layoutsNeedingTag is empty, get returns its default 0, so neither the tag check
        // nor the throw is reached and null is returned.
        if (layoutsNeedingTag.get(layoutId) > 0) {
            if (view.getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
            int layoutId) {
        // A null or empty view array has no root view to check, so it yields null at once.
        if(views == null || views.length == 0) {
            return null;
        }
        if (layoutsNeedingTag.get(layoutId) > 0) {
            if (views[0].getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Both a null tag and a tag missing from the empty map give 0, meaning no layout.
        if(tag == null) {
            return 0;
        }
        Integer tmpVal = LayoutIdMap.layoutIdsByTag.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Id 0 gives "_all"; any other id is absent from the SparseArray, so get returns null.
        return BrIdNames.brIdNames.get(id);
    }

    // 本模块没有自己的绑定布局，因此为空
    public static final SparseIntArray layoutsNeedingTag = new SparseIntArray(0);

    public static class BrIdNames {
        public static final SparseArray<String> brIdNames = new SparseArray<String>(1);

        static {
            brIdNames.put(0, "_all");
        }
    }

    public static class LayoutIdMap {
        public static final HashMap<String, Integer> layoutIdsByTag = new HashMap<String, Integer>(0);
    }
}
