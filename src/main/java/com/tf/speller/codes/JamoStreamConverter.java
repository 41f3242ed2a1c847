package com.tf.speller.codes;

/**
 * Converts between Johab bytes and the speller's jamo stream. Both are 0-terminated. A byte below
 * 0x80 is ASCII and passes unchanged; each two-byte Johab code becomes three bytes, its lead,
 * vowel and tail codes, each with the high bit set. Fill codes are kept, so lone jamo come back
 * exactly.
 */
public class JamoStreamConverter {

    private static JamoStreamConverter instance;

    public static JamoStreamConverter getInstance() {
        if (instance == null) {
            instance = new JamoStreamConverter();
        }
        return instance;
    }

    CodeUnitSplitter splitter = CodeUnitSplitter.getInstance();

    /**
     * Writes the stream of the Johab bytes into stream and returns it. stream needs three bytes
     * for every two Johab bytes.
     */
    public byte[] fromJohabInto(byte[] johab, byte[] stream) {
        int iSrc = 0, iDst = 0;
        while (johab[iSrc] != 0) {
            if ((johab[iSrc] & 0x80) == 0x80) {
                stream[iDst++] = (byte) (0x80 | splitter.leadOfHighByte(johab[iSrc]));
                stream[iDst++] = (byte) (0x80 | splitter.vowelOfBytes(johab[iSrc], johab[iSrc + 1]));
                stream[iDst++] = (byte) (0x80 | splitter.tailOfLowByte(johab[iSrc + 1]));
                iSrc += 2;
            }
            else {
                stream[iDst++] = johab[iSrc++];
            }
        }
        stream[iDst] = 0;
        return stream;
    }

    /**
     * The stream is longer than the Johab bytes, so it goes to a new array.
     */
    public byte[] fromJohab(byte[] johab) {
        return fromJohabInto(johab, new byte[johab.length * 3 / 2 + 1]);
    }

    /**
     * Writes the Johab bytes of the stream into johab and returns it. The Johab bytes are never
     * longer than the stream, so johab may be the stream itself.
     */
    public byte[] toJohabInto(byte[] stream, byte[] johab) {
        int iSrc = 0, iDst = 0;
        while (stream[iSrc] != 0) {
            if ((stream[iSrc] & 0x80) == 0x80) {
                int code = 0x8000 | ((stream[iSrc] & 0x1f) << 10)
                        | ((stream[iSrc + 1] & 0x1f) << 5) | (stream[iSrc + 2] & 0x1f);
                johab[iDst++] = (byte) (code >> 8);
                johab[iDst++] = (byte) code;
                iSrc += 3;
            }
            else {
                johab[iDst++] = stream[iSrc++];
            }
        }
        johab[iDst] = 0;
        return johab;
    }

    public byte[] toJohab(byte[] stream) {
        return toJohabInto(stream, stream);
    }
}
