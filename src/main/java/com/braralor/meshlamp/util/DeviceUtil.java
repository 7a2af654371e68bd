/*
 * Static helpers used across the app. They map a device's type code and connection status to icon
 * and background drawables, choose a default name with a per-type counter from the device DAO,
 * convert RGB to HSV, post toasts through the shared handler, run a pulse animation, and provide a
 * time-based rate limiter. The icon lookups read only LightDevice.deviceType and status. Naming
 * and toasts depend on AppStore's static fields being set first.
 */
package com.braralor.meshlamp.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.coolkit.ble.R;
import com.telink.bluetooth.light.ConnectionStatus;
import com.braralor.meshlamp.model.AppStore;
import com.braralor.meshlamp.model.LightDevice;

import java.util.Arrays;
import java.util.List;

public class DeviceUtil {

    /**
     * Static, so setting it through the constructor or through setContext replaces it for every
     * caller. The methods here take a Context argument or use AppStore.application instead.
     */
    public static Context context;

    /**
     * Constructing an instance only stores the context in the shared static field; the instance
     * itself holds no state.
     */
    public DeviceUtil(Context context) {
        DeviceUtil.context = context;
    }

    /**
     * Allows at most one acquisition per interval, measured with the wall clock. tryAcquire locks
     * the instance, so the time check and the update of the last time happen together.
     */
    public static class RateLimiter {
        private long intervalMillis = 0;
        private long lastTimeMillis = 0;

        public RateLimiter(long millis) {
            // A negative interval is rejected; an interval of zero lets every call succeed.
            if(millis < 0) throw new IllegalArgumentException(RateLimiter.class.getSimpleName() + " Must init with a msGap >= 0");
            this.intervalMillis = millis;
            // Backdating the last time by one interval makes the first tryAcquire succeed at once.
            this.lastTimeMillis = System.currentTimeMillis() - this.intervalMillis;
        }

