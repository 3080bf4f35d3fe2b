/*
 * Android data binding mapper for the bridge module that builds no bindings itself. Both
 * getDataBinder overloads only check that the root view carries a tag when the layout is listed in
 * tagRequiredLayouts, then return null. getLayoutId and convertBrIdToString read the static
 * LayoutIdMap and BrNameMap tables. collectDependencies gives the binding runtime the
 * base-adapters mapper and the base module's mapper to consult as well.
 */
package com.zendemex.module.bridge;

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
  // Layouts whose root view must carry a tag before binding
  public static final SparseIntArray tagRequiredLayouts = new SparseIntArray(0);
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View view,
      int layoutId) {
    // SparseIntArray.get returns 0 for an unlisted id, so only layouts stored with a positive
    // value are checked, and while the array stays empty nothing throws.
    if (tagRequiredLayouts.get(layoutId) > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent mapper, View[] views,
      int layoutId) {
    // A null or empty array returns before views[0] is read, which would otherwise throw.
    if(views == null || views.length == 0) {
      return null;
    }
    if (tagRequiredLayouts.get(layoutId) > 0) {
      if (views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIdMap.layoutIds.get(tag);
    // The null check avoids unboxing a missing entry, so an unknown tag gives 0, the same as a
    // null tag.
    return tmpVal == null ? 0 : tmpVal;
  }
  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, giving "_all"; any other id yields null.
    String tmpVal = BrNameMap.brNames.get(localId);
    return tmpVal;
  }
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.zendemex.module.base.DataBinderMapperImpl());
    return result;
  }
  public static class BrNameMap {
    public static final SparseArray<String> brNames = new SparseArray<String>(1);
    static {
      brNames.put(0, "_all");
    }
  }
  public static class LayoutIdMap {
    public static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }
}
