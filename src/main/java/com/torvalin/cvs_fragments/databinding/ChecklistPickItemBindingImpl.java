/*
 * Binds one ChecklistItem to a checklist_pick_item row: setCheckItem stores it and requests a
 * rebind, and executeBindings then sets the two icon visibilities from it. Two dirty bits drive
 * this, 0x1 for a new checkItem and 0x2 for invalidateAll; executeBindings acts when either is
 * set, then clears both. All other views are only looked up by id and receive no data here.
 */
package com.torvalin.cvs_fragments.databinding;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.torvalin.cvs_fragments.BR;
import com.torvalin.cvs_fragments.R;
import com.torvalin.cvs_fragments.checklist.ChecklistItem;

/**
 * checklist_pick_item: camera_icon shows when checkItem has photos, comment_icon when it has a
 * fault explanation.
 */
public class ChecklistPickItemBindingImpl extends ChecklistPickItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root layout.
        sViewsWithIds = new android.util.SparseIntArray();
        // Indices 1 to 10 follow the cast order in the private constructor; index 0 is the root.
        sViewsWithIds.put(R.id.item_description, 1);
        sViewsWithIds.put(R.id.camera_icon, 2);
        sViewsWithIds.put(R.id.comment_icon, 3);
        sViewsWithIds.put(R.id.radio_group, 4);
        sViewsWithIds.put(R.id.ok, 5);
        sViewsWithIds.put(R.id.warning, 6);
        sViewsWithIds.put(R.id.error, 7);
        sViewsWithIds.put(R.id.not_available, 8);
        sViewsWithIds.put(R.id.pick_item_bottom, 9);
        sViewsWithIds.put(R.id.divider_line, 10);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ChecklistPickItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots: the root plus ten ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ChecklistPickItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.RadioGroup) bindings[4]
            , (android.widget.RadioButton) bindings[5]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioButton) bindings[7]
            , (android.widget.RadioButton) bindings[8]
            , (androidx.constraintlayout.widget.Barrier) bindings[9]
            , (android.view.View) bindings[10]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x2, not 0x1, yet executeBindings still recomputes the icons because
                // it tests the mask 0x3.
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Any other variable id returns false, telling the caller nothing was set.
        if (BR.checkItem == variableId) {
            setCheckItem((ChecklistItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCheckItem(@Nullable ChecklistItem CheckItem) {
        this.mCheckItem = CheckItem;
        synchronized(this) {
            // OR keeps a pending 0x2 bit; for example invalidateAll then setCheckItem leaves 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Notifies any listeners on this binding's checkItem property before the rebind is
        // scheduled.
        notifyPropertyChanged(BR.checkItem);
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
            // Copy then clear under the lock: a setCheckItem arriving during this pass sets fresh
            // bits for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ChecklistItem checkItem = mCheckItem;
        // These defaults stay when checkItem is null, so a null item hides both icons.
        int cameraIconVisibility = View.GONE;
        int commentIconVisibility = View.GONE;

        // Example: after setCheckItem only, flags are 0x1 and 0x1 & 0x3 is nonzero, so both icons
        // are recomputed; with flags 0 this block is skipped.
        if ((dirtyFlags & 0x3L) != 0) {
            if (checkItem != null) {
                // @{checkItem.photosDir.isEmpty() ? View.GONE : View.VISIBLE}
                cameraIconVisibility = checkItem.getPhotosDir() != null && !checkItem.getPhotosDir().isEmpty() ? View.VISIBLE : View.GONE;
                // @{TextUtils.isEmpty(checkItem.faultExplanation) ? View.GONE : View.VISIBLE}
                commentIconVisibility = TextUtils.isEmpty(checkItem.getFaultExplanation()) ? View.GONE : View.VISIBLE;
            }
            // Set on every pass through this block, so an item whose photos directory became empty
            // hides a camera icon shown earlier.
            this.cameraIcon.setVisibility(cameraIconVisibility);
            this.commentIcon.setVisibility(commentIconVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): checkItem
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
