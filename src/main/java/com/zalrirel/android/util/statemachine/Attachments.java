/*
 * Stores arbitrary objects under string keys in a per-instance map, rejecting blank keys.
 */
package com.zalrirel.android.util.statemachine;

import java.util.HashMap;
import java.util.Map;

public class Attachments {
    private Map<String, Object> attachmentMap = new HashMap<String, Object>();

    public static final String KEY_BOOLEAN = "attachments.key.boolean";
    public static final String KEY_STRING = "attachments.key.string";

    public void put(String key, Object content) {
        // Whitespace-only keys also fail; null content is stored, so get returns null both for it
        // and for absent keys.
        if (key == null || key.trim().length() == 0) {
            throw new RuntimeException("invalid key [" + key + "]");
        } else {
            attachmentMap.put(key, content);
        }
    }

    public Object get(String key) {
        return attachmentMap.get(key);
    }
}
