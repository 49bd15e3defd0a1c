/*
 * Binds a list of checklist items into a RecyclerView and writes user edits straight back into the
 * shared ChecklistItem objects. Select-state items get a radio-button row, and numeric and date
 * items get a text-input row. The view type comes from each item's Type id, so onCreateViewHolder
 * and onBindViewHolder switch on the same 0/1/2 values. Both holders look up their item by adapter
 * position at event time, then notify the AChecklistFragment: a condition pick or input edit calls
 * onCheckItemChanged, and picks and row taps call onCheckItemClicked. Binding detaches listeners
 * before setting view state, so filling a recycled row does not count as a user edit.
 */
package com.torvalin.cvs_fragments.checklist;

import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torvalin.cvs_fragments.R;
import com.torvalin.cvs_fragments.checklist.ChecklistItem.ChecklistItemCondition;
import com.torvalin.cvs_fragments.databinding.ChecklistInputItemBinding;
import com.torvalin.cvs_fragments.databinding.ChecklistPickItemBinding;

import java.util.List;

import static com.torvalin.cvs_fragments.checklist.ChecklistItem.ChecklistItemCondition.ERROR;
import static com.torvalin.cvs_fragments.checklist.ChecklistItem.ChecklistItemCondition.NOT_AVAILABLE;
import static com.torvalin.cvs_fragments.checklist.ChecklistItem.ChecklistItemCondition.OK;
import static com.torvalin.cvs_fragments.checklist.ChecklistItem.ChecklistItemCondition.WARNING;

/**
 * The item list is held by reference and changed in place by the holders, so the caller's list
 * sees every pick and input edit.
 */
