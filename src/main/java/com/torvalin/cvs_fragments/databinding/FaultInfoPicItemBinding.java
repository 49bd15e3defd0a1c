/*
 * Typed handle on a fault_info_pic_item view: a small preview image, a circular progress bar and a
 * delete icon. The inflate overloads pass this layout id to ViewDataBinding.inflateInternal, and
 * the bind overloads wrap a view already inflated from it; the forms without a component use
 * DataBindingUtil's default.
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
 * Binding for the fault_info_pic_item layout. Each final field is a child view, filled once in the constructor.
 */
public abstract class FaultInfoPicItemBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView smallPicPreview;

  /**
   * A ProgressBar; nothing in this binding changes its state.
   */
  @NonNull
  public final android.widget.ProgressBar progressCircular;

  @NonNull
  public final android.widget.ImageView deletePic;

  /**
   * Subclasses pass the views in this order: preview, progress bar, delete icon.
   */
  protected FaultInfoPicItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView smallPicPreview, android.widget.ProgressBar progressCircular, android.widget.ImageView deletePic) {
    super(_bindingComponent, _root, _localFieldCount);
    this.smallPicPreview = smallPicPreview;
    this.progressCircular = progressCircular;
    this.deletePic = deletePic;
  }

  /**
   * attachToRoot false returns the view unattached; root only supplies layout parameters.
   */
  @NonNull
  public static FaultInfoPicItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FaultInfoPicItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // The deprecated four-argument form, which the three-argument one calls with the default
    // component.
    return ViewDataBinding.<FaultInfoPicItemBinding>inflateInternal(inflater, R.layout.fault_info_pic_item, root, attachToRoot, component);
  }

  @NonNull
  public static FaultInfoPicItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FaultInfoPicItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Parent null and attachToRoot false: the view gets no container's layout parameters.
    return ViewDataBinding.<FaultInfoPicItemBinding>inflateInternal(inflater, R.layout.fault_info_pic_item, null, false, component);
  }

  /**
   * Expects a view inflated from fault_info_pic_item.
   */
  public static FaultInfoPicItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FaultInfoPicItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from fault_info_pic_item.
    return (FaultInfoPicItemBinding)bind(component, view, R.layout.fault_info_pic_item);
  }
}
