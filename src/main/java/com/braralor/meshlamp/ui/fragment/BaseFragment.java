package com.braralor.meshlamp.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.braralor.meshlamp.model.AppStore;

public class BaseFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Shows the toast with the application object from AppStore, so no host activity is needed.
     * isLong selects LENGTH_LONG over LENGTH_SHORT.
     */
    protected void showToast(String message, boolean isLong) {
        Toast.makeText(AppStore.application, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
