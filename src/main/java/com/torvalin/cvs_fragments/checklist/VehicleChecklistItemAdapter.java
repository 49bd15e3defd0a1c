/*
 * Shows a list of checklist items in a RecyclerView, drawing each one as one of three row kinds
 * chosen by the item's type id: a radio group for picking a condition, a text field with a unit,
 * or a date field that opens a date picker. Each row writes the user's edit straight into the
 * shared item list and then calls the fragment's onCheckItemChanged. Pick rows also report
 * onCheckItemClicked. Binding detaches the row's listeners while it sets widget state, so filling
 * a row is not reported as a user edit. setCheckItems swaps the whole list and redraws every row.
 */
package com.torvalin.cvs_fragments.checklist;

import android.app.DatePickerDialog;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextUtils;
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
import com.torvalin.cvs_fragments.databinding.ChecklistInputDateItemBinding;
import com.torvalin.cvs_fragments.databinding.ChecklistInputItemBinding;
import com.torvalin.cvs_fragments.databinding.ChecklistPickItemBinding;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

@Deprecated
public class VehicleChecklistItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Items are edited in place, so the caller's list sees every change. The list may be null
     * until setCheckItems is called, which getItemCount allows for.
     */
    private List<ChecklistItem> checkItems;
    private AChecklistFragment vehicleChecklistFragment;
    /**
     * Read only when a pick row is created. It decides which of the four radio buttons exist in
     * that row.
     */
    private List<ChecklistItem.ChecklistItemCondition> supportedItemConditions;
    /**
     * One default-locale date format both renders the stored date in date rows and parses typed
     * input text when the date dialog opens.
     */
    private final java.text.DateFormat dateFormatInstance = DateFormat.getDateInstance();

    /**
     * Of the three TextWatcher callbacks, only afterTextChanged does work.
     */
    class ViewHolderInput extends RecyclerView.ViewHolder implements TextWatcher {
        private ChecklistInputItemBinding binding;

        ViewHolderInput(@NonNull View itemView) {
            super(itemView);

            binding = ChecklistInputItemBinding.bind(itemView);
            binding.itemInput.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The position is looked up on every change and not stored, because this holder is
            // reused for other rows.
            int adapterPosition = getBindingAdapterPosition();
            // NO_POSITION while the list is changed and not yet laid out again.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // Every keystroke stores the full current text on the item and notifies the fragment.
            checkItems.get(adapterPosition).setInput(s.toString());
            vehicleChecklistFragment.onCheckItemChanged();
        }
    }

    class ViewHolderInputDate extends RecyclerView.ViewHolder {
        private ChecklistInputDateItemBinding binding;

        ViewHolderInputDate(@NonNull View itemView) {
            super(itemView);
            binding = ChecklistInputDateItemBinding.bind(itemView);
            // Set once per holder. The position is read at click time, so a recycled holder edits
            // whichever item it shows now.
            binding.itemInputDate.setOnClickListener(v -> {
                if (getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // The date chosen in the dialog is stored on this captured item.
                ChecklistItem checklistItem = checkItems.get(getBindingAdapterPosition());
                String input = checklistItem.getInput();
                Date dateToEdit = new Date();
                // The dialog opens on the stored date the row shows; without one, on the input text.
                if (checklistItem.getInputDate() != null) {
                    dateToEdit = checklistItem.getInputDate();
                } else if (!TextUtils.isEmpty(input)) {
                    try {
                        // If the text does not parse, the error is logged and the dialog opens on
                        // the current date.
                        dateToEdit = dateFormatInstance.parse(input);
                    } catch (Exception ex) {
                        Timber.e(ex);
                    }
                }
                Calendar dateToPick = Calendar.getInstance();
                dateToPick.setTime(dateToEdit);
                DatePickerDialog dateDialog = new DatePickerDialog(itemView.getContext(),
                        R.style.VehicleChecklistDatePickerStyle,
                        (view, year, month, dayOfMonth) -> {
                            Calendar pickedDate = Calendar.getInstance();
                            // Only the date fields are set, so the time of day stays at the moment
                            // of picking. Months are zero-based on both sides: picking 5 March
                            // gives month 2.
                            pickedDate.set(year, month, dayOfMonth);
                            checklistItem.setInputDate(pickedDate.getTime());
                            // Redraws the row so onBindViewHolder formats and shows the new date.
                            notifyItemChanged(getBindingAdapterPosition());
                            vehicleChecklistFragment.onCheckItemChanged();
                        },
                        dateToPick.get(Calendar.YEAR),
                        dateToPick.get(Calendar.MONTH),
                        dateToPick.get(Calendar.DAY_OF_MONTH));
                dateDialog.show();
            });
        }
    }

    /**
     * Listens both to the radio group and to taps on the whole row.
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
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            ChecklistItem item = checkItems.get(adapterPosition);
            // Any id other than the four buttons, such as -1 when the group is cleared, maps to a
            // null condition.
            ChecklistItem.ChecklistItemCondition pickedPartCondition = pickedItemIdToVehiclePart(checkedId);
            item.setPartCondition(pickedPartCondition);
            vehicleChecklistFragment.onCheckItemChanged();
            // The fragment first hears that an item changed, then gets the same item and position
            // as a click.
            vehicleChecklistFragment.onCheckItemClicked(checkItems.get(adapterPosition), adapterPosition);
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // A tap on the row reports a click without changing the condition.
            vehicleChecklistFragment.onCheckItemClicked(checkItems.get(adapterPosition), adapterPosition);
        }
    }

    VehicleChecklistItemAdapter(List<ChecklistItem> checkItems,
                                AChecklistFragment vehicleChecklistFragment,
                                List<ChecklistItem.ChecklistItemCondition> supportedItemConditions) {
        this.checkItems = checkItems;
        this.vehicleChecklistFragment = vehicleChecklistFragment;
        this.supportedItemConditions = supportedItemConditions;
    }

    /**
     * Keeps the given list itself rather than a copy, and rebinds all rows.
     */
    public void setCheckItems(List<ChecklistItem> data) {
        checkItems = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view types: 0 = pick, 1 = input, 2 = input date
        switch (viewType) {
            case 1: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.checklist_input_item, parent, false);
                return new ViewHolderInput(itemView);
            }

            // A pick row shows only the radio buttons whose condition is in
            // supportedItemConditions. A null list hides all four.
            case 0: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.checklist_pick_item, parent, false);

                //will show/hide them
                itemView.findViewById(R.id.ok).setVisibility(supportedItemConditions != null && supportedItemConditions.contains(ChecklistItem.ChecklistItemCondition.OK) ? View.VISIBLE : View.GONE);
                itemView.findViewById(R.id.warning).setVisibility(supportedItemConditions != null && supportedItemConditions.contains(ChecklistItem.ChecklistItemCondition.WARNING) ? View.VISIBLE : View.GONE);
                itemView.findViewById(R.id.error).setVisibility(supportedItemConditions != null && supportedItemConditions.contains(ChecklistItem.ChecklistItemCondition.ERROR) ? View.VISIBLE : View.GONE);
                itemView.findViewById(R.id.not_available).setVisibility(supportedItemConditions != null && supportedItemConditions.contains(ChecklistItem.ChecklistItemCondition.NOT_AVAILABLE) ? View.VISIBLE : View.GONE);

                return new ViewHolderSelectState(itemView);
            }

            case 2: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.checklist_input_date_item, parent, false);
                return new ViewHolderInputDate(itemView);
            }

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's view type, not the item, decides which branch runs. getItemViewType makes
        // the two agree.
        ChecklistItem item = checkItems.get(position);

        switch (holder.getItemViewType()) {
            case 0: {
                ViewHolderSelectState vh = (ViewHolderSelectState) holder;
                vh.binding.setCheckItem(item);
                vh.binding.itemDescription.setText(item.getDescription());

                // Without this, check or clearCheck would fire onCheckedChanged and report a
                // change and a click that the user never made.
                vh.binding.radioGroup.setOnCheckedChangeListener(null);
                int targetId = vehiclePartConditionToId(item.getPartCondition());
                // vehiclePartConditionToId gives -1 when no condition is set. Resource ids are
                // positive, so a value above zero means a button to check.
                if (targetId > 0) {
                    vh.binding.radioGroup.check(targetId);
                } else {
                    vh.binding.radioGroup.clearCheck();
                }
                vh.binding.radioGroup.setOnCheckedChangeListener(vh);

                // The constraints are cloned from the row as it is now, because a recycled row may
                // have been laid out in the other mode.
                ConstraintSet set = new ConstraintSet();
                ConstraintLayout row = (ConstraintLayout) vh.binding.getRoot();

                set.clone(row);
                // With photos, the comment icon sits to the right of the camera icon at the same
                // height. The camera is tinted with the theme's foreground colour, or red when
                // uploads failed.
                if (item.getPhotosDir() != null && !item.getPhotosDir().isEmpty()) {
                    set.connect(R.id.comment_icon, ConstraintSet.LEFT, R.id.camera_icon, ConstraintSet.RIGHT);
                    set.connect(R.id.comment_icon, ConstraintSet.TOP, R.id.camera_icon, ConstraintSet.TOP);
                    set.connect(R.id.comment_icon, ConstraintSet.BOTTOM, R.id.camera_icon, ConstraintSet.BOTTOM);

                    TypedValue vehicleChecklistItemForegroundColor = new TypedValue();
                    vh.binding.getRoot().getContext().getTheme().resolveAttribute(R.attr.vehicleChecklistItemForegroundColor, vehicleChecklistItemForegroundColor, true);

                    int cameraTintColor = vehicleChecklistItemForegroundColor.data;
                    if (item.hasPhotoUploadErrors()) {
                        cameraTintColor = ContextCompat.getColor(vh.binding.getRoot().getContext(), R.color.red);
                    }
                    ImageViewCompat.setImageTintList(vh.binding.cameraIcon, ColorStateList.valueOf(cameraTintColor));
                } else {
                    // Without photos, the comment icon's old links to the camera are cleared
                    // first. It is then placed under the description, 8 from its left edge.
                    set.clear(R.id.comment_icon, ConstraintSet.TOP);
                    set.clear(R.id.comment_icon, ConstraintSet.BOTTOM);
                    set.clear(R.id.comment_icon, ConstraintSet.LEFT);

                    set.connect(R.id.comment_icon, ConstraintSet.LEFT, R.id.item_description,
                            ConstraintSet.LEFT, 8);
                    set.connect(R.id.comment_icon, ConstraintSet.TOP, R.id.item_description, ConstraintSet.BOTTOM);
                }
                set.applyTo(row);
                // The divider is hidden on the last row only. With 5 items, position 4 gives 5 ==
                // size, so it is INVISIBLE.
                vh.binding.dividerLine.setVisibility(position + 1 == checkItems.size() ? View.INVISIBLE : View.VISIBLE);
            }
            break;

            case 1: {
                ViewHolderInput vh = (ViewHolderInput) holder;
                // The watcher is detached so that setText does not write back to the item and
                // notify the fragment.
                vh.binding.itemInput.removeTextChangedListener(vh);
                vh.binding.itemDescription.setText(item.getDescription());
                vh.binding.itemInput.setText(item.getInput());
                vh.binding.unit.setText(item.getUnit());
                vh.binding.itemInput.addTextChangedListener(vh);
                vh.binding.dividerLine.setVisibility(position + 1 == checkItems.size() ? View.INVISIBLE : View.VISIBLE);
            }
            break;

            case 2: {
                ViewHolderInputDate vh = (ViewHolderInputDate) holder;
                vh.binding.itemDescription.setText(item.getDescription());
                // The row shows only the stored date. Input text is used solely as a start value
                // when the dialog opens.
                if (item.getInputDate() != null) {
                    vh.binding.itemInputDate.setText(this.dateFormatInstance.format(item.getInputDate()));
                } else {
                    vh.binding.itemInputDate.setText(null);
                }
                vh.binding.dividerLine.setVisibility(position + 1 == checkItems.size() ? View.INVISIBLE : View.VISIBLE);
            }
            break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type id must be 0, 1 or 2, the values onCreateViewHolder inflates.
        return checkItems.get(position).getType().getId();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return checkItems != null ? checkItems.size() : 0;
    }

    /**
     * Reverses pickedItemIdToVehiclePart. A null condition gives -1, which onBindViewHolder treats
     * as no checked button.
     */
    private int vehiclePartConditionToId(ChecklistItem.ChecklistItemCondition vehiclePartCondition) {
        if (vehiclePartCondition != null) {
            switch (vehiclePartCondition) {
                case ERROR:
                    return R.id.error;
                case WARNING:
                    return R.id.warning;
                case OK:
                    return R.id.ok;
                case NOT_AVAILABLE:
                    return R.id.not_available;
            }
        }
        return -1;
    }

    /**
     * An id that matches no button gives null, which clears the item's condition.
     */
    private ChecklistItem.ChecklistItemCondition pickedItemIdToVehiclePart(int itemId) {
        if (itemId == R.id.error) {
            return ChecklistItem.ChecklistItemCondition.ERROR;
        } else if (itemId == R.id.warning) {
            return ChecklistItem.ChecklistItemCondition.WARNING;
        } else if (itemId == R.id.ok) {
            return ChecklistItem.ChecklistItemCondition.OK;
        } else if (itemId == R.id.not_available) {
            return ChecklistItem.ChecklistItemCondition.NOT_AVAILABLE;
        } else {
            return null;
        }
    }
}
