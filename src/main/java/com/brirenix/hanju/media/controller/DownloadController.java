/*
 * Shows a grid of a series' episodes in the player, each with a download state read from the local
 * cache database, plus a download-all button whose click listener is given this panel.
 * setSeriesInfo must run before show(): it stores the series id and serial numbers that show()
 * uses to query one cache row per episode and turn it into a display code in states. The inner
 * adapter draws from states, serialNos and currentPos, all fields of the outer panel, so it shows
 * nothing until show() has built states.
 */
package com.brirenix.hanju.media.controller;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.media.DividerDecoration;
import com.brirenix.hanju.model.db.DownloadCacheView;
import com.brirenix.hanju.tv_library.utils.StringUtils;
import com.brirenix.hanju.tv_library.media.controller.SeriesPanel;

import java.io.File;
import java.util.List;

import org.litepal.crud.DataSupport;

public class DownloadController extends SeriesPanel {

    private Button downloadAllButton;
    /**
     * Position drawn in the theme color at the next bind; setCurrentPos does not refresh the grid,
     * so a change appears only after something such as show() rebinds it.
     */
    private int currentPos = 0;
    private int episodeCount;

    /**
     * One display code per episode, indexed like serialNos; null until the first show(), which
     * keeps the item count at zero.
     */
    int[] states;
    int[] serialNos;
    String seriesId;
    RecyclerView recyclerView;

    public DownloadController(Context context) {
        super(context);
    }

