// Stand-in for the Bluetooth card reader hardware behind RequestPos: a simulated reader holding the test card given by the sim.card.* system properties.
package com.cylalix.yifubao.sim;

import static com.cylalix.yifubao.api.utils.HexUtils.bytesToHex;
import static com.cylalix.yifubao.api.utils.HexUtils.hexToBytes;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One simulated reader per Bluetooth address. The card (sim.card.type: mag, chip, rf, or none = no
 * card, the swipe waits until cancelled or timed out) is read when a swipe is requested.
 * Keys: a master key (sim.card.tmk) protects the work keys that sign-up loads; the reader leaves
 * the factory with the work keys below.
 */
public class SimReader {

    private static final Map<String, SimReader> READERS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private byte[] pinKey = hexToBytes("0123456789ABCDEFFEDCBA9876543210");
    private byte[] macKey = hexToBytes("89ABCDEF0123456776543210FEDCBA98");
    private final boolean[] keysUpdated = {true, false, false};
    private String batchFlow = "000001000001";
    private int atc;
    private boolean cardInSlot;
    private boolean cancelled;
    private String lastPan;
    private final Map<Integer, byte[]> records = new HashMap<>();
    private ByteArrayOutputStream firmware;

    /** The reader registered under this address (any address has one); null without an address. */
    public static synchronized SimReader open(String address) {
        if (address == null || address.length() == 0) {
            return null;
        }
        SimReader reader = READERS.get(address);
        if (reader == null) {
            reader = new SimReader();
            READERS.put(address, reader);
        }
        return reader;
    }

    private static String prop(String key, String def) {
        return System.getProperty("sim.card." + key, def);
    }

    public String getDeviceSN() {
        return prop("sn", "TY7110000012345");
    }

    public String getDevicePN() {
        return bytesToHex(prop("pn", "TYPOS71249").getBytes());
    }

    public String getDeviceVersion() {
        return bytesToHex(prop("version", "TY711-0102").getBytes());
    }

    public HashMap<String, String> getMerTerNum() {
        HashMap<String, String> map = new HashMap<>();
        map.put("terminalNum", prop("terminal", "12345678"));
        return map;
    }

    public synchronized String getBatchFlowNum() {
        return batchFlow;
    }

    public synchronized void updateBatchFlowNum(String num) {
        batchFlow = num;
    }

    public synchronized boolean[] queryWorkKeysUpdated() {
        return keysUpdated.clone();
    }

    /** index 0 PIN key, 1 MAC key; data = key encrypted under the master key (32 hex) + check value (6 hex). */
    public synchronized boolean loadWorkKey(int index, String data) {
        if (data == null || data.length() != 38) {
            return false;
        }
        byte[] key = des(Cipher.DECRYPT_MODE, hexToBytes(prop("tmk", "11111111111111112222222222222222")), hexToBytes(data.substring(0, 32)));
        if (!bytesToHex(des(Cipher.ENCRYPT_MODE, key, new byte[8])).substring(0, 6).equalsIgnoreCase(data.substring(32))) {
            return false;
        }
        if (index == 0) {
            pinKey = key;
        } else {
            macKey = key;
        }
        keysUpdated[index + 1] = true;
        return true;
    }

