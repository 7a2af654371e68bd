/*
 * Feeds a RecyclerView grid with light devices copied out of a SparseArray, optionally led by one
 * synthetic entry that stands for all devices. While showAllItem is set, position 0 gets view type
 * 0 and a group-style holder with on and off buttons, and every other position gets a device
 * holder; with the flag off all rows are device holders. updateDevices rebuilds the list and
 * setShowAllItem flips the flag, and both rebind the whole grid. The synthetic entry is added or
 * dropped only when updateDevices runs, so a flag change needs a following updateDevices before
 * the list matches it.
 */
package com.braralor.meshlamp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.coolkit.ble.R;
import com.braralor.meshlamp.model.LightDevice;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailsAdapter extends RecyclerView.Adapter {
    private static final String TAG = DeviceDetailsAdapter.class.getSimpleName();
    private List<LightDevice> devices;
    /**
     * Package-private, so code in this package can read it; writing it directly skips the
     * notifyDataSetChanged that setShowAllItem performs.
     */
    boolean showAllItem = false;
    private Context context;

    public DeviceDetailsAdapter(Context context) {
        this.context = context;
        devices = new ArrayList<>();
    }

    /**
     * View type 1 maps to the device layout; any other type, which here means 0, maps to the group
     * layout.
     */
    private int getLayoutRes(int viewType){
        if(viewType == 1){
            return R.layout.view_device_details_item;
        }
        return R.layout.view_group_details_item;
    }

    @Override
    public int getItemCount() {
        if(devices == null || devices.size() == 0)
            return 0;
        return devices.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row can be type 0, and only while the flag is on; e.g. with the flag on
        // and three rows the types are 0, 1, 1.
        if(showAllItem && position == 0){
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Mirrors getItemViewType: the group holder is built only for type 0 while the flag is on,
        // and every other case gets a DeviceViewHolder.
        if(showAllItem){
            if(viewType == 0){
                return new GroupViewHolder(LayoutInflater.from(
                        viewGroup.getContext()).inflate(getLayoutRes(viewType), viewGroup, false)
                );
            }else{
                return new DeviceViewHolder(LayoutInflater.from(
                        viewGroup.getContext()).inflate(getLayoutRes(viewType), viewGroup, false)
                );
            }
        }else{
            return new DeviceViewHolder(LayoutInflater.from(
                    viewGroup.getContext()).inflate(getLayoutRes(viewType), viewGroup, false)
            );
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(showAllItem){
            if(getItemViewType(position)== 0){
                final GroupViewHolder holder = (GroupViewHolder)viewHolder;
                // Row 0 in this mode is the synthetic entry from updateDevices, so its meshAddress
                // is 0xFFFF; holder and device are final because the listeners below capture them.
                final LightDevice device = devices.get(position);
                holder.iconView.setImageResource(R.drawable.icon_all_light);
                holder.iconView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press opens ContentActivity only when the service's b() is true;
                        // returning false otherwise leaves the press unconsumed.
                        if(TelinkLightService.getInstance().b()){
                            Intent intent = new Intent(context, ContentActivity.class);
                            intent.putExtra("mCurrMeshAddress", device.meshAddress);
                            intent.putExtra("name", device.name);
                            intent.putExtra("page_type", 0);
                            context.startActivity(intent);
                            return true;
                        }
                        return false;
                    }
                });
                holder.nameView.setText(context.getString(R.string.all_device));
                holder.openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Open and close both call the service's a() with 0xd0 and the entry's
                        // address; the payload's first byte is 1 for open and 0 for close.
                        TelinkLightService.getInstance().a((byte) 0xd0, device.meshAddress, new byte[]{0x01, 0x00, 0x00});
                    }
                });
                holder.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TelinkLightService.getInstance().a((byte) 0xd0, device.meshAddress, new byte[]{0x00, 0x00, 0x00});
                    }
                });
            }else{
                // Device rows keep their list index, so with the flag on position 1 shows the
                // first device taken from the SparseArray.
                DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
                LightDevice device = devices.get(position);
                holder.iconView.setImageResource(device.iconResId);
                holder.backgroundLayout.setBackgroundResource(device.backgroundResId);
                holder.nameView.setText(device.name);
                holder.directMark.setVisibility(device.selected ? View.VISIBLE : View.GONE);
            }
        }else{
            DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
            LightDevice device = devices.get(position);
            holder.iconView.setImageResource(device.iconResId);
            holder.backgroundLayout.setBackgroundResource(device.backgroundResId);
            holder.nameView.setText(device.name);
            holder.directMark.setVisibility(device.selected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * synchronized keeps two callers from interleaving the clear and refill on this adapter.
     * Devices are appended in the SparseArray's ascending key order through valueAt and shared by
     * reference; the SparseArray itself is not kept. E.g. flag on and two devices gives [all, d0,
     * d1], three rows.
     */
    public synchronized void updateDevices(SparseArray<LightDevice> devices) {
        if(showAllItem){
            if(this.devices != null){
                this.devices.clear();
                LightDevice d = new LightDevice();
                d.iconResId = R.drawable.icon_all_light;
                d.name = context.getString(R.string.all_device);
                // This address is what the all-devices entry hands to its buttons and to
                // ContentActivity.
                d.meshAddress = 0xFFFF;
                this.devices.add(d);
                for(int i=0;i<devices.size();i++){
                    this.devices.add(devices.valueAt(i));
                }
            }
        }else{
            this.devices.clear();
            for(int i=0;i<devices.size();i++){
                this.devices.add(devices.valueAt(i));
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Only flips the flag and rebinds; the synthetic entry itself appears or disappears on the
     * next updateDevices call.
     */
    public void setShowAllItem(boolean showAllItem) {
        this.showAllItem = showAllItem;
        this.notifyDataSetChanged();
    }
}
