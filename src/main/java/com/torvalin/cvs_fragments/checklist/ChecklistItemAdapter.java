/*
 * Shows a list of checklist items in a RecyclerView, using one of three row kinds chosen by each
 * item's type id: a condition picker with radio buttons, a free-text input and a date field that
 * opens a picker dialog. Each row holder writes user edits straight back into the shared
 * checkItems list, then reports to the owning fragment through onCheckItemChanged, and picker rows
 * also report through onCheckItemClicked. The whole list can be swapped through setCheckItems,
 * which redraws every row. The RecyclerView reference is held only between attach and detach, and
 * date rows use it to clear focus before the dialog opens.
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

import androidx.annotation.ColorInt;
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
import com.torvalin.cvs_utils.CvsUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class ChecklistItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Shared by onBindViewHolder, which formats stored dates, and by showDatePickerDialog, which
     * parses input text, so both use the same default date style and locale.
     */
    private final DateFormat dateFormatInstance = DateFormat.getDateInstance();
    private AChecklistFragment vehicleChecklistFragment;
    private List<ChecklistItem> checkItems;
    /**
     * The conditions that pick rows offer; a null list hides all four radio buttons.
     */
    private List<ChecklistItem.ChecklistItemCondition> supportedItemConditions;
    /**
     * Non-null only while the adapter is attached, because the attach and detach callbacks set and
     * clear it.
     */
    private RecyclerView recyclerView;

    ChecklistItemAdapter(List<ChecklistItem> checkItems, AChecklistFragment vehicleChecklistFragment, List<ChecklistItem.ChecklistItemCondition> supportedItemConditions) {
        this.checkItems = checkItems;
        this.vehicleChecklistFragment = vehicleChecklistFragment;
        this.supportedItemConditions = supportedItemConditions;
    }

    /**
     * The list is stored as passed. Row listeners read checkItems when each event fires, so after
     * this call their edits go to the new list.
     */
    public void setCheckItems(List<ChecklistItem> checkItems) {
        this.checkItems = checkItems;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder vh = null;

        // The viewType comes from getItemViewType, which is the item's type id, so ids 0, 1 and 2
        // must match these cases.
        switch (viewType) {
            case 0: // pick item
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checklist_pick_item, parent, false);
                // Button visibility is decided once, when the holder is created, not on each bind,
                // because the supported conditions are fixed at construction.
                view.findViewById(R.id.ok).setVisibility(supportedItemConditions != null && supportedItemConditions.contains(ChecklistItem.ChecklistItemCondition.OK) ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.warning).setVisibility(supportedItemConditions != null && supportedItemConditions.contains(ChecklistItem.ChecklistItemCondition.WARNING) ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.error).setVisibility(supportedItemConditions != null && supportedItemConditions.contains(ChecklistItem.ChecklistItemCondition.ERROR) ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.not_available).setVisibility(supportedItemConditions != null && supportedItemConditions.contains(ChecklistItem.ChecklistItemCondition.NOT_AVAILABLE) ? View.VISIBLE : View.GONE);
                vh = new ViewHolderSelectState(view);
                break;
            case 1: // input item
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checklist_input_item, parent, false);
                vh = new ViewHolderInput(view);
                break;
            case 2: // input date item
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.checklist_input_date_item, parent, false);
                vh = new ViewHolderInputDate(view);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Timber.d("onBindViewHolder pos:%s", position);
        final ChecklistItem item = checkItems.get(position);
        // For example, with 5 items, position 4 gives 4 + 1 == 5, so the last row hides its
        // divider. INVISIBLE keeps the divider's space, so the row height does not change.
        final boolean isLasPosition = (position + 1) == checkItems.size();
        switch (holder.getItemViewType()) {
            case 1: // input item
                ViewHolderInput inputItemVH = (ViewHolderInput) holder;
                // The watcher is removed while the text is set, because setText would otherwise
                // fire afterTextChanged, write the same text back and signal onCheckItemChanged as
                // if the user had typed. The watcher is added again after the fields are filled.
                inputItemVH.binding.itemInput.removeTextChangedListener(inputItemVH);
                inputItemVH.binding.itemDescription.setText(item.getDescription());
                inputItemVH.binding.itemInput.setText(item.getInput());
                inputItemVH.binding.unit.setText(item.getUnit());
                inputItemVH.binding.itemInput.addTextChangedListener(inputItemVH);
                inputItemVH.binding.dividerLine.setVisibility(isLasPosition ? View.INVISIBLE : View.VISIBLE);
                break;
            case 0: // pick item
                ViewHolderSelectState pickItemVH = (ViewHolderSelectState) holder;
                pickItemVH.binding.setCheckItem(item);
                pickItemVH.binding.itemDescription.setText(item.getDescription());

                // check and clearCheck would otherwise call onCheckedChanged, which overwrites the
                // item's condition and notifies the fragment during a plain bind.
                pickItemVH.binding.radioGroup.setOnCheckedChangeListener(null); //disable radioGroup callback
                int checkedId = vehiclePartConditionToId(item.getPartCondition());
                // The mapper returns -1 when the item has no condition, so the old selection of a
                // recycled row is cleared.
                if (checkedId > 0) {
                    pickItemVH.binding.radioGroup.check(checkedId);
                } else {
                    pickItemVH.binding.radioGroup.clearCheck();
                }
                pickItemVH.binding.radioGroup.setOnCheckedChangeListener(pickItemVH); //enable radioGroup callback

                // The set is cloned from the row's current layout on every bind. A recycled row
                // keeps the constraints of the item it showed before, so both branches below set
                // the comment icon's anchors explicitly.
                ConstraintSet commentImageConstraintSet = new ConstraintSet();
                ConstraintLayout constraintLayout = (ConstraintLayout) pickItemVH.binding.getRoot();
                commentImageConstraintSet.clone(constraintLayout);
                if (item.getPhotosDir() != null && !item.getPhotosDir().isEmpty()) {
                    commentImageConstraintSet.connect(R.id.comment_icon, ConstraintSet.START, R.id.camera_icon, ConstraintSet.END);

                    // vertical center comment icon to camera icon
                    commentImageConstraintSet.connect(R.id.comment_icon, ConstraintSet.TOP, R.id.camera_icon, ConstraintSet.TOP);
                    commentImageConstraintSet.connect(R.id.comment_icon, ConstraintSet.BOTTOM, R.id.camera_icon, ConstraintSet.BOTTOM);

                    // resolveAttribute with resolveRefs true leaves the final color int of the
                    // theme attribute in typedValue.data.
                    TypedValue typedValue = new TypedValue();
                    pickItemVH.binding.getRoot().getContext().getTheme().resolveAttribute(R.attr.vehicleChecklistItemForegroundColor, typedValue, true);
                    @ColorInt int colorForegroundInt = typedValue.data;

                    // The camera icon turns red when the item has photo upload errors and uses the
                    // theme foreground color otherwise. The tint is set only when a photos folder
                    // exists.
                    @ColorInt int uploadStatusColor = item.hasPhotoUploadErrors() ? ContextCompat.getColor(pickItemVH.binding.getRoot().getContext(), R.color.red) : colorForegroundInt;
                    ImageViewCompat.setImageTintList(pickItemVH.binding.cameraIcon, ColorStateList.valueOf(uploadStatusColor));
                } else {
                    // place comment icon below the description
                    commentImageConstraintSet.clear(R.id.comment_icon, ConstraintSet.TOP);
                    commentImageConstraintSet.clear(R.id.comment_icon, ConstraintSet.BOTTOM);
                    commentImageConstraintSet.clear(R.id.comment_icon, ConstraintSet.START);
                    // ConstraintSet margins are in pixels, so the icon sits 8 pixels in from the
                    // description's start edge.
                    commentImageConstraintSet.connect(R.id.comment_icon, ConstraintSet.START, R.id.item_description, ConstraintSet.START, 8);
                    commentImageConstraintSet.connect(R.id.comment_icon, ConstraintSet.TOP, R.id.item_description, ConstraintSet.BOTTOM);
                }
                commentImageConstraintSet.applyTo(constraintLayout);
                pickItemVH.binding.dividerLine.setVisibility(isLasPosition ? View.INVISIBLE : View.VISIBLE);
                break;
            case 2: // input date item
                ViewHolderInputDate inputDateItemVH = (ViewHolderInputDate) holder;
                inputDateItemVH.binding.itemDescription.setText(item.getDescription());
                if (item.getInputDate() != null) {
                    inputDateItemVH.binding.itemInputDate.setText(dateFormatInstance.format(item.getInputDate()));
                } else {
                    // A null date clears the text, so a recycled row does not show the previous
                    // item's date.
                    inputDateItemVH.binding.itemInputDate.setText(null);
                }
                inputDateItemVH.binding.dividerLine.setVisibility(isLasPosition ? View.INVISIBLE : View.VISIBLE);
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The item's type id doubles as the view type handled by onCreateViewHolder and
        // onBindViewHolder.
        return checkItems.get(position).getType().getId();
    }

    @Override
    public int getItemCount() {
        if (checkItems != null) return checkItems.size();
        return 0;
    }

    /**
     * Maps a vehicle check item condition to an id from R.id
     *
     * @param condition condition to be mapped to R.id if a value is passed condition will be one
     *                  of the enumeration values
     * @return mapped value taken from R.id, or -1 if there is none
     */
    private int vehiclePartConditionToId(ChecklistItem.ChecklistItemCondition condition) {
        // The -1 default stays for a null condition. It is the value onBindViewHolder tests with
        // checkedId > 0.
        int ret = -1;

        if (condition != null) {
            switch (condition) {
                case ERROR:
                    ret = R.id.error;
                    break;
                case OK:
                    ret = R.id.ok;
                    break;
                case WARNING:
                    ret = R.id.warning;
                    break;
                case NOT_AVAILABLE:
                    ret = R.id.not_available;
                    break;
            }
        }

        return ret;
    }

    /**
     * Maps a R.id to a vehicle check item condition
     *
     * @param itemId R.id condition to be mapped to a value from the enumeration
     * @return mapped value taken from the enumeration or null if R.id hasn't been found in context
     */
    private ChecklistItem.ChecklistItemCondition pickedItemIdToVehiclePart(int itemId) {
        // Inverse of vehiclePartConditionToId. An id of -1, which a RadioGroup reports when its
        // selection is cleared, matches no branch and yields null.
        ChecklistItem.ChecklistItemCondition ret = null;

        if (itemId == R.id.error) {
            ret = ChecklistItem.ChecklistItemCondition.ERROR;
        } else if (itemId == R.id.warning) {
            ret = ChecklistItem.ChecklistItemCondition.WARNING;
        } else if (itemId == R.id.ok) {
            ret = ChecklistItem.ChecklistItemCondition.OK;
        } else if (itemId == R.id.not_available) {
            ret = ChecklistItem.ChecklistItemCondition.NOT_AVAILABLE;
        }

        return ret;
    }

    private void focusOnNextChecklistItem(@NonNull RecyclerView.ViewHolder viewHolder) {
    }

    /**
     * ViewHolder that permits the selection of a vehicle part condition.
     */
    class ViewHolderSelectState extends RecyclerView.ViewHolder implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
        private final ChecklistPickItemBinding binding;

        ViewHolderSelectState(View itemView) {
            super(itemView);
            binding = ChecklistPickItemBinding.bind(itemView);
            // onBindViewHolder removes this listener and sets it again around each programmatic
            // check, so only user selections reach onCheckedChanged.
            binding.radioGroup.setOnCheckedChangeListener(this);
            binding.getRoot().setOnClickListener(this);
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int itemId) {
            int itemPosition = getBindingAdapterPosition();
            // NO_POSITION while the list is changed and not yet laid out again.
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // The new condition is written into the shared item before the fragment is told, so
            // the fragment reads the updated value in both callbacks.
            checkItems.get(itemPosition).setPartCondition(pickedItemIdToVehiclePart(itemId));
            vehicleChecklistFragment.onCheckItemChanged();
            vehicleChecklistFragment.onCheckItemClicked(checkItems.get(itemPosition), itemPosition);
            focusOnNextChecklistItem(this);
        }

        @Override
        public void onClick(View view) {
            int itemPosition = getBindingAdapterPosition();
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // A tap on the row itself reports the item and its position to the fragment without
            // changing the condition.
            vehicleChecklistFragment.onCheckItemClicked(checkItems.get(itemPosition), itemPosition);
        }
    }

    /**
     * ViewHolder that permits the input of a value.
     */
    class ViewHolderInput extends RecyclerView.ViewHolder implements TextWatcher {
        private final ChecklistInputItemBinding binding;

        ViewHolderInput(View itemView) {
            super(itemView);

            binding = ChecklistInputItemBinding.bind(itemView);
            // The same watcher is removed and added again in onBindViewHolder around the text that
            // the bind sets.
            binding.itemInput.addTextChangedListener(this);
            binding.itemInput.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    CvsUtils.Keyboard.showKeyboardForField(v);
                }
            });
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int itemPosition = getBindingAdapterPosition();
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            // The full current text is stored on every edit, so the item always holds what the
            // field shows.
            checkItems.get(itemPosition).setInput(s.toString());
            vehicleChecklistFragment.onCheckItemChanged();
        }
    }

    /**
     * ViewHolder that permits the input of a date.
     */
    class ViewHolderInputDate extends RecyclerView.ViewHolder {
        private final ChecklistInputDateItemBinding binding;

        ViewHolderInputDate(View itemView) {
            super(itemView);
            binding = ChecklistInputDateItemBinding.bind(itemView);

            // The date field is changed only through the picker dialog opened by this tap.
            binding.itemInputDate.setOnClickListener(v -> {
                showDatePickerDialog();
            });
        }

        /**
         * Shows datePickerDialog.
         */
        private void showDatePickerDialog() {
            // Absolute position is used here and in the date listener, while the other holders use
            // binding position.
            if (getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            //Clear any focus on recycler view
            recyclerView.clearFocus();

            // The item object is captured now, so the date listener writes to this item even if
            // the row's position changes while the dialog is open.
            ChecklistItem currentItem = checkItems.get(getAbsoluteAdapterPosition());

            DatePickerDialog.OnDateSetListener listener = (view, year, month, dayOfMonth) -> {
                Calendar selectedDate = Calendar.getInstance();
                // Both DatePicker and Calendar count months from 0, so March arrives as 2 and is
                // passed unchanged. The time-of-day fields keep their current values from
                // getInstance.
                selectedDate.set(year, month, dayOfMonth);
                currentItem.setInputDate(selectedDate.getTime());
                clearInputDateViewFocus();
                // The position is read again when the date is set, and the rebind shows the new
                // date through dateFormatInstance.
                notifyItemChanged(getAbsoluteAdapterPosition());
                vehicleChecklistFragment.onCheckItemChanged();
            };

            // The picker starts at the item's stored date, the one the row shows. Without one it
            // starts at today unless the item's input text parses with the same DateFormat. A
            // parse failure is logged and today is kept.
            String flooringDateValue = currentItem.getInput();
            Date dateToSet = new Date();
            if (currentItem.getInputDate() != null) {
                dateToSet = currentItem.getInputDate();
            } else if (!TextUtils.isEmpty(flooringDateValue)) {

                try {
                    dateToSet = dateFormatInstance.parse(flooringDateValue);
                } catch (Exception e) {
                    Timber.e(e);
                }
            }

            // The chosen date is split into year, 0-based month and day, which the dialog uses as
            // its starting selection.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateToSet);
            DatePickerDialog picker = new DatePickerDialog(itemView.getContext(), R.style.VehicleChecklistDatePickerStyle,
                    listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            picker.setTitle(currentItem.getDescription());
            // Cancelling clears focus and hides the keyboard just as setting a date does, so the
            // field is left in the same state either way.
            picker.setOnCancelListener((dialog) -> clearInputDateViewFocus());
            picker.show();
        }

        private void clearInputDateViewFocus() {
            binding.itemInputDate.clearFocus();
            CvsUtils.Keyboard.hideKeyboardForField(binding.itemInputDate);
        }
    }
}