    /**
     * Reads the card. A chip or contactless card is first reported as present (9001/9002) and
     * read by the next call; cardType 00 magstripe, 01 chip, 02 contactless.
     */
    public synchronized HashMap<String, String> swipeCard(String amount, String time, byte mode, byte timeoutSec, Object... extra) {
        HashMap<String, String> map = new HashMap<>();
        String type = prop("type", "mag");
        cancelled = false;
        if ("none".equals(type)) {
            long end = System.currentTimeMillis() + (timeoutSec & 0xFF) * 1000L;
            try {
                while (!cancelled && System.currentTimeMillis() < end) {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
            } catch (InterruptedException e) {
                cancelled = true;
            }
            map.put("errorCode", cancelled ? "8005" : "8004");
            cancelled = false;
            return map;
        }
        boolean rf = "rf".equals(type);
        long limit = Long.parseLong(prop("rflimit", "100000"));
        if (rf && Long.parseLong(amount) > limit) {
            map.put("errorCode", "8510");
            map.put("limitAmt", String.valueOf(limit));
            return map;
        }
        if (!"mag".equals(type) && !cardInSlot) {
            cardInSlot = true;
            map.put("errorCode", rf ? "9002" : "9001");
            return map;
        }
        boolean chip = cardInSlot;
        cardInSlot = false;
        String pan = prop("pan", "6228480012345678903");
        String expiry = prop("expiry", "2812");
        String service = prop("service", "101");
        lastPan = pan;
        String track2 = pan + "D" + expiry + service + "0000000000";
        while (track2.length() % 16 != 0) {
            track2 += "F";
        }
        map.put("errorCode", "9000");
        map.put("cardType", chip ? (rf ? "02" : "01") : "00");
        map.put("cardNumber", pan);
        map.put("serviceCode", service);
        map.put("expiryDate", expiry);
        map.put("encTrack2Ex", bytesToHex(des(Cipher.ENCRYPT_MODE, pinKey, hexToBytes(track2))));
        map.put("encTrack3Ex", "");
        map.put("randomNum", bytesToHex(randomBytes(8)));
        if (chip) {
            map.put("cardSeqNum", prop("seq", "01"));
            map.put("icData", icData(pan, amount, time));
        }
        return map;
    }

    // 55域：金额、日期、不可预知数、ATC及用卡片密钥算出的应用密文
    private String icData(String pan, String amount, String time) {
        String amt = ("000000000000" + amount).substring(amount.length());
        String un = bytesToHex(randomBytes(4));
        String atcHex = String.format("%04X", ++atc & 0xFFFF);
        String date = time.substring(0, 6);
        byte[] cardKey = md5(pan);
        String arqc = bytesToHex(mac(cardKey, hexToBytes(amt + un + atcHex + date)));
        return "9F2608" + arqc + "9F270180" + "9F100807010103A0000000" + "9F3704" + un + "9F3602" + atcHex
                + "950500000000009A03" + date + "9C01009F0206" + amt + "5F2A02015682027C009F1A020156"
                + "9F0306000000000000" + "9F3303E0E1C8" + "8408A000000333010101";
    }

    /** PIN typed on the reader's keypad (the card's sim.card.pin) unless pin is given; ISO format 0 block under the PIN key. */
    public synchronized HashMap<String, String> getEncPinblock(String pin, byte mode, byte timeoutSec) {
        HashMap<String, String> map = new HashMap<>();
        String p = pin != null ? pin : prop("pin", "123456");
        map.put("pinErrorCode", "9000");
        if (p.length() == 0) {
            map.put("encPinblock", "");
            return map;
        }
        String pinField = "0" + Integer.toHexString(p.length()).toUpperCase() + p;
        while (pinField.length() < 16) {
            pinField += "F";
        }
        String pan = lastPan == null ? "0000000000000" : lastPan;
        byte[] block = hexToBytes(pinField);
        byte[] panBlock = hexToBytes("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) {
            block[i] ^= panBlock[i];
        }
        map.put("encPinblock", bytesToHex(des(Cipher.ENCRYPT_MODE, pinKey, block)));
        return map;
    }

    /** MAC under the MAC key (triple-DES CBC, zero padding); keyId 0x80 marks long data. */
    public synchronized HashMap<String, String> calculateMac(byte[] data, byte keyId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("resultMac", bytesToHex(mac(macKey, data)));
        return map;
    }

    public synchronized void confirmTransaction(String data) {
        cardInSlot = false;
    }

    public synchronized void cancel() {
        cancelled = true;
        cardInSlot = false;
        notifyAll();
    }

    /** F0 54/55: show QR code / pay result; F0 7F slot 00 read, 01 write, 02 length, 03 read part. Reply ends 90 00. */
    public synchronized int transcommand(byte[] cmd, int len, byte[] rcv, int timeoutMs) {
        byte[] out = null;
        if (len >= 5 && cmd[0] == (byte) 0xF0 && (cmd[1] == 0x54 || cmd[1] == 0x55)) {
            out = new byte[0];
        } else if (len >= 5 && cmd[0] == (byte) 0xF0 && cmd[1] == 0x7F) {
            Integer slot = cmd[2] & 0xFF;
            byte[] record = records.containsKey(slot) ? records.get(slot) : new byte[0];
            if (cmd[3] == 0x00 && record.length > 0) {
                out = record;
            } else if (cmd[3] == 0x01 && len >= 7) {
                records.put(slot, Arrays.copyOfRange(cmd, 7, len));
                out = new byte[0];
            } else if (cmd[3] == 0x02) {
                out = new byte[]{(byte) (record.length >> 8), (byte) record.length};
            } else if (cmd[3] == 0x03 && len >= 9) {
                int off = Math.min(((cmd[5] & 0xFF) << 8) | (cmd[6] & 0xFF), record.length);
                int n = ((cmd[7] & 0xFF) << 8) | (cmd[8] & 0xFF);
                out = Arrays.copyOfRange(record, off, Math.min(off + n, record.length));
            }
        }
        if (out == null) {
            rcv[0] = 0x6A;
            rcv[1] = (byte) 0x83;
            return 2;
        }
        System.arraycopy(out, 0, rcv, 0, out.length);
        rcv[out.length] = (byte) 0x90;
        rcv[out.length + 1] = 0x00;
        return out.length + 2;
    }

    /** Takes a firmware file block by block, in order; the image is installed when all total bytes have come. */
    public synchronized boolean writeFirmware(byte[] block, int offset, int total) {
        if (offset == 0) {
            firmware = new ByteArrayOutputStream();
        }
        if (firmware == null || offset != firmware.size() || offset + block.length > total) {
            return false;
        }
        firmware.write(block, 0, block.length);
        if (firmware.size() == total) {
            firmware = null;
        }
        return true;
    }

    private static byte[] mac(byte[] key, byte[] data) {
        byte[] padded = new byte[(data.length + 7) / 8 * 8];
        System.arraycopy(data, 0, padded, 0, data.length);
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24(key), "DESede"), new IvParameterSpec(new byte[8]));
            byte[] enc = cipher.doFinal(padded.length == 0 ? new byte[8] : padded);
            return Arrays.copyOfRange(enc, enc.length - 8, enc.length);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] des(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key24(key), "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] key24(byte[] key) {
        byte[] k = new byte[24];
        System.arraycopy(key, 0, k, 0, 16);
        System.arraycopy(key, 0, k, 16, 8);
        return k;
    }

    private static byte[] md5(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }
}
