/*
 * Holds the views of the photo_documentation layout and the two bindable variables that the layout
 * reads, documentationInfo and handler. The getters return the stored fields directly, while the
 * setters are abstract so the subclass can mark its dirty flag and request a rebind. The static
 * inflate and bind overloads mirror those of the other bindings: the ones without a component use
 * DataBindingUtil's default component and forward to the deprecated overloads, which inflate or
 * bind R.layout.photo_documentation.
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
 * Binding for the photo_documentation layout. Each final field is a child view, filled once in the constructor.
 */
public abstract class PhotoDocumentationBinding extends ViewDataBinding {
  @Nullable
  public final android.widget.ImageView faultLevelIcon;

  @NonNull
  public final android.widget.TextView title;

  @NonNull
  public final android.widget.TextView subTitle;

  @NonNull
  public final android.widget.TextView topExtraDetails;

  @NonNull
  public final android.widget.EditText explanationInput;

  @NonNull
  public final android.widget.GridView picGalery;

  @NonNull
  public final android.widget.Button takePicBtn;

  @NonNull
  public final android.widget.Button confirmBtn;

  @NonNull
  public final android.widget.FrameLayout photoDocumentationFragmentPlaceholder;

  /**
   * The subclass's executeBindings reads these two fields. Write them only through the setters; a
   * direct assignment sets no dirty bit, so the views would not be updated.
   */
  @Bindable
  protected com.torvalin.cvs_fragments.checklist.APhotoDocumentationFragment.DocumentationInfo mDocumentationInfo;

  @Bindable
  protected com.torvalin.cvs_fragments.checklist.APhotoDocumentationFragment mHandler;

  /**
   * Views are stored in the order given. The subclass passes them from its bindings array slots 1
   * to 9 in this same order.
   */
  protected PhotoDocumentationBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView faultLevelIcon, android.widget.TextView title, android.widget.TextView subTitle, android.widget.TextView topExtraDetails, android.widget.EditText explanationInput, android.widget.GridView picGalery, android.widget.Button takePicBtn, android.widget.Button confirmBtn, android.widget.FrameLayout photoDocumentationFragmentPlaceholder) {
    super(_bindingComponent, _root, _localFieldCount);
    this.faultLevelIcon = faultLevelIcon;
    this.title = title;
    this.subTitle = subTitle;
    this.topExtraDetails = topExtraDetails;
    this.explanationInput = explanationInput;
    this.picGalery = picGalery;
    this.takePicBtn = takePicBtn;
    this.confirmBtn = confirmBtn;
    this.photoDocumentationFragmentPlaceholder = photoDocumentationFragmentPlaceholder;
  }

  /**
   * The getter below returns whatever was last passed here, null included.
   */
  public abstract void setDocumentationInfo(@Nullable com.torvalin.cvs_fragments.checklist.APhotoDocumentationFragment.DocumentationInfo documentationInfo);

  @Nullable
  public com.torvalin.cvs_fragments.checklist.APhotoDocumentationFragment.DocumentationInfo getDocumentationInfo() {
    return mDocumentationInfo;
  }

  /**
   * As with setDocumentationInfo, the subclass decides how a change triggers a rebind.
   */
  public abstract void setHandler(@Nullable com.torvalin.cvs_fragments.checklist.APhotoDocumentationFragment handler);

  @Nullable
  public com.torvalin.cvs_fragments.checklist.APhotoDocumentationFragment getHandler() {
    return mHandler;
  }

  @NonNull
  public static PhotoDocumentationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Only the component is defaulted; parent and attachToRoot pass through unchanged.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PhotoDocumentationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PhotoDocumentationBinding>inflateInternal(inflater, R.layout.photo_documentation, root, attachToRoot, component);
  }

  @NonNull
  public static PhotoDocumentationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PhotoDocumentationBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // A null parent with attachToRoot false returns an unattached root.
    return ViewDataBinding.<PhotoDocumentationBinding>inflateInternal(inflater, R.layout.photo_documentation, null, false, component);
  }

  public static PhotoDocumentationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PhotoDocumentationBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if the view was inflated from photo_documentation.
    return (PhotoDocumentationBinding)bind(component, view, R.layout.photo_documentation);
  }
}
