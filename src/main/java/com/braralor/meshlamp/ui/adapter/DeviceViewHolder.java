/*
 * Caches the views of one device cell, found by id once per holder so binding need not search the
 * view tree again; DeviceDetailsAdapter fills them and DeviceListAdapter pulses the background on
 * tap.
 */
package com.braralor.meshlamp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coolkit.ble.R;

public class DeviceViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout backgroundLayout;
    public ImageView iconView;
    public TextView nameView;
    public View directMark;

    public DeviceViewHolder(android.view.View itemView) {
        super(itemView);
        backgroundLayout = (RelativeLayout)itemView.findViewById(R.id.big_background);
        iconView = (ImageView)itemView.findViewById(R.id.iv_device_icon);
        nameView = (TextView)itemView.findViewById(R.id.tv_device_name);
        directMark = itemView.findViewById(R.id.direct_device_mark);
    }
}
