/*
 * Hosts GroupSettingFragment and hides the soft keyboard when a touch starts outside the focused
 * text field. Every touch still reaches the normal dispatch, so the touched view gets its event as
 * well.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.coolkit.ble.R;
import com.braralor.meshlamp.ui.fragment.group.GroupSettingFragment;

public class InfoChangeActivity extends BaseActivity {
    private FragmentTransaction transaction;

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Only a focused EditText counts. A null focus or any other view gives false, so the
        // keyboard is left alone.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // The bounds are exclusive. With left 100 and width 200, touches at x 100 and at x 300
            // both count as outside.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Checked only on ACTION_DOWN, so a drag that starts inside the field and moves out keeps
        // the keyboard open.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, event)) {
                // v cannot be null here, because isTouchOutsideEditText returns false for null.
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_info_change);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_info_change, new GroupSettingFragment());
        transaction.commit();
    }
}
