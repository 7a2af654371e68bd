/*
 * Top-level list with one section row per title: position 0 hosts a nested three-column grid of
 * groups read from AppStore, position 1 a nested grid of devices, and other positions get no
 * binding beyond the listener removal. Nested adapters are built on first bind and reused on every
 * rebind. Device data enters through updateDevices, which keeps the SparseArray for the touch
 * handlers and forwards it to DeviceDetailsAdapter. The expand icon on the group section sets the
 * shared expanded flag, which puts an all-devices entry at the front of the device grid and makes
 * the device touch handlers shift positions by one.
 */
package com.braralor.meshlamp.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coolkit.ble.R;
import com.telink.bluetooth.light.ConnectionStatus;
import com.braralor.meshlamp.model.AppStore;
import com.braralor.meshlamp.model.GroupInfo;
import com.braralor.meshlamp.model.LightDevice;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.util.DeviceUtil;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter {
    private static final String TAG = DeviceListAdapter.class.getSimpleName();
    private Activity activity;
    private List<String> titles;
    private List<GroupInfo> groups;
    private GroupAdapter groupAdapter;
    /**
     * Built when section 1 is first bound; until then updateDevices and refreshDeviceSection do
     * nothing.
     */
    private DeviceDetailsAdapter deviceAdapter;
    private List<LightDevice> deviceList;
    /**
     * Last SparseArray given to updateDevices; the device grid's touch handlers read it with
     * valueAt, so it must hold the same entries in the same order as DeviceDetailsAdapter's list,
     * apart from the leading all-devices entry.
     */
    private SparseArray<LightDevice> devices;
    /**
     * Adapter-wide copy of the expand state, pushed into DeviceDetailsAdapter by
     * refreshDeviceSection and read by the device touch handlers to skip row 0.
     */
    private boolean expanded = false;

    public DeviceListAdapter(final List<String> titles, final Activity activity, List<LightDevice> list) {
        this.titles = titles;
        this.activity = activity;
        // Read from AppStore once here; the same list object is later handed to GroupAdapter.
        this.groups = AppStore.getInstance().getGroups();
        this.deviceList = list;
    }

    @Override
    public int getItemCount() {
        return DeviceUtil.isListEmpty(titles)?0:titles.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(activity.getApplicationContext())
                .inflate(R.layout.view_linear_item, viewGroup, false);
        return new SectionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        String title = this.titles.get(position);
        final SectionViewHolder holder = (SectionViewHolder)viewHolder;
        // A rebound row drops the touch listener of its previous bind, so one tap acts once.
        holder.recyclerView.removeOnItemTouchListener(holder.touchListener);
        // Each case builds a fresh touch listener and stores it in the holder, so the removal
        // above finds it on the next bind.
        switch (position) {
            case 0: //组别
                holder.titleView.setText(title);
                // A new three-column GridLayoutManager is set on every bind.
                holder.recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
                holder.recyclerView.addOnItemTouchListener(holder.touchListener = new RecyclerItemClickListener(holder.recyclerView) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder holder) {

                    }

                    @Override
                    public void onItemLongPress(RecyclerView.ViewHolder holder) {
                        // The group grid has no leading entry, so the adapter position indexes
                        // groups directly; the group's page opens only when the service's b() is
                        // true.
                        int position = holder.getAdapterPosition();
                        if(!TelinkLightService.getInstance().b()){
                            DeviceUtil.showToast(R.string.offline_reminder);
                        }else{
                            Intent intent = new Intent(activity, ContentActivity.class);
                            intent.putExtra("mCurrMeshAddress", groups.get(position).address);
                            intent.putExtra("name", groups.get(position).name);
                            intent.putExtra("page_type", false);
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void onItemDoubleTap(RecyclerView.ViewHolder holder) {

                    }
                });
                if (groupAdapter == null) {
                    groupAdapter = new GroupAdapter(groups, activity);
                }
                holder.recyclerView.setAdapter(groupAdapter);
                // Toggling rotates the icon between 0 and 180 degrees; expanding hides the group
                // grid and makes the device grid lead with the all-devices entry, collapsing
                // undoes both.
                holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (holder.expanded) {//已展开状态
                            view.setRotation(0);
                            // expanded is set before refreshDeviceSection because that method
                            // reads it when pushing the state into the device grid.
                            expanded = false;
                            refreshDeviceSection();
                            holder.recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            view.setRotation(180);
                            expanded = true;
                            refreshDeviceSection();
                            holder.recyclerView.setVisibility(View.GONE);
                        }
                        // The holder's own flag flips last, after the branch chosen from its old
                        // value.
                        holder.expanded = !holder.expanded;
                    }
                });
                break;
            case 1:
                holder.titleView.setText(title);
                ((View) holder.moreIcon.getParent()).setVisibility(View.GONE);
                holder.recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
                if (deviceAdapter == null) {
                    deviceAdapter = new DeviceDetailsAdapter(activity);
                }
                // All three handlers first drop a negative adapter position, which RecyclerView
                // reports while a row has no valid position.
                holder.recyclerView.addOnItemTouchListener(holder.touchListener = new RecyclerItemClickListener(holder.recyclerView) {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder holder) {
                        int position = holder.getAdapterPosition();
                        if(position<0){
                            return;
                        }
                        // With the all-devices entry shown, row 0 is skipped here and row n maps
                        // to devices index n-1; e.g. tapping row 3 reads valueAt(2).
                        if (expanded) {
                            if (position == 0) {
                                return;
                            }
                            position--;
                        }
                        LightDevice device = devices.valueAt(position);
                        DeviceUtil.animatePulse(((DeviceViewHolder)holder).backgroundLayout);
                        ConnectionStatus status = device.status;
                        int address = device.meshAddress;
                        // An offline device only gets a toast; a status other than OFFLINE, ON or
                        // OFF leads to no action.
                        if (status == ConnectionStatus.OFFLINE) {
                            DeviceUtil.showToast(R.string.offline_reminder);
                        } else if (status == ConnectionStatus.ON) {
                            TelinkLightService.getInstance().a((byte) 0xd0, address, new byte[]{});
                        } else if (status == ConnectionStatus.OFF) {
                            TelinkLightService.getInstance().a((byte) 0xd0, address, new byte[]{});
                        }
                    }

                    @Override
                    public void onItemLongPress(RecyclerView.ViewHolder holder) {
                        int position = holder.getAdapterPosition();
                        if(position<0){
                            return;
                        }
                        if (expanded) {
                            if (position == 0) {
                                return;
                            }
                            position--;
                        }
                        // Same position mapping as a tap; any device not OFFLINE opens
                        // ContentActivity with its mesh address and page_type 0 but no name.
                        LightDevice deviceInfo = devices.valueAt(position);
                        ConnectionStatus status = deviceInfo.status;
                        int address = deviceInfo.meshAddress;
                        if (status == ConnectionStatus.OFFLINE) {
                            DeviceUtil.showToast(R.string.offline_reminder);
                        } else {
                            Intent intent = new Intent(activity, ContentActivity.class);
                            intent.putExtra("mCurrMeshAddress", address);
                            intent.putExtra("page_type", 0);
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void onItemDoubleTap(RecyclerView.ViewHolder holder) {
                        int position = holder.getAdapterPosition();
                        if(position<0){
                            return;
                        }
                        if (expanded) {
                            if(position==0){
                                return;
                            }
                            position--;
                        }
                        // Same mapping again; any status but OFFLINE calls the service's a() with
                        // 0xd0, the address and an empty payload.
                        LightDevice device = devices.valueAt(position);
                        ConnectionStatus status = device.status;
                        int address = device.meshAddress;
                        if (status == ConnectionStatus.OFFLINE) {
                            DeviceUtil.showToast(R.string.offline_reminder);
                        } else {
                            TelinkLightService.getInstance().a((byte) 0xd0, address, new byte[]{});
                        }
                    }
                });
                holder.recyclerView.setAdapter(deviceAdapter);
                break;
        }
    }

    /**
     * Drops the data while section 1 is unbound, leaving devices null; once bound, the stored
     * SparseArray and the nested list are replaced together so touch positions line up with rows.
     */
    public void updateDevices(SparseArray<LightDevice> devices) {
        if (deviceAdapter != null) {
            this.devices = devices;
            deviceAdapter.updateDevices(devices);
        }
    }

    /**
     * Pushes expanded into the device grid and then calls MainActivity.startAutoRefresh; the cast
     * needs the activity passed to the constructor to be a MainActivity, or it throws
     * ClassCastException.
     */
    public void refreshDeviceSection() {
        if (deviceAdapter != null) {
            deviceAdapter.setShowAllItem(expanded);
            ((MainActivity) activity).startAutoRefresh();
        }
    }

    /**
     * View references for one section row, plus state that survives rebinds of that row.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private ImageView moreIcon;
        /**
         * The listener added on the last bind; null until the first bind.
         */
        private RecyclerItemClickListener touchListener;
        private TextView titleView, countView;
        /**
         * Per-row toggle state for the expand icon, flipped by its click handler alongside the
         * adapter-wide flag.
         */
        private boolean expanded = false;

        public SectionViewHolder(final View itemView) {
            super(itemView);
            this.recyclerView = (RecyclerView) itemView.findViewById(R.id.specific_data_recyclerView);
            this.moreIcon = (ImageView) itemView.findViewById(R.id.iv_more_room);
            this.titleView = (TextView) itemView.findViewById(R.id.tv_main_item_title);
            this.countView = (TextView) itemView.findViewById(R.id.tv_current_num);
        }
    }
}
