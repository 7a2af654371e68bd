/*
 * Base for the app's screens. Each screen records itself in AppStore.currentActivity when created
 * and clears that slot when destroyed. On every resume it re-applies the status bar look, and it
 * offers a toast helper that runs through AppStore.handler.
 */
package com.braralor.meshlamp.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.coolkit.ble.R;
import com.braralor.meshlamp.model.AppStore;
import com.braralor.meshlamp.views.StatusBarHelper;

public class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before a subclass runs the rest of its onCreate, so the slot already points
        // at the screen being built.
        AppStore.currentActivity = this;
    }

    protected void showToast(final String content, final boolean isLong) {
        // Posting lets callers on any thread ask for a toast. The toast is made on the handler's
        // thread, with the application context rather than this screen.
        AppStore.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppStore.application, content, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer screen may already hold the slot. Clearing it here without the check would drop
        // that screen's entry.
        if (AppStore.currentActivity == this) {
            AppStore.currentActivity = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Transparent bars drawn over the layout need API 21. Older devices get only the color
        // from StatusBarHelper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        StatusBarHelper.setColor(this, getResources().getColor(R.color.status_bar), false);
    }
}
