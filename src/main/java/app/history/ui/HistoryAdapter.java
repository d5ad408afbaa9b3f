/*
 * Shows saved translation pairs in a RecyclerView and lets the user multi-select rows through a
 * contextual action bar, then delete them from the list and from the history or favorite table.
 * Each bind attaches click listeners to the row. A long press starts the action mode with the
 * adapter as its callback. While that mode is open, taps toggle selection; otherwise a tap reopens
 * the pair in MainActivity. The listeners and the mode callbacks share selectedItems and
 * actionMode, and both are reset, with a full rebind, whenever the mode ends.
 */
package app.history.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.translator.core.HistoryItem;
import app.translator.core.LanguagePrefs;
import app.translator.core.PrefsHelper;
import app.translator.core.UserDataDb;

import free.translator.maeng.HistoryActivity;
import free.translator.maeng.MainActivity;
import free.translator.maeng.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter implements ActionMode.Callback {

    /**
     * HistoryItem rows in display order. This is the caller's own list reference, so deleting rows
     * here shrinks the caller's list too.
     */
    public  List items;
    public  Context context;
    /**
     * When true, deletes go to the history table; when false, they go to the favorite table.
     */
    public  boolean isHistory;

    /**
     * Keys are adapter positions of selected rows. Deselecting deletes the key instead of storing
     * false, so size() is always the selection count.
     */
    public SparseBooleanArray selectedItems = new SparseBooleanArray();

    /**
     * Non-null while the contextual bar is open. Both click listeners check it to choose between
     * toggling selection and navigating.
     */
    public ActionMode actionMode;


    @Override
    @SuppressLint("ResourceType")
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final EntryViewHolder holder = (EntryViewHolder) viewHolder;

        // Both branches set the background because holders are recycled, and a reused row would
        // otherwise keep the previous row's highlight.
        if (selectedItems.get(position))
            holder.itemView.setBackgroundColor(Color.parseColor("#ffa2a2a2"));
        else
            holder.itemView.setBackground(
                    context.getResources().getDrawable(R.drawable.border_history));

        final HistoryItem item = (HistoryItem) items.get(position);

        holder.text1View.setText(item.source.text);
        holder.text2View.setText(item.target.text);

        // The activated state mirrors selection so state-aware drawables can show it as well.
        holder.itemView.setActivated(selectedItems.get(position, false));

        // Listeners are rebuilt on every bind and capture the position and item as they were at
        // bind time.
        holder.itemView.setOnClickListener(new ItemClickListener(this,position,item));
        holder.itemView.setOnLongClickListener(new ItemLongClickListener(this,position));
    }

    public class ItemLongClickListener implements View.OnLongClickListener {
        public final HistoryAdapter adapter;
        public final int position;

        public ItemLongClickListener(HistoryAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
                // If the bar is already open, the long press is consumed without changing
                // selection; further picks are made by tapping.
                if (adapter.actionMode != null) {
                    return true;
                }
                // Start the contextual action bar with this adapter as its callback
                adapter.actionMode = ((Activity) adapter.context).startActionMode(adapter);
                // The pressed row becomes the first selection, so the bar's title shows a count of
                // 1 at once.
                adapter.toggleSelection(position);
                // Returning true consumes the event, so the click listener does not also fire for
                // the same press.
                return true;
        }
    }
    public class ItemClickListener implements View.OnClickListener {
        public final HistoryAdapter adapter;
        public final int position;
        public final HistoryItem item;

        public ItemClickListener(HistoryAdapter adapter, int position, HistoryItem item) {
            this.adapter = adapter;
            this.position = position;
            this.item = item;
        }

        @SuppressLint("WrongConstant")
        @Override
        public void onClick(View v) {
            // While selecting, taps only toggle rows and never open an entry.
            if (adapter.actionMode != null) {
                adapter.toggleSelection(position);
                return;
            }

            Intent intent = new Intent(adapter.context, MainActivity.class);
            // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
            // activities above it are removed, instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The four extras carry source text, source language, target text and target language
            // back to MainActivity.
            intent.putExtra("text1", item.source.text);
            intent.putExtra("lang1", item.source.lang);
            intent.putExtra("text2", item.target.text);
            intent.putExtra("lang2", item.target.lang);
            adapter.context.startActivity(intent);
            ((Activity) adapter.context).finish();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,  final int viewType){
        // attachToRoot is false because RecyclerView attaches item views itself.
        return new EntryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.entry_item, parent, false));
    }

    /**
     * The context must be a HistoryActivity. It is later cast to Activity to start the action mode
     * and to HistoryActivity to refresh the count.
     */
    public HistoryAdapter(List items, HistoryActivity context, boolean isHistory) {
        this.items = items;
        this.context = context;
        this.isHistory = isHistory;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }



    // Called when the action mode is created; startActionMode() was called
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflate a menu resource providing context menu items
        MenuInflater inflater = mode.getMenuInflater();
        // The contextual bar reuses the activity's menu_entry menu. Hiding search leaves its other
        // entries, including delete.
        inflater.inflate(R.menu.menu_entry, menu);
        MenuItem item = menu.findItem(R.id.action_search_history);
        item.setVisible(false);
        // Returning true lets the action mode start.
        return true;
    }

    // Called each time the action mode is shown. Always called after onCreateActionMode, but
    // may be called multiple times if the mode is invalidated.
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false; // Return false if nothing is done
    }

    // Called when the user selects a contextual menu item
    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:

                // Selected positions are copied out before any removal. keyAt walks the keys in
                // ascending order.
                List<Integer> positions = new ArrayList<>(selectedItems.size());
                for (int i = 0; i < selectedItems.size(); i++)
                    positions.add(selectedItems.keyAt(i));


                if (positions.size() > 0) {
                    List<HistoryItem> deletableItems = new ArrayList<>();

                    // Rows are removed from the highest position down, so pending indices stay
                    // valid. For example, with 1 and 3 selected, removing 3 first keeps 1 correct;
                    // removing 1 first would shift the old row 3 to index 2.
                    for (int k = positions.size() - 1; k >= 0; k--) {
                        int position = positions.get(k);
                        deletableItems.add((HistoryItem) items.get(position));
                        items.remove(position);
                    }
                    // Each removed row is also deleted by id from the table matching isHistory,
                    // one delete call per row.
                    if (isHistory) {
                        UserDataDb userDataDb = UserDataDb.getInstance(context);
                        for (HistoryItem item1 : deletableItems) {
                            userDataDb.database.delete("history", "id = " + item1.id, null);
                        }
                    } else {
                        UserDataDb userDataDb = UserDataDb.getInstance(context);
                        for (HistoryItem item1 : deletableItems) {
                            userDataDb.database.delete("favorite", "id = " + item1.id, null);
                        }
                    }

                    // Ending the mode, clearing the selection and rebinding everything redraws the
                    // shorter list with no highlights left.
                    if (actionMode != null) {
                        actionMode.finish();
                        actionMode = null;
                        selectedItems.clear();
                        notifyDataSetChanged();
                    }
                    // The activity's count text and delete menu visibility then follow the new
                    // list size.
                    LanguagePrefs.getInstance(context).showToast(context.getString(R.string.deleted));
                    ((HistoryActivity) context).updateItemCount();
                }
                // Delete is reported as handled even when no rows were selected.
                return true;
            default:
                return false;
        }
    }

    // Called when the user exits the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // This runs however the mode ends. It resets the shared state so later taps navigate
        // again, and rebinds every row to drop the highlights.
        actionMode = null;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {

        // A selected key is deleted rather than set to false, which keeps size() equal to the
        // number of selected rows.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }

        // Only this one row is rebound to update its background.
        notifyItemRangeChanged(position, 1);

        // The title is the count, a space, then the selected_count string; two selected rows give
        // "2 " followed by that text.
        actionMode.setTitle(selectedItems.size() + " " + context.getString(R.string.selected_count));

        // Deselecting the last remaining row closes the bar. For example, selecting one row and
        // tapping it again brings size to 0 and finishes the mode.
        if (selectedItems.size() == 0)
            if (actionMode != null) {
                actionMode.finish();
                actionMode = null;
                selectedItems.clear();

                notifyDataSetChanged();
            }

    }

    public class EntryViewHolder extends RecyclerView.ViewHolder {


        public TextView text1View;
        public TextView text2View;

        public EntryViewHolder(View view) {
            super(view);
            text1View = view.findViewById(R.id.tvText1);
            text2View = view.findViewById(R.id.tvText2);
            // The textSize preference is stored as a string and must parse as an integer; it
            // defaults to 20. setTextSize(float) takes sp, and the size is applied once per
            // holder, not on each bind.
            int textSize = Integer.parseInt(PrefsHelper.getInstance(context).prefs.getString("textSize", "20"));
            text1View.setTextSize(textSize);
            text2View.setTextSize(textSize);
        }
    }
}
