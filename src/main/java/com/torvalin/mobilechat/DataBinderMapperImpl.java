/*
 * Resolves data-binding objects for the single layout this module registers. getDataBinder turns a
 * global layout id into a local code through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's
 * tag, and builds the binding. getLayoutId and convertBrIdToString answer reverse lookups from the
 * two nested tables. collectDependencies lists three other mappers, which cover layouts this one
 * answers with null.
 */
package com.torvalin.mobilechat;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torvalin.mobilechat.databinding.ActivityDocumentPreviewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYDOCUMENTPREVIEW = 1;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_document_preview, LAYOUT_ACTIVITYDOCUMENTPREVIEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get gives 0 for an id that was never put, so only registered layouts pass the
    // > 0 test; every other layout falls through to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYDOCUMENTPREVIEW: {
          // Example: R.layout.activity_document_preview maps to local code 1, and only the exact
          // tag "layout/activity_document_preview_0" yields a binding; any other non-null tag
          // throws IllegalArgumentException.
          if ("layout/activity_document_preview_0".equals(tag)) {
            return new ActivityDocumentPreviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_document_preview is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No multi-view layouts are registered, so a known layout whose first view has a tag still
      // ends in null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A null or unknown tag gives 0, the same "no layout" value that the lookup in getDataBinder
    // uses.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    // Ids 0 to 4 map to the names declared in BR; any other id gives null.
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The initial capacity of 3 matches the three mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.torvalin.cvs_fragments.DataBinderMapperImpl());
    result.add(new com.torvalin.cvs_login.DataBinderMapperImpl());
    return result;
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/activity_document_preview_0", R.layout.activity_document_preview);
    }
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "checkItem");
      sKeys.put(2, "documentationInfo");
      sKeys.put(3, "handler");
      sKeys.put(4, "info");
    }
  }
}
