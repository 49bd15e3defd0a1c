/*
 * Typed handle on a checklist_input_date_item view: a description label, a date label and a
 * divider. Each inflate or bind overload ends in a ViewDataBinding call that inflates or maps the
 * layout and returns its binding; the overloads without a component pass DataBindingUtil's default
 * one.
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
 * Binding for the checklist_input_date_item layout. Each final field is a child view, filled once in the constructor.
 */
public abstract class ChecklistInputDateItemBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView itemDescription;

  /**
   * A TextView, not an EditText: the date is shown here, not typed.
   */
  @NonNull
  public final android.widget.TextView itemInputDate;

  @NonNull
  public final android.view.View dividerLine;

  /**
   * Called only from a subclass that has already found the three views; _localFieldCount counts
   * observed fields and goes to ViewDataBinding unchanged.
   */
  protected ChecklistInputDateItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView itemDescription, android.widget.TextView itemInputDate, android.view.View dividerLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemDescription = itemDescription;
    this.itemInputDate = itemInputDate;
    this.dividerLine = dividerLine;
  }

  /**
   * With attachToRoot false the new view is not added to root; root then only supplies layout
   * parameters.
   */
  @NonNull
  public static ChecklistInputDateItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChecklistInputDateItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ChecklistInputDateItemBinding>inflateInternal(inflater, R.layout.checklist_input_date_item, root, attachToRoot, component);
  }

  @NonNull
  public static ChecklistInputDateItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChecklistInputDateItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // No parent is given, so the root view gets no layout parameters from a container.
    return ViewDataBinding.<ChecklistInputDateItemBinding>inflateInternal(inflater, R.layout.checklist_input_date_item, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout instead of inflating a new one.
   */
  public static ChecklistInputDateItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChecklistInputDateItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from checklist_input_date_item.
    return (ChecklistInputDateItemBinding)bind(component, view, R.layout.checklist_input_date_item);
  }
}
