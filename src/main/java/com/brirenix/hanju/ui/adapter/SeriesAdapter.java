/*
 * Binds each PlayItemView to a numbered cell and colors the one whose serial number equals
 * lastPlayedId; setLastPlayedId moves that mark and rebinds every cell. Taps go to the listener
 * set through setOnItemClickListener, which is read when the cell is tapped.
 */
package com.brirenix.hanju.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.model.db.PlayItemView;

import java.util.List;

/**
 * The detail page's episode grid. The cell whose serial number is the last played one is marked;
 * a tap passes the episode and its serial number on.
 */
public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.SeriesHolder> {

    public interface OnPlayListener {
        void onPlay(PlayItemView playItem, int index);
    }

    private final Context context;
    private final List<PlayItemView> items;
    /**
     * A serial number, not a list position: it is compared with getSerialNo.
     */
    private int lastPlayedId;
    // Long series (serial numbers are dates) are labelled "N期", the others by their number.
    private final boolean isLong;
    /**
     * Read at click time, so it may be set after cells are bound; while it is null, taps are
     * ignored.
     */
    private OnPlayListener listener;

    public SeriesAdapter(Context context, List<PlayItemView> items, int lastPlayedId, String sid, boolean isLong) {
        this.context = context;
        this.items = items;
        this.lastPlayedId = lastPlayedId;
        this.isLong = isLong;
    }

    public void setOnItemClickListener(OnPlayListener listener) {
        this.listener = listener;
    }

    public void setLastPlayedId(int lastPlayedId) {
        this.lastPlayedId = lastPlayedId;
        notifyDataSetChanged();
    }

    @Override
    public SeriesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the cell gets RecyclerView layout
        // params.
        return new SeriesHolder(LayoutInflater.from(context).inflate(R.layout.item_detail_series, parent, false));
    }

    @Override
    public void onBindViewHolder(SeriesHolder holder, int position) {
        final PlayItemView item = items.get(position);
        // E.g. serial 3 shows as 3, or as 3期 for a long series.
        holder.numberText.setText(isLong ? item.getSerialNo() + "期" : String.valueOf(item.getSerialNo()));
        // Every bind resets the color, so a reused cell never keeps the mark of the episode it
        // showed before.
        holder.numberText.setTextColor(context.getResources().getColor(item.getSerialNo() == lastPlayedId
                ? R.color.selected_theme_color : R.color.light_black));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The index passed on is the serial number, not the position.
                    listener.onPlay(item, item.getSerialNo());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SeriesHolder extends RecyclerView.ViewHolder {
        final TextView numberText;

        SeriesHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.series_no_tv);
        }
    }
}
