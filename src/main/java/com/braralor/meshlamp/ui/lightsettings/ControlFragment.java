/*
 * Controls one lamp or group address from a color wheel, a brightness slider and seven preset
 * buttons, and mirrors state reported back from the mesh. Input lands in the shared public fields
 * red, green, blue, warmLevel, coldLevel and brightnessPercent. sendColor or sendBrightness then
 * packs those fields into a byte payload for TelinkLightService.getInstance().a, gated by
 * sendLimiter unless the caller forces the send. whiteMode decides how the wheel point is read and
 * which icons and labels the preset buttons show. Incoming events reach a(b), which routes color
 * reports to the wheel and online-status reports to the slider, posting the view changes through
 * AppStore.handler.
 */
package com.braralor.meshlamp.ui.lightsettings;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coolkit.ble.R;
import com.telink.a.b;
import com.telink.a.d;
import com.telink.bluetooth.a.e;
import com.telink.bluetooth.light.NotificationInfo;
import com.telink.bluetooth.light.OnlineStatusParser;
import com.braralor.meshlamp.model.AppStore;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.util.Colors;
import com.braralor.meshlamp.util.DeviceUtil;
import com.braralor.meshlamp.views.ColorPickView;
import com.braralor.meshlamp.views.CustomSeekBar;

import java.util.List;

/**
 * 灯的控制Fragment
 */
