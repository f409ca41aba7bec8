/*
 * Holds text and converts it to and from bytes using the platform default charset.
 */
package com.zalrirel.android.ble.profile.base;

public class StringData extends AbstractData {
    private String text;

    @Override
    public void setBytes(byte[] bytes) {
        if (null == bytes) {
            throw new RuntimeException("null data");
        }
        this.text = new String(bytes);
    }

    @Override
    public byte[] getBytes() {
        // Needs setBytes or setValue to have run first, because text starts out null.
        return this.text.getBytes();
    }

    public void setValue(String value) {
        this.text = value;
    }

    public String getValue() {
        return text;
    }
}
