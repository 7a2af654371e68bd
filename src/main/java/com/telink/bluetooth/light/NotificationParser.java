/*
 * Keeps a registry that maps a notification opcode to the parser that handles it. register files a
 * parser under its getType value, and getParser looks it up. Both mask the key to 0–255, so the
 * byte (byte)0xDC and the int 0xDC find the same entry. Registering a second parser for the same
 * type replaces the first.
 */
package com.telink.bluetooth.light;

import android.util.SparseArray;

/**
 * 通知数据解析
 *
 * @param <E> 通知对象类型
 */
public abstract class NotificationParser<E> {

    /**
     * All access to the registry goes through the class lock, because SparseArray is not
     * thread-safe.
     */
    private static final SparseArray<NotificationParser> parsers = new SparseArray<NotificationParser>();

    public static NotificationParser getParser(int type) {

        synchronized (NotificationParser.class) {
            return parsers.get(type & 0xFF);
        }
    }

    public static void register(NotificationParser parser) {
        synchronized (NotificationParser.class) {
            parsers.put(parser.getType() & 0xFF, parser);
        }
    }

    public abstract byte getType();

    public abstract E parse(NotificationInfo notificationInfo);

}
