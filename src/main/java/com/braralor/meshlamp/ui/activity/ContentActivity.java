/*
 * Device control screen with two tabs, which swap a ControlFragment or a BreathFragment into
 * R.id.activity_content. onCreate reads the mesh address from the intent. That address decides
 * whether the info button shows, and it is passed on when the button opens InfoChangeActivity.
 * onCreate then binds the click handlers and clicks the color tab itself, so the control fragment
 * loads first. colorSelected records the active tab. Each tab's handler runs only while the other
 * tab is active, so tapping the active tab again rebuilds nothing.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coolkit.ble.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.lightsettings.BreathFragment;
import com.braralor.meshlamp.ui.lightsettings.ControlFragment;

public class ContentActivity extends BaseActivity {
    private ImageView infoButton;
    private TextView colorTab;
    private TextView breathTab;
    private RelativeLayout backView;
    private int meshAddress;
    private BaseFragment currentFragment;

    /**
     * This starts false so that the first color-tab click, made by onCreate, passes its guard.
     */
    boolean colorSelected = false;

    private void bindClickListeners() {
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContentActivity.this, InfoChangeActivity.class);
                // Sends the address read by updateInfoButton, or 0xFFFF when the intent carried
                // none.
                intent.putExtra("mCurrMeshAddress", meshAddress);
                startActivity(intent);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        colorTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!colorSelected) {
                    //当前颜色界面按钮可用
                    colorSelected = true;
                    //替换view
                    colorTab.setBackgroundResource(R.drawable.ctrl_device_color_tab_background);
                    breathTab.setBackgroundResource(R.drawable.ctrl_dev_breath_background);
                    colorTab.setTextColor(0xff999999);
                    breathTab.setTextColor(0xffffffff);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // A new fragment is built on every switch, and the replaced one is dropped
                    // along with its state.
                    currentFragment = new ControlFragment();
                    transaction.replace(R.id.activity_content, currentFragment);
                    transaction.commit();
                }
            }
        });

        breathTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colorSelected) {
                    //当前呼吸界面按钮可用
                    colorSelected = false;
                    //替换view
                    breathTab.setTextColor(0xff999999);
                    colorTab.setTextColor(0xffffffff);
                    colorTab.setBackgroundResource(R.drawable.ctrl_dev_color_background);
                    breathTab.setBackgroundResource(R.drawable.ctrl_device_breath_tab_background);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Mirrors the color branch: the styles swap and a fresh BreathFragment
                    // replaces whatever the container holds.
                    currentFragment = new BreathFragment();
                    transaction.replace(R.id.activity_content, currentFragment);
                    transaction.commit();
                }
            }
        });
    }

    public void updateInfoButton() {
        // A missing extra gives 0xFFFF. Any address from 0x8000 up hides the button: 0x8001 and
        // the default 0xFFFF hide it, while 0x0005 leaves it visible.
        meshAddress = getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        if (meshAddress >= 0x8000) {
            infoButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        colorTab = (TextView) findViewById(R.id.tv_dev_ctrl_color);
        breathTab = (TextView) findViewById(R.id.tv_dev_ctrl_breath);
        infoButton = (ImageView) findViewById(R.id.iv_device_info_change);
        backView = (RelativeLayout) findViewById(R.id.ll_back_view);
        // This runs before the handlers are bound, so meshAddress is set by the time the info
        // handler can send it.
        updateInfoButton();
        bindClickListeners();
        // The click goes through the color tab's own listener, so the first fragment and the tab
        // styling come from one path. It must follow bindClickListeners, or the click would do
        // nothing.
        colorTab.performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
