/*
 * Abstract data-binding class for the activity_document_preview layout, holding final references
 * to the five views the layout exposes by id plus a bindable handler variable of type
 * DocumentPreviewActivity. Every inflate overload ends in ViewDataBinding.inflateInternal with
 * that layout, and the bind overloads wrap a view that is already inflated; both return the
 * concrete subclass that located the views. Callers get an instance from one of these factories
 * and then pass the activity through setHandler, which subclasses implement.
 */
package com.torvalin.mobilechat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.torvalin.mobilechat.R;
import com.torvalin.mobilechat.activity.DocumentPreviewActivity;
import com.torvalin.mobilechat.views.TopNavigationView;
import com.github.barteksc.pdfviewer.PDFView;

public abstract class ActivityDocumentPreviewBinding extends ViewDataBinding {
  @NonNull
  public final GestureImageView previewImagePreview;

  @NonNull
  public final TextView previewNoFile;

  @NonNull
  public final PDFView previewPdfView;

  @NonNull
  public final TextView previewTxtFileView;

  @NonNull
  public final TopNavigationView topNavigationView;

  /**
   * Read back through getHandler and assigned only by the subclass's setHandler.
   */
  @Bindable
  protected DocumentPreviewActivity mHandler;

  /**
   * Receives views the subclass has already found in the hierarchy; the first three arguments are
   * passed straight to the ViewDataBinding constructor.
   */
  protected ActivityDocumentPreviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      GestureImageView previewImagePreview, TextView previewNoFile, PDFView previewPdfView,
      TextView previewTxtFileView, TopNavigationView topNavigationView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.previewImagePreview = previewImagePreview;
    this.previewNoFile = previewNoFile;
    this.previewPdfView = previewPdfView;
    this.previewTxtFileView = previewTxtFileView;
    this.topNavigationView = topNavigationView;
  }

  public abstract void setHandler(@Nullable DocumentPreviewActivity Handler);

  @Nullable
  public DocumentPreviewActivity getHandler() {
    return mHandler;
  }

  @NonNull
  public static ActivityDocumentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default binding component from DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDocumentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a null root the inflated views are not attached to any parent and take no layout
    // parameters from one.
    return ViewDataBinding.<ActivityDocumentPreviewBinding>inflateInternal(inflater, R.layout.activity_document_preview, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDocumentPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDocumentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must place the root view
    // itself, for example through setContentView.
    return ViewDataBinding.<ActivityDocumentPreviewBinding>inflateInternal(inflater, R.layout.activity_document_preview, null, false, component);
  }

  public static ActivityDocumentPreviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDocumentPreviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the data-binding mapper which binding class to create for the view; the
    // result is then cast to this type.
    return (ActivityDocumentPreviewBinding)bind(component, view, R.layout.activity_document_preview);
  }
}
