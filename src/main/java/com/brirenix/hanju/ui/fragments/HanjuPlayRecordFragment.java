/*
 * Play-history screen built around PlayHistoryAdapter. Views are bound in onCreateView and the
 * adapter and click listeners are created in onActivityCreated. Each onResume refreshes the empty
 * image, clears the selection and sends HistoryListRequest with the adapter's joined sids.
 * EventBus events then update the list: UpdataDetailEvent and a usable SvrSeriesDetail call
 * refresh on the adapter, while HistoryUpdateResult only redraws it. Edit mode reveals the
 * select-all and delete controls, and the adapter's selection count drives the delete button's
 * label, color and enabled state.
 */
package com.brirenix.hanju.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirenix.hanju.R;
import com.brirenix.hanju.event.UpdataDetailEvent;
import com.brirenix.hanju.model.bean.SvrSeriesDetail;
import com.brirenix.hanju.model.net.HistoryListRequest;
import com.brirenix.hanju.model.net.bean.HistoryUpdateResult;
import com.brirenix.hanju.ui.adapter.PlayHistoryAdapter;
import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

public class HanjuPlayRecordFragment extends Fragment implements PlayHistoryAdapter.SelectionListener{
    private RecyclerView recordList;
    PlayHistoryAdapter playRecordAdapter;
    /**
     * Stored in onAttach and used as the context for the layout manager and for string lookups.
     */
    Activity activity;

    private TextView editText;
    private RelativeLayout backLayout, editLayout;
    private TextView selectAllButton;
    private TextView deleteButton;
    private ImageView emptyImage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.play_record_activity, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // playRecordAdapter is created in onActivityCreated, which runs before onResume, so it is
        // non-null in these calls.
        updateEmptyView();
        playRecordAdapter.deselectAll();
        HistoryListRequest.request(playRecordAdapter.getSidsJoined());
    }

    private void bindViews(View rootView) {
        recordList = (RecyclerView) rootView.findViewById(R.id.record_rv);
        editText = (TextView) rootView.findViewById(R.id.top_edit_tv);
        backLayout = (RelativeLayout) rootView.findViewById(R.id.back_rl);
        editLayout = (RelativeLayout) rootView.findViewById(R.id.edit_rl);
        selectAllButton = (TextView) rootView.findViewById(R.id.all_select_btn);
        deleteButton = (TextView) rootView.findViewById(R.id.delete_btn);
        emptyImage = (ImageView) rootView.findViewById(R.id.no_series_iv);

        // The back control starts hidden, although initRecyclerView still attaches its listener.
        backLayout.setVisibility(View.GONE);
    }

    private void initRecyclerView() {
        recordList.setLayoutManager(new LinearLayoutManager(activity));
        playRecordAdapter = new PlayHistoryAdapter();
        recordList.setAdapter(playRecordAdapter);
        playRecordAdapter.setListener(this);

        backLayout.setOnClickListener(new RecordBackClickListener(this));
        editText.setOnClickListener(new RecordEditClickListener(this));
        selectAllButton.setOnClickListener(new RecordSelectAllClickListener(this));
        deleteButton.setOnClickListener(new RecordDeleteClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(UpdataDetailEvent event) {
        // The null check covers events that arrive after onCreate registers but before
        // onActivityCreated creates the adapter.
        if (playRecordAdapter != null) {
            playRecordAdapter.refresh();
        }
    }

    public void onEventMainThread(HistoryUpdateResult result) {
        if (playRecordAdapter != null) {
            playRecordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An edit mode of 0 after the toggle means normal mode. Leaving edit mode rechecks the empty
     * image. Entering it clears any selection and resets the delete button to its plain, disabled
     * state.
     */
    final void toggleEditMode() {
        playRecordAdapter.toggleEditMode();
        if (playRecordAdapter.getEditMode() == 0) {
            editLayout.setVisibility(View.GONE);
            editText.setText(activity.getString(R.string.edit));
            updateEmptyView();
        } else {
            editLayout.setVisibility(View.VISIBLE);
            editText.setText(activity.getString(R.string.cancel));
            playRecordAdapter.deselectAll();
            deleteButton.setText("删除");
            deleteButton.setTextColor(getResources().getColor(R.color.no_delete));
            deleteButton.setEnabled(false);
        }
    }

    private void updateEmptyView() {
        if (playRecordAdapter.getItemCount() > 0) {
            emptyImage.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
            // Glide is bound to this fragment, so the load follows the fragment's lifecycle.
            Glide.with(this).load(R.mipmap.no_series).into(emptyImage);
        }
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        // For example, three selected rows give the label 删除(3) in the selected theme color with
        // the button enabled. Zero resets it to plain 删除 in the no_delete color, disabled.
        if (selectedCount > 0) {
            deleteButton.setText("删除" + "(" + selectedCount + ")");
            deleteButton.setTextColor(getResources().getColor(R.color.selected_theme_color));
            deleteButton.setEnabled(true);
        } else {
            deleteButton.setText("删除");
            deleteButton.setTextColor(getResources().getColor(R.color.no_delete));
            deleteButton.setEnabled(false);
        }
    }

    public void onEventMainThread(SvrSeriesDetail detail) {
        // Refreshes only for a detail that has a series and at least one play item. Null details,
        // or details with no items, are ignored.
        if (playRecordAdapter != null && detail != null &&
                detail.getSeries() != null &&
                detail.getPlayItems() != null &&
                detail.getPlayItems().size() > 0) {
            playRecordAdapter.refresh();
        }
    }

}
