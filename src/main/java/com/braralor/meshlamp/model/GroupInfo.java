/*
 * Plain mutable record of one group's name, address, icon, selection and light settings.
 */
package com.braralor.meshlamp.model;

/**
 * group实体类
 */
public class GroupInfo {
    public String name;
    public int address;
    public boolean selected;
    public int iconResId;
    public int brightness;
    public int color;
    public int temperature;
}
