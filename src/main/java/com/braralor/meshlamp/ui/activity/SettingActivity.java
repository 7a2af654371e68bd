/*
 * Shows a SettingFragment in the activity_setting container, replacing any fragment already there,
 * when the activity is created.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.coolkit.ble.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.lightsettings.SettingFragment;

public class SettingActivity extends BaseActivity {

    private int pageType;

    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // page_type is read with a default of 0, but it does not change which fragment is shown.
        pageType = getIntent().getIntExtra("page_type", 0);
        // The transaction takes effect only when transaction.commit() is called below.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        fragment = new SettingFragment();
        transaction.replace(R.id.activity_setting, fragment);
        transaction.commit();
    }
}
