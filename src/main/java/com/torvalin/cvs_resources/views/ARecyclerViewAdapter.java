package com.torvalin.cvs_resources.views;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter that keeps per-position selection state and routes taps to a listener. Subclasses
 * bind each item in the three-argument onBindViewHolder.
 */
public abstract class ARecyclerViewAdapter<ITEM, VH extends ARecyclerViewAdapter.BaseViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected List<ITEM> items;
    protected ListItemListener<ITEM> listItemListener;

    /**
     * By default set to false, enabling selection of items
     */
    protected final boolean isSelectable;

    /**
     * By default set to false. If true and `isSelectable` is true, all items are selected on creation.
     * If the `isSelectable` is false, this field does nothing
     */
    protected final boolean isAllSelectedByDefault;

    /**
     * By default set to null. If not null and `isSelectable` is true
     * this defines how many items the user can select at a time. (vs multi or unlimited)
     * If the `isSelectable` is false, this field does nothing
     */
    protected Integer maxSelections;

    /**
     * Allows selection to be temporarily disabled.
     */
    protected boolean itemSelectionEnabled;

    @Nullable
    private CRecyclerView.SelectionStateHolder selectionStateHolder;


    public interface ListItemListener<ITEM> {
        void onClickItem(ITEM item, int pos);

        void onSelectItem(ITEM item, int pos, boolean selected);

        void onLongClickItem(ITEM item, int pos);
    }

    /**
     * Creates a simple adapter that will only show the values in the list.
     * Also set to NOT selectable
     */
    public ARecyclerViewAdapter(List<ITEM> itemList) {
        // An empty holder, so the selection getters and clearSelections report no selection.
        this.items = itemList;
        this.isSelectable = false;
        this.isAllSelectedByDefault = false;
        this.maxSelections = null;
        this.itemSelectionEnabled = false;
        this.selectionStateHolder = new CRecyclerView.SelectionStateHolder(false);
    }

    /**
     * Creates an adapter where each item has a listener, allowing for press events.
     * Also sets isSelectable to false
     */
    public ARecyclerViewAdapter(List<ITEM> itemList, @Nullable ListItemListener<ITEM> listener) {
        this(itemList);
        this.listItemListener = listener;
    }

    /**
     * Creates an adapter with press events, an item selectable state, and allows the caller to set whether or not it should select all of the items by default
     *
     * @param isSelectable          flags whether the adapter will hold selected state for each of its items (again singleton or multi-selected)
     * @param isSingleSelection     a flag denoting whether the selection is of the "one-of-many" or "single" form
     * @param isAllSelectedByDefault a flag to determine if the adapter should select all the entries it can at creation time
     * @deprecated
     */
    @Deprecated
    public ARecyclerViewAdapter(
            List<ITEM> itemList,
            @Nullable ListItemListener<ITEM> listener,
            boolean isSelectable,
            boolean isSingleSelection,
            boolean isAllSelectedByDefault,
            Integer maxSelections

    ) {
        // isSingleSelection overrides maxSelections with 1, which also puts the holder into single
        // mode.
        this(itemList, listener, isSelectable, isAllSelectedByDefault, isSingleSelection ? 1 : maxSelections);
    }

    /**
     * Creates an adapter with press events, an item selectable state, and allows the caller to set whether or not it should select all of the items by default
     *
     * @param isSelectable          flags whether the adapter will hold selected state for each of its items (again singleton or multi-selected)
     * @param isAllSelectedByDefault a flag to determine if the adapter should select all the entries it can at creation time
     */
    public ARecyclerViewAdapter(
            List<ITEM> itemList,
            @Nullable ListItemListener<ITEM> listener,
            boolean isSelectable,
            boolean isAllSelectedByDefault,
            Integer maxSelections
    ) {
        this.items = itemList;
        this.listItemListener = listener;
        this.isSelectable = isSelectable;

        this.isAllSelectedByDefault = isAllSelectedByDefault;

        this.maxSelections = maxSelections;

        // Selection starts enabled exactly when the adapter is selectable.
        this.itemSelectionEnabled = isSelectable;

        // Single mode is fixed here from a limit of exactly 1. Later setMaxSelections calls do not
        // change it.
        this.selectionStateHolder = new CRecyclerView.SelectionStateHolder(maxSelections != null && maxSelections == 1);

        // Apply the initial "select all" state requested at creation time
        selectionStateHolder.setSelectedByDefault(this.isAllSelectedByDefault);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        if (isSelectable) {
            // Selected and enabled view state is only managed when isSelectable. Otherwise it is
            // left to the subclass.
            boolean isSelected = selectionStateHolder.isItemSelected(position);
            holder.itemView.setSelected(isSelected);
            // An unselected row is disabled when selection is switched off or a multi-select limit
            // is reached. Selected rows stay enabled so they can be deselected. For example, with
            // maxSelections 3 and 3 selected, all other rows grey out.
            if ((!isSelected)
                    && (
                    (!itemSelectionEnabled) || (
                            (!selectionStateHolder.isSingleModeSelection())
                                    && (maxSelections != null)
                                    && (selectionStateHolder.getSelectedItemsCount() >= maxSelections)
                    )
            )) {
                holder.itemView.setEnabled(false);
            } else {
                holder.itemView.setEnabled(true);
            }
        }

        // getItemCount is 0 for a null list, so this is only reached with items set.
        onBindViewHolder(holder, position, items.get(position));
    }

    public abstract void onBindViewHolder(VH holder, int position, ITEM item);

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItemsAndNotify(List<ITEM> itemList) {
        this.items = itemList;
        // Old positions no longer match the new list, so selections are dropped.
        if (this.selectionStateHolder != null) {
            this.selectionStateHolder.reset();
        }
        notifyDataSetChanged();
    }

    public void setItemSelectionEnabled(boolean isEnabled, boolean shouldNotify) {
        this.itemSelectionEnabled = isEnabled;
        // Without a notify, bound rows keep their enabled state until they are next rebound.
        if (shouldNotify) { notifyDataSetChanged(); }
    }

    /**
     * Use `setItemSelectionEnabled(boolean, boolean)` instead
     * @deprecated
     */
    @Deprecated
    public void setItemSelectionDisabled(boolean isDisabled) {
        // Unlike setItemSelectionEnabled, this never refreshes bound rows.
        this.itemSelectionEnabled = !isDisabled;
    }

    public void setMaxSelections(Integer max) {
        // Does not rebind rows, and does not change the holder's single mode.
        this.maxSelections = max;
    }

    public CRecyclerView.SelectionStateHolder getSelectionStateHolder() {
        return this.selectionStateHolder;
    }

    public int getSelectedItemsCount() {
        return this.selectionStateHolder.getSelectedItemsCount();
    }

    public int getSelectedPosition() {
        // NO_POSITION when nothing is selected.
        Integer selectedPosition = this.selectionStateHolder.getSelectedPosition();
        return selectedPosition != null ? selectedPosition : RecyclerView.NO_POSITION;
    }

    public List<Integer> getSelectedPositions() {
        return this.selectionStateHolder.getSelectedPositions();
    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public boolean isAllSelectedByDefault() {
        return isAllSelectedByDefault;
    }

    public Integer getMaxSelections() {
        return maxSelections;
    }

    public boolean isItemSelectionEnabled() {
        return itemSelectionEnabled;
    }

    public boolean isItemSelectionDisabled() {
        return !itemSelectionEnabled;
    }

    public void clearSelections() {
        this.selectionStateHolder.reset();
        notifyDataSetChanged();
    }

    public boolean isItemAtPosSelected(int position) {
        return this.selectionStateHolder.isItemSelected(position);
    }

    public boolean isItemSelected(@Nullable ITEM item) {
        // Only the first item equal to the argument is looked up by position.
        if ((item == null) || (this.items == null) || (this.items.isEmpty()) || !this.items.contains(item)) {
            return false;
        }

        int currentPos = 0;
        for(ITEM i : this.items) {
            if (item.equals(i)) {
                return this.selectionStateHolder.isItemSelected(currentPos);
            }
            currentPos++;
        }
        return false;
    }

    public boolean setItemSelected(@Nullable ITEM item, boolean value) {
        if ((item == null) || (this.items == null) || (this.items.isEmpty()) || !this.items.contains(item) || !isSelectable || !itemSelectionEnabled) {
            return false;
        }
        // Only selecting is capped, and single mode skips the cap, as in setItemAtPosSelected.
        if (value && !this.selectionStateHolder.isSingleModeSelection() && (this.maxSelections != null) && (this.selectionStateHolder.getSelectedItemsCount() >= this.maxSelections)) {
            return false;
        }

        int currentPos = 0;
        for(ITEM i : this.items) {
            if (i.equals(item)) {
                return this.setItemAtPosSelected(currentPos, value);
            }
            currentPos++;
        }
        return false;
    }

    public boolean setItemAtPosSelected(int position, boolean value) {
        // Returns false without any change for an out-of-range position, an empty or null list, or
        // disabled selection.
        if ((this.items == null) || (this.items.isEmpty()) || (position < 0) || (position > this.items.size() - 1) || !isSelectable || !itemSelectionEnabled) {
            return false;
        }
        // Only selecting is capped, and single mode skips the cap.
        if (
                value
                        && !selectionStateHolder.isSingleModeSelection()
                        && (maxSelections != null)
                        && (selectionStateHolder.getSelectedItemsCount() >= maxSelections)
        ) {
            return false;
        }

        if (selectionStateHolder.isSingleModeSelection()) {
            // Read before the change so the previously selected row can be redrawn.
            Integer previousPos = this.selectionStateHolder.getSelectedPosition();
            this.selectionStateHolder.setItemSelected(position, value);
            if ((previousPos != null) && previousPos != position) {
                notifyItemChanged(previousPos);
            }
            notifyItemChanged(position);
        } else {
            this.selectionStateHolder.setItemSelected(position, value);
            if (maxSelections == null) {
                notifyItemChanged(position);
            } else {
                // Reaching or leaving the limit changes the enabled state of every unselected row,
                // so all rows are rebound.
                notifyDataSetChanged();
            }
        }
        return true;
    }

    public List<ITEM> getSelectedItems() {
        List<ITEM> itemsList = new ArrayList<>();
        if ((this.items != null) && !this.items.isEmpty()) {
            int currentPos = 0;
            for(ITEM i : this.items) {
                // The position advances for every item, selected or not.
                if (this.selectionStateHolder.isItemSelected(currentPos++)) {
                    itemsList.add(i);
                }
            }
        }
        return itemsList;
    }

    public static class BaseViewHolder<ITEM> extends RecyclerView.ViewHolder
            implements View.OnClickListener,
            View.OnLongClickListener {

        private ARecyclerViewAdapter<ITEM, ?> adapter;

        public BaseViewHolder(View v, ARecyclerViewAdapter<ITEM, ?> adapter) {
            super(v);
            this.adapter = adapter;
            // Without a listener no handlers are attached, so rows cannot be selected by tapping
            // either.
            if (adapter.listItemListener != null) {
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // May be NO_POSITION (-1) while the adapter is updating; such a tap is for no item.
            final int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            if (adapter.isSelectable) {
                boolean prev = adapter.selectionStateHolder.isItemSelected(pos);
                // onSelectItem reports only a change that was applied.
                boolean changed = adapter.setItemAtPosSelected(pos, !prev);
                if (changed && adapter.listItemListener != null) {
                    adapter.listItemListener.onSelectItem(adapter.items.get(pos), pos, !prev);
                }
            } else {
                if (adapter.listItemListener != null) {
                    adapter.listItemListener.onClickItem(adapter.items.get(pos), pos);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (adapter.listItemListener != null) {
                final int pos = getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return false;
                }
                adapter.listItemListener.onLongClickItem(adapter.items.get(pos), pos);
                return true;
            }

            return false;
        }
    }
}
