package com.torvalin.cvs_fragments.checklist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvalin.cvs_fragments.CVSFragment;

import java.util.List;

/**
 * Base screen for a checklist: a list of pick, text and date rows. The rows write the user's
 * choices into the given items and report every change and click to the subclass.
 */
public abstract class AChecklistFragment extends CVSFragment {

    /** Which row adapter shows the list. */
    public enum ChecklistAdapterType {
        /** ChecklistItemAdapter: pick, text and date rows. */
        CHECKLIST,
        /** AssetChecklistItemAdapter: pick and text rows. */
        ASSET,
        /** VehicleChecklistItemAdapter (deprecated): pick, text and date rows. */
        VEHICLE
    }

    protected RecyclerView checklistRecyclerView;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    /** The items to show; the rows edit these objects. */
    protected abstract List<ChecklistItem> getChecklistItems();

    /** The conditions pick rows offer; the other radio buttons are hidden. */
    protected abstract List<ChecklistItem.ChecklistItemCondition> getSupportedItemConditions();

    /** Called after a row has written a change into its item. */
    protected abstract void onCheckItemChanged();

    /** Called when a pick row is tapped or its condition is picked. */
    protected abstract void onCheckItemClicked(ChecklistItem item, int position);

    protected ChecklistAdapterType getChecklistAdapterType() {
        return ChecklistAdapterType.CHECKLIST;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        checklistRecyclerView = new RecyclerView(inflater.getContext());
        checklistRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        checklistRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = createAdapter(getChecklistItems(), getSupportedItemConditions());
        checklistRecyclerView.setAdapter(adapter);
        return checklistRecyclerView;
    }

    /** The adapter showing the list; its setCheckItems replaces the items. */
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> getAdapter() {
        return adapter;
    }

    @SuppressWarnings("deprecation")
    private RecyclerView.Adapter<RecyclerView.ViewHolder> createAdapter(List<ChecklistItem> items, List<ChecklistItem.ChecklistItemCondition> conditions) {
        switch (getChecklistAdapterType()) {
            case ASSET:
                return new AssetChecklistItemAdapter(items, this, conditions);
            case VEHICLE:
                return new VehicleChecklistItemAdapter(items, this, conditions);
            default:
                return new ChecklistItemAdapter(items, this, conditions);
        }
    }
}
