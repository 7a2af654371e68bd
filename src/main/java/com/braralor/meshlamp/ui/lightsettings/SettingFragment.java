/*
 * Shows the settings page: the current mesh network name, two exits that close the activity, a row
 * that swaps in AboutFragment, and a spinner-driven PWM setting for the device. The spinner only
 * stores its position in selectedIndex. Nothing is sent until the send button is tapped, and then
 * onClick reads both levelTable rows at that index. The network name is refreshed from AppStore on
 * every onResume; while the stored network is empty, the layout's own text stays.
 */
package com.braralor.meshlamp.ui.lightsettings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.coolkit.ble.R;
import com.braralor.meshlamp.model.AppStore;
import com.braralor.meshlamp.model.MeshNetwork;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

public class SettingFragment extends BaseFragment implements View.OnClickListener {


    LinearLayout backLayout;
    private TextView settingDoneText;
    private TextView networkNameText;
    private RelativeLayout moreSettingLayout;
    private Button sendPwmButton;
    private Spinner directionSpinner;
    /**
     * Two rows of twelve levels read by column: the spinner position picks the column, so the
     * spinner may offer at most twelve entries.
     */
    private int[][] levelTable = new int[][]{{31, 31, 31, 31, 31, 0, 0, 0, 0, 0, 0, 0}, {39, 19, 8, 4, 2, 25, 12, 8, 6, 4, 3, 2}};
    /**
     * Starts at 0, so a send before any selection uses the first column; onNothingSelected sets
     * -1, which the send handler treats as no choice.
     */
    private int selectedIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        bindViews(rootView);
        bindListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AppStore.getInstance().isMeshNetworkEmpty()) {
            MeshNetwork network = AppStore.getInstance().getMeshNetwork();
            networkNameText.setText(network.meshName);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and done both finish the whole activity instead of swapping fragments.
            case R.id.ll_back_view:
                getActivity().finish();
                break;

            case R.id.tv_setting_done:

                getActivity().finish();
                break;

            case R.id.rl_more_setting_info:


                // A new AboutFragment is built on every tap, targeting the activity_setting
                // container.
                getActivity().getSupportFragmentManager().
                        beginTransaction().
                        replace(R.id.activity_setting, new AboutFragment())
                        .commit();

                break;

            case R.id.send_chnage_pwm:
                if (TelinkLightService.getInstance() != null) {
                    if (selectedIndex != -1) {
                        // The payload is a leading 1 followed by the column's two levels: index 1
                        // gives {1, 31, 19} and index 6 gives {1, 0, 12}.
                        byte[] pwmParams = new byte[]{1, (byte) ((levelTable[0][selectedIndex]) & 0xFF), (byte) ((levelTable[1][selectedIndex]) & 0xFF)};
                        // The confirmation toast is shown before the call is made.
                        showToast("发送完成",false);
                        // The target address comes from AppStore.deviceInfo.d, not from an intent
                        // extra, with opcode 0xFF.
                        TelinkLightService.getInstance().a((byte) 0xFF,
                                AppStore.deviceInfo.d, pwmParams);
                    } else {
                        showToast("参数不能为空",false);
                    }
                } else {
                    showToast("网络离线",false);
                }
                break;
            default:
                break;
        }
    }

    private void bindListeners() {
        backLayout.setOnClickListener(this);
        settingDoneText.setOnClickListener(this);
        moreSettingLayout.setOnClickListener(this);
        sendPwmButton.setOnClickListener(this);
        directionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedIndex = -1;
            }
        });
    }

    private void bindViews(View rootView) {
        backLayout = (LinearLayout) rootView.findViewById(R.id.ll_back_view);
        settingDoneText = (TextView) rootView.findViewById(R.id.tv_setting_done);
        networkNameText = (TextView) rootView.findViewById(R.id.tv_current_network_name);
        moreSettingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_more_setting_info);
        sendPwmButton = (Button) rootView.findViewById(R.id.send_chnage_pwm);
        directionSpinner = (Spinner) rootView.findViewById(R.id.dir_editText);
    }


}
