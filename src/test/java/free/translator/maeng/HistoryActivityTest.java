/*
 * Exercises HistoryActivity against history and favorite tables, each seeded with the same three
 * rows before every test. Helpers start the screen for either table, join the adapter's items into
 * one string, count table rows and fetch a row's view. The tests cover the default order, the sort
 * codes and their arrows, search, opening an entry, deleting a selection, clearing one table and
 * leaving the screen.
 */
package free.translator.maeng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import app.history.ui.HistoryAdapter;
import app.translator.core.HistoryItem;
import app.translator.core.UserDataDb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(AppTestRunner.class)
public class HistoryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before seeding, because the counts of 3 asserted later assume each table holds only
        // these rows.
        TestSupport.reset();
        // Stored in this order, so ids run book 1, cat 2, apple 3.
        for (String table : new String[]{"history", "favorite"}) {
            store(table, "book", "पुस्तक");
            store(table, "cat", "मांजर");
            store(table, "apple", "सफरचंद");
        }
    }

    /**
     * Inserts straight into the given table through UserDataDb's database, with lang1 always en
     * and lang2 always mr.
     */
    private void store(String table, String text1, String text2) {
        ContentValues values = new ContentValues();
        values.put("text1", text1);
        values.put("lang1", "en");
        values.put("text2", text2);
        values.put("lang2", "mr");
        UserDataDb.getInstance(app).database.insert(table, null, values);
    }

    private HistoryActivity start(boolean isHistory) {
        // isHistory picks the table: true shows history and false shows favorite.
        Intent intent = new Intent(app, HistoryActivity.class).putExtra("isHistory", isHistory);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        // Idling the main looper for 100 ms lets work posted there run before assertions read the
        // adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Appends each item's source text and a space, then trims the last space; items apple, cat,
     * book give "apple cat book". The cast assumes every item is a HistoryItem.
     */
    private static String shown(HistoryActivity activity) {
        StringBuilder b = new StringBuilder();
        for (Object item : activity.adapter.items) {
            b.append(((HistoryItem) item).source.text).append(' ');
        }
        return b.toString().trim();
    }

    /**
     * Counts the rows actually in the table, whatever the adapter currently shows.
     */
    private long count(String table) {
        return DatabaseUtils.queryNumEntries(UserDataDb.getInstance(app).database, table);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position with no bound view, so this
     * works only for rows that are laid out.
     */
    private View row(HistoryActivity activity, int position) {
        return activity.historyList.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsWithCountSearchAndRememberedSort() {
        HistoryActivity activity = start(true);
        // The count text is the number, a space and the items_count string.
        assertEquals("3 " + app.getString(R.string.items_count), activity.itemCountText.getText().toString());
        // Before any sort is chosen, the list runs newest id first (apple 3, cat 2, book 1), the
        // same order as spinner position 2.
        assertEquals("apple cat book", shown(activity));

        // Position 1 is name ascending, and idling lets the selection listener run and reload the
        // list.
        activity.sortSpinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("apple book cat", shown(activity));
        // The chosen position is saved under the lastSpinnerHistory key; -1 would mean nothing was
        // stored.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app)
                .getInt(app.getString(R.string.lastSpinnerHistory), -1));
        // A freshly started screen restores the saved position, so the order carries over.
        assertEquals("apple book cat", shown(start(true)));

        // The query is a prefix of cat's Marathi translation, so the search matches the
        // translation column too. Passing false for submit shows that filtering happens as the
        // text changes.
        activity.searchView.setQuery("मां", false);
        assertEquals("cat", shown(activity));
        assertEquals("1 " + app.getString(R.string.items_count), activity.itemCountText.getText().toString());
    }

    @Test
    public void sortCodesOrderByNameOrIdAndArrowsPointTheSameWay() {
        HistoryActivity activity = start(false);
        // Expected orders for positions 0 to 3 line up with SortOrder codes 4, 3, 2, 1: name
        // descending, name ascending, newest id first, oldest id first.
        String[] orders = {"cat book apple", "apple book cat", "apple cat book", "book cat apple"};
        // Descending orders point the arrow at 90 and ascending ones at -90.
        float[] arrows = {90, -90, 90, -90};
        // A throwaway parent lets getView inflate a row view outside the spinner.
        FrameLayout parent = new FrameLayout(activity);
        for (int position = 0; position < 4; position++) {
            activity.sortSpinner.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(orders[position], shown(activity));
            View view = activity.sortSpinner.getAdapter().getView(position, null, parent);
            // A delta of 0 demands the exact rotation.
            assertEquals(arrows[position], ((ImageView) view.findViewById(R.id.ivSpinnerImage)).getRotation(), 0);
        }
    }

    @Test
    public void tapOpensEntryOnMainScreen() {
        HistoryActivity activity = start(true);
        // In the default newest-first order, position 1 is cat.
        row(activity, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("cat", intent.getStringExtra("text1"));
        assertEquals("en", intent.getStringExtra("lang1"));
        assertEquals("मांजर", intent.getStringExtra("text2"));
        assertEquals("mr", intent.getStringExtra("lang2"));
        // The history screen finishes after handing the entry to the main screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectionDeletesTheChosenRowsByStoredId() {
        HistoryActivity activity = start(true);
        HistoryAdapter adapter = activity.adapter;
        // A long press starts the action mode and selects row 0, apple; later taps toggle rows.
        row(activity, 0).performLongClick();
        assertNotNull(adapter.actionMode);
        // Row 2 is book, so apple and book are selected and cat is left.
        row(activity, 2).performClick();
        assertEquals(2, adapter.selectedItems.size());

        // The action callback is called directly with a fake menu item, not through the action
        // bar.
        adapter.onActionItemClicked(adapter.actionMode, new RoboMenuItem(R.id.delete));
        assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("cat", shown(activity));
        // Only cat's row is left in the table, and the deleted rows are matched by their stored
        // ids.
        assertEquals(1, count("history"));
        assertEquals("1 " + app.getString(R.string.items_count), activity.itemCountText.getText().toString());
        // Finishing the delete also ends the action mode.
        assertNull(adapter.actionMode);
    }

    @Test
    public void untickingTheLastRowEndsSelectionAndNothingSelectedDeletesNothing() {
        HistoryActivity activity = start(true);
        HistoryAdapter adapter = activity.adapter;
        row(activity, 0).performLongClick();
        // Tapping the only selected row clears it, and with nothing selected the action mode ends.
        row(activity, 0).performClick();
        assertNull(adapter.actionMode);

        // With an empty selection, delete removes nothing and shows no toast, even with a null
        // mode.
        adapter.onActionItemClicked(null, new RoboMenuItem(R.id.delete));
        assertEquals(3, count("history"));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void clearAllAsksFirstAndEmptiesOnlyTheShownTable() {
        HistoryActivity activity = start(false);
        // The toolbar delete item opens a confirmation dialog instead of deleting at once.
        shadowOf(activity).clickMenuItem(R.id.delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button removes nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, count("favorite"));

        shadowOf(activity).clickMenuItem(R.id.delete);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button empties favorite only, while history keeps its three rows and the
        // count shows 0.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count("favorite"));
        assertEquals(3, count("history"));
        assertEquals("0 " + app.getString(R.string.items_count), activity.itemCountText.getText().toString());
    }

    @Test
    public void backAndUpReturnToTheCaller() {
        HistoryActivity activity = start(true);
        // Back sets RESULT_OK before the screen finishes.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        activity = start(false);
        // Up navigation reports the event as handled and finishes the screen.
        assertTrue(activity.onSupportNavigateUp());
        assertTrue(activity.isFinishing());
    }
}
