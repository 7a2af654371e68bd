/*
 * Mutable state of one mesh light: status, name, address, type code, color channels and two cached
 * drawable ids.
 */
package com.braralor.meshlamp.model;

import com.telink.bluetooth.light.ConnectionStatus;
import com.braralor.meshlamp.util.DeviceUtil;

/**
 * 自定义灯device实体类
 */
public class LightDevice {
    public ConnectionStatus status;
    public String name;
    public int groupId;
    public boolean selected = false;
    public int meshAddress;
    public int deviceType;
    public int brightness;
    public int red;
    public int green;
    public int blue;
    public int white;
    public int warm;
    public int cold;
    public int temperature;
    public int iconResId;
    public int backgroundResId;

    /**
     * Call this again after changing deviceType or status, since both ids are derived only from
     * those two fields.
     */
    public void updateIcons() {
        this.iconResId = DeviceUtil.getDeviceLightIcon(this);
        this.backgroundResId = DeviceUtil.getDeviceIconBackground(this);
    }
}
