/*
 * Tests the selection rules of a recycler-view adapter over four fixed strings, "a" to "d". Some
 * tests call the selection setters directly. Others click rows that are laid out in a real
 * RecyclerView under Robolectric. Each test builds its own adapter and recording listener, so no
 * selection state carries from one test to the next.
 */
package com.torvalin.cvs_resources.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ARecyclerViewAdapterTest {

    /**
     * Smallest concrete adapter over the four items. maxSelections is passed straight to the base
     * class; with null, all four items can be selected, as multiSelectionWithoutLimit shows.
     */
    static class Adapter extends ARecyclerViewAdapter<String, ARecyclerViewAdapter.BaseViewHolder<String>> {
        Adapter(ListItemListener<String> listener, Integer maxSelections) {
            super(Arrays.asList("a", "b", "c", "d"), listener, true, false, maxSelections);
        }

        @Override
        public BaseViewHolder<String> onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            // Each row is a bare TextView, so tests can click and inspect itemView directly. The
            // holder also receives the adapter itself.
            return new BaseViewHolder<>(new TextView(parent.getContext()), this);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder<String> holder, int position, String item) {
            ((TextView) holder.itemView).setText(item);
        }
    }

    /**
     * Records only selection callbacks, as the item text followed by the flag: selecting "a"
     * records "atrue". Plain clicks and long clicks are ignored.
     */
    static class Listener implements ARecyclerViewAdapter.ListItemListener<String> {
        final List<String> selected = new ArrayList<>();

        @Override
        public void onClickItem(String item, int pos) {
        }

        @Override
        public void onSelectItem(String item, int pos, boolean isSelected) {
            selected.add(item + isSelected);
        }

        @Override
        public void onLongClickItem(String item, int pos) {
        }
    }

    /**
     * Attaches the adapter to a new RecyclerView inside a FrameLayout and forces a 400x800 measure
     * and layout, so holders are created and bound. It then returns the row view at the given
     * position, which must fit in that height. Each call builds a separate list, but all of them
     * share the adapter's selection state.
     */
    private static View row(Adapter adapter, int position) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        new FrameLayout(list.getContext()).addView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void singleSelectionKeepsOneRowAndTapsSelect() {
        Listener listener = new Listener();
        Adapter adapter = new Adapter(listener, 1);
        // A tap on row 0 selects "a" and reports it. The later setItemAtPosSelected(2, true) moves
        // the single selection to "c", and the listener still holds only "atrue".
        row(adapter, 0).performClick();
        adapter.setItemAtPosSelected(2, true);

        assertEquals(Arrays.asList("atrue"), listener.selected);
        assertEquals(Arrays.asList("c"), adapter.getSelectedItems());
        assertEquals(2, adapter.getSelectedPosition());
    }

    @Test
    public void maxSelectionsCapsSelectingButNotDeselecting() {
        Adapter adapter = new Adapter(new Listener(), 2);
        assertTrue(adapter.setItemAtPosSelected(0, true));
        assertTrue(adapter.setItemAtPosSelected(1, true));
        // With two items selected under a cap of 2, a third select returns false. A freshly
        // laid-out row 2 is then disabled, and row 1 shows as selected.
        assertFalse(adapter.setItemAtPosSelected(2, true));
        assertFalse(row(adapter, 2).isEnabled());
        assertTrue(row(adapter, 1).isSelected());

        // Deselecting still succeeds at the cap, which leaves only position 1.
        assertTrue(adapter.setItemAtPosSelected(0, false));
        assertEquals(Arrays.asList(1), adapter.getSelectedPositions());
    }

    @Test
    public void setItemSelectedDeselectsAtTheLimitAndMovesTheSingleSelection() {
        Adapter single = new Adapter(new Listener(), 1);
        // Before anything is selected, the selected position reads NO_POSITION.
        assertEquals(RecyclerView.NO_POSITION, single.getSelectedPosition());
        assertTrue(single.setItemSelected("a", true));
        // With a cap of 1, selecting "c" replaces "a" instead of being refused. Under the cap of 2
        // below, the third select is refused.
        assertTrue(single.setItemSelected("c", true));
        assertEquals(Arrays.asList("c"), single.getSelectedItems());

        Adapter limited = new Adapter(new Listener(), 2);
        assertTrue(limited.setItemSelected("a", true));
        assertTrue(limited.setItemSelected("b", true));
        assertFalse(limited.setItemSelected("c", true));
        assertTrue(limited.setItemSelected("a", false));
        assertEquals(Arrays.asList("b"), limited.getSelectedItems());
    }

    @Test
    public void tapWhileTheListIsUpdatingIsForNoItem() {
        Listener listener = new Listener();
        Adapter adapter = new Adapter(listener, null);
        View row = row(adapter, 0);
        adapter.notifyDataSetChanged(); // the row has no adapter position until the next layout

        // Neither the click nor the long click on a row without an adapter position may select
        // anything or call the listener.
        row.performClick();
        row.performLongClick();
        assertTrue(listener.selected.isEmpty());
        assertEquals(0, adapter.getSelectedItemsCount());
    }

    @Test
    public void multiSelectionWithoutLimit() {
        Adapter adapter = new Adapter(new Listener(), null);
        // All four selects are accepted with no cap, and clearSelections brings the count back to
        // 0.
        for (int i = 0; i < 4; i++) {
            assertTrue(adapter.setItemAtPosSelected(i, true));
        }
        assertEquals(4, adapter.getSelectedItemsCount());
        adapter.clearSelections();
        assertEquals(0, adapter.getSelectedItemsCount());
    }
}
