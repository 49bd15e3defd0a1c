/*
 * Keeps the photo_documentation views in step with two variables, documentationInfo and handler,
 * using three bits of mDirtyFlags: 0x1 for documentationInfo, 0x2 for handler and 0x4 for a full
 * invalidate. The setters store a variable, set its bit, notify the property change and request a
 * rebind. executeBindings then takes and clears the bits under the lock and updates only the views
 * that depend on those bits. Edits in explanation_input flow back into documentationInfo through
 * an inverse listener.
 */
package com.torvalin.cvs_fragments.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.torvalin.cvs_fragments.BR;
import com.torvalin.cvs_fragments.R;
import com.torvalin.cvs_fragments.checklist.APhotoDocumentationFragment;

/**
 * photo_documentation: shows documentationInfo's texts, keeps explanation_input and
 * documentationInfo.comment in step both ways (@={documentationInfo.comment}) and sends the
 * button clicks to handler (@{handler::onTakePictureClick}, @{handler::onConfirmClick}).
 */
public class PhotoDocumentationBindingImpl extends PhotoDocumentationBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root layout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.fault_level_icon, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.sub_title, 3);
        sViewsWithIds.put(R.id.top_extra_details, 4);
        sViewsWithIds.put(R.id.explanation_input, 5);
        sViewsWithIds.put(R.id.pic_galery, 6);
        sViewsWithIds.put(R.id.take_pic_btn, 7);
        sViewsWithIds.put(R.id.confirm_btn, 8);
        // Nine ids plus the root give the array size of 10 passed to mapBindings.
        sViewsWithIds.put(R.id.photo_documentation_fragment_placeholder, 9);
    }
    // views
    @NonNull
    private final FrameLayout mboundView0;
    // listeners
    private OnClickListenerImpl mHandlerOnTakePictureClickAndroidViewViewOnClickListener;
    /**
     * Both listeners are created on the first rebind that has a non-null handler and are reused
     * after that; only their target fragment changes.
     */
    private OnClickListenerImpl1 mHandlerOnConfirmClickAndroidViewViewOnClickListener;
    // Inverse Binding Event Handlers
    private InverseBindingListener explanationInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of documentationInfo.comment
            String callbackArg_0 = TextViewBindingAdapter.getTextString(explanationInput);
            // mDocumentationInfo is read at the moment of the edit, not when the watcher was
            // attached. Text typed while it is null is dropped.
            APhotoDocumentationFragment.DocumentationInfo documentationInfo = mDocumentationInfo;
            if (documentationInfo != null) {
                documentationInfo.setComment(callbackArg_0);
            }
        }
    };

    public PhotoDocumentationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private PhotoDocumentationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.EditText) bindings[5]
            , (android.widget.GridView) bindings[6]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[8]
            , (android.widget.FrameLayout) bindings[9]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 alone refreshes everything because it overlaps both the 0x5 and 0x6 masks in
                // executeBindings. The texts, click listeners and text watcher are all set on the
                // next batch.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only the two declared ids return true, and any other id is reported as not set. A value
        // of the wrong type for a known id throws a ClassCastException in the cast.
        boolean variableSet = true;
        if (BR.documentationInfo == variableId) {
            setDocumentationInfo((APhotoDocumentationFragment.DocumentationInfo) variable);
        }
        else if (BR.handler == variableId) {
            setHandler((APhotoDocumentationFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setDocumentationInfo(@Nullable APhotoDocumentationFragment.DocumentationInfo DocumentationInfo) {
        // The field is written before the bit is set, so the rebind requested below reads the new
        // value.
        this.mDocumentationInfo = DocumentationInfo;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Registered property-change callbacks hear of the change at once, but the views change
        // only when executeBindings runs.
        notifyPropertyChanged(BR.documentationInfo);
        super.requestRebind();
    }

    @Override
    public void setHandler(@Nullable APhotoDocumentationFragment Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // Bit 0x2 falls only under the 0x6 mask, so a new handler re-sets the click listeners
            // and leaves the texts alone.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and then zeroing under the lock means a setter that runs after this point
            // sets its bit again for the next batch instead of losing it.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        APhotoDocumentationFragment.DocumentationInfo documentationInfo = mDocumentationInfo;
        APhotoDocumentationFragment handler = mHandler;
        String documentationInfoTitle = null;
        String documentationInfoSubTitle = null;
        String documentationInfoTopExtraDetails = null;
        String documentationInfoInputHint = null;
        String documentationInfoComment = null;
        android.view.View.OnClickListener handlerOnTakePictureClickAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener handlerOnConfirmClickAndroidViewViewOnClickListener = null;

        // The 0x5 mask covers documentationInfo and the full invalidate. For example,
        // setDocumentationInfo(null) leaves 0x1, and 0x1 & 0x5 is nonzero, so all five strings
        // stay null and the views are cleared.
        if ((dirtyFlags & 0x5L) != 0) {
            if (documentationInfo != null) {
                documentationInfoTitle = documentationInfo.getTitle();
                documentationInfoSubTitle = documentationInfo.getSubTitle();
                documentationInfoTopExtraDetails = documentationInfo.getTopExtraDetails();
                documentationInfoInputHint = documentationInfo.getInputHint();
                documentationInfoComment = documentationInfo.getComment();
            }
        }
        // The 0x6 mask covers handler and the full invalidate. A null handler leaves both
        // listeners null, so the buttons lose their click listeners; a non-null one becomes the
        // target of the cached listeners.
        if ((dirtyFlags & 0x6L) != 0) {
            if (handler != null) {
                handlerOnTakePictureClickAndroidViewViewOnClickListener = (((mHandlerOnTakePictureClickAndroidViewViewOnClickListener == null) ? (mHandlerOnTakePictureClickAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mHandlerOnTakePictureClickAndroidViewViewOnClickListener).setValue(handler));
                handlerOnConfirmClickAndroidViewViewOnClickListener = (((mHandlerOnConfirmClickAndroidViewViewOnClickListener == null) ? (mHandlerOnConfirmClickAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mHandlerOnConfirmClickAndroidViewViewOnClickListener).setValue(handler));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {
            this.confirmBtn.setOnClickListener(handlerOnConfirmClickAndroidViewViewOnClickListener);
            this.takePicBtn.setOnClickListener(handlerOnTakePictureClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.explanationInput.setHint(documentationInfoInputHint);
            // TextViewBindingAdapter.setText leaves the view alone when the text is unchanged, so
            // writing back a comment the watcher just stored does not reset the cursor.
            TextViewBindingAdapter.setText(this.explanationInput, documentationInfoComment);
            TextViewBindingAdapter.setText(this.subTitle, documentationInfoSubTitle);
            TextViewBindingAdapter.setText(this.title, documentationInfoTitle);
            TextViewBindingAdapter.setText(this.topExtraDetails, documentationInfoTopExtraDetails);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // The watcher is attached only in batches that carry 0x4, that is, after construction
            // or invalidateAll. The setters never set that bit, so ordinary rebinds do not attach
            // it again.
            TextViewBindingAdapter.setTextWatcher(this.explanationInput, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, explanationInputandroidTextAttrChanged);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Target fragment for take-picture clicks, replaced on each rebind that has a non-null
         * handler.
         */
        private APhotoDocumentationFragment value;
        public OnClickListenerImpl setValue(APhotoDocumentationFragment value) {
            this.value = value;
            // Returns null for a null target, so the caller would get no listener rather than one
            // whose onClick dereferences null. executeBindings only calls it with a non-null
            // handler.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the click, together with the clicked view, to the fragment last set through
            // setValue.
            this.value.onTakePictureClick(arg0);
        }
    }
    /**
     * Same pattern as OnClickListenerImpl, but it forwards to onConfirmClick for the confirm
     * button.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private APhotoDocumentationFragment value;
        public OnClickListenerImpl1 setValue(APhotoDocumentationFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onConfirmClick(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): documentationInfo
        flag 1 (0x2L): handler
        flag 2 (0x4L): null
    flag mapping end*/
    //end
}
