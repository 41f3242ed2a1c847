package com.tf.speller.codes;

/**
 * Splits a Johab code into its three five-bit fields: the lead in bits 10-14, the vowel in bits
 * 5-9 and the tail in bits 0-4. The byte forms read the same fields from the big-endian pair.
 */
public class CodeUnitSplitter {

    private static CodeUnitSplitter instance;

    public static CodeUnitSplitter getInstance() {
        if (instance == null) {
            instance = new CodeUnitSplitter();
        }
        return instance;
    }

    public int leadOf(short code) {
        return (code >> 10) & 0x1f;
    }

    public int vowelOf(short code) {
        return (code >> 5) & 0x1f;
    }

    public int tailOf(short code) {
        return code & 0x1f;
    }

    public int leadOfHighByte(byte high) {
        return (high >> 2) & 0x1f;
    }

    public int vowelOfBytes(byte high, byte low) {
        return ((high & 0x03) << 3) | ((low >> 5) & 0x07);
    }

    public int tailOfLowByte(byte low) {
        return low & 0x1f;
    }

    /**
     * The unsigned 16-bit code of a big-endian pair.
     */
    public int codeOfBytes(byte high, byte low) {
        return ((high & 0xff) << 8) | (low & 0xff);
    }

    public char leadOfChar(char code) {
        return (char) ((code >> 10) & 0x1f);
    }

    public char vowelOfChar(char code) {
        return (char) ((code >> 5) & 0x1f);
    }

    public char tailOfChar(char code) {
        return (char) (code & 0x1f);
    }
}
