/*
 * Holds one entry found by TlvParser: its lowercase hex tag and its value bytes, with the length
 * taken from the value. getValue returns the stored array itself.
 */
package com.cylalix.yifubao.api.utils;

public class TlvEntry {

    private final String tag;
    private final byte[] value;

    TlvEntry(String tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }

    public int getLength() {
        return value.length;
    }
}