        public synchronized boolean tryAcquire() {
            long currentTimeMillis = System.currentTimeMillis();
            // With a 500 ms interval, a call at t succeeds, t+300 returns false, and t+500
            // succeeds and starts the next window there; failed calls never move the window. If
            // the system clock is set back, calls fail until it reaches the last success time plus
            // the interval.
            if(currentTimeMillis - this.lastTimeMillis >= this.intervalMillis) {
                this.lastTimeMillis = currentTimeMillis;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Picks the background drawable for a device tile. Known types get their own background only
     * while ON and the shared custom background otherwise. That includes a null status, which
     * matches no comparison and falls to the else branch.
     */
    public static int getDeviceIconBackground(LightDevice deviceInfo) {
        int resId = R.drawable.icon_device_unknow_background;
        switch (deviceInfo.deviceType) {
            case 0xA000: //lightwiths
                if (deviceInfo.status == ConnectionStatus.ON) {
                    resId = R.drawable.icon_device_lightwiths_background;
                } else if (deviceInfo.status == ConnectionStatus.OFF) {
                    resId = R.drawable.custom_device_background;
                } else if (deviceInfo.status == ConnectionStatus.OFFLINE) {
                    resId = R.drawable.custom_device_background;
                } else {
                    resId = R.drawable.custom_device_background;
                }
                break;
            case 0xA007: //vlz_b
                if (deviceInfo.status == ConnectionStatus.ON) {
                    resId = R.drawable.icon_device_vlz_b_background;
                } else if (deviceInfo.status == ConnectionStatus.OFF) {
                    resId = R.drawable.custom_device_background;
                } else if (deviceInfo.status == ConnectionStatus.OFFLINE) {
                    resId = R.drawable.custom_device_background;
                } else {
                    resId = R.drawable.custom_device_background;
                }
                break;
            case 0xA008: //bulb
                if (deviceInfo.status == ConnectionStatus.ON) {
                    resId = R.drawable.icon_device_a_blub_background;
                } else if (deviceInfo.status == ConnectionStatus.OFF) {
                    resId = R.drawable.custom_device_background;
                } else if (deviceInfo.status == ConnectionStatus.OFFLINE) {
                    resId = R.drawable.custom_device_background;
                } else {
                    resId = R.drawable.custom_device_background;
                }
                break;
            case 0xA020: //t5_t8_tube
                if (deviceInfo.status == ConnectionStatus.ON) {
                    resId = R.drawable.icon_device_t5_t8_background;
                } else if (deviceInfo.status == ConnectionStatus.OFF) {
                    resId = R.drawable.custom_device_background;
                } else if (deviceInfo.status == ConnectionStatus.OFFLINE) {
                    resId = R.drawable.custom_device_background;
                } else {
                    resId = R.drawable.custom_device_background;
                }
                break;
            // Unlike the other known types, this one uses the t5t8 light drawables for all three
            // states instead of a background.
            case 0xA021: //t5_t8_integration
                if (deviceInfo.status == ConnectionStatus.ON) {
                    resId = R.drawable.icon_device_t5t8_light_on;
                } else if (deviceInfo.status == ConnectionStatus.OFF) {
                    resId = R.drawable.icon_device_t5t8_light_off;
                } else if (deviceInfo.status == ConnectionStatus.OFFLINE) {
                    resId = R.drawable.icon_device_t5t8_light_offline;
                } else {
                    resId = R.drawable.icon_device_t5t8_light_offline;
                }
                break;
            case 0xA022: //canister
                if (deviceInfo.status == ConnectionStatus.ON) {
                    resId = R.drawable.icon_device_canister_background;
                } else if (deviceInfo.status == ConnectionStatus.OFF) {
                    resId = R.drawable.custom_device_background;
                } else if (deviceInfo.status == ConnectionStatus.OFFLINE) {
                    resId = R.drawable.custom_device_background;
                } else {
                    resId = R.drawable.custom_device_background;
                }
                break;
            // For 0xA0FF and unrecognized types, the unknown background stays only while ON; any
            // other status, null included, gives the custom background.
            case 0xA0FF:
                if (deviceInfo.status != ConnectionStatus.ON) {
                    resId = R.drawable.custom_device_background;
                }
                break;
            default: // unknown
                if (deviceInfo.status != ConnectionStatus.ON) {
                    resId = R.drawable.custom_device_background;
                }
                break;
        }
        return resId;
    }

    /**
     * Builds a display name from the type code: a localized string for the listed lamp types,
     * fixed literals for 0xA022 and 0xA501, and "light" otherwise. Being static synchronized, it
     * locks DeviceUtil.class, so concurrent naming calls read the DAO count one at a time.
     */
    public static synchronized String getDeviceName(int productUUID, Context context) {
        String deviceName = "light";

        int countNum = 0;
        switch (productUUID) {
            case 0xA000:
                deviceName = context.getString(R.string.light_lightswith);
                // The count is looked up by the decimal string of the code; for example, 0xA000 is
                // passed as "40960".
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            case 0xA001:
                deviceName = context.getString(R.string.light_droplight);
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            case 0xA002:
                deviceName = context.getString(R.string.light_track_lighting);
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            case 0xA003:
                deviceName = context.getString(R.string.light_floor_lamp);
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            case 0xA004:
                deviceName = context.getString(R.string.light_panel_light);
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            case 0xA005:
                deviceName = context.getString(R.string.light_table_lamp);
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            case 0xA006:
                deviceName = context.getString(R.string.light_ceiling_lamp);
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            case 0xA007:
                deviceName = context.getString(R.string.light_vlz_b);
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            case 0xA008:
                deviceName = context.getString(R.string.light_a_bulb);
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            case 0xA009:
                deviceName = context.getString(R.string.light_b_candle_light);
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            case 0xA00A:
                deviceName = context.getString(R.string.light_br_light);
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            case 0xA00B:
                deviceName = context.getString(R.string.light_g_bulb);
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            case 0xA00C:
                deviceName = context.getString(R.string.light_gu10_led_spot_light);
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            case 0xA00D:
                deviceName = context.getString(R.string.light_mr16_led_spot_light);
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            case 0xA00E:
                deviceName = context.getString(R.string.light_par_light);
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;

            case 0xA020:
                deviceName = context.getString(R.string.light_t5_t8_tube);
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            case 0xA021:
                deviceName = context.getString(R.string.light_t5_t8_integration);
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            case 0xA022: //canister
                deviceName = "筒灯";
                countNum = AppStore.getDeviceManager().countByType(String.valueOf(productUUID));
                break;
            // This type skips the count, as the default branch does, so its name never gets a
            // number suffix.
            case 0xA501: // 遥控器
                deviceName = "手持遥控器";
                break;
            default:
                deviceName = "light";
                break;
        }
        // A count of n stored devices of the type yields the suffix n + 1, so with two bulbs
        // stored the next one is named the bulb string plus "3". A count of 0 leaves the bare
        // name, so the first and second devices of a type read as name and name2. The parentheses
        // make the addition numeric; without them a count of 2 would append "21".
        if (countNum != 0) {
            deviceName = deviceName + (countNum + 1);
        }
        return deviceName;
    }

    /**
     * Posts to AppStore.handler, so the toast is built on that handler's thread rather than the
     * caller's. The handler and application must be set beforehand, and the message id is resolved
     * only when the runnable runs.
     */
    public static void showToast(final int msgId) {
        AppStore.handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppStore.application, AppStore.application.getString(msgId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void setContext(Context context) {
        DeviceUtil.context = context;
    }

    /**
     * Scales the view up to 1.2 on both axes over 150 ms, then back to 1 over another 150 ms,
     * about 300 ms in total.
     */
    public static void animatePulse(final View view) {
        final ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.2f);
        final ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.2f);
        scaleX.setDuration(150L);
        scaleY.setDuration(150L);
        scaleX.start();
        scaleY.start();
        // The shrink for both axes is driven by the X animator alone, which relies on both grow
        // animations having the same 150 ms duration.
        scaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ObjectAnimator reverseScaleX = ObjectAnimator.ofFloat(view, "scaleX", 1.2f, 1f);
                ObjectAnimator reverseScaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
                reverseScaleX.setDuration(150L);
                reverseScaleY.setDuration(150L);
                reverseScaleX.start();
                reverseScaleY.start();
            }
        });
    }

