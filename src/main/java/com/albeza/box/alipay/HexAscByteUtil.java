/*
 * Converts a hex string to bytes by delegating to HexUtils.
 */
package com.albeza.box.alipay;

import com.cylalix.yifubao.api.utils.HexUtils;

public class HexAscByteUtil {

    public static byte[] hexStr2ByteArr(String hex) {
        return HexUtils.hexToBytes(hex);
    }
}
