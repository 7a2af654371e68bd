/*
 * Holds a colour as HSV plus alpha, each clamped to [0, 1], and caches the matching ARGB value
 * from Android's Color.HSVToColor each time setHsva runs. The three getters for red, green and
 * blue read that cache, while the hue, saturation, value and alpha getters read the stored
 * components. The deprecated no-argument constructor skips setHsva and leaves every component and
 * argb at zero.
 */
package com.braralor.meshlamp.util;

import android.graphics.Color;

import java.util.Locale;

public class Colors {

    public static class HsvColor {
        double[] hsva = new double[4];
        /**
         * Held as a long, but only the low 32 bits carry the colour; each getter casts back to int
         * to recover it.
         */
        long argb = 0;

        @Deprecated
        public HsvColor() {
        }

        public HsvColor(double hue, double saturation, double value) {
            this(hue, saturation, value, 1);
        }

        public HsvColor(double hue, double saturation, double value, double alpha) {
            this.setHsva(hue, saturation, value, alpha);
        }

        /**
         * Channels come from the cached argb, not recomputed from hsva.
         */
        public int getRed() {
            return Color.red((int) argb);
        }

        // Components are clamped to [0, 1]; the hue is scaled to degrees for the conversion.
        public void setHsva(double hue, double saturation, double value, double alpha) {
            this.hsva[0] = hue;
            this.hsva[1] = saturation;
            this.hsva[2] = value;
            this.hsva[3] = alpha;

            for (int i = 0; i < this.hsva.length; i ++) {
                if(this.hsva[i] > 1) {
                    this.hsva[i] = 1;
                }
                else if (this.hsva[i] < 0) {
                    this.hsva[i] = 0;
                }
            }

            // Alpha becomes 0 to 255 by truncation, e.g. 0.5 gives 127; hue 0.25 becomes 90
            // degrees.
            this.argb = Color.HSVToColor((int) (this.hsva[3] * 255), new float[]{(float) (360.0 * this.hsva[0]), (float) this.hsva[1], (float) this.hsva[2]});
        }

        public int getGreen() {
            return Color.green((int) argb);
        }

        public int getBlue() {
            return Color.blue((int) argb);
        }

        public int getArgb() {
            return (int)argb;
        }

        public double getHue() {
            return hsva[0];
        }

        public double getSaturation() {
            return hsva[1];
        }

        public double getValue() {
            return hsva[2];
        }

        public double getAlpha() {
            return hsva[3];
        }

        @Override
        public String toString() {
            return String.format(Locale.getDefault(),
                    "",
                    getAlpha(),
                    getRed(),
                    getGreen(),
                    getBlue(),
                    getHue(),
                    getSaturation(),
                    getValue()
            );
        }
    }
}
