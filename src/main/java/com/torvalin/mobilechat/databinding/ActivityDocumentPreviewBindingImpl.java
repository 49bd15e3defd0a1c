/*
 * Concrete binding for activity_document_preview whose public constructor walks the inflated
 * hierarchy once with mapBindings, using sViewsWithIds to put each view with an id into a fixed
 * slot, and passes those slots to the parent as typed view fields. The layout binds no
 * expressions, so the dirty-flag cycle is minimal: invalidateAll sets a flag and requests a
 * rebind, executeBindings only clears it, and hasPendingBindings reports whether it is still set.
 * The handler variable is only stored, and changing it schedules no rebind.
 */
package com.torvalin.mobilechat.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.torvalin.mobilechat.BR;
import com.torvalin.mobilechat.R;

public class ActivityDocumentPreviewBindingImpl extends ActivityDocumentPreviewBinding  {

    /**
     * The layout has no include tags, so mapBindings gets no included-layout table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slot 0 is kept for the root
        // ConstraintLayout, so five ids plus the root give the 6 passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.topNavigationView, 1);
        sViewsWithIds.put(R.id.previewImagePreview, 2);
        sViewsWithIds.put(R.id.previewPdfView, 3);
        sViewsWithIds.put(R.id.previewTxtFileView, 4);
        sViewsWithIds.put(R.id.previewNoFile, 5);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ActivityDocumentPreviewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityDocumentPreviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable local fields, since nothing is observed; bindings[2] becomes
        // previewImagePreview because R.id.previewImagePreview was mapped to slot 2.
        super(bindingComponent, root, 0
            , (com.alexvasilkov.gestures.views.GestureImageView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (com.github.barteksc.pdfviewer.PDFView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (com.torvalin.mobilechat.views.TopNavigationView) bindings[1]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the root view's plain tag before setRootTag attaches this binding to the root, so
        // a later lookup on that view can return this instance.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so executeBindings runs once on the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning a nonzero value is what makes hasPendingBindings return true until
                // executeBindings clears it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts, including the all-ones value the field starts with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.handler is accepted; any other id returns false, telling the caller this binding
        // has no such variable, and a value of the wrong type throws ClassCastException.
        if (BR.handler == variableId) {
            setHandler((com.torvalin.mobilechat.activity.DocumentPreviewActivity) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setHandler(@Nullable com.torvalin.mobilechat.activity.DocumentPreviewActivity Handler) {
        // Sets no dirty flag and requests no rebind, since executeBindings reads nothing from the
        // handler.
        this.mHandler = Handler;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only resets the flags; no view property is set because there are no binding
            // expressions.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
