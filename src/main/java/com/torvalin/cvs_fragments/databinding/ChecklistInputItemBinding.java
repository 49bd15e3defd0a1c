/*
 * Typed handle on a checklist_input_item view: a description label, an editable input, a unit
 * label and a divider. The inflate overloads differ only in parent, attach flag and component, and
 * all reach ViewDataBinding.inflateInternal with this layout id; the bind overloads wrap a view
 * that already exists.
 */
package com.torvalin.cvs_fragments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvalin.cvs_fragments.R;

/**
 * Binding for the checklist_input_item layout. Each final field is a child view, filled once in the constructor.
 */
public abstract class ChecklistInputItemBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView itemDescription;

  /**
   * EditText: the value is typed here, while unit is a separate TextView.
   */
  @NonNull
  public final android.widget.EditText itemInput;

  @NonNull
  public final android.widget.TextView unit;

  @NonNull
  public final android.view.View dividerLine;

  /**
   * Subclasses pass the views in this order: description, input, unit, divider.
   */
  protected ChecklistInputItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView itemDescription, android.widget.EditText itemInput, android.widget.TextView unit, android.view.View dividerLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemDescription = itemDescription;
    this.itemInput = itemInput;
    this.unit = unit;
    this.dividerLine = dividerLine;
  }

  /**
   * Delegates with DataBindingUtil's default component; pass attachToRoot false when the caller
   * will add the view to a parent itself.
   */
  @NonNull
  public static ChecklistInputItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChecklistInputItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ChecklistInputItemBinding>inflateInternal(inflater, R.layout.checklist_input_item, root, attachToRoot, component);
  }

  @NonNull
  public static ChecklistInputItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChecklistInputItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // root is null and attachToRoot false here, so the view has no parent until one adds it.
    return ViewDataBinding.<ChecklistInputItemBinding>inflateInternal(inflater, R.layout.checklist_input_item, null, false, component);
  }

  public static ChecklistInputItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated variant taking an explicit component; bind(view) calls it with the default.
   */
  @Deprecated
  public static ChecklistInputItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from checklist_input_item.
    return (ChecklistInputItemBinding)bind(component, view, R.layout.checklist_input_item);
  }
}
