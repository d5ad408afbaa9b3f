/*
 * Lists history or favorite translation pairs from SQLite, filtered by search text and ordered by
 * the spinner choice, and can clear the whole table. The "isHistory" extra picks the table,
 * toolbar title and logo. loadItems is the single refresh path: it takes the sort code from the
 * spinner and the current query, runs queryItems, replaces the adapter and updates the count. It
 * is called from spinner selection, options menu creation, search input and clearing.
 * updateItemCount needs an adapter, so it is safe only after loadItems has run at least once.
 */
package free.translator.maeng;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.history.ui.HistoryAdapter;
import app.history.ui.SortSpinnerAdapter;
import app.translator.core.HistoryEntry;
import app.translator.core.HistoryItem;
import app.translator.core.LangText;
import app.translator.core.SortOrder;
import app.translator.core.UserDataDb;
import app.translator.ui.ColorChangeDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends AppCompatActivity {


    /**
     * Shared connection from the UserDataDb singleton; HistoryAdapter deletes through the same
     * object.
     */
    public SQLiteDatabase database;
    public HistoryAdapter adapter;
    public TextView itemCountText;
    public RecyclerView historyList;
    public MenuItem deleteItem;
    /**
     * Current search text. The default empty query makes both LIKE patterns "%%", which matches
     * every non-null text.
     */
    public String query = "";
    public Spinner sortSpinner;
    public SharedPreferences prefs;
    public ImageView bg;
    public SearchView searchView;
    public MenuItem searchItem;
    /**
     * Stays true when the activity is started with no extras at all.
     */
    public  boolean isHistory = true;


    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        setContentView(R.layout.activity_history);

        AdView mAdView = findViewById(R.id.banner);
        mAdView.loadAd(new AdRequest.Builder().build());

        Toolbar myToolbar = findViewById(R.id.toolbarHistory);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If extras exist but lack the "isHistory" key, getBoolean returns false and favorites
            // are shown.
            isHistory = extras.getBoolean("isHistory");
        }
        if (isHistory) {
            myToolbar.setLogo(R.drawable.ic_history);
            myToolbar.setTitle(getString(R.string.history));
        } else {
            myToolbar.setLogo(R.drawable.ic_favorite);
            myToolbar.setTitle(getString(R.string.favorites));
        }




        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        bg = findViewById(R.id.calc_bg_imageview);
        int color = PreferenceManager.getDefaultSharedPreferences(this).getInt("bg_color", -13195323);
        // The saved color tints the background. MULTIPLY is used when bg_color_darker is true,
        // which is the default, and OVERLAY otherwise. SettingsActivity writes these same keys.
        bg.setColorFilter(color, PreferenceManager.getDefaultSharedPreferences(this).getBoolean("bg_color_darker", true) ? PorterDuff.Mode.MULTIPLY : PorterDuff.Mode.OVERLAY);

        // setStatusBarColor exists only from API 21; the status bar gets the saved color darkened
        // by 0.20 through ColorChangeDialog.darken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorChangeDialog.darken(color, 0.20f));
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(this);


        database = UserDataDb.getInstance(this).database;

        itemCountText = findViewById(R.id.tvhistItemCount);
        historyList = findViewById(R.id.lvHistory);
        sortSpinner = findViewById(R.id.spHistorySort);

        // Four sort options. sortCode is passed to queryItems, and the descending flag only sets
        // the arrow direction. Each label appears twice, differing in code and arrow.
        List spinnerItems = new ArrayList();
        spinnerItems.add(new HistoryEntry(getString(R.string.sort_by_name), 4, true));
        spinnerItems.add(new HistoryEntry(getString(R.string.sort_by_name), 3, false));
        spinnerItems.add(new HistoryEntry(getString(R.string.sort_by_date), 2, true));
        spinnerItems.add(new HistoryEntry(getString(R.string.sort_by_date), 1, false));
        SortSpinnerAdapter ad = new SortSpinnerAdapter(this, spinnerItems);
        sortSpinner.setAdapter(ad);
        // Restores the last chosen position. The default 2 selects the third entry, sort by date
        // with sortCode 2. A stored value must stay within these four positions.
        sortSpinner.setSelection(prefs.getInt(getString(R.string.lastSpinnerHistory), 2));
        // Choosing an entry saves its position and reloads the rows.
        sortSpinner.setOnItemSelectedListener(new SortSelectedListener(this));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        historyList.setLayoutManager(linearLayoutManager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_entry, menu);

        // deleteItem is captured before loadItems so the first updateItemCount can set its
        // visibility.
        deleteItem = menu.findItem(R.id.delete);

        searchItem = menu.findItem(R.id.action_search_history);

        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new QueryTextListener(this));

        // Rows are loaded only after the menu items exist, so delete is hidden at once when the
        // table is empty.
        loadItems();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Delete in the toolbar clears the whole table only after confirmation; "No" just closes
        // the dialog.
        if (item.getItemId() == R.id.delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.clear_data));
            builder.setPositiveButton("yes", new ClearDataClickListener(this));
            builder.setNegativeButton("No", new DismissClickListener());
            builder.create().show();
        }

        // super still runs for every item, including delete.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The Up button follows the same path as back.
        onBackPressed();
        return true;
    }

    @SuppressLint("SetTextI18n")
    public void updateItemCount() {
        // Shows the count, a space, then the items_count string; five rows give "5 " followed by
        // that text.
        itemCountText.setText(adapter.getItemCount() + " " + getString(R.string.items_count));
        // deleteItem is null until the options menu is created; before then, only the text is
        // updated.
        if (deleteItem == null)
            return;
        // Delete is offered only while the list has rows.
        deleteItem.setVisible(adapter.getItemCount() > 0);
    }

    @Override
    public void onBackPressed() {
        // The caller always receives RESULT_OK with an empty intent.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    public class SortSelectedListener implements AdapterView.OnItemSelectedListener {
        public final HistoryActivity activity;

        public SortSelectedListener(HistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(HistoryActivity.this);
            SharedPreferences.Editor editor = sharedPref.edit();
            // The position is saved under the lastSpinnerHistory key, which onCreate reads back.
            editor.putInt(getString(R.string.lastSpinnerHistory), position);
            editor.apply();
            activity.loadItems();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

    public void loadItems() {
        // sortCode of the selected HistoryEntry, one of 1 to 4, which SortOrder.orderBy turns into
        // the ordering clause.
        int code = ((HistoryEntry) sortSpinner.getSelectedItem()).sortCode;

        List items = queryItems(code);

        // A fresh adapter on every load replaces the old list and drops any selection state.
        adapter = new HistoryAdapter(items, this, isHistory);
        updateItemCount();
        historyList.setAdapter(adapter);
    }

    private List queryItems(int selection) {

        // The search text is bound as an argument instead of being pasted into the SQL
        String[] args = new String[]{"%" + query + "%", "%" + query + "%"};
        ArrayList items = new ArrayList();

        // The table name is appended to the SQL text and is chosen only from these two fixed
        // names.
        String tableName = "";
        if (isHistory)
            tableName = "history";
        else
            tableName = "favorite";

        // The five columns are read below by index 0 to 4. A row matches when either text contains
        // the query; for example, "cat" becomes "%cat%" and matches "concatenate".
        Cursor cursor = database.rawQuery(
                "SELECT " + "id, text1, lang1, text2, lang2"
                        + " FROM " + tableName
                        + " WHERE text1" + " like ?"
                        + " OR text2" + " like ? "
                        + SortOrder.orderBy(selection), args);

        // On an empty result, moveToFirst fails and isAfterLast is true, so the loop never runs
        // and an empty list is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

            int id = 0;
            LangText text1;
            LangText text2;
            id = cursor.getInt(0);
            // Each LangText pairs a text column with the language column that follows it.
            text1 = new LangText(cursor.getString(1), cursor.getString(2));
            text2 = new LangText(cursor.getString(3), cursor.getString(4));

            items.add(new HistoryItem(id, text1, text2));
        }
        cursor.close();

        return items;
    }

    public class QueryTextListener implements SearchView.OnQueryTextListener {
        public final HistoryActivity activity;

        public QueryTextListener(HistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Every change to the search text reloads the rows from the database.
            activity.query = newText;
            activity.loadItems();
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            activity.query = query;
            activity.loadItems();
            // After a submit, focus leaves the search field.
            activity.searchView.clearFocus();
            return true;
        }
    }

    public class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    public class ClearDataClickListener implements DialogInterface.OnClickListener {
        public final HistoryActivity activity;

        public ClearDataClickListener(HistoryActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (activity.isHistory) {
                // "id >-1" matches every row whose id is above -1. loadItems then rebuilds the
                // adapter and count from the emptied table.
                activity.database.execSQL("DELETE FROM history where id >-1");
            }
            else {
                activity.database.execSQL("DELETE FROM favorite where id >-1");
            }
            activity.loadItems();
            dialog.dismiss();
        }
    }
}
