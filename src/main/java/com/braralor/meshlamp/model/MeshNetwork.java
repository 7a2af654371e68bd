/*
 * Mesh credentials plus device and group-address lists, which the constructor starts empty.
 * saveToFile writes the name and password, with two fixed fields, as JSON to the external file
 * that AppStore.loadMeshNetwork reads.
 */
package com.braralor.meshlamp.model;

import com.alibaba.fastjson.JSONObject;
import com.telink.bluetooth.light.DeviceInfo;
import com.braralor.meshlamp.util.ExternalFileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MeshNetwork implements Serializable {

    public String meshName;

    public String meshPassword;

    public String vendor;

    public String pinCode;

    public List<DeviceInfo> devices;

    private List<Integer> groupAddresses;

    public MeshNetwork() {
        this.devices = new ArrayList<>();
        this.groupAddresses = new ArrayList<>();
    }

    /**
     * Returns writeFile's result, which is false when the write fails. Devices, vendor and pin
     * code are not written.
     */
    public boolean saveToFile() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("meshNetName",this.meshName);
        jsonObject.put("meshNetPassword",this.meshPassword);
        jsonObject.put("meshNetVersion ",0x02);
        jsonObject.put("meshNetCommand ","shareNetwork");
        return ExternalFileUtil.writeFile("doonne.txt", jsonObject.toJSONString());
    }
}
