/*
 * Exercises AChecklistFragment's list rows for both the CHECKLIST and the ASSET adapter types,
 * with a Checklist subclass that serves a test-owned item list and records callbacks. Tests build
 * the fragment with show() and reach a row's views through row(), which forces the RecyclerView to
 * lay out so view holders exist. Edits made through the rows are read back from the ChecklistItem
 * objects themselves, and separate checks cover how photos, comments and upload errors are shown,
 * how a row behaves after the adapter's list is replaced, and how the date survives parceling and
 * copying.
 */
package com.torvalin.cvs_fragments.checklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torvalin.cvs_fragments.R;
import com.torvalin.cvs_fragments.TestHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AChecklistFragmentTest {

    public static class Checklist extends AChecklistFragment {
        /**
         * Filled before the fragment is shown, so getChecklistItems returns the items when the
         * list is built.
         */
        final List<ChecklistItem> items = new ArrayList<>();
        /**
         * CHECKLIST unless a test switches to ASSET before showing the fragment.
         */
        ChecklistAdapterType type = ChecklistAdapterType.CHECKLIST;
        /**
         * Incremented by each onCheckItemChanged call; tests assert exact counts.
         */
        int changes;
        ChecklistItem clicked;
        /**
         * Starts at -1 so a missing click callback can be told apart from a click at position 0.
         */
        int clickedPosition = -1;

        @Override
        protected List<ChecklistItem> getChecklistItems() {
            return items;
        }

        @Override
        protected List<ChecklistItem.ChecklistItemCondition> getSupportedItemConditions() {
            return Arrays.asList(ChecklistItem.ChecklistItemCondition.OK, ChecklistItem.ChecklistItemCondition.ERROR);
        }

        @Override
        protected ChecklistAdapterType getChecklistAdapterType() {
            return type;
        }

        @Override
        protected void onCheckItemChanged() {
            changes++;
        }

        @Override
        protected void onCheckItemClicked(ChecklistItem item, int position) {
            clicked = item;
            clickedPosition = position;
        }
    }

    /**
     * Items are instance fields, so each test starts from unedited items even though the tests
     * mutate them.
     */
    private final ChecklistItem pick = new ChecklistItem("1", ChecklistItem.Type.SELECT_STATE, "Tyres");
    private final ChecklistItem text = new ChecklistItem("2", ChecklistItem.Type.INPUT_TEXT_NUMERIC, "Mileage");
    private final ChecklistItem date = new ChecklistItem("3", ChecklistItem.Type.INPUT_DATE, "Next service");

    private View row(Checklist checklist, int position) {
        RecyclerView list = checklist.checklistRecyclerView;
        // Measured and laid out at a fixed 480 by 2000 size, because view holders do not exist
        // until a layout pass; each call also rebinds rows after data changes.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Throws a NullPointerException if the position has no laid-out view holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Checklist show(ChecklistItem... items) {
        Checklist checklist = new Checklist();
        checklist.items.addAll(Arrays.asList(items));
        // Adds the fragment under a new activity, so each call builds an independent screen.
        Robolectric.setupActivity(TestHostActivity.class).show(checklist);
        return checklist;
    }

    @Test
    public void pickTextAndDateRowsWriteTheItems() {
        Checklist checklist = show(pick, text, date);

        View pickRow = row(checklist, 0);
        // The warning icon starts hidden for a pick item with no condition set.
        assertEquals(View.GONE, pickRow.findViewById(R.id.warning).getVisibility());
        ((RadioButton) pickRow.findViewById(R.id.error)).performClick();
        assertEquals(ChecklistItem.ChecklistItemCondition.ERROR, pick.getPartCondition());
        assertEquals(1, checklist.changes);
        assertSame(pick, checklist.clicked);
        assertEquals(0, checklist.clickedPosition);

        ((EditText) row(checklist, 1).findViewById(R.id.item_input)).setText("120500");
        assertEquals("120500", text.getInput());
        assertEquals(2, checklist.changes);

        TextView dateField = row(checklist, 2).findViewById(R.id.item_input_date);
        dateField.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to 5 March 2030 and confirmed, then the main looper runs the dialog's
        // callbacks.
        picker.updateDate(2030, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar picked = Calendar.getInstance();
        picked.setTime(date.getInputDate());
        assertEquals(2030, picked.get(Calendar.YEAR));
        assertEquals(5, picked.get(Calendar.DAY_OF_MONTH));
        // The row shows the stored date in the default locale's date format after it is bound
        // again.
        assertEquals(DateFormat.getDateInstance().format(date.getInputDate()), ((TextView) row(checklist, 2).findViewById(R.id.item_input_date)).getText().toString());

        // The stored date text reads back, so the picker opens on it again.
        row(checklist, 2).findViewById(R.id.item_input_date).performClick();
        assertEquals(2030, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getYear());
    }

    @Test
    public void pickRowShowsPhotosCommentAndUploadErrors() {
        // A fault explanation and one photo whose upload failed should make both row icons show
        // up.
        pick.setFaultExplanation("worn");
        pick.getPhotosDir().add(new UploadPhoto("/x.jpg", UploadPhoto.UploadStatus.ERROR));
        Checklist checklist = show(pick, text);

        View pickRow = row(checklist, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView camera = pickRow.findViewById(R.id.camera_icon);
        assertEquals(View.VISIBLE, camera.getVisibility());
        assertEquals(View.VISIBLE, pickRow.findViewById(R.id.comment_icon).getVisibility());
        // The camera icon is tinted red because one of the item's photos has upload status ERROR.
        assertEquals(pickRow.getContext().getColor(R.color.red), ImageViewCompat.getImageTintList(camera).getDefaultColor());
        assertEquals(View.VISIBLE, pickRow.findViewById(R.id.divider_line).getVisibility());
        // The divider is shown below the first row but made invisible on row 1, the last row here.
        assertEquals(View.INVISIBLE, row(checklist, 1).findViewById(R.id.divider_line).getVisibility());
    }

    @Test
    public void assetChecklistEditsDateRowsAsText() {
        // In the ASSET list a date item is edited as plain text, so its stored text shows as it
        // is.
        date.setInput("5 Mar 2030");
        Checklist checklist = new Checklist();
        checklist.type = AChecklistFragment.ChecklistAdapterType.ASSET;
        checklist.items.add(date);
        Robolectric.setupActivity(TestHostActivity.class).show(checklist);

        EditText input = row(checklist, 0).findViewById(R.id.item_input);
        assertEquals("5 Mar 2030", input.getText().toString());
        // Text edits write into the item's input with no date parsing.
        input.setText("6 Mar 2030");
        assertEquals("6 Mar 2030", date.getInput());
    }

    @Test
    public void assetInputRowStoresOnlyTheInputField() {
        text.setInput("120500");
        text.setUnit("km");
        Checklist checklist = new Checklist();
        checklist.type = AChecklistFragment.ChecklistAdapterType.ASSET;
        checklist.items.add(text);
        Robolectric.setupActivity(TestHostActivity.class).show(checklist);

        View row = row(checklist, 0);
        ((TextView) row.findViewById(R.id.unit)).setText("mi");
        ((TextView) row.findViewById(R.id.item_description)).setText("Odometer");
        assertEquals("120500", text.getInput());
        assertEquals(0, checklist.changes);
    }

    @Test
    public void assetPickRowTappedBeforeRelayoutAfterAListChange() {
        Checklist checklist = new Checklist();
        checklist.type = AChecklistFragment.ChecklistAdapterType.ASSET;
        checklist.items.add(pick);
        Robolectric.setupActivity(TestHostActivity.class).show(checklist);

        View pickRow = row(checklist, 0);
        ((AssetChecklistItemAdapter) checklist.getAdapter()).setCheckItems(checklist.items);
        // Taps on that stale row, on the row itself and on its error button, must not report a
        // click for any item.
        pickRow.performClick();
        ((RadioButton) pickRow.findViewById(R.id.error)).performClick();
        assertNull(checklist.clicked);

        // After a new layout the row is bound to the current list and the tap reaches the item at
        // position 0.
        row(checklist, 0).performClick();
        assertSame(pick, checklist.clicked);
    }

    @Test
    public void parcelAndCopyKeepTheDate() {
        date.setInputDate(new java.util.Date(1_900_000_000_000L));
        date.getFileUploadIds().add("f1");
        // Round trip through a Parcel: write, rewind to position 0 so reading starts at the first
        // value, then recreate.
        Parcel parcel = Parcel.obtain();
        date.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ChecklistItem restored = ChecklistItem.CREATOR.createFromParcel(parcel);

        assertEquals(date.getInputDate(), restored.getInputDate());
        assertEquals(date.getInput(), restored.getInput());
        // Upload ids written to the parcel come back in the same order.
        assertEquals(Arrays.asList("f1"), restored.getFileUploadIds());
        // ChecklistItem.from copies the date as well.
        assertEquals(date.getInputDate(), ChecklistItem.from(date).getInputDate());
        // A default-constructed item has no date.
        assertNull(new ChecklistItem().getInputDate());
    }
}
