/*
 * Shows the episode picker grid: one cell per entry in numbers, labelled from seriesNos, with the
 * focused cell highlighted and a marker on new episodes. Callers fill it through setNumberList,
 * setSeriesNoList and setFocusItem, each storing its array or index in a field the inner adapter
 * reads; setNumberList and setFocusItem refresh the grid at once, while setSeriesNoList refreshes
 * only when it rebuilds the grid. The grid has four columns by default and is rebuilt with one
 * column when the first serial number is above 10000.
 */
package com.brirenix.hanju.media.controller;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.media.DividerDecoration;
import com.brirenix.hanju.tv_library.media.controller.EpisodePanel;

public class SelectVideoController extends EpisodePanel {

    /**
     * Empty arrays rather than null, so the adapter reports zero items and binds nothing before
     * data arrives.
     */
    int[] numbers = new int[0];
    int focusItem = 0;
    private int[] seriesNos = new int[0];

    private RecyclerView recyclerView;

    public SelectVideoController(Context context) {
        super(context);
    }


    public SelectVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.video_select_controller;
    }

    @Override
    protected void initViews() {
        initRecycler(4);
    }

    /**
     * Makes a new adapter each time, so switching columns also rebinds every cell; the old divider
     * is removed first so exactly one decoration matches the current column count.
     */
    private void initRecycler(int columns) {
        recyclerView = (RecyclerView) findViewById(R.id.video_select_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
        SelectVideoAdapter adapter = new SelectVideoAdapter();
        recyclerView.setAdapter(adapter);
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }
        recyclerView.addItemDecoration(new DividerDecoration(columns));
    }


    @Override
    public void setFocusItem(int focusItem) {
        this.focusItem = focusItem;
        // Requires initViews to have run, since recyclerView is null before that.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void setNumberList(int[] numbers) {
        this.numbers = numbers;
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void setSeriesNoList(int[] serialNoList) {
        this.seriesNos = serialNoList;
        // Only the first value is checked, and only the switch to one column rebuilds the grid;
        // otherwise new labels appear at the next refresh, such as setNumberList or setFocusItem.
        // This method never switches back to four columns.
        if (serialNoList.length > 0 && serialNoList[0] > 10000) {
            initRecycler(1);
        }
    }

    class SelectVideoAdapter extends RecyclerView.Adapter<SelectVideoAdapter.SelectViewHolder> {

        private SelectVideoAdapter() {
        }

        SelectVideoController owner() {
            return SelectVideoController.this;
        }

        @Override
        public SelectViewHolder onCreateViewHolder(ViewGroup group, int viewType) {
            return inflateHolder(group, viewType);
        }

        @Override
        public void onBindViewHolder(SelectViewHolder holder, int pos) {
            bindHolder(holder, pos);
        }

        public SelectViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {
            // Reuses the download cell layout and its view ids.
            View view = View.inflate(viewGroup.getContext(), R.layout.video_download_view_holder, null);
            return new SelectViewHolder(view);
        }

        // Item states: 1 marks a new episode, 2 one that can't be selected.
        public void bindHolder(SelectViewHolder selectViewHolder, final int pos) {
            // A number equal to its one-based position is shown plain, anything else with 期
            // appended: {1, 2, 3} shows 1, 2, 3, while 20170105 at position 0 shows 20170105期.
            // seriesNos must be at least as long as numbers, since the item count comes from
            // numbers.
            if (seriesNos[pos] == (pos + 1)) {
                selectViewHolder.numberText.setText((pos + 1) + "");
            } else {
                selectViewHolder.numberText.setText(seriesNos[pos] + "期");
            }
            switch (numbers[pos]) {
                case 0:
                    selectViewHolder.newImage.setVisibility(GONE);
                    break;
                case 1:
                    selectViewHolder.newImage.setVisibility(VISIBLE);
                    break;
                case 2:
                    selectViewHolder.newImage.setVisibility(GONE);
                    break;
                default:
                    break;
            }

            // Focus wins over the unselectable color: a focused entry with state 2 is still drawn
            // in the theme color.
            if (pos == focusItem) {
                selectViewHolder.numberText.setTextColor(getResources().getColor(R.color.selected_theme_color));
            } else if (numbers[pos] == 2) {
                selectViewHolder.numberText.setTextColor(getResources().getColor(R.color.un_clickable_text));
            } else {
                selectViewHolder.numberText.setTextColor(getResources().getColor(R.color.white));
            }
            // A new listener on each bind carries the position, so it always matches the row the
            // recycled holder now shows.
            selectViewHolder.itemView.setOnClickListener(new SelectItemClickListener(this,pos));
        }

        @Override
        public int getItemCount() {
            return numbers.length;
        }

        public class SelectViewHolder extends RecyclerView.ViewHolder {

            public TextView numberText;
            public ImageView newImage;

            public SelectViewHolder(View itemView) {
                super(itemView);
                numberText = (TextView) itemView.findViewById(R.id.video_download_number_tv);
                newImage = (ImageView) itemView.findViewById(R.id.video_download_new_iv);
            }
        }
    }
}