public class AssetChecklistItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ChecklistItem> checkItems;
    private AChecklistFragment assetChecklistFragment;
    /**
     * Conditions whose radio buttons are shown in select-state rows; null hides all four buttons.
     */
    private List<ChecklistItem.ChecklistItemCondition> supportedItemConditions;

    AssetChecklistItemAdapter(List<ChecklistItem> checkItems,
                              AChecklistFragment assetChecklistFragment,
                              List<ChecklistItem.ChecklistItemCondition> supportedItemConditions) {
        this.checkItems = checkItems;
        this.assetChecklistFragment = assetChecklistFragment;
        this.supportedItemConditions = supportedItemConditions;
    }

    /**
     * Swaps in a new list and rebinds every row; holders already on screen read from the new list
     * on their next event because they look items up through this field.
     */
    public void setCheckItems(List<ChecklistItem> checkItems) {
        this.checkItems = checkItems;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        View v;
        // 0 is Type.SELECT_STATE, 1 INPUT_TEXT_NUMERIC and 2 INPUT_DATE, matching getItemViewType.
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.checklist_pick_item, parent, false);
                // Visibility is set once per inflated row, not on bind; e.g. with
                // supportedItemConditions [OK, ERROR], the warning and not-available buttons are
                // GONE in every select-state row.
                v.findViewById(R.id.ok).setVisibility(supportedItemConditions != null && supportedItemConditions.contains(OK) ? View.VISIBLE : View.GONE);
                v.findViewById(R.id.warning).setVisibility(supportedItemConditions != null && supportedItemConditions.contains(WARNING) ? View.VISIBLE : View.GONE);
                v.findViewById(R.id.error).setVisibility(supportedItemConditions != null && supportedItemConditions.contains(ERROR) ? View.VISIBLE : View.GONE);
                v.findViewById(R.id.not_available).setVisibility(supportedItemConditions != null && supportedItemConditions.contains(NOT_AVAILABLE) ? View.VISIBLE : View.GONE);
                viewHolder = new ViewHolderSelectState(v);
                break;
            case 1:
            case 2: // date rows are edited as text here (their input holds the date text)
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.checklist_input_item, parent, false);
                viewHolder = new ViewHolderInput(v);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ChecklistItem checklistItem = checkItems.get(position);

        switch (viewHolder.getItemViewType()) {
            case 0:
                ViewHolderSelectState stateViewHolder = (ViewHolderSelectState) viewHolder;
                stateViewHolder.binding.setCheckItem(checklistItem);
                stateViewHolder.binding.itemDescription.setText(checklistItem.getDescription());
                // The listener is detached while the stored condition is applied, so check() or
                // clearCheck() here does not write back to the item or notify the fragment as if
                // the user had picked.
                stateViewHolder.binding.radioGroup.setOnCheckedChangeListener(null);

                // A null condition gives -1, and valid resource ids are positive, so > 0 separates
                // a real button id from that marker.
                int selectedPartId = vehiclePartConditionToId(checklistItem.getPartCondition());
                if (selectedPartId > 0) {
                    stateViewHolder.binding.radioGroup.check(selectedPartId);
                } else {
                    stateViewHolder.binding.radioGroup.clearCheck();
                }

                stateViewHolder.binding.radioGroup.setOnCheckedChangeListener(stateViewHolder);

                // The set is cloned from the current layout, which on a recycled row still carries
                // whatever the previous bind applied, so each branch below sets the comment icon's
                // constraints itself.
                ConstraintSet set = new ConstraintSet();
                ConstraintLayout constraintLayout = (ConstraintLayout) stateViewHolder.binding.getRoot();
                set.clone(constraintLayout);

                // With photos, the comment icon sits right of the camera icon, aligned to its top
                // and bottom, and the camera icon is tinted red when any photo failed to upload,
                // otherwise with the theme's vehicleChecklistItemForegroundColor.
                if(checklistItem.getPhotosDir() != null && !checklistItem.getPhotosDir().isEmpty()){
                    set.connect(R.id.comment_icon, ConstraintSet.START, R.id.camera_icon, ConstraintSet.END);
                    set.connect(R.id.comment_icon, ConstraintSet.TOP, R.id.camera_icon, ConstraintSet.TOP);
                    set.connect(R.id.comment_icon, ConstraintSet.BOTTOM, R.id.camera_icon, ConstraintSet.BOTTOM);
                    TypedValue theme = new TypedValue();
                    stateViewHolder.binding.getRoot().getContext().getTheme().resolveAttribute(R.attr.vehicleChecklistItemForegroundColor, theme, true);
                    int color;
                    if(checklistItem.hasPhotoUploadErrors()){
                        color = ContextCompat.getColor(stateViewHolder.binding.getRoot().getContext(), R.color.red);
                    } else {
                        // With resolveRefs true, data holds the attribute's resolved value, used
                        // here as the tint color.
                        color = theme.data;
                    }
                    ImageViewCompat.setImageTintList(stateViewHolder.binding.cameraIcon, ColorStateList.valueOf(color));
                } else {
                    // Without photos, camera-relative constraints left by an earlier bind are
                    // cleared and the comment icon is placed under the description, its start 8
                    // pixels in from the description's start.
                    set.clear(R.id.comment_icon, ConstraintSet.TOP);
                    set.clear(R.id.comment_icon, ConstraintSet.BOTTOM);
                    set.clear(R.id.comment_icon, ConstraintSet.START);
                    set.connect(R.id.comment_icon, ConstraintSet.START, R.id.item_description, ConstraintSet.START, 8);
                    set.connect(R.id.comment_icon, ConstraintSet.TOP, R.id.item_description, ConstraintSet.BOTTOM);
                }

                set.applyTo(constraintLayout);
                break;
            case 1:
            case 2:
                ViewHolderInput inputViewHolder = (ViewHolderInput) viewHolder;
                // All three watchers are removed before setText so filling the fields does not
                // reach afterTextChanged; they are re-added to all three afterwards, even though
                // the constructor attaches the watcher only to itemInput.
                inputViewHolder.binding.itemDescription.removeTextChangedListener(inputViewHolder);
                inputViewHolder.binding.itemInput.removeTextChangedListener(inputViewHolder);
                inputViewHolder.binding.unit.removeTextChangedListener(inputViewHolder);
                inputViewHolder.binding.itemDescription.setText(checklistItem.getDescription());
                inputViewHolder.binding.itemInput.setText(checklistItem.getInput());
                inputViewHolder.binding.unit.setText(checklistItem.getUnit());
                inputViewHolder.binding.itemDescription.addTextChangedListener(inputViewHolder);
                inputViewHolder.binding.itemInput.addTextChangedListener(inputViewHolder);
                inputViewHolder.binding.unit.addTextChangedListener(inputViewHolder);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The Type id becomes the view type, e.g. an INPUT_DATE item gives 2 and gets an input
        // row.
        return checkItems.get(position).getType().getId();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView requests no rows and the list lookups in
        // the other methods are not reached.
        return checkItems != null ? checkItems.size() : 0;
    }

    /**
     * Maps a condition to the radio button that shows it; null gives -1, which onBindViewHolder
     * turns into clearCheck.
     */
    private int vehiclePartConditionToId(ChecklistItemCondition partCondition) {
        if (partCondition == null) {
            return -1;
        }

        switch (partCondition) {
            case OK:
                return R.id.ok;
            case WARNING:
                return R.id.warning;
            case ERROR:
                return R.id.error;
            case NOT_AVAILABLE:
                return R.id.not_available;
        }

        return -1;
    }

    /**
     * Inverse of vehiclePartConditionToId; any other id, such as the -1 a RadioGroup reports when
     * cleared, gives null, which resets the item's condition.
     */
    private ChecklistItemCondition pickedItemIdToVehiclePart(int pickedItemId) {
        if (pickedItemId == R.id.error) {
            return ERROR;
        } else if (pickedItemId == R.id.warning) {
            return WARNING;
        } else if (pickedItemId == R.id.ok) {
            return OK;
        } else if (pickedItemId == R.id.not_available) {
            return NOT_AVAILABLE;
        }
        return null;
    }

    /**
     * Row holder for select-state items; it is both the RadioGroup's listener and the row's click
     * listener.
     */
    class ViewHolderSelectState extends RecyclerView.ViewHolder implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

        private ChecklistPickItemBinding binding;

        ViewHolderSelectState(@NonNull View itemView) {
            super(itemView);

            binding = ChecklistPickItemBinding.bind(itemView);
            binding.radioGroup.setOnCheckedChangeListener(this);
            binding.getRoot().setOnClickListener(this);
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int pos = getAdapterPosition();
            // NO_POSITION while the list is changed and not yet laid out again.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The condition is stored before the fragment is told, so onCheckItemChanged and
            // onCheckItemClicked both see the new value.
            checkItems.get(pos).setPartCondition(pickedItemIdToVehiclePart(checkedId));

            assetChecklistFragment.onCheckItemChanged();
            assetChecklistFragment.onCheckItemClicked(checkItems.get(pos), pos);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // A tap on the row reports the item without changing it.
            assetChecklistFragment.onCheckItemClicked(checkItems.get(pos), pos);
        }
    }

    /**
     * Row holder for numeric and date items; it watches text edits and copies the input field's
     * text into the item.
     */
    class ViewHolderInput extends RecyclerView.ViewHolder implements TextWatcher {
        private ChecklistInputItemBinding binding;

        ViewHolderInput(@NonNull View itemView) {
            super(itemView);
            binding = ChecklistInputItemBinding.bind(itemView);
            binding.itemInput.addTextChangedListener(this);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Stores the input field's edited text as the item's input on every change.
            int pos = getAdapterPosition();
            // Only edits to itemInput are kept: after a bind the same watcher is also on the
            // description and unit fields, and their Editables fail this identity check, so their
            // text is never stored.
            if (pos == RecyclerView.NO_POSITION || editable != binding.itemInput.getText()) {
                return;
            }
            checkItems.get(pos).setInput(editable.toString());
            // The fragment is notified on every keystroke, not only when editing ends.
            assetChecklistFragment.onCheckItemChanged();
        }

        /**
         * Only afterTextChanged is used; this and onTextChanged are left empty.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }
}
