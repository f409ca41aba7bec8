/*
 * Codes for onUpdate content; MODULE_INCOMPATIBLE marks tasks dropped on incompatible devices.
 */
package com.zalrirel.android.ble.module.base;

public class Error {
    public static final int MODULE_INCOMPATIBLE = 1000200;
}
