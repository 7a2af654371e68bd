/*
 * Main device list screen. onStart subscribes this activity to named light events through the
 * application, and a() routes each event to a handler by its name. Online status reports build
 * deviceMap, which is keyed by mesh address and pushed to the DeviceListFragment. Devices whose
 * type is still the placeholder 0xA0FF get a query. onNotification then writes the returned type
 * and name into the app-wide AppStore.devices cache and the database, and later status reports
 * copy them from the cache. A connection is attempted from onResume, on service-connected events
 * and when Bluetooth turns back on.
 */
package com.braralor.meshlamp.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.coolkit.ble.R;
import com.telink.a.d;
import com.telink.bluetooth.a.e;
import com.telink.bluetooth.a.f;
import com.telink.bluetooth.light.ConnectParams;
import com.telink.bluetooth.light.ConnectionStatus;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.OnlineStatusParser;
import com.telink.bluetooth.light.Parameters;
import com.telink.bluetooth.light.ScanParams;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.database.DatabaseManager;
import com.braralor.meshlamp.model.AppStore;
import com.braralor.meshlamp.model.LightDevice;
import com.braralor.meshlamp.model.MeshNetwork;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.fragment.DeviceListFragment;
import com.braralor.meshlamp.util.ByteFormatter;
import com.braralor.meshlamp.util.DeviceUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends BaseActivity implements d<String> {
    private static final String logTag = MainActivity.class.getSimpleName();
    private ViewPager viewPager;
    private List<BaseFragment> fragments;
    private MainPagerAdapter pagerAdapter;
    private DeviceListFragment mainFragment;
    /**
     * Set by the status-changed handler. onOnlineStatus marks the device at this address as
     * selected. It stays 0 until then.
     */
    private int loginAddress;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private ImageView settingButton;
    MeshLampApplication app;
    /**
     * This screen's own view of online devices, separate from the AppStore.devices cache. A device
     * first seen with no cache entry is the same object in both.
     */
    private SparseArray<LightDevice> deviceMap;
    private List<LightDevice> devices;

    /**
     * Registered in onCreate and unregistered in onDestroy. Only STATE_OFF and STATE_ON act. A
     * missing EXTRA_STATE reads as 0 and matches neither.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                switch (intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, 0)) {
                    case BluetoothAdapter.STATE_OFF:
                        Toast.makeText(AppStore.application, "BLE close", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Toast.makeText(AppStore.application, "BLE open", Toast.LENGTH_SHORT).show();
                        TelinkLightService.getInstance().a(true);
                        // Runs the same connect path that onResume uses.
                        autoConnect();
                        break;
                }
            }
        }
    };

    private void requestDeviceStatus(int meshAddress) {
        byte[] data = new byte[]{0x10};
        // Called only for devices whose type is still the placeholder 0xA0FF. onNotification is
        // the handler that replaces that type.
        TelinkLightService.getInstance().a((byte) 0xEA, meshAddress, data);
    }

    private void onStatusChanged(com.telink.bluetooth.a.b event) {
        DeviceInfo deviceInfo = (DeviceInfo) event.a();

        // Only three values of g are handled, and any other value is ignored.
        switch (deviceInfo.g) {
            case 0:
                showToast(getResources().getString(R.string.login), false);
                break;
            case 3:
                // Both the stored info and loginAddress come from app.a(), not from the DeviceInfo
                // carried by this event.
                AppStore.deviceInfo = app.a();
                loginAddress = app.a().d;
                showToast(getResources().getString(R.string.login_success), false);
                break;
            case 4:
                showToast(getResources().getString(R.string.disconnect), false);
                // Besides the toast, this marks every listed device offline.
                onOffline();
                break;
        }
    }

    private void onError(com.telink.bluetooth.a.d event) {
    }

    private void onNotification(e event) {
        // Locks on the activity, as the synchronized onOnlineStatus does, so the two never update
        // the shared device objects at the same time.
        synchronized (this) {
            NotificationInfo notifyInfo = event.a();
            // Only the low byte is used as the key, so a value of 0x0105 looks up device 5.
            int meshAddress = notifyInfo.b & 0xFF;
            byte[] notificationData = notifyInfo.data;
            LightDevice dev = AppStore.devices.get(meshAddress);
            Log.i("Type", "meshID" + meshAddress + "type==" + ByteFormatter.format(notificationData));

            //判断是否是该设备获取类型的返回包
            if (dev == null) {
                return;
            }
            //判断第一个字节是否为1
            if (notificationData[0] != 0x1) {
                return;
            }
            //设备类型信息
            int type1 = notificationData[1] & 0xff;
            int type2 = notificationData[2] & 0xff;
            // Bytes 1 and 2 form a big-endian type. Data 0x01, 0x12, 0x34 gives 0x1234, which is
            // 4660.
            int type = (type1 << 8) + type2;

            String name = DeviceUtil.getDeviceName(type, MainActivity.this);
            dev.deviceType = type;
            // Icons depend on the type, so they are refreshed after deviceType changes and before
            // the list shows this device again.
            dev.updateIcons();
            dev.name = name;
            AppStore.devices.put(dev.meshAddress, dev);
            // Writes the new type and name to the device manager, keyed by the address as a
            // string.
            AppStore.getDeviceManager().updateTypeAndName(String.valueOf(dev.deviceType), name, String.valueOf(dev.meshAddress));
        }
    }

    private void onServiceConnected(f event) {
        autoConnect();
    }

    /**
     * For each report entry, status 0 removes a listed device and skips an unlisted one. A nonzero
     * status adds the device or refreshes its entry. After the loop the login device is marked and
     * the whole map goes to the list, but only when the report has at least one entry.
     */
    private synchronized void onOnlineStatus(e event) {
        List<OnlineStatusParser.OnlineStatus> onlineStatusList = (List<OnlineStatusParser.OnlineStatus>) event.b();

        if (onlineStatusList != null && onlineStatusList.size() > 0) {
            for (OnlineStatusParser.OnlineStatus os : onlineStatusList) {
                int meshAddress = os.meshAddress;
                int status = os.status;
                int brightness = os.brightness;
                ConnectionStatus connectionStatus = os.connectionStatus;

                LightDevice lightDeviceItem = deviceMap.get(meshAddress);

                if (lightDeviceItem == null) {
                    //判断当前设备是否为在线状态
                    if (status != 0x00) {
                        LightDevice mLightDevice = new LightDevice();
                        mLightDevice.meshAddress = meshAddress;
                        mLightDevice.status = connectionStatus;
                        // 0xA0FF is the placeholder type. It stays only when the cache has no
                        // entry for this address, and it triggers a type query below.
                        int temType = 0xA0FF;
                        mLightDevice.deviceType = temType;
                        mLightDevice.name = "light";
                        //Mesh信息没有时，去找第一次获取到的设备信息
                        LightDevice temAppStoreLightDevice = AppStore.devices.get(meshAddress);
                        // A cached device supplies the name and type, copied into this separate
                        // object.
                        if (temAppStoreLightDevice != null) {
                            mLightDevice.deviceType = temAppStoreLightDevice.deviceType;
                            mLightDevice.name = temAppStoreLightDevice.name;
                        } else {
                            //讲当前设备更新至列表中
                            AppStore.devices.put(meshAddress, mLightDevice);
                            // An uncached device goes into AppStore.devices and the database with
                            // the placeholder type. The same object then sits in both maps, so a
                            // later type reply changes what the list shows.
                            AppStore.getDeviceManager().insertDevice("light",
                                    String.valueOf(meshAddress), "",
                                    "", 0, 0, 0,
                                    0, 0,
                                    String.valueOf(temType),
                                    "", brightness);
                        }
                        //向没有配置的灯灯查询设备类型的信息
                        if (mLightDevice.deviceType == 0xA0FF) {
                            requestDeviceStatus(meshAddress);
                        }
                        mLightDevice.updateIcons();
                        deviceMap.put(meshAddress, mLightDevice);
                    }
                } else {
                    if (status == 0x00) {
                        // A listed device reporting status 0 is removed, not marked offline.
                        // Marking offline happens only in onOffline.
                        deviceMap.remove(meshAddress);
                    } else {
                        lightDeviceItem.status = connectionStatus;
                        //判断是否有第一次获取到的设备信息
                        if (AppStore.devices.get(meshAddress) != null) {
                            // This is how a type set by onNotification reaches an entry that was
                            // built as a separate copy of the cached device.
                            lightDeviceItem.name = AppStore.devices.get(meshAddress).name;
                            lightDeviceItem.deviceType = AppStore.devices.get(meshAddress).deviceType;
                        }
                        Log.i("Type", "meshadress == " + meshAddress + ",deviceType==" + lightDeviceItem.deviceType);
                        //向没有配置的灯灯查询设备类型的信息
                        if (lightDeviceItem.deviceType == 0xA0FF) {
                            requestDeviceStatus(meshAddress);
                        }
                        lightDeviceItem.updateIcons();
                    }
                }
            }
            // Marks the device the app logged in through, once that address has reported online.
            if (deviceMap.get(loginAddress) != null) {
                deviceMap.get(loginAddress).selected = true;
            }

            if (mainFragment != null) {
                mainFragment.updateDevices(deviceMap);
            }
        }
    }

    private void onServiceDisconnected(f event) {

    }

    /**
     * Reads the fragments list at call time. initViewPager adds one fragment, so the pager has a
     * single page.
     */
    class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void initViewPager() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        mainFragment = new DeviceListFragment();

        // Needs the list that onCreate creates just before calling this method.
        fragments.add(mainFragment);

        pagerAdapter = new MainPagerAdapter(fragmentManager);

        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(0, false);
    }

    private void registerEventListeners() {
        app.a("com.telink.bluetooth.light.GET_DEVICE_TYPE", this);
        app.a("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        app.a("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);
        app.a("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        app.a("com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED", this);
        app.a("com.telink.bluetooth.light.EVENT_OFFLINE", this);
        app.a("com.telink.bluetooth.light.EVENT_ERROR", this);
    }

    /**
     * Does nothing without a service instance. It connects with the stored mesh name and password
     * unless a() returns MODE_AUTO_CONNECT. Auto refresh starts whenever the code gets past the
     * network check.
     */
    private void autoConnect() {
        if (TelinkLightService.getInstance() != null) {
            //自动重连参数
            Log.i(logTag, "服务存在");
            if (TelinkLightService.getInstance().a() != TelinkLightService.MODE_AUTO_CONNECT) {
                Log.i(logTag, "自动连接模式");
                if (AppStore.getInstance().isMeshNetworkEmpty()) {
                    //没有mesh网络存在
                    return;
                } else {
                    MeshNetwork mMeshNetwork = AppStore.getInstance().getMeshNetwork();

                    ConnectParams connectParams = Parameters.getCommandBuilder();
                    connectParams.a(mMeshNetwork.meshName);
                    connectParams.b(mMeshNetwork.meshPassword);
                    connectParams.a(7);
                    connectParams.a(true);

                    TelinkLightService.getInstance().b(connectParams);

                }
            }
            //启动刷新
            startAutoRefresh();
        }
    }

    private void onOffline() {
        // Entries stay in the map with OFFLINE status. Only a status-0 online report removes them.
        for (int i = 0; i < deviceMap.size(); i++) {
            deviceMap.valueAt(i).status = ConnectionStatus.OFFLINE;
            deviceMap.valueAt(i).updateIcons();
        }
        if (mainFragment != null) {
            mainFragment.updateDevices(deviceMap);
        }
    }

    @Override
    public void a(com.telink.a.b<String> event) {
        // Routes by the name from c(). Names with no case, such as the subscribed EVENT_LE_SCAN,
        // are only logged.
        String eventTypeOne = event.c();
        Log.i(logTag, "eventTypeOne==" + eventTypeOne);
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                onStatusChanged((com.telink.bluetooth.a.b) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":
                onOnlineStatus((e) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_CONNECTED":
                onServiceConnected((f) event);
                break;
            case "com.telink.bluetooth.light.EVENT_OFFLINE":
                onOffline();
                break;
            case "com.telink.bluetooth.light.EVENT_ERROR":
                onError((com.telink.bluetooth.a.d) event);
                break;
            case "com.telink.bluetooth.light.EVENT_SERVICE_DISCONNECTED":
                onServiceDisconnected((f) event);
            case "com.telink.bluetooth.light.GET_DEVICE_TYPE":
                onNotification((e) event);
                break;
        }
    }

    /**
     * Needs a service instance. Its caller in this class, autoConnect, checks for one first.
     */
    public void startAutoRefresh() {
        Log.i(logTag, "自动刷新模式");
        ScanParams params = Parameters.getSettingBuilder();
        params.a(2);
        params.b(2000);
        TelinkLightService.getInstance().c(params);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new DeviceUtil(getApplicationContext());
        // Created before initViewPager, which adds to it.
        fragments = new LinkedList<>();
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);

        settingButton = (ImageView) findViewById(R.id.enter_setting);

        this.initViewPager();

        app = (MeshLampApplication) getApplication();

        // Only the first screen to get here sets the shared context.
        if (AppStore.appContext == null) {
            AppStore.appContext = app;
        }

        // Calls app.b() when no service instance exists, the same check LauncherActivity makes.
        if (TelinkLightService.getInstance() == null) {
            app.b();
        }

        settingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                intent.putExtra("page_type", 1);
                startActivity(intent);
            }
        });
        devices = new ArrayList<>();
        // Created before onStart subscribes to events, so online reports always find the map.
        deviceMap = new SparseArray<>();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // 优先级设高一点
        filter.setPriority(999);
        // 蓝牙状态变化
        registerReceiver(bluetoothStateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(bluetoothStateReceiver);
        //关闭数据库
        DatabaseManager.getInstance().close();
        TelinkLightService.getInstance().a(false, null);
        app.a((d) this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!TelinkLightService.getInstance().b() && AppStore.getInstance().getMeshNetwork() == null) {
            app.b();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume tries to connect, so returning to this screen starts the connect path
        // again.
        autoConnect();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // The enable request is also sent when the device has no Bluetooth adapter at all.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, 1);
        }

        app.a((d) this);

        // Runs on every start, so the event names are subscribed again each time the screen comes
        // to the front.
        registerEventListeners();
    }
}
