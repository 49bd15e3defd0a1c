package com.torvalin.cvs_resources.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView of the cvs libraries; its SelectionStateHolder keeps the selection of an ARecyclerViewAdapter.
 */
public class CRecyclerView extends RecyclerView {

    public CRecyclerView(Context context) {
        super(context);
    }

    public CRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Selection state per adapter position. Positions never set take the "selected by default" state.
     * In single mode selecting a position deselects every other one.
     */
    public static class SelectionStateHolder {
        private final boolean singleModeSelection;
        private final SparseBooleanArray states = new SparseBooleanArray();
        private boolean selectedByDefault;

        public SelectionStateHolder(boolean singleModeSelection) {
            this.singleModeSelection = singleModeSelection;
        }

        public boolean isSingleModeSelection() {
            return singleModeSelection;
        }

        public void setSelectedByDefault(boolean selectedByDefault) {
            this.selectedByDefault = selectedByDefault;
        }

        public boolean isItemSelected(int position) {
            return states.get(position, selectedByDefault);
        }

        public void setItemSelected(int position, boolean selected) {
            if (singleModeSelection && selected) {
                states.clear();
                selectedByDefault = false;
            }
            states.put(position, selected);
        }

        /** Number of positions selected explicitly. */
        public int getSelectedItemsCount() {
            return getSelectedPositions().size();
        }

        /** The selected position in single mode (the first one otherwise), or null when none is. */
        @Nullable
        public Integer getSelectedPosition() {
            List<Integer> positions = getSelectedPositions();
            return positions.isEmpty() ? null : positions.get(0);
        }

        public List<Integer> getSelectedPositions() {
            List<Integer> positions = new ArrayList<>();
            for (int i = 0; i < states.size(); i++) {
                if (states.valueAt(i)) {
                    positions.add(states.keyAt(i));
                }
            }
            return positions;
        }

        /** Drops every selection, including the "selected by default" state. */
        public void reset() {
            states.clear();
            selectedByDefault = false;
        }
    }
}
