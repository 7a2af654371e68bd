/*
 * Process-wide store that every screen reaches through static fields: the DAO, database helper,
 * application, handler and context. A single lazily created AppStore instance holds the mesh
 * credentials read from the external file, plus default groups and tab titles that are built on
 * first use. Static resource id tables for controls, scenes and presets sit alongside. The getters
 * depend on static fields: AppStore.application must be set before getDeviceManager or getGroups,
 * and appContext before getTabTitles.
 */
package com.braralor.meshlamp.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.coolkit.ble.R;
import com.telink.bluetooth.light.DeviceInfo;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.database.DatabaseHelper;
import com.braralor.meshlamp.database.DeviceDao;
import com.braralor.meshlamp.util.DeviceUtil;
import com.braralor.meshlamp.util.ExternalFileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * app内部数据存储
 */
public class AppStore {
    public static final String TAG =  AppStore.class.getSimpleName();
    public static DeviceDao deviceManager = null;
    public static DatabaseHelper databaseHelper = null;
    private static AppStore instance = null;

    public static Activity currentActivity = null;
    public static MeshLampApplication application = null;
    public static DeviceInfo deviceInfo = null;
    public static SparseArray<LightDevice> devices = null;
    public static List<LightDevice> deviceList = null;
    public static Handler handler = null;
    public static Context appContext;

    private MeshNetwork meshNetwork;
    private List<GroupInfo> groups;
    private List<String> tabTitles;


    /**
     * Lazily builds one DeviceDao from AppStore.application, so application must be set first. The
     * outer null check skips locking once the DAO exists.
     */
    public static DeviceDao getDeviceManager() {
        if (deviceManager == null) {
            synchronized (AppStore.class) {
                if (deviceManager == null) {
                    deviceManager = new DeviceDao(AppStore.application);
                }
            }
        }
        return deviceManager;
    }

    /**
     * Locks on every call. The context is used only when no helper exists yet, so later callers
     * get the first instance whatever context they pass.
     */
    public static DatabaseHelper getDatabaseHelper(Context context) {
        synchronized (DatabaseHelper.class) {
            if (databaseHelper == null) {
                databaseHelper = new DatabaseHelper(context);
            }
        }
        return databaseHelper;
    }

    public static AppStore getInstance() {
        if (instance == null) {
            synchronized (AppStore.class) {
                if (instance == null) {
                    instance = new AppStore();
                }
            }
        }
        return instance;
    }

    public void setMeshNetwork(MeshNetwork meshNetwork) {
        this.meshNetwork = meshNetwork;
    }

    /**
     * Fills both static caches from the DAO only when either one is null. Once both are set, later
     * calls do not reload them, even after the database changes.
     */
    public void loadDevices() {
        if (devices == null || deviceList == null) {
            devices = getDeviceManager().loadAllDevices();
            deviceList = getDeviceManager().getDevices();
        }
    }

    /**
     * Builds a MeshNetwork that takes only its name and password from the JSON in the external
     * file; vendor and pin code are fixed constants. If the file is missing or empty, the current
     * network is left as it was, possibly null.
     */
    public void loadMeshNetwork() {
        if (ExternalFileUtil.fileExists("doonne.txt")) {
            String s = ExternalFileUtil.readFile("doonne.txt");
            if(s != null && !TextUtils.isEmpty(s)) {
                JSONObject jsonObject = JSON.parseObject(s);
                String meshNetName = jsonObject.getString("meshNetName");
                String meshNetPassword = jsonObject.getString("meshNetPassword");
                jsonObject.getString("meshNetVersion");
                jsonObject.getString("meshNetCommand");

                MeshNetwork meshNetwork = new MeshNetwork();
                meshNetwork.meshName = meshNetName;
                meshNetwork.meshPassword = meshNetPassword;
                meshNetwork.vendor = "Acmelux";
                meshNetwork.pinCode = "2846";
                this.setMeshNetwork(meshNetwork);
            }
        } else {
        	Log.i("mesh", "doonne.txt is no exists");
        }
    }

    public MeshNetwork getMeshNetwork() {
        return this.meshNetwork;
    }

    /**
     * True while no network has been loaded or set; calling setMeshNetwork(null) makes it true
     * again.
     */
    public boolean isMeshNetworkEmpty() {
        return this.meshNetwork == null;
    }