    //判断集合是否为空
    public static boolean isListEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Returns {h, s, v}, with h in degrees from 0 up to 360 and s and v from 0 to 1. The asserts
     * only take effect when assertions are enabled, so out-of-range input otherwise goes through
     * unchecked.
     */
    public static float[] rgbToHsv(int r, int g, int b) {
        float h = 0f;
        assert r >= 0 && r <= 255;
        assert g >= 0 && g <= 255;
        assert b >= 0 && b <= 255;
        float s; // 0 - 1
        float v; // 0 - 1

        int[] rgbArr = {r, g, b};
        int max, min;
        // Sorting a copy leaves r, g and b intact for the hue comparisons below.
        Arrays.sort(rgbArr);
        max = rgbArr[2];
        min = rgbArr[0];

        v = ((float) max / 255f);
        // 计算饱和度
        if (max == 0) {
            s = 0;
        } else {
            s = ((float) (max - min)) / (float) max;
        }

        // 确定色相
        if (max == min) {
            h = 0f;
        } else if (max == r && g >= b) {
            h = 60f * ((float) (g - b)) / ((float) (max - min));
        } else if (max == r && g < b) {
            h = 60f * ((float) (g - b)) / ((float) (max - min)) + 360f;
        } else if (max == g) {
            h = 60f * ((float) (b - r)) / ((float) (max - min)) + 120f;
        } else if (max == b) {
            h = 60f * ((float) (r - g)) / ((float) (max - min)) + 240f;
        }

        return new float[]{h, s, v};
    }

