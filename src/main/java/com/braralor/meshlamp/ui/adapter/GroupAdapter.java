/*
 * Binds each GroupInfo to a cell of the group grid that DeviceListAdapter hosts, showing the
 * group's icon and name. Both buttons first check the service's b() and show an offline toast when
 * it is false; otherwise they call the service's a() with 0xd0, the group's address and a
 * three-byte payload whose first byte is 1 for open and 0 for close.
 */
package com.braralor.meshlamp.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.coolkit.ble.R;
import com.braralor.meshlamp.model.GroupInfo;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.util.DeviceUtil;

import java.util.List;

//板块_组别的Adapter
public class GroupAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so edits to this list show after the next rebind.
     */
    protected List<GroupInfo> groups;
    private Activity activity;

    public GroupAdapter(final List<GroupInfo> groups, final Activity activity){
        this.groups = groups;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return DeviceUtil.isListEmpty(groups)?0:groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(activity)
                .inflate(R.layout.view_group_details_item,viewGroup,false);
        return new GroupViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final GroupViewHolder holder = (GroupViewHolder)viewHolder;
        // Listeners are set anew on each bind, so a recycled holder acts on the group now in that
        // position.
        final GroupInfo group = groups.get(position);
        holder.iconView.setImageResource(group.iconResId);
        holder.nameView.setText(group.name);
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!TelinkLightService.getInstance().b()) {
                    DeviceUtil.showToast(R.string.offline_reminder);
                }else{
                    TelinkLightService.getInstance().a((byte) 0xd0, group.address, new byte[]{0x01, 0x00, 0x00});
                }
            }
        });
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!TelinkLightService.getInstance().b()) {
                    DeviceUtil.showToast(R.string.offline_reminder);
                }else{
                    TelinkLightService.getInstance().a((byte) 0xd0, group.address, new byte[]{0x00, 0x00, 0x00});
                }
            }
        });
    }
}