    /**
     * Rebuilds the six default groups whenever the cached list is null or empty, so a caller that
     * clears the returned list gets the defaults back on the next call. Otherwise the same list
     * object is returned, and changes made to it persist. The group names are read through
     * AppStore.application.
     */
    public List<GroupInfo> getGroups() {
        if (DeviceUtil.isListEmpty(this.groups)) {
            this.groups = new ArrayList<>();
            // The all-devices group gets address 0xFFFF. Unlike the room groups at 0x8001 to
            // 0x8005, it leaves temperature and color at 0.
            GroupInfo group = new GroupInfo();
            group.name = AppStore.application.getResources().getString(R.string.all_device);
            group.iconResId = R.drawable.icon_all_light;
            group.address = 0xFFFF;
            group.brightness = 100;

            GroupInfo group1 = new GroupInfo();
            group1.name = AppStore.application.getResources().getString(R.string.Living);
            group1.address = 0x8001;
            group1.brightness = 100;
            group1.temperature = 100;
            group1.iconResId = R.drawable.icon_group_living_room;
            group1.color = 0xFFFFFF;

            GroupInfo group2 = new GroupInfo();
            group2.name = AppStore.application.getResources().getString(R.string.Dining);
            group2.address = 0x8002;
            group2.brightness = 100;
            group2.temperature = 100;
            group2.iconResId = R.drawable.icon_group_dining_room;
            group2.color = 0xFFFFFF;

            GroupInfo group3 = new GroupInfo();
            group3.name = AppStore.application.getResources().getString(R.string.Bedroom);
            group3.address = 0x8003;
            group3.brightness = 100;
            group3.temperature = 100;
            group3.iconResId = R.drawable.icon_group_sleep_room;
            group3.color = 0xFFFFFF;

            GroupInfo group4 = new GroupInfo();
            group4.name = AppStore.application.getResources().getString(R.string.Kitchen);
            group4.address = 0x8004;
            group4.brightness = 100;
            group4.temperature = 100;
            group4.iconResId = R.drawable.icon_group_kitchen_room;
            group4.color = 0xFFFFFF;

            GroupInfo group5 = new GroupInfo();
            group5.name = AppStore.application.getResources().getString(R.string.Toilet);
            group5.address = 0x8005;
            group5.brightness = 100;
            group5.iconResId = R.drawable.icon_group_toilet_room;
            group5.temperature = 100;
            group5.color = 0xFFFFFF;

            this.groups.add(group);
            this.groups.add(group1);
            this.groups.add(group2);
            this.groups.add(group3);
            this.groups.add(group4);
            this.groups.add(group5);

        }
        return this.groups;
    }


    /**
     * Built once, on the first call, from appContext, which must be non-null by then. The group
     * tab comes first, then the device tab.
     */
    public List<String> getTabTitles() {
        if (this.tabTitles == null) {
            this.tabTitles = new ArrayList<>();
            this.tabTitles.add(appContext.getString(R.string.group));
            this.tabTitles.add(appContext.getString(R.string.device));
        }
        return this.tabTitles;
    }

    //control
    public static int[] controlIconIds = {
            R.id.iv_ctrl_1,
            R.id.iv_ctrl_2,
            R.id.iv_ctrl_3,
            R.id.iv_ctrl_4,
            R.id.iv_ctrl_5,
            R.id.iv_ctrl_6,
            R.id.iv_ctrl_7,
    };

    /**
     * Parallel to controlIconIds: index i pairs the i-th control icon view with its text view,
     * seven entries each.
     */
    public static int[] controlTextIds = {
            R.id.tv_ctrl_1,
            R.id.tv_ctrl_2,
            R.id.tv_ctrl_3,
            R.id.tv_ctrl_4,
            R.id.tv_ctrl_5,
            R.id.tv_ctrl_6,
            R.id.tv_ctrl_7,
    };

    // 场景和预设相关
    // The icon of each scene.
    public static final int[] sceneIcons = {
            R.drawable.icon_dinner_color,
            R.drawable.icon_resting_color,
            R.drawable.icon_reading_color,
            R.drawable.icon_relaxing_color,
            R.drawable.icon_romantic_color,
            R.drawable.icon_emotional_color,
            R.drawable.icon_sport_color,
    };

    /**
     * Two rows of eight factors. In the first seven columns the rows sum to 1 (for example 0.30 +
     * 0.70), while the last column is 0 in both rows.
     */
    public static final double[][] lightCurves = {
            {0, 0.30, 0.45, 0.60, 0.75, 0.90, 1.0, 0},
            {1, 0.70, 0.55, 0.40, 0.25, 0.10, 0, 0},
    };

    /**
     * Same order and length as sceneIcons, so one index selects both a scene's icon and its name.
     */
    public static final int[] sceneNames = {
            R.string.dining,
            R.string.resting,
            R.string.reading,
            R.string.relaxing,
            R.string.romantic,
            R.string.emotional,
            R.string.sport,
    };

    // The icon of each preset.
    public static final int[] presetIcons = {
            R.drawable.icon_sun_set_color,
            R.drawable.icon_sun_light_color,
            R.drawable.icon_candle_color,
            R.drawable.icon_hypnotic_color,
            R.drawable.icon_afternoon_color,
            R.drawable.icon_sun_moon_color,
            R.drawable.icon_white_color,
    };

    /**
     * Index-aligned with presetIcons, seven entries each.
     */
    public static final int[] presetNames = {
            R.string.sun_set,
            R.string.sun_light,
            R.string.candle_light,
            R.string.hypnotic,
            R.string.afternoon,
            R.string.moon_light,
            R.string.pure_white,
    };
}
