/*
 * Shows light devices in a vertical RecyclerView whose adapter starts empty and is filled by
 * updateDevices. A scroll listener records the current scroll state. updateDevices passes a new
 * device set to the adapter only while the list is idle, and posts the change to AppStore.handler.
 * A set that arrives during a scroll is dropped, not queued.
 */
package com.braralor.meshlamp.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.coolkit.ble.R;
import com.braralor.meshlamp.model.AppStore;
import com.braralor.meshlamp.model.LightDevice;
import com.braralor.meshlamp.ui.adapter.DeviceListAdapter;
import com.braralor.meshlamp.views.ListDividerDecoration;

import java.util.ArrayList;

public class DeviceListFragment extends BaseFragment {

    private RecyclerView recyclerView;

    private DeviceListAdapter adapter;

    /**
     * RecyclerView 滑动状态
     */
    private int scrollState;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.show_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tab titles come from AppStore. The empty list is replaced by the first updateDevices
        // call that gets through.
        adapter = new DeviceListAdapter(AppStore.getInstance().getTabTitles(), getActivity(), new ArrayList<LightDevice>());
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), 2, getResources().getColor(R.color.status_bar)));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Kept for updateDevices. It starts at 0, which is SCROLL_STATE_IDLE, so updates
                // pass before any scroll happens.
                scrollState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        return view;
    }


    /**
     * Must be called after onCreateView has created the adapter. The method is synchronized on the
     * fragment, and the adapter itself is touched only inside the posted Runnable.
     */
    public synchronized void updateDevices(final SparseArray<LightDevice> devices) {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            AppStore.handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.updateDevices(devices);
                }
            });
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }
}
