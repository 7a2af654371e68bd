/*
 * Caches the icon, name and two button views of one group cell by id once per holder; GroupAdapter
 * binds groups to it and DeviceDetailsAdapter reuses it for its all-devices entry.
 */
package com.braralor.meshlamp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.coolkit.ble.R;

public class GroupViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView nameView;
    public TextView openButton;
    public TextView closeButton;

    public GroupViewHolder(android.view.View itemView) {
        super(itemView);
        iconView = (ImageView)itemView.findViewById(R.id.iv_group_icon);
        nameView = (TextView)itemView.findViewById(R.id.tv_group_name);
        openButton = (TextView)itemView.findViewById(R.id.tv_main_group_open);
        closeButton = (TextView)itemView.findViewById(R.id.tv_main_group_close);
    }
}
