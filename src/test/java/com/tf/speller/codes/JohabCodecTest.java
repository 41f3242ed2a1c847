/*
 * Tests JohabCodec against the JDK's x-Johab charset and against fixed byte values. The johab,
 * utf16 and chars helpers each add a zero terminator: one byte for Johab, two bytes for UTF-16BE,
 * one char for char arrays. assertStartsWith compares only a prefix, because the output arrays are
 * larger than what is written into them. Every test uses the one shared codec instance and builds
 * its own data.
 */
package com.tf.speller.codes;

import static java.nio.charset.StandardCharsets.UTF_16BE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.junit.Test;

public class JohabCodecTest {

    /**
     * Charset.forName throws if the JDK offers no x-Johab charset, so the whole class needs it.
     */
    private static final Charset JOHAB = Charset.forName("x-Johab");

    private final JohabCodec codec = JohabCodec.getInstance();

    private static byte[] johab(String text) {
        byte[] encoded = text.getBytes(JOHAB);
        return Arrays.copyOf(encoded, encoded.length + 1);
    }

    private static byte[] utf16(String text) {
        byte[] encoded = text.getBytes(UTF_16BE);
        return Arrays.copyOf(encoded, encoded.length + 2);
    }

    private static char[] chars(String text) {
        return Arrays.copyOf(text.toCharArray(), text.length() + 1);
    }

    private static void assertStartsWith(byte[] expected, byte[] actual) {
        // Arrays.copyOf cuts actual to the length of expected, or pads a shorter actual with
        // zeros.
        assertArrayEquals(expected, Arrays.copyOf(actual, expected.length));
    }

    @Test
    public void johabCodeToUnicode() {
        // 0x8861 splits into lead 2, vowel 3 and tail 1. In 0x8841 the vowel and tail are the fill
        // codes 2 and 1, so only the lead stands, as a lone jamo.
        assertEquals('가', codec.decodeSyllable((short) 0x8861));
        assertEquals('ㄱ', codec.decodeSyllable((short) 0x8841));
        byte[] data = {(byte) 0x88, 0x61};
        codec.encodeInPlace(data, 0);
        assertArrayEquals(new byte[] {(byte) 0xAC, 0x00}, data);
    }

    @Test
    public void unicodeCharToJohab() {
        assertEquals(0xD065, codec.decomposeCode((short) '한'));
        byte[] data = {0x20, (byte) 0xAC};
        codec.decodeInPlace(data, 0);
        assertArrayEquals(new byte[] {'?', '?'}, data);
    }

    @Test
    public void johabTextToUnicode() {
        // The array is grown to 9 bytes because the Unicode result, 9 bytes with its zeros, is
        // longer than the 8 Johab bytes.
        byte[] data = Arrays.copyOf(johab("가A한ㄳ"), 9);
        codec.encodeBuffer(data);
        assertArrayEquals(new byte[] {(byte) 0xAC, 0x00, 'A', (byte) 0xD5, 0x5C, 0x31, 0x33, 0, 0},
                data);
    }

    @Test
    public void unicodeTextToJohab() {
        assertStartsWith(new byte[] {0x41, (byte) 0xD0, 0x65, (byte) 0x88, 0x41, 0},
                codec.decodeBuffers(utf16("A한ㄱ"), new byte[8]));
    }

    @Test
    public void johabCharsAndUnicodeChars() {
        char[] data = chars("가A한ㄳ");
        codec.decodeChars(data);
        assertEquals(0xD065, data[2]);
        codec.encodeChars(data);
        assertArrayEquals(chars("가A한ㄳ"), data);
    }

    @Test
    public void jamoStreamRoundTrip() {
        byte[] data = Arrays.copyOf(utf16("가A한글 ㄳ"), 40);
        codec.convertWithBuffer(data);
        // 가 is 0x8861, whose fields 2, 3 and 1 each get the high bit: 0x82 0x83 0x81. 'A' passes
        // unchanged. 한 is 0xD065, whose fields are 0x14, 3 and 5, giving 0x94 0x83 0x85.
        assertStartsWith(new byte[] {(byte) 0x82, (byte) 0x83, (byte) 0x81, 'A',
                (byte) 0x94, (byte) 0x83, (byte) 0x85}, data);
        codec.decodeWithBuffer(data);
        assertStartsWith(utf16("가A한글 ㄳ"), data);
    }

    /** Covers the tables, the vowel blocks, the tail gap and the lone-jamo branches. */
    @Test
    public void everySyllableAndJamoMatchesJavasJohab() {
        StringBuilder all = new StringBuilder();
        // Takes every precomposed syllable from 0xAC00 to 0xD7A3, then the 51 compatibility jamo
        // from 0x3131 to 0x3163.
        for (char c = 0xAC00; c <= 0xD7A3; ++c) {
            all.append(c);
        }
        for (char c = 0x3131; c <= 0x3163; ++c) {
            all.append(c);
        }
        String text = all.toString();
        byte[] johab = johab(text);
        char[] codes = new char[text.length() + 1];
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            // Each char becomes exactly two Johab bytes, so char i maps to bytes 2i and 2i+1. The
            // hex string in each assertion names the char that failed.
            codes[i] = (char) (((johab[2 * i] & 0xff) << 8) | (johab[2 * i + 1] & 0xff));
            assertEquals(Integer.toHexString(c), codes[i], codec.decomposeCode((short) c));
            assertEquals(Integer.toHexString(codes[i]), c, codec.decodeSyllable((short) codes[i]));
        }
        assertStartsWith(johab, codec.decodeBuffers(utf16(text), new byte[johab.length]));
        assertStartsWith(utf16(text), codec.encodeBuffers(johab, new byte[2 * johab.length]));

        char[] data = chars(text);
        codec.decodeChars(data);
        assertArrayEquals(codes, data);
        codec.encodeChars(data);
        assertArrayEquals(chars(text), data);
    }

    @Test
    public void charNeitherHangulNorAsciiBecomesQuestionMarks() {
        char[] data = chars("€");
        codec.decodeChars(data);
        // 0x3F3F packs two '?' bytes into one char.
        assertEquals(0x3F3F, data[0]);
    }

    @Test
    public void decodeBufferWritesBehindAsciiInPlace() {
        byte[] data = utf16("A한ㄱ");
        // The Johab output, 5 bytes plus its zero, fits within the 8 UTF-16 input bytes. Each
        // write stays at or behind the read position.
        codec.decodeBuffer(data);
        assertStartsWith(new byte[] {0x41, (byte) 0xD0, 0x65, (byte) 0x88, 0x41, 0}, data);
    }

    @Test
    public void bytesToShortsKeepsAsciiAndLoneJamo() {
        char[] chars = chars("가A한글 ㄳㅏㄱ");
        short[] text = new short[chars.length];
        for (int i = 0; i < chars.length; ++i) {
            text[i] = (short) chars[i];
        }
        short[] back = new short[40];
        // Eight chars take at most 24 stream bytes plus a terminator, so 40 is enough in both
        // directions.
        codec.bytesToShorts(codec.shortsToBytes(text, new byte[40]), back);
        assertArrayEquals(text, Arrays.copyOf(back, text.length));
    }

    @Test
    public void decodeBytesToCharsKeepsLoneJamo() {
        char[] text = chars("가A한글 ㄳㅏㄱ");
        // The stream keeps fill codes, so the lone jamo ㄳ, ㅏ and ㄱ come back unchanged.
        char[] back = codec.decodeBytesToChars(codec.convertCharsToBytes(text, new byte[40]),
                new char[40]);
        assertArrayEquals(text, Arrays.copyOf(back, text.length));
    }
}
