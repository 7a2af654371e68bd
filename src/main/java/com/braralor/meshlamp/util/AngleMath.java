/*
 * Computes the angle of the vector (x, y) from the positive x axis, either in radians within (-π,
 * π] or converted to degrees; the origin gives 0.
 */
package com.braralor.meshlamp.util;

/**
 * 角度计算
 */
public final class AngleMath {
    public static double angleRadians(double x, double y) {
        double theta = 0.0;
        if (x == 0) {
            if (y != 0) {
                if (y > 0) {
                    theta = Math.PI / 2;
                } else {
                    theta = -Math.PI / 2;
                }
            }
        } else if (x > 0) {
            theta = Math.atan(y / x);
        } else if (x < 0) {
            // Shifting by π moves atan's result into the left half-plane. For example, (-1, 1)
            // gives atan(-1) + π = 3π/4, which is 135 degrees.
            if (y >= 0) {
                theta = Math.atan(y / x) + Math.PI;
            } else {
                theta = Math.atan(y / x) - Math.PI;
            }
        }
        return theta;
    }

    public static double angleDegrees(double x, double y) {
        return 180.0 * angleRadians(x, y) / Math.PI;
    }
}
