/*
 * Runs a firmware update for one light through the Telink service as a chain of callbacks. The
 * user first picks a file, and its Uri string is kept in firmwarePath. The start button then scans
 * for the mesh named by the selected device's c field. A scan result whose a field equals the
 * device's starts a connection. The connected status leads to the service's c() call, and status
 * 60 loads the file bytes and passes them to the service's d() with the mesh name and password.
 * Events reach a() through the listeners registered in onCreate, and each step is added as a line
 * in tipText.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.coolkit.ble.R;
import com.telink.a.d;
import com.telink.bluetooth.a.c;
import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.OtaDeviceInfo;
import com.telink.bluetooth.light.Parameters;
import com.braralor.meshlamp.application.MeshLampApplication;
import com.braralor.meshlamp.model.AppStore;
import com.braralor.meshlamp.model.MeshNetwork;
import com.braralor.meshlamp.service.TelinkLightService;

import java.io.IOException;
import java.io.InputStream;

public class OtaActivity extends BaseActivity implements View.OnClickListener, d {

    /**
     * The light being updated, taken from the application in onCreate. Its a field is matched
     * against scan results and copied into the update request, and its c field is the mesh name
     * the scan looks for.
     */
    private DeviceInfo device;
    /**
     * Uri string of the picked file, set only in onActivityResult. It must be set before status 60
     * arrives, because loadFirmware parses it then.
     */
    private String firmwarePath;
    /**
     * Bytes read by loadFirmware, or null after a read error. They go into the update request
     * unchanged.
     */
    private byte[] firmware;
    private MeshLampApplication app;
    /**
     * Reset to false by each start press and set when a scan result matches device, so the timeout
     * reports "not found" only for a run with no match.
     */
    private boolean scanMatched;

    private TextView nameText;
    private TextView macText;
    private TextView tipText;
    private TextView progressText;

    private int meshAddress;

    private View chooseFileButton;
    private View startButton;


    /**
     * Moves the update forward by the status code in the event's DeviceInfo g field. Each listed
     * code starts the next step or reports the outcome, and codes not listed are ignored.
     */
    private void handleStatusEvent(com.telink.bluetooth.a.b event) {
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_STATUS_CHANGED":
                final DeviceInfo deviceInfo = (DeviceInfo) event.a();
                int connectStatus = deviceInfo.g;
                // 52: OTA progress, 1: connected, 50: OTA success, 51: OTA failure,
                // 60: firmware received, 61: firmware request failed
                if (connectStatus == 52) {
                    // For status 52 the same event payload is read as an OtaDeviceInfo, and its k
                    // field is shown as the percentage.
                    OtaDeviceInfo otaDeviceInfo = (OtaDeviceInfo) event.a();
                    progressText.setText("ota progress :" + otaDeviceInfo.k + "%");
                } else if (connectStatus == 1) {
                    appendTip("connected");
                    appendTip("get firmware");
                    TelinkLightService.getInstance().c();
                } else if (connectStatus == 50) {
                    appendTip("ota success");
                } else if (connectStatus == 51) {
                    appendTip("ota fail");
                } else if (connectStatus == 60) {
                    appendTip("firmware :" + deviceInfo.i);
                    // The file is read at this point, not when it is picked, so a file picked
                    // after pressing start is still used if it is picked before this status
                    // arrives.
                    loadFirmware(firmwarePath);
                    appendTip("start ota");
                    startOta();
                } else if (connectStatus == 61) {
                    appendTip("get firmware fail");
                    appendTip("ota fail");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every scan result is toasted, but only one whose a equals device.a leads to a connection.
     * The completed case does nothing.
     */
    private void handleScanEvent(c event) {
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_LE_SCAN":
                DeviceInfo deviceInfo = event.a();
                Toast.makeText(this, deviceInfo.c + "-" + deviceInfo.a, Toast.LENGTH_SHORT).show();
                if (deviceInfo.a.equals(device.a)) {
                    scanMatched = true;
                    appendTip("connecting");
                    // On a match the service's a(true) runs before the connect call
                    // a(deviceInfo.a, 10).
                    TelinkLightService.getInstance().a(true);
                    //10超时
                    TelinkLightService.getInstance().a(deviceInfo.a, 10);
                }
                break;

            case "com.telink.bluetooth.light.EVENT_LE_SCAN_COMPLETED":
                break;

            case "com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT":
                if (!scanMatched) {
                    appendTip("not found");
                }
                break;
        }
    }


    /**
     * Adds one line per step. onClick clears tipText before each run.
     */
    private void appendTip(String tip) {
        tipText.append(tip + "\r\n");
    }


    /**
     * Reads the whole picked file (a Uri string) with one read, sized by available(). On
     * IOException the error is printed and no firmware is kept, so the update fails.
     */
    private void loadFirmware(String pathString) {
        try {
            InputStream stream = getContentResolver().openInputStream(Uri.parse(pathString));
            try {
                firmware = new byte[stream.available()];
                stream.read(firmware);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            firmware = null;
        }
    }


    /**
     * Asks for any openable content so the returned Uri can be opened with openInputStream in
     * loadFirmware. The result arrives in onActivityResult with request code 1.
     */
    private void chooseFirmwareFile() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("*/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(i, "请选择Firmware文件"), 1);
        } catch (ActivityNotFoundException ex) {
            // Shown when no app can handle the picker intent.
            Toast.makeText(this, "请安装文件管理器", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans for the mesh named device.c for up to 10 seconds. Results and the timeout come back
     * through a() as EVENT_LE_SCAN and EVENT_LE_SCAN_TIMEOUT.
     */
    private void startScan() {
        Parameters parameters = Parameters.create();
        parameters.put("com.telink.bluetooth.light.PARAM_MESH_NAME", device.c);
        parameters.put("com.telink.bluetooth.light.PARAM_SCAN_TIMEOUT_SECONDS", 10);
        TelinkLightService.getInstance().a(parameters);
    }

    /**
     * Builds the request from AppStore's mesh name and password and one OtaDeviceInfo that carries
     * the target's a field and the firmware bytes. The mesh is read when this runs, so it must be
     * non-null then, even though onCreate only logs a null mesh.
     */
    private void startOta() {
        MeshNetwork meshNetwork = AppStore.getInstance().getMeshNetwork();
        Parameters parameters = Parameters.create();

        parameters.put("com.telink.bluetooth.light.PARAM_MESH_NAME", meshNetwork.meshName);
        parameters.put("com.telink.bluetooth.light.PARAM_MESH_PASSWORD", meshNetwork.meshPassword);
        parameters.put("com.telink.bluetooth.light.PARAM_SCAN_TIMEOUT_SECONDS", 10);

        OtaDeviceInfo otaDeviceInfo = new OtaDeviceInfo();
        otaDeviceInfo.a = device.a;
        otaDeviceInfo.j = firmware;
        parameters.put("com.telink.bluetooth.light.PARAM_DEVICE_LIST", otaDeviceInfo);

        TelinkLightService.getInstance().d(parameters);
    }


    /**
     * Entry point for all registered events. Scan events are told apart from status events by
     * their class, and scan events are checked first.
     */
    @Override
    public void a(com.telink.a.b event) {

        if (event instanceof c) {
            handleScanEvent((c) event);
        } else if (event instanceof com.telink.bluetooth.a.b) {
            handleStatusEvent((com.telink.bluetooth.a.b) event);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, so any successful result is taken as the firmware pick.
        if (resultCode == RESULT_OK) {
            final Uri uri = data.getData();

            // Keeps the Uri. loadFirmware later opens it through the content resolver.
            firmwarePath = uri.toString();
            com.telink.bluetooth.d.a(this.firmwarePath);
        }
    }

    @Override
    public void onClick(View v) {

        if (v == chooseFileButton) {
            this.chooseFirmwareFile();

        } else if (v == startButton) {
            tipText.setText("");
            scanMatched = false;
            appendTip("scanning");
            this.startScan();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ota);
        // Falls back to 65535 when the extra is missing.
        meshAddress = getIntent().getIntExtra("mCurrMeshAddress", 65535);
        app = (MeshLampApplication) this.getApplication();


        // These three registrations route events to a(). onDestroy removes them.
        app.a("com.telink.bluetooth.light.EVENT_LE_SCAN", this);
        app.a("com.telink.bluetooth.light.EVENT_LE_SCAN_TIMEOUT", this);
        app.a("com.telink.bluetooth.light.EVENT_STATUS_CHANGED", this);

        this.nameText = (TextView) this.findViewById(R.id.name);
        this.macText = (TextView) this.findViewById(R.id.mac);
        this.tipText = (TextView) this.findViewById(R.id.tip);
        this.progressText = (TextView) this.findViewById(R.id.progress);
        this.chooseFileButton = this.findViewById(R.id.chooseFile);
        this.chooseFileButton.setOnClickListener(this);
        this.startButton = this.findViewById(R.id.startOta);
        this.startButton.setOnClickListener(this);

        MeshNetwork mesh = AppStore.getInstance().getMeshNetwork();
        device = this.app.a();
        if (mesh == null) {
            Log.i("mesh", "mesh == null");
        }
        // Without a device there is nothing to update, so the activity closes before the labels
        // are filled. The mesh check above only logs.
        if (device == null) {
            Log.i("mesh", "selectedDevice");
            finish();
            return;
        }

        nameText.setText("Light");
        macText.setText(device.a);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters this listener so no more events reach a finished activity, then makes the
        // same a(true) service call that precedes a connect.
        this.app.a((d) this);

        TelinkLightService.getInstance().a(true);
    }

}