public class ControlFragment extends BaseFragment implements View.OnClickListener,
        d<String> {
    private final static String TAG = ControlFragment.class.getSimpleName();
    /**
     * Seven packed ARGB colors, used only while whiteMode is true; index i belongs to button
     * iv_ctrl_(i+1).
     */
    private static final int[] colorPalette = new int[]{-233463, -16600322, -80124,
            -15139309, -13107470, -2154754, -126718};

    private ColorPickView colorPicker;
    private CustomSeekBar brightnessSeekBar;
    private ImageView modeToggleIcon;
    private TextView modeToggleText;

    /**
     * Starts true, so the wheel first reads its point as HSV and the preset buttons first show the
     * scene icons and names.
     */
    private boolean whiteMode = true;
    private ImageView[] colorIcons;
    private TextView[] colorLabels;

    /**
     * The color payload also carries this value, so every color send repeats the current
     * brightness.
     */
    public int brightnessPercent;
    public int red;
    public int green;
    public int blue;
    public int warmLevel;
    public int coldLevel;
    /**
     * The last HSV point from the wheel or from a color report; sendColor allocates it as zeros
     * while it is still null.
     */
    private float[] hsv;

    private byte commandOp = (byte) 0xe2;
    private int meshAddress;
    private byte[] commandPayload;
    private DeviceUtil.RateLimiter sendLimiter = new DeviceUtil.RateLimiter(80L);

    private void bindListeners() {

        colorPicker.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChanged(final float[] point, boolean fromUser) {
                // In whiteMode the point is an HSV triple turned into RGB, with both white
                // channels zeroed. Otherwise RGB is zeroed and point[1] splits 255 between the
                // white channels: 0.4 gives warm 102 and cold 153.
                if (whiteMode) {
                    hsv = point;
                    int c = new Colors.HsvColor(hsv[0], hsv[1], hsv[2]).getArgb();
                    red = Color.red(c);
                    green = Color.green(c);
                    blue = Color.blue(c);
                    warmLevel = 0;
                    coldLevel = 0;
                } else {
                    red = 0;
                    green = 0;
                    blue = 0;
                    warmLevel = (int) (point[1] * 255);
                    coldLevel = 255 - warmLevel;
                }
                // fromUser is passed on as forceSend, and 0x01 becomes the last byte of the longer
                // payload.
                sendColor(fromUser, 0x01);
            }
        });

        modeToggleIcon.setOnClickListener(this);

        brightnessSeekBar.setOnPositionChangedListener(new CustomSeekBar.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(float position, boolean fromUser) {
                // The cast truncates to a whole percent, so 0.756 becomes 75.
                brightnessPercent = (int) (position * 100);
                sendBrightness(fromUser);
            }
        });

    }


    /**
     * Re-skins the wheel, the toggle icon and text, and every preset button, but sends nothing, so
     * the lamp keeps its output until the next input. Each AppStore icon and name array must hold
     * at least colorIcons.length entries.
     */
    private void toggleMode() {
        whiteMode = !whiteMode;
        colorPicker.setBackgroundImg(whiteMode);
        modeToggleIcon.setImageResource(whiteMode ? R.drawable.icon_ctrl_warm_light_mode : R.drawable.icon_color_mode);
        modeToggleText.setText(whiteMode ? getString(R.string.white_light) : getActivity().getString(R.string.color));

        for (int i = 0; i < colorIcons.length; i++) {
            colorIcons[i].setImageResource(whiteMode ? AppStore.sceneIcons[i]
                    : AppStore.presetIcons[i]);
            colorLabels[i].setText(whiteMode ? getString(AppStore.sceneNames[i])
                    : getString(AppStore.presetNames[i]));
        }
    }


    /**
     * The color fills the RGB fields, and level indexes both AppStore.lightCurves rows, each entry
     * multiplied by 255 and truncated. In whiteMode the wheel moves to the matching HSV point, and
     * the send is always forced with 0x00 as the last byte.
     */
    private void applyColor(int color, int level) {
        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);
        warmLevel = (int) (AppStore.lightCurves[0][level] * 255.0);
        coldLevel = (int) (AppStore.lightCurves[1][level] * 255.0);
        if (whiteMode) {
            colorPicker.setPoint(DeviceUtil.rgbToHsv(red, green, blue));
        }
        sendColor(true, 0x00);
    }

    /**
     * Both arrays are sized from AppStore.controlIconIds, so AppStore.controlTextIds needs at
     * least as many ids.
     */
    private void bindViews(View rootView) {
        colorIcons = new ImageView[AppStore.controlIconIds.length];
        colorLabels = new TextView[AppStore.controlIconIds.length];
        colorPicker = (ColorPickView) rootView.findViewById(R.id
                .custom_view_color_picker_view);
        brightnessSeekBar = (CustomSeekBar) rootView.findViewById(R.id.csGrayLevel);

        for (int i = 0; i < colorIcons.length; i++) {
            colorIcons[i] = (ImageView) rootView.findViewById(AppStore.controlIconIds[i]);
            colorIcons[i].setOnClickListener(this);
            colorLabels[i] = (TextView) rootView.findViewById(AppStore.controlTextIds[i]);
        }

        modeToggleIcon = (ImageView) rootView.findViewById(R.id.change_mode);
        modeToggleText = (TextView) rootView.findViewById(R.id.change_mode_text);
    }

    /**
     * Reads the first three data bytes as unsigned RGB into locals that shadow the fields, so a
     * non-null array shorter than three throws.
     */
    private void handleColorNotification(e event) {
        byte[] data;
        NotificationInfo notifyInfo = event.a();
        int opcode = notifyInfo.b & 0xff;
        data = notifyInfo.data;
        if (data != null) {
            final int red = data[0] & 0xff;
            final int green = data[1] & 0xff;
            final int blue = data[2] & 0xff;

            // Reports of pure white or pure black, such as 255,255,255 or 0,0,0, leave the wheel
            // where it is.
            if (red == green && red == blue && (red == 255 || red == 0)) return;

            // Only hsv and the wheel change here; the RGB fields keep their last sent values.
            AppStore.handler.post(new Runnable() {
                @Override
                public void run() {
                    hsv = DeviceUtil.rgbToHsv(red, green, blue);
                    colorPicker.setPoint(hsv);
                }
            });
        }
    }

    /**
     * Both branches start with the same seven bytes: 0x09, red, green, blue, cold, warm and
     * brightness, each masked to one byte. In whiteMode an eighth byte carries isStandardColor. A
     * send happens when forceSend is true or sendLimiter.tryAcquire() returns true, and is skipped
     * when there is no service instance.
     */
    private void sendColor(boolean forceSend, int isStandardColor) {
        if (whiteMode) {
            if (hsv == null) {
                hsv = new float[3];
            }
            if (forceSend || sendLimiter.tryAcquire()) {
                sendLimiter.tryAcquire();
                commandPayload = new byte[]{0x09, (byte) (red & 0xff), (byte) (green & 0xff),
                        (byte) (blue & 0xff), (byte) (coldLevel & 0xff), (byte) (warmLevel & 0xff),
                        (byte) (brightnessPercent & 0xff), (byte) (isStandardColor & 0xff)};

                if (TelinkLightService.getInstance() != null)
                    TelinkLightService.getInstance().a((byte) 0xe2,
                            meshAddress, commandPayload);
            }
        } else {
            if (forceSend || sendLimiter.tryAcquire()) {
                sendLimiter.tryAcquire();
                commandPayload = new byte[]{0x09, (byte) (red & 0xff), (byte) (green & 0xff),
                        (byte) (blue & 0xff), (byte) (coldLevel & 0xff), (byte) (warmLevel & 0xff),
                        (byte) (brightnessPercent & 0xff)};

                if (TelinkLightService.getInstance() != null)
                    TelinkLightService.getInstance().a((byte) 0xe2,
                            meshAddress, commandPayload);
            }
        }
    }

    /**
     * Entries for another address or with status 0 are skipped; each matching entry posts its own
     * slider update.
     */
    private synchronized void handleOnlineStatus(e event) {
        List<OnlineStatusParser.OnlineStatus> onlineStatuses = (List<OnlineStatusParser.OnlineStatus>) event.b();
        if (onlineStatuses != null && onlineStatuses.size() > 0) {
            Log.i(TAG,"ThreadName1=" + Thread.currentThread().getName());
            for (final OnlineStatusParser.OnlineStatus o : onlineStatuses) {
                final int address = o.meshAddress;
                final int status = o.status;
                final int brightness = o.brightness;
                if (status == 0 || address != meshAddress) continue;
                AppStore.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // brightness is divided by 100, so 50 gives position 0.5.
                        brightnessSeekBar.setPosition((float) brightness / 100);
                    }
                });
            }
        }
    }

    /**
     * Sends brightnessPercent as a one-byte payload under opcode 0xd2, so 75 goes out as 0x4B.
     */
    private void sendBrightness(boolean forceSend) {
        if (sendLimiter.tryAcquire() || forceSend) {
            sendLimiter.tryAcquire();
            commandOp = (byte) 0xd2;
            commandPayload = new byte[]{(byte) brightnessPercent};
            if (TelinkLightService.getInstance() != null)
                TelinkLightService.getInstance().a(commandOp,
                        meshAddress, commandPayload);
        }
    }

    /**
     * onResume calls this each time the page returns, passing opcode 0xda with the single byte
     * 0x10 for the current address.
     */
    public void queryState() {
        byte[] params = new byte[]{0x10};
        if (TelinkLightService.getInstance() != null)
            TelinkLightService.getInstance().a((byte) 0xda, meshAddress, params);
    }

    public void loadMeshAddress() {

        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress",
                0xFFFF);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_ctrl, container, false);
        bindViews(rootView);
        bindListeners();
        loadMeshAddress();
        // Full brightness is assumed until the slider reports, so early color sends carry 100.
        brightnessPercent = 100;
        // Both event names are handed with this fragment to AppStore.application.a; a(b) below
        // switches on the same two strings.
        AppStore.application.a("com.telink.bluetooth.light.EVENT_GET_COLOR", this);
        AppStore.application.a("com.telink.bluetooth.light.EVENT_ONLINE_STATUS", this);
        return rootView;
    }

    @Override
    public void a(b<String> event) {
        switch (event.c()) {
            case "com.telink.bluetooth.light.EVENT_GET_COLOR":
                Log.i("color", "getColor");
                handleColorNotification((e) event);
                break;
            case "com.telink.bluetooth.light.EVENT_ONLINE_STATUS":

                handleOnlineStatus((e) event);
                break;
            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        queryState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // After 500 ms the slider is moved to its full position.
        AppStore.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                brightnessSeekBar.setPosition(1);
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands this fragment to the one-argument AppStore.application.a, after the two-argument
        // calls made in onCreateView.
        AppStore.application.a(this);
    }

    @Override
    public void onClick(View view) {
        DeviceUtil.animatePulse(view);
        switch (view.getId()) {
            // Buttons one to seven map to index 0 to 6. In whiteMode the index picks a palette
            // color at curve level 7. Otherwise the color is 0 and the index itself is the curve
            // level, so the third button uses level 2.
            case R.id.iv_ctrl_1:
                if (whiteMode) {
                    applyColor(colorPalette[0], 7);
                } else {
                    applyColor(0, 0);
                }
                break;
            case R.id.iv_ctrl_2:
                if (whiteMode) {
                    applyColor(colorPalette[1], 7);
                } else {
                    applyColor(0, 1);
                }
                break;
            case R.id.iv_ctrl_3:
                if (whiteMode) {
                    applyColor(colorPalette[2], 7);
                } else {
                    applyColor(0, 2);
                }
                break;
            case R.id.iv_ctrl_4:
                if (whiteMode) {
                    applyColor(colorPalette[3], 7);
                } else {
                    applyColor(0, 3);
                }
                break;
            case R.id.iv_ctrl_5:
                if (whiteMode) {
                    applyColor(colorPalette[4], 7);
                } else {
                    applyColor(0, 4);
                }
                break;
            case R.id.iv_ctrl_6:
                if (whiteMode) {
                    applyColor(colorPalette[5], 7);
                } else {
                    applyColor(0, 5);
                }
                break;
            case R.id.iv_ctrl_7:
                if (whiteMode) {
                    applyColor(colorPalette[6], 7);
                } else {
                    applyColor(0, 6);
                }
                break;
            case R.id.change_mode:
                toggleMode();
                break;
            default:
                break;
        }
    }
}
