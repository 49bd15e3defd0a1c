/*
 * Typed handle on the fragment_pic_preview layout, whose one child view is the picPreview
 * ImageView. PicPreviewFragment inflates it with its container and attachToRoot false, then loads
 * an image into picPreview. The other overloads follow the same pattern as the other bindings,
 * using DataBindingUtil's default component unless one is given.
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
 * Binding for the fragment_pic_preview layout. Each final field is a child view, filled once in the constructor.
 */
public abstract class FragmentPicPreviewBinding extends ViewDataBinding {
  /**
   * The only child view exposed; the fragment sets its image from a path argument.
   */
  @NonNull
  public final android.widget.ImageView picPreview;

  /**
   * Called by a subclass with the view it found by id.
   */
  protected FragmentPicPreviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView picPreview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.picPreview = picPreview;
  }

  @NonNull
  public static FragmentPicPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPicPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.fragment_pic_preview and returns the binding for its root.
    return ViewDataBinding.<FragmentPicPreviewBinding>inflateInternal(inflater, R.layout.fragment_pic_preview, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPicPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentPicPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<FragmentPicPreviewBinding>inflateInternal(inflater, R.layout.fragment_pic_preview, null, false, component);
  }

  /**
   * Wraps an existing view instead of inflating; it must come from fragment_pic_preview.
   */
  public static FragmentPicPreviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPicPreviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from fragment_pic_preview.
    return (FragmentPicPreviewBinding)bind(component, view, R.layout.fragment_pic_preview);
  }
}
