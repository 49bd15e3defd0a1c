/*
 * Resolves data binding classes for this module's layouts. A layout id is first translated to a
 * small local constant through INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then checks the root
 * view's tag and builds the matching binding. getLayoutId works in the reverse direction, from a
 * tag string to a layout id, and convertBrIdToString maps binding variable ids to names, each
 * using its own nested lookup table. collectDependencies lists the base adapters mapper as a
 * dependency.
 */
package com.torvalin.cvs_fragments;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torvalin.cvs_fragments.databinding.ChecklistInputDateItemBindingImpl;
import com.torvalin.cvs_fragments.databinding.ChecklistInputItemBindingImpl;
import com.torvalin.cvs_fragments.databinding.ChecklistPickItemBindingImpl;
import com.torvalin.cvs_fragments.databinding.FaultInfoPicItemBindingImpl;
import com.torvalin.cvs_fragments.databinding.FragmentPicPreviewBindingImpl;
import com.torvalin.cvs_fragments.databinding.FragmentTabLayoutBindingImpl;
import com.torvalin.cvs_fragments.databinding.PhotoDocumentationBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps this module's layout ids to their generated binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for an unknown key, and
   * getDataBinder treats 0 as "not one of these layouts".
   */
  private static final int LAYOUT_CHECKLISTINPUTDATEITEM = 1;

  private static final int LAYOUT_CHECKLISTINPUTITEM = 2;

  private static final int LAYOUT_CHECKLISTPICKITEM = 3;

  private static final int LAYOUT_FAULTINFOPICITEM = 4;

  private static final int LAYOUT_FRAGMENTPICPREVIEW = 5;

  private static final int LAYOUT_FRAGMENTTABLAYOUT = 6;

  private static final int LAYOUT_PHOTODOCUMENTATION = 7;

  /**
   * Seven slots for the seven layouts added in the static block; this is only an initial capacity.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    // Keys are R.layout ids; values are the local constants that the switch in getDataBinder
    // branches on.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.checklist_input_date_item, LAYOUT_CHECKLISTINPUTDATEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.checklist_input_item, LAYOUT_CHECKLISTINPUTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.checklist_pick_item, LAYOUT_CHECKLISTPICKITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fault_info_pic_item, LAYOUT_FAULTINFOPICITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pic_preview, LAYOUT_FRAGMENTPICPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_tab_layout, LAYOUT_FRAGMENTTABLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.photo_documentation, LAYOUT_PHOTODOCUMENTATION);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id missing from the table gives 0, which skips the whole block and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag names the layout variant; a missing tag throws instead of returning
      // null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CHECKLISTINPUTDATEITEM: {
          // Only the default-variant tag ending in _0 is accepted; any other tag for this layout
          // throws IllegalArgumentException naming the tag received.
          if ("layout/checklist_input_date_item_0".equals(tag)) {
            return new ChecklistInputDateItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for checklist_input_date_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CHECKLISTINPUTITEM: {
          if ("layout/checklist_input_item_0".equals(tag)) {
            return new ChecklistInputItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for checklist_input_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CHECKLISTPICKITEM: {
          if ("layout/checklist_pick_item_0".equals(tag)) {
            return new ChecklistPickItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for checklist_pick_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FAULTINFOPICITEM: {
          if ("layout/fault_info_pic_item_0".equals(tag)) {
            return new FaultInfoPicItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fault_info_pic_item is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPICPREVIEW: {
          if ("layout/fragment_pic_preview_0".equals(tag)) {
            return new FragmentPicPreviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pic_preview is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTABLAYOUT: {
          if ("layout/fragment_tab_layout_0".equals(tag)) {
            return new FragmentTabLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_tab_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_PHOTODOCUMENTATION: {
          if ("layout/photo_documentation_0".equals(tag)) {
            return new PhotoDocumentationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for photo_documentation is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty input returns null before any lookup is done.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so even a known id whose first view has a tag falls through and
      // returns null; a first view without a tag still throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value returned for an unknown tag.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/photo_documentation_0" gives R.layout.photo_documentation; a tag
    // outside the seven keys gets null from the map and becomes 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id with no entry, and that null is returned unchanged;
    // ids 0 to 3 give the names listed in InnerBrLookup, which match the BR constants.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A new mapper instance is built on every call; nothing is cached.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Placed in a nested class so its table is filled only when the class is first used.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "checkItem");
      sKeys.put(2, "documentationInfo");
      sKeys.put(3, "handler");
    }
  }

  /**
   * Reverse of the layout table: it maps the tag of each layout's _0 variant to its R.layout id,
   * and these strings must equal the tags checked in getDataBinder.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      // Renaming a layout means changing this key, its INTERNAL_LAYOUT_ID_LOOKUP entry and its tag
      // check in the switch at the same time.
      sKeys.put("layout/checklist_input_date_item_0", R.layout.checklist_input_date_item);
      sKeys.put("layout/checklist_input_item_0", R.layout.checklist_input_item);
      sKeys.put("layout/checklist_pick_item_0", R.layout.checklist_pick_item);
      sKeys.put("layout/fault_info_pic_item_0", R.layout.fault_info_pic_item);
      sKeys.put("layout/fragment_pic_preview_0", R.layout.fragment_pic_preview);
      sKeys.put("layout/fragment_tab_layout_0", R.layout.fragment_tab_layout);
      sKeys.put("layout/photo_documentation_0", R.layout.photo_documentation);
    }
  }
}
