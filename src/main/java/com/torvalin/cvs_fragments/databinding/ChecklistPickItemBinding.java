/*
 * Typed handle on a checklist_pick_item view: a description, camera and comment icons, a radio
 * group with four condition buttons, a barrier and a divider, plus one data variable, checkItem.
 * The variable is read with getCheckItem and written only through the abstract setCheckItem, whose
 * subclass also schedules the rebind that shows or hides the icons. The inflate and bind overloads
 * mirror the other bindings and return this layout's binding.
 */
package com.torvalin.cvs_fragments.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torvalin.cvs_fragments.R;

/**
 * Binding for the checklist_pick_item layout. Each final field is a child view, filled once in the constructor.
 */
public abstract class ChecklistPickItemBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.TextView itemDescription;

  /**
   * Shown or hidden by the subclass from checkItem's photos directory.
   */
  @NonNull
  public final android.widget.ImageView cameraIcon;

  /**
   * Shown or hidden by the subclass from checkItem's fault explanation.
   */
  @NonNull
  public final android.widget.ImageView commentIcon;

  @NonNull
  public final android.widget.RadioGroup radioGroup;

  @NonNull
  public final android.widget.RadioButton ok;

  @NonNull
  public final android.widget.RadioButton warning;

  @NonNull
  public final android.widget.RadioButton error;

  @NonNull
  public final android.widget.RadioButton notAvailable;

  /**
   * A ConstraintLayout Barrier: a layout helper, not a drawn view.
   */
  @NonNull
  public final androidx.constraintlayout.widget.Barrier pickItemBottom;

  @NonNull
  public final android.view.View dividerLine;

  /**
   * Assigned directly only by setCheckItem; a bare write here would not mark the binding dirty, so
   * the icons would not change.
   */
  @Bindable
  protected com.torvalin.cvs_fragments.checklist.ChecklistItem mCheckItem;

  protected ChecklistPickItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.TextView itemDescription, android.widget.ImageView cameraIcon, android.widget.ImageView commentIcon, android.widget.RadioGroup radioGroup, android.widget.RadioButton ok, android.widget.RadioButton warning, android.widget.RadioButton error, android.widget.RadioButton notAvailable, androidx.constraintlayout.widget.Barrier pickItemBottom, android.view.View dividerLine) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemDescription = itemDescription;
    this.cameraIcon = cameraIcon;
    this.commentIcon = commentIcon;
    this.radioGroup = radioGroup;
    this.ok = ok;
    this.warning = warning;
    this.error = error;
    this.notAvailable = notAvailable;
    this.pickItemBottom = pickItemBottom;
    this.dividerLine = dividerLine;
  }

  /**
   * Implementations store the item, set its dirty bit and request a rebind; null hides both icons.
   */
  public abstract void setCheckItem(@Nullable com.torvalin.cvs_fragments.checklist.ChecklistItem checkItem);

  /**
   * The last value passed to setCheckItem, or null before any call.
   */
  @Nullable
  public com.torvalin.cvs_fragments.checklist.ChecklistItem getCheckItem() {
    return mCheckItem;
  }

  @NonNull
  public static ChecklistPickItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot false leaves adding the view to the caller; root still gives layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChecklistPickItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ChecklistPickItemBinding>inflateInternal(inflater, R.layout.checklist_pick_item, root, attachToRoot, component);
  }

  @NonNull
  public static ChecklistPickItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChecklistPickItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent at all.
    return ViewDataBinding.<ChecklistPickItemBinding>inflateInternal(inflater, R.layout.checklist_pick_item, null, false, component);
  }

  public static ChecklistPickItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChecklistPickItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from checklist_pick_item.
    return (ChecklistPickItemBinding)bind(component, view, R.layout.checklist_pick_item);
  }
}
