/*
 * Application subclass that sets up shared app state. The overridden b calls super.a, sets
 * DeviceUtil's context and AppStore.application, creates the database helper, the store and the
 * device DAO, loads mesh credentials from external storage, and initializes DatabaseManager with
 * the same helper. It then passes TelinkLightService to a. onCreate hands a new
 * LightCommandCallback to the library's static a, and shows a toast when the check on b.a()
 * returns false.
 */
package com.braralor.meshlamp.application;

import android.util.Log;
import android.widget.Toast;

import com.telink.TelinkApplication;
import com.telink.bluetooth.b;
import com.braralor.meshlamp.database.DatabaseManager;
import com.braralor.meshlamp.model.AppStore;
import com.braralor.meshlamp.model.LightCommandCallback;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.util.DeviceUtil;

/**
 * 自定义的application
 */
public class MeshLampApplication extends TelinkApplication {

    public static final String TAG = MeshLampApplication.class.getSimpleName();

    @Override
    public void b() {
        super.a(this);
        Log.i(TAG, "onDoit");
        DeviceUtil.setContext(getApplicationContext());
        // Must come before getDeviceManager below, because DeviceDao is built from
        // AppStore.application.
        AppStore.application = this;
        // The first call creates the helper; the later getDatabaseHelper call gets this same
        // instance back.
        AppStore.getDatabaseHelper(this);
        AppStore.getInstance();
        AppStore.getDeviceManager();
        AppStore.getInstance().loadMeshNetwork();
        DatabaseManager.initialize(AppStore.getDatabaseHelper(this));
        //启动TelinkLightService
        this.a(TelinkLightService.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");

        //添加命令回调
        com.telink.bluetooth.light.a.a(new LightCommandCallback());
        //检查设备是否支持蓝牙
        if (!b.a().a(this)) {
            Toast.makeText(MeshLampApplication.this, "您的设备不支持蓝牙功能", Toast.LENGTH_SHORT).show();
        }
    }
}
