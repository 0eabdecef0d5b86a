/*
 * Converts raw bytes into upper-case hexadecimal ASCII bytes and formats transfer rates and
 * decimals for display. bytesToHex walks the input and hands each byte to byteToHex, which splits
 * it into two nibbles and looks each one up in HEX_DIGITS. formatSpeed picks a 1000-based unit and
 * passes the scaled value to formatDecimal, which formats it with the default locale's number
 * format.
 */
package com.cyvolio.player.display;

import java.text.NumberFormat;

/**
 * 格式转换类
 */
public class FormatUtils {
    private final static byte[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * @param bytes
     * @param length
     * @return 2 * length 的字节流 hex 格式
     */
    public static byte[] bytesToHex(byte[] bytes, int length) {
        if (null == bytes || length <= 0)
            return null;
        // The output holds two ASCII bytes per input byte, so length 3 yields 6 bytes. Only the
        // first length input bytes are read, so length must not exceed bytes.length.
        byte[] result = new byte[2 * length];
        int i = 0;
        try {
            for (; i < length; i++) {
                byte[] data = byteToHex(bytes[i]);
                result[i * 2] = data[0];
                result[i * 2 + 1] = data[1];
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将字节流转换为 hex 格式
     * 
     * @param b
     * @return 2 个字节
     */
    public static byte[] byteToHex(byte b) {
        byte[] result = new byte[2];
        // Masking before the shift keeps sign extension out of the high nibble. For (byte)0xA5, hi
        // is 10 and lo is 5, which gives 'A' and '5'.
        int hi = (b & 0xf0) >> 4;
        int lo = b & 0xf;
        try {
            result[0] = HEX_DIGITS[hi];
            result[1] = HEX_DIGITS[lo];
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 格式化数据传输率
     * 
     * @param speed
     * @return
     */
    public static String formatSpeed(int speed) {
        String result = null;
        if (speed >= 0) {
            // Units step by 1000, not 1024. For example, 1,500,000 gives "1.5MB/S" and 2,700 gives
            // "3KB/S". A negative speed skips every branch and returns null.
            if (speed / 1000f >= 1) {
                if (speed / 1000f / 1000f >= 1) {
                    // 返回 MB 单位
                    result = formatDecimal(speed / 1000f / 1000f, 2) + "MB/S";
                } else {
                    // 返回 KB 单位
                    result = formatDecimal(speed / 1000f, 0) + "KB/S";
                }
            } else {
                // 返回 B 单位
                result = formatDecimal(speed / 1.f, 0) + "B/S";
            }
        }
        return result;
    }

    /**
     * 保留到小数点后位
     * 
     * @param value
     * @param digits
     *            小数位数
     * @return
     */
    public static String formatDecimal(float value, int digits) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        // NumberFormat rounds half-even and adds the default locale's grouping. For example,
        // 1234.5 with 0 digits gives "1,234" in a US locale.
        nf.setMaximumFractionDigits(digits);
        return nf.format(value);
    }
}
