/*
 * Edits one device's name and its group memberships, where the device is the mesh address passed
 * as mCurrMeshAddress. The view copies AppStore's groups from the second one on, clears their
 * selected flags and sends a query. When the EVENT_GET_GROUP reply for this address arrives, the
 * matching groups are marked and the grid is redrawn. Tapping a group sends an add or remove
 * command with opcode -41, chosen by its selected flag. The typed name is saved through the device
 * manager when back is pressed and again in onDestroy, which also unregisters the listener.
 */
package com.braralor.meshlamp.ui.fragment.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coolkit.ble.R;
import com.telink.a.d;
import com.telink.bluetooth.a.e;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.NotificationInfo;
import com.braralor.meshlamp.model.AppStore;
import com.braralor.meshlamp.model.GroupInfo;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备设置分组
 */
public class GroupSettingFragment extends BaseFragment implements View.OnClickListener
        , d<String> {

    private View backView;

    /**
     * Shared GroupInfo objects from AppStore, without the first one. The adapter and the reply
     * handler both read and set their selected flags.
     */
    private List<GroupInfo> groups;

    private EditText nameEdit;

    /**
     * Target device address from the intent, or 65535 if absent. It is used for the name lookup,
     * for every command and to filter group replies.
     */
    private int meshAddress;

    private GridView groupGrid;

    private GroupAdapter adapter;

    private RelativeLayout rootView;

    /**
     * findViews and groups must be set first. The name is looked up by the address as a string,
     * for example "5" for address 5.
     */
    private void initViews() {
        adapter = new GroupAdapter();
        groupGrid.setAdapter(adapter);
        backView.setOnClickListener(this);
        groupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A grid item tap sends the command but leaves selected unchanged and does not
                // redraw. Only the icon tap in getView flips the flag.
                onGroupClicked(groups.get(position));
            }
        });

        if (nameEdit != null) {
            String name = AppStore.getDeviceManager().getNameById(meshAddress + "");
            if (name != null) {
                nameEdit.setText(name);
            } else {
                // No stored name was found, so the field stays empty and no name is saved unless
                // the user types one.
                showToast("获取设备失败", false);
            }
        }
    }

    /**
     * The reply comes back as EVENT_GET_GROUP and is handled in a(). It is only seen once onStart()
     * has registered the listener.
     */
    private void queryGroups() {
        // request the groups this device belongs to
        TelinkLightService.getInstance().a((byte) -35, meshAddress, new byte[]{8, 0x1});
    }

    private void findViews(View view) {
        backView = view.findViewById(R.id.ll_back_view);
        groupGrid = (GridView) view.findViewById(R.id.list_groups);
        nameEdit = (EditText) view.findViewById(R.id.edit_device_name);
        groupGrid.requestFocus();
    }

    /**
     * Acts only on EVENT_STATUS_CHANGED, and codes other than the three listed show nothing.
     */
    private void handleStatusEvent(com.telink.bluetooth.a.b event) {
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                final DeviceInfo deviceInfo = (DeviceInfo) event.a();
                int connectStatus = deviceInfo.g;
                // 1: connected, 70: delete success, 71: delete failure
                if (connectStatus == 1) {
                    showToast("connected", false);

                } else if (connectStatus == 70) {
                    showToast("delete success", false);

                } else if (connectStatus == 71) {
                    showToast("delete fail", false);
                }
                break;
            default:
                break;
        }
    }


    private void onGroupClicked(GroupInfo group) {
        // Example: address 0x8003 gives {1, 0x03, 0x80} to add, with the low byte before the high
        // byte.
        int groupAddress = group.address;
        // first byte: 0 removes the device from the group, 1 adds it
        byte[] data = {0x1, (byte) (groupAddress & 0xFF), (byte) ((groupAddress >> 8) & 0xFF)};
        // The flag is read before any change, so a selected group is removed and an unselected one
        // is added. Both branches send opcode -41 to meshAddress.
        if (group.selected) {
            data[0] = 0;
            TelinkLightService.getInstance().a((byte) -41, meshAddress, data);
        } else {
            data[0] = 0x1;
            TelinkLightService.getInstance().a((byte) -41, meshAddress, data);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = View.inflate(getActivity(), R.layout.fragment_change_info, null);
        rootView = (RelativeLayout) parentView.findViewById(R.id.root_view);
        findViews(parentView);
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 65535);
        groups = new ArrayList<>();
        // Starts at index 1, so AppStore's first group is never offered. The same objects are
        // kept, so clearing selected here also clears it on AppStore's list entries.
        for (int i = 1; i < AppStore.getInstance().getGroups().size(); i++) {
            GroupInfo group = AppStore.getInstance().getGroups().get(i);
            group.selected = false;
            groups.add(group);
        }
        initViews();
        queryGroups();
        return parentView;
    }

    @Override
    public void a(com.telink.a.b event) {
        // The event type string decides the handling, and types other than these two are ignored.
        if (event.c() == "com.telink.bluetooth.light.EVENT_GET_GROUP") {
            NotificationInfo info = ((e) event).a();
            // info.b is masked to 0..255 and compared with this.meshAddress, so replies about
            // other devices are skipped.
            int meshAddress = info.b & 0xFF;
            byte[] data = info.data;
            if (meshAddress == this.meshAddress) {
                // Bytes are read in order, and the loop ends at the first byte equal to 0. Each
                // other byte is taken as a group number.
                for (int i = 0; i < data.length; i++) {
                    if (data[i] != 0 && data[i] != 255) {
                        // Example: byte 3 gives 0x8003, which is matched against
                        // GroupInfo.address. A byte of 0xFF is -1 in Java, so it gives -1 here and
                        // the next check skips it.
                        int groupId = 0x8000 | data[i];
                        if (groupId != -1) {
                            // Groups are only marked selected here, never cleared, so a group
                            // missing from the reply keeps the false set in onCreateView.
                            for (int j = 0; j < groups.size(); j++) {
                                GroupInfo group = groups.get(j);
                                if (group != null && groupId == group.address) {
                                    group.selected = true;

                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
                // The redraw is posted to AppStore.handler, so the adapter change runs on that
                // handler's thread and not in this callback.
                AppStore.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } else if (event.c() == "com.telink.bluetooth.light.EVENT_STATUS_CHANGED") {
            handleStatusEvent((com.telink.bluetooth.a.b) event);
        }

    }


    @Override
    public void onStart() {
        super.onStart();
        // Registers for status and group events. onDestroy() removes both by unregistering this
        // listener.
        AppStore.application.a("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        AppStore.application.a("com.telink.bluetooth.light.EVENT_GET_GROUP", this);
    }

    @Override
    public void onDestroy() {
        // Unregisters first, then saves a non-empty trimmed name to the device manager and to the
        // AppStore.devices entry for meshAddress. An empty field leaves the stored name alone.
        AppStore.application.a(this);
        String deviceName = nameEdit.getText().toString().trim();
        if (!deviceName.isEmpty()) {
            AppStore.getDeviceManager().updateName(deviceName, meshAddress + "");
            AppStore.devices.get(meshAddress).name = deviceName;
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_back_view:
                String deviceName = nameEdit.getText().toString().trim();
                if (!deviceName.isEmpty()) {
                    // Back saves the name here, and onDestroy() saves it again when the fragment
                    // goes away.
                    AppStore.getDeviceManager().updateName(deviceName, meshAddress + "");
                }
                getActivity().finish();
                break;
        }
    }


    /**
     * Shows the fragment's groups list directly, so changes to selected appear after
     * notifyDataSetChanged. Item ids are the positions.
     */
    private final class GroupAdapter extends BaseAdapter {

        public GroupInfo getGroup(int position) {
            return groups.get(position);
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return getGroup(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Deprecated
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each cell is inflated once and then reused through the ViewHolder stored as its tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.group_item, null);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.txt_name);
                viewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_group_select);
                viewHolder.groupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final GroupInfo groupInfo = getGroup(position);

            if (groupInfo != null) {
                viewHolder.nameText.setText(groupInfo.name);
                viewHolder.groupIcon.setImageResource(groupInfo.iconResId);
                if (groupInfo.selected) {
                    viewHolder.selectedIcon.setImageResource(R.drawable.device_set_group_selected);
                } else {
                    viewHolder.selectedIcon.setImageResource(R.drawable.device_setting_group_normal);
                }
            }
            // A new listener is set on every bind, so a reused cell acts on the group now at its
            // position.
            viewHolder.selectedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGroupClicked(groupInfo);
                    // The flag flips after the command is sent, so the next tap sends the opposite
                    // command. For example, a selected group is removed and then shows as
                    // unselected.
                    groupInfo.selected = !groupInfo.selected;
                    adapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

    }


    /**
     * Holds the three child views of one grid cell, kept as the cell's tag.
     */
    private static class ViewHolder {
        public TextView nameText;
        public ImageView groupIcon;
        public ImageView selectedIcon;

    }
}
