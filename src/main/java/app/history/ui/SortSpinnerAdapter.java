/*
 * Draws each sort option of a spinner as a label with a white-tinted arrow, using one layout for
 * both the closed spinner and its drop-down list. getView and getDropDownView both hand off to
 * getCustomView. getCustomView inflates sort_spinner_item only when no view is offered for reuse
 * and caches the child views in a tag holder. On reuse, it reads those child views back from the
 * tag and only rebinds text and rotation.
 */
package app.history.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.translator.core.HistoryEntry;

import free.translator.maeng.R;

import java.util.List;

public class SortSpinnerAdapter extends ArrayAdapter{

    /**
     * Must hold HistoryEntry objects at the same positions the ArrayAdapter uses; getCustomView
     * casts each one.
     */
    public List items;

    public SortSpinnerAdapter(Context context, List items) {
        super(context, R.layout.sort_spinner_item, items);
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public final View getCustomView(int position, View convertView, ViewGroup parent) {
        SpinnerViewHolder viewHolder;
        if (convertView == null){
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sort_spinner_item, parent, false);
            viewHolder = new SpinnerViewHolder();
            viewHolder.text = convertView.findViewById(R.id.tvSpinnerText);
            viewHolder.arrow = convertView.findViewById(R.id.ivSpinnerImage);
            // The tint is set only at inflation; recycled views keep it, so it needs no reset on
            // reuse.
            viewHolder.arrow.setColorFilter(ContextCompat.getColor(getContext(),R.color.white), android.graphics.PorterDuff.Mode.SRC_ATOP);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SpinnerViewHolder)convertView.getTag();
        }
        // Reading the entry by position from the same list keeps label and arrow in step with the
        // spinner's selection index.
        HistoryEntry entry = (HistoryEntry) items.get(position);
        viewHolder.text.setText(entry.text);
        // The descending flag picks the arrow direction. Rotation is set in both branches because
        // a recycled view keeps its previous rotation.
        if (entry.descending)
            viewHolder.arrow.setRotation(90);
        else
            viewHolder.arrow.setRotation(-90);
        return convertView;
    }

    public class SpinnerViewHolder{
        public TextView text;
        public ImageView arrow;
    }

}
