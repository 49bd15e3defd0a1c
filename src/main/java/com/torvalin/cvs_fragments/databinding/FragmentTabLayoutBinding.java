/*
 * Exposes the three child views of the fragment_tab_layout layout (a TabLayout, a ViewPager and a
 * Button) and the static ways to get a binding for it. The inflate overloads without a component
 * fill in DataBindingUtil's default component and forward to the deprecated overloads, which
 * inflate R.layout.fragment_tab_layout through inflateInternal. bind works the same way for a view
 * that already exists. A concrete subclass supplies the views through the protected constructor.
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
 * Binding for the fragment_tab_layout layout. Each final field is a child view, filled once in the constructor.
 */
public abstract class FragmentTabLayoutBinding extends ViewDataBinding {
  @NonNull
  public final com.google.android.material.tabs.TabLayout tabs;

  @NonNull
  public final androidx.viewpager.widget.ViewPager tabsViewpager;

  @NonNull
  public final android.widget.Button tabsButton;

  /**
   * _localFieldCount goes straight to ViewDataBinding, and the three views are stored exactly as
   * given, with no null checks.
   */
  protected FragmentTabLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      com.google.android.material.tabs.TabLayout tabs, androidx.viewpager.widget.ViewPager tabsViewpager, android.widget.Button tabsButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tabs = tabs;
    this.tabsViewpager = tabsViewpager;
    this.tabsButton = tabsButton;
  }

  @NonNull
  public static FragmentTabLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Only the component is defaulted; parent and attachToRoot pass through unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTabLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTabLayoutBinding>inflateInternal(inflater, R.layout.fragment_tab_layout, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTabLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTabLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with attachToRoot false returns a root that is not added to any ViewGroup and
    // gets no layout params from a parent. Use the overload with root when those are needed.
    return ViewDataBinding.<FragmentTabLayoutBinding>inflateInternal(inflater, R.layout.fragment_tab_layout, null, false, component);
  }

  public static FragmentTabLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTabLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from fragment_tab_layout.
    return (FragmentTabLayoutBinding)bind(component, view, R.layout.fragment_tab_layout);
  }
}
