/*
 * Update kinds for Module.Callback.onUpdate; ERROR is paired with an Error code.
 */
package com.zalrirel.android.ble.module.base;

public class UpdateType {
    public static final int ERROR = 1000100;
}