    public DownloadController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.video_download_controller;
    }

    @Override
    protected void initViews() {
        // Starts as a four-column grid with exactly one divider decoration; setSeriesInfo removes
        // decoration index 0 and relies on this one being there.
        recyclerView = (RecyclerView) findViewById(R.id.video_download_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        DownloadAdapter adapter = new DownloadAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(4));

        downloadAllButton = (Button) findViewById(R.id.video_download_all_btn);
        downloadAllButton.setOnClickListener(new DownloadAllClickListener(this));
    }

    // Item states: 10 cached, 11 caching, 12 not cached, 13 not available.
    @Override
    public void show() {
        // Rebuilt on every show() so its length always matches the latest episodeCount; every
        // episode starts as 12 and only a matching cache row changes that.
        states = new int[episodeCount];
        for (int i = 0; i < episodeCount; i++) {
            states[i] = 12;
        }
        // Needs setSeriesInfo first, because serialNos is null until then. Each serial number gets
        // its own query on the calling thread, so n episodes cost n database lookups.
        for (int i = 0; i < serialNos.length; i++) {
            int serialNo = serialNos[i];
            // If more than one row matches the id and serial number, only the first counts.
            List<DownloadCacheView> result = DataSupport.where("sid = ? and serialNo = ?",
                    seriesId, String.valueOf(serialNo)).find(DownloadCacheView.class);
            if (result != null && result.size() > 0) {
                DownloadCacheView cacheView = result.get(0);
                int state;
                switch (cacheView.getState()) {
                    case 1:
                        state = 11;
                        break;
                    case 2:
                        // A finished row counts as cached only if its path is non-empty and the
                        // file still exists; a row whose file was deleted shows as 12.
                        state = !StringUtils.isEmpty(cacheView.getCachePath()) &&
                                new File(cacheView.getCachePath()).exists() ?
                                10 : 12;
                        break;
                    // Any cache state other than 1 or 2 is shown as not cached.
                    default:
                        state = 12;
                        break;
                }
                states[i] = state;
            }
        }
        // The adapter is refreshed before the inherited show() runs, so the new states are already
        // in place by then.
        recyclerView.getAdapter().notifyDataSetChanged();
        super.show();
    }

    @Override
    public void setCurrentPos(int pos) {
        currentPos = pos;
    }

    @Override
    public void setSeriesInfo(String sid, int[] serialNoList) {
        seriesId = sid;
        serialNos = serialNoList;
        // The item count used by show() follows the list length; a null list throws here.
        episodeCount = serialNoList.length;
        // recyclerView is null until initViews has run; in that case only the data is stored and
        // the grid keeps the layout set up there.
        if (recyclerView != null) {
            // The divider drawn so far goes, so only the one for the new grid is drawn.
            recyclerView.removeItemDecorationAt(0);
            // Only the first serial number is checked: {20170101, 20170108} gives one column with
            // one wide row per item, while {1, 2, 3} keeps four columns.
            if (episodeCount > 0 && serialNoList[0] > 10000) {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
                recyclerView.addItemDecoration(new DividerDecoration(1));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
                recyclerView.addItemDecoration(new DividerDecoration(4));
            }
        }
    }

    class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {

        private DownloadAdapter() {
        }

        DownloadController owner() {
            // Lets code that holds only the adapter reach the panel that owns it.
            return DownloadController.this;
        }

        @Override
        public DownloadAdapter.DownloadViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            return inflateHolder(group, viewType);
        }

        @Override
        public void onBindViewHolder(DownloadAdapter.DownloadViewHolder holder, int pos) {
            bindHolder(holder, pos);
        }

        public DownloadViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {
            View view = View.inflate(viewGroup.getContext(), R.layout.video_download_view_holder, null);
            return new DownloadViewHolder(view);
        }

        public void bindHolder(DownloadViewHolder downloadViewHolder, final int pos) {
            // Serial numbers above 10000 get 期 appended, so 20170101 shows as 20170101期 while 7
            // shows as 7.
            int serialNo = serialNos[pos];
            String serialNumber = serialNo > 10000 ? (serialNo + "期") : String.valueOf(serialNo);
            downloadViewHolder.numberText.setText(serialNumber);
            // The tag carries the row position, the only link from the clicked view back to its
            // row.
            downloadViewHolder.numberText.setTag(pos);
            switch (states[pos]) {
                case 10:
                    downloadViewHolder.numberText.setTextColor(getResources().getColor(R.color.white));
                    downloadViewHolder.hintImage.setVisibility(VISIBLE);
                    downloadViewHolder.hintImage.setImageResource(R.mipmap.download_cached);
                    break;
                case 11:
                    downloadViewHolder.numberText.setTextColor(getResources().getColor(R.color.white));
                    downloadViewHolder.hintImage.setVisibility(VISIBLE);
                    downloadViewHolder.hintImage.setImageResource(R.mipmap.download_caching);
                    break;
                case 12:
                    downloadViewHolder.numberText.setTextColor(getResources().getColor(R.color.white));
                    downloadViewHolder.hintImage.setVisibility(GONE);
                    break;
                case 13:
                    downloadViewHolder.numberText.setTextColor(getResources().getColor(R.color.un_clickable_text));
                    downloadViewHolder.hintImage.setVisibility(GONE);
                    break;
                default:
                    break;
            }
            // Checked after the state switch so the current episode's highlight wins over any
            // state color, including the dimmed color of 13.
            if (pos == currentPos) {
                downloadViewHolder.numberText.setTextColor(getResources().getColor(R.color.selected_theme_color));
            }
        }

        @Override
        public int getItemCount() {
            // Zero until show() has built states, so setSeriesInfo alone displays nothing.
            return states == null ? 0 : states.length;
        }

        public class DownloadViewHolder extends RecyclerView.ViewHolder {

            public TextView numberText;
            public ImageView hintImage;
            public ImageView newImage;

            public DownloadViewHolder(View itemView) {
                super(itemView);
                numberText = (TextView) itemView.findViewById(R.id.video_download_number_tv);
                // One listener per holder, made when the holder is created; it is given the holder
                // and the adapter, not a position, so a recycled holder keeps the same listener
                // across rows.
                numberText.setOnClickListener(new DownloadItemClickListener(this,DownloadAdapter.this));
                hintImage = (ImageView) itemView.findViewById(R.id.video_download_hint_iv);
                newImage = (ImageView) itemView.findViewById(R.id.video_download_new_iv);
            }
        }
    }
}
