/*
 * Declares an empty class with no fields or methods.
 */
package com.zalrirel.android.ble.module.base.task;

public class TaskError {
}