    /**
     * Picks the lamp drawable by type and status, starting from the unknown offline icon. 0xA0FF
     * and unrecognized types keep that icon for any status other than ON and OFF, null included.
     * Known types map any status other than ON and OFF to their offline icon. 0xA007 uses the
     * ceiling drawables, and 0xA020 and 0xA021 share the t5t8 ones.
     */
    public static int getDeviceLightIcon(LightDevice deviceInfo) {
        int resId = R.drawable.icon_device_unknow_light_offline;
        switch (deviceInfo.deviceType) {
            case 0xA000: //lightwiths
                if (deviceInfo.status == ConnectionStatus.ON) {
                    resId = R.drawable.icon_device_lightwiths_light_on;
                } else if (deviceInfo.status == ConnectionStatus.OFF) {
                    resId = R.drawable.icon_device_lightwiths_light_off;
                } else if (deviceInfo.status == ConnectionStatus.OFFLINE) {
                    resId = R.drawable.icon_device_lightwiths_light_offline;
                } else {
                    resId = R.drawable.icon_device_lightwiths_light_offline;
                }
                break;
            case 0xA007: //vlz_b
                if (deviceInfo.status == ConnectionStatus.ON) {
                    resId = R.drawable.icon_device_ceiling_light_on;
                } else if (deviceInfo.status == ConnectionStatus.OFF) {
                    resId = R.drawable.icon_device_ceiling_light_off;
                } else if (deviceInfo.status == ConnectionStatus.OFFLINE) {
                    resId = R.drawable.icon_device_ceiling_light_offline;
                } else {
                    resId = R.drawable.icon_device_ceiling_light_offline;
                }
                break;
            case 0xA008: //bulb
                if (deviceInfo.status == ConnectionStatus.ON) {
                    resId = R.drawable.icon_device_a_bulb_light_on;
                } else if (deviceInfo.status == ConnectionStatus.OFF) {
                    resId = R.drawable.icon_device_a_bulb_light_off;
                } else if (deviceInfo.status == ConnectionStatus.OFFLINE) {
                    resId = R.drawable.icon_device_a_bulb_light_offline;
                } else {
                    resId = R.drawable.icon_device_a_bulb_light_offline;
                }
                break;
            case 0xA020: //t5_t8_tube
                if (deviceInfo.status == ConnectionStatus.ON) {
                    resId = R.drawable.icon_device_t5t8_light_on;
                } else if (deviceInfo.status == ConnectionStatus.OFF) {
                    resId = R.drawable.icon_device_t5t8_light_off;
                } else if (deviceInfo.status == ConnectionStatus.OFFLINE) {
                    resId = R.drawable.icon_device_t5t8_light_offline;
                } else {
                    resId = R.drawable.icon_device_t5t8_light_offline;
                }
                break;
            case 0xA021: //t5_t8_integration
                if (deviceInfo.status == ConnectionStatus.ON) {
                    resId = R.drawable.icon_device_t5t8_light_on;
                } else if (deviceInfo.status == ConnectionStatus.OFF) {
                    resId = R.drawable.icon_device_t5t8_light_off;
                } else if (deviceInfo.status == ConnectionStatus.OFFLINE) {
                    resId = R.drawable.icon_device_t5t8_light_offline;
                } else {
                    resId = R.drawable.icon_device_t5t8_light_offline;
                }
                break;
            case 0xA022: //canister
                if (deviceInfo.status == ConnectionStatus.ON) {
                    resId = R.drawable.icon_device_canister_light_on;
                } else if (deviceInfo.status == ConnectionStatus.OFF) {
                    resId = R.drawable.icon_device_canister_light_off;
                } else if (deviceInfo.status == ConnectionStatus.OFFLINE) {
                    resId = R.drawable.icon_device_canister_light_offline;
                } else {
                    resId = R.drawable.icon_device_canister_light_offline;
                }
                break;
            case 0xA0FF:
                if (deviceInfo.status == ConnectionStatus.ON) {
                    resId = R.drawable.icon_device_unknow_light_on;
                } else if (deviceInfo.status == ConnectionStatus.OFF) {
                    resId = R.drawable.icon_device_unknow_light_off;
                }
                break;
            default: // unknown
                if (deviceInfo.status == ConnectionStatus.ON) {
                    resId = R.drawable.icon_device_unknow_light_on;
                } else if (deviceInfo.status == ConnectionStatus.OFF) {
                    resId = R.drawable.icon_device_unknow_light_off;
                }
                break;
        }
        return resId;
    }
}
