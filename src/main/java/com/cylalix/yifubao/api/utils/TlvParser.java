/*
 * Walks BER-TLV bytes once at top level and keeps only the entries whose lowercase tag is in the
 * list given to the constructor. Each kept entry gets its own copy of the value bytes.
 */
package com.cylalix.yifubao.api.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BER-TLV解析，只返回指定的tag（模板tag整体返回，不展开）
 */
public class TlvParser {

    private final List<String> tags = new ArrayList<>();

    /**
     * Tags are lowercased so that matching ignores the caller's case.
     */
    public TlvParser(String[] tags) {
        for (String tag : tags) {
            this.tags.add(tag.toLowerCase());
        }
    }

    public TlvEntry[] parse(byte[] data) {
        List<TlvEntry> entries = new ArrayList<>();
        int i = 0;
        while (i < data.length) {
            int start = i;
            // A first byte whose low five bits are all set continues into the following bytes for
            // as long as their top bit is set, e.g. 9F 26 gives tag 9f26.
            if ((data[i++] & 0x1F) == 0x1F) {
                while ((data[i++] & 0x80) != 0) ;
            }
            String tag = HexUtils.bytesToHex(Arrays.copyOfRange(data, start, i)).toLowerCase();
            int len = data[i++] & 0xFF;
            // A length byte above 0x80 gives the number of length bytes that follow, e.g. 81 C8
            // gives 200. Smaller values are the length itself.
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                while (n-- > 0) {
                    len = (len << 8) | (data[i++] & 0xFF);
                }
            }
            if (tags.contains(tag)) {
                entries.add(new TlvEntry(tag, Arrays.copyOfRange(data, i, i + len)));
            }
            // Entries that are not kept still advance the position by their length.
            i += len;
        }
        return entries.toArray(new TlvEntry[entries.size()]);
    }
}
