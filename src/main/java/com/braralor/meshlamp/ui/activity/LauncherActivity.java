/*
 * Splash screen. When no light service instance exists, it starts one through the application and
 * writes a fixed mesh login into the stored network. It then loads the saved devices and, after a
 * delay, moves on to MainActivity. The delayed open is posted on the shared AppStore.handler in
 * onResume and removed in onPause, so it fires only while this screen stays in front.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.coolkit.ble.R;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.AppStore;
import com.braralor.meshlamp.model.MeshNetwork;
import com.braralor.meshlamp.service.TelinkLightService;

public class LauncherActivity extends BaseActivity {
    private MeshLampApplication app;
    private Runnable openMain;

    /**
     * Both branches leave the stored network holding the same four fixed values and save it. The
     * first branch also creates the network and registers it in AppStore when none exists.
     */
    private void initLoginInfo() {
        if (AppStore.getInstance().isMeshNetworkEmpty()) {
            MeshNetwork meshNetwork = new MeshNetwork();
            meshNetwork.vendor = "Lumora";
            meshNetwork.pinCode = "MESH_PASSWORD";
            meshNetwork.meshName = "Lumora";
            meshNetwork.meshPassword = "MESH_PASSWORD";
            AppStore.getInstance().setMeshNetwork(meshNetwork);
            meshNetwork.saveToFile();
        } else {
            MeshNetwork meshNetwork = AppStore.getInstance().getMeshNetwork();
            meshNetwork.vendor = "Lumora";
            meshNetwork.pinCode = "MESH_PASSWORD";
            meshNetwork.meshName = "Lumora";
            meshNetwork.meshPassword = "MESH_PASSWORD";
            meshNetwork.saveToFile();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        app = (MeshLampApplication) getApplication();

        // This is skipped when a service instance already exists, so the stored login is then left
        // as it is.
        if (TelinkLightService.getInstance() == null) {
            app.b();
            initLoginInfo();
        }

        // Runs on every create, whether or not the service was already up.
        AppStore.getInstance().loadDevices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first screen to resume creates the shared handler on the main thread.
        // BaseActivity.showToast and later screens post to it.
        if (AppStore.handler == null) {
            AppStore.handler = new Handler();
        }

        // After 2000 ms, MainActivity opens and this screen finishes, so Back does not return to
        // it. onPause takes the pending open back.
        AppStore.handler.postDelayed(openMain = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                LauncherActivity.this.startActivity(intent);
                LauncherActivity.this.finish();
            }
        }, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each resume posts a fresh task with the full delay, and openMain always holds the latest
        // one. This removes that task.
        AppStore.handler.removeCallbacks(openMain);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
