/*
 * Empty base type for Data implementations; it adds no behavior.
 */
package com.zalrirel.android.ble.profile.base;

public abstract class AbstractData implements Data {
}
