/*
 * Turns secret chars into UTF-8 bytes and bytes into hex chars, using only arrays so every
 * intermediate can be wiped.
 */
package com.server.auditor.ssh.client.encoding;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Converts secrets between chars and bytes without going through String, so the callers can wipe
 * every buffer afterwards.
 */
public final class CharArrayCodec {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private CharArrayCodec() {
    }

    /** The UTF-8 bytes of the chars; the encoder's own buffer is wiped. */
    public static byte[] toBytes(char[] chars) {
        ByteBuffer buffer = StandardCharsets.UTF_8.encode(CharBuffer.wrap(chars));
        // The encoder's backing array can be longer than the encoded data, so only position to
        // limit is copied.
        byte[] bytes = Arrays.copyOfRange(buffer.array(), buffer.position(), buffer.limit());
        Arrays.fill(buffer.array(), (byte) 0);
        return bytes;
    }

    /** Two lower-case hex digits per byte. */
    public static char[] toHexChars(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The & 0x0f drops the sign bits that >> copies in for negative bytes. Byte 0xA5 (-91)
            // shifts to 0xFFFFFFFA, masks to 0xA and gives 'a', and with the low digit 5 the
            // result is "a5".
            chars[2 * i] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[2 * i + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return chars;
    }
}
