/*
 * Converts Korean text between a packed 16-bit form and Unicode, one code at a time or over
 * zero-terminated byte, short and char buffers. A packed code has bit 15 set, with the lead in
 * bits 10–14, the vowel in bits 5–9 and the tail in the low bits, as composeCode builds it. The
 * *From* helpers turn field codes into Unicode syllable indices and the *To* helpers reverse them.
 * The encode* methods, decodeSyllable and decodeChar go from packed codes to Unicode, while
 * decomposeCode, decomposeChar, decodeInPlace, decodeToBytes, decodeBuffer(s) and decodeChars(To)
 * go the other way. The wrapper methods near the end pair these passes with JamoStreamConverter,
 * and three of them stage data in the 999-byte buffer, so calls on one instance overwrite each
 * other's intermediate data.
 */
package com.tf.speller.codes;

public class JohabCodec implements JohabTables {

    /**
     * Scratch space for convertWithBuffer, decodeWithBuffer and decodeWithBufferTo. In
     * convertWithBuffer, a decodeBuffers write past index 998 throws
     * ArrayIndexOutOfBoundsException.
     */
    byte[] buffer = new byte[999];
	
	private static JohabCodec instance;

	/**
	 * Creates the instance on the first call and returns that same object afterwards. The
	 * constructor stays public, so other instances, each with its own buffer, can still exist.
	 */
	public static JohabCodec getInstance() {
		if (instance == null) {
			instance = new JohabCodec();
		}
		return instance;
	}

	/**
	 * Both helpers are fetched once, when the codec is constructed, and every method of the
	 * instance uses them.
	 */
	CodeUnitSplitter splitter = CodeUnitSplitter.getInstance();
    
	JamoStreamConverter converter = JamoStreamConverter.getInstance();
	
	/**
	 * Lead codes start at 2 because 1 is handled separately by the decoders. Code 2 gives syllable
	 * index 0, and code 20 gives 18.
	 */
	private int leadFromCode(short code) {
	    return code - 2;
	}

	private int leadToCode(short code) {
	    return code + 2;
	}

	/**
	 * vowelToCode only produces the runs 3–7, 10–15, 18–23 and 26–29, and each comparison here
	 * removes the gaps below its run. So 3→0, 10→5, 18→11 and 26→17, and the inverse maps index 5
	 * back to 10 and index 17 to 26.
	 */
	private int vowelFromCode(short code) {
	    return (code < 8) ? 
	            (code - 3) : (code < 16) ?
	            (code - 5) : (code < 24) ? 
	            (code - 7) : (code - 9);
	}
	
	private int vowelToCode(short code) {
	    return (code < 5) ? 
	            (code + 3) : (code < 11) ? 
	            (code + 5) : (code < 17) ? (code + 7) : (code + 9);
	}
	
	/**
	 * Tail code 1 maps to index 0, codes 2–17 map to 1–16, and codes from 19 continue from 17,
	 * skipping 18. tailToCode reverses this: index 16 gives 17, and index 17 gives 19.
	 */
	private int tailFromCode(short code) {
	    return (code < 18) ? (code - 1) : (code - 2);
	}
	
	private int tailToCode(short code) {
	    return (code < 17) ? (code + 1) : (code + 2);
	}
	
	/**
	 * Field codes 2, 3, 2 give 0x8000 | 0x0800 | 0x0060 | 0x0002 = 0x8862.
	 */
	private char composeCode(byte lead, byte vowel, byte tail) {
	    return (char) (0x8000 | 
	            ((lead << 10) & 0x7c00) | ((vowel << 5) & 0x03e0) | (tail & 0x00ff));
	}
	
	/**
	 * Lead 1 with vowel 2 indexes the final-consonant table by tail−2. Lead 1 with any other vowel
	 * indexes the vowel table by vowel−3. Vowel 2 with any other lead indexes the
	 * initial-consonant table by lead−2. Only the remaining combinations form a full syllable.
	 */
	public char decodeSyllable(short code) {
		short lead = (short) splitter.leadOf(code),
		    vowel = (short) splitter.vowelOf(code),
		    tail = (short) splitter.tailOf(code);
		
		if (lead == 1) {   // no Choseong
		    if (vowel == 2)    { // special Jongseong
		        return JONGSEONG_TO_COMPAT[tail - 2];
		    }
			else {  // special Jungseong
				return JUNGSEONG_TO_COMPAT[vowel - 3];
			}
		}
		else {
		    // Special Choseong
		    if (vowel == 2) {
		        return CHOSEONG_TO_COMPAT[lead - 2];
		    }

		    // Standard Unicode syllable composition, where 588 = 21 × 28. Lead 3, vowel 3 and tail
		    // 2 become indices 1, 0 and 1, giving 0xAC00 + 588 + 1 = 0xAE4D.
		    return (char) (0xAC00
		        + leadFromCode(lead) * 588
		        + vowelFromCode(vowel) * 28
		        + tailFromCode(tail)
		        );
		}
	}
	
    /**
     * Overwrites the two packed bytes at srcStart with the big-endian bytes of the matching
     * Unicode char, so the buffer keeps its length. For jamo, only the low byte of the table value
     * is stored.
     */
    public void encodeInPlace(byte[] johabData, int srcStart) {
        /*
         * Johab-->Unicode (high byte, low byte)
         */
        short lead = (short) splitter.leadOfHighByte(johabData[srcStart]),
            vowel = (short) splitter.vowelOfBytes(johabData[srcStart + 0], johabData[srcStart + 1]),
            tail = (short) splitter.tailOfLowByte(johabData[srcStart + 1]);
        
        if (lead == 1) {   // no Choseong
            // compatibility jamo block U+31xx
            johabData[srcStart] = (byte) 0x31;
            if (vowel == 2)    { // special Jongseong
                johabData[srcStart + 1] = (byte) (JONGSEONG_TO_COMPAT[tail - 2] & 0x000000ff);
            }
            else {  // special Jungseong
                johabData[srcStart + 1] = (byte) (JUNGSEONG_TO_COMPAT[vowel - 3] & 0x000000ff);
            }
        }
        else {
            // Special Choseong
            if (vowel == 2) {
                johabData[srcStart] = (byte) 0x31;
                johabData[srcStart + 1] = (byte) (CHOSEONG_TO_COMPAT[lead - 2] & 0x000000ff);
            }

            else {
                // Standard code
                short code = (short) (0xAC00
                        + leadFromCode(lead) * 588
                        + vowelFromCode(vowel) * 28
                        + tailFromCode(tail)
                        );
                // code is negative for results at 0x8000 and above, so >> sign-extends, and the
                // mask keeps just the high byte. 0xAE4D is written as 0xAE, then 0x4D.
                johabData[srcStart] = (byte) ((code >> 8) & 0x000000ff);
                johabData[srcStart + 1] = (byte) (code & 0x000000ff);
            }
        }
    }
    
    /**
     * Same conversion as encodeInPlace, written to unicodeData at dstStart instead of over the
     * source.
     */
    public void encodeToBytes(byte[] johabData, int srcStart, byte[] unicodeData, int dstStart) {
        /*
         * Johab-->Unicode (high byte, low byte)
         */
        short lead = (short) splitter.leadOfHighByte(johabData[srcStart]),
            vowel = (short) splitter.vowelOfBytes(johabData[srcStart + 0], johabData[srcStart + 1]),
            tail = (short) splitter.tailOfLowByte(johabData[srcStart + 1]);
        
        if (lead == 1) {   // no Choseong
            unicodeData[dstStart] = (byte) 0x31;
            if (vowel == 2)    { // special Jongseong
                unicodeData[dstStart + 1] = (byte) (JONGSEONG_TO_COMPAT[tail - 2] & 0x000000ff);
            }
            else {  // special Jungseong
                unicodeData[dstStart + 1] = (byte) (JUNGSEONG_TO_COMPAT[vowel - 3] & 0x000000ff);
            }
        }
        else {
            // Special Choseong
            if (vowel == 2) {
                unicodeData[dstStart] = (byte) 0x31;
                unicodeData[dstStart + 1] = (byte) (CHOSEONG_TO_COMPAT[lead - 2] & 0x000000ff);
            }

            else {
                // Standard code
                short code = (short) (0xAC00
                        + leadFromCode(lead) * 588
                        + vowelFromCode(vowel) * 28
                        + tailFromCode(tail)
                        );
                unicodeData[dstStart] = (byte) ((code >> 8) & 0x000000ff);
                unicodeData[dstStart + 1] = (byte) (code & 0x000000ff);
            }
        }
    }

    /**
     * Writes one short per packed pair. Syllables at 0x8000 and above land as negative shorts,
     * which fillBytesFromShorts still recognises by their bits outside the low byte.
     */
    public void encodeToShorts(byte[] johabData, int srcStart, short[] unicodeData, int dstStart) {
        short lead = (short) splitter.leadOfHighByte(johabData[srcStart]),
            vowel = (short) splitter.vowelOfBytes(johabData[srcStart + 0], johabData[srcStart + 1]),
            tail = (short) splitter.tailOfLowByte(johabData[srcStart + 1]);
        
        if (lead == 1) {   // no Choseong
            if (vowel == 2)    { // special Jongseong
                unicodeData[dstStart] = (short) JONGSEONG_TO_COMPAT[tail - 2];
            }
            else {  // special Jungseong
                unicodeData[dstStart] = (short) JUNGSEONG_TO_COMPAT[vowel - 3];
            }
        }
        else {
            // Special Choseong
            if (vowel == 2) {
                unicodeData[dstStart] = (short) CHOSEONG_TO_COMPAT[lead - 2];
            }

            else {
                // Standard code
                unicodeData[dstStart] = (short) (0xAC00
                        + leadFromCode(lead) * 588
                        + vowelFromCode(vowel) * 28
                        + tailFromCode(tail)
                        );
            }
        }
    }

    /**
     * 한글을 2byte 문자로 치환하는 부분
     */
    public byte[] encodeBuffer(byte[] koreanLocaleByteArray) {

        int srcPtr = 0;
        
        // A byte with bit 7 set starts a two-byte packed code that is converted in place; other
        // bytes stay as they are. The scan stops only at a zero byte, so the array must contain
        // one.
        while (koreanLocaleByteArray[srcPtr] != 0) {
            if ((koreanLocaleByteArray[srcPtr] & 0x80) == 0x80) {
                encodeInPlace(koreanLocaleByteArray, srcPtr);
                srcPtr += 2;
            }
            else {
                ++srcPtr;
            }
        }
        // A second zero is written after the terminator, so the array needs one byte beyond it.
        koreanLocaleByteArray[srcPtr] = 0;
        koreanLocaleByteArray[srcPtr + 1] = 0;
        return koreanLocaleByteArray;
    }

    /**
     * 한글을 2Byte 문자로 변환하는부분
     */
    public byte[] encodeBuffers(byte[] src, byte[] dst) {
        int iSrc = 0, iDst = 0;
        
        // Every input unit becomes two output bytes: a packed pair becomes the big-endian Unicode
        // char, and a single byte b becomes 0x00, b. dst therefore needs up to twice the input
        // length plus two terminating zeros.
        while (src[iSrc] != 0) {
            if ((src[iSrc] & 0x80) == 0x80) {
                encodeToBytes(src, iSrc, dst, iDst);
                iSrc += 2;
                iDst += 2;
            }
            else {
                dst[iDst++] = 0;
                dst[iDst++] = src[iSrc++];
            }
        }
        dst[iDst] = 0;
        dst[iDst + 1] = 0;
        return dst;
    }
    
    /**
     * Returns the count of units before the terminator plus one. For "A" followed by one packed
     * pair, it writes 'A', the syllable, 0, 0 and returns 3.
     */
    public short encodeToShortArray(byte[] src, short[] dst) {
        int iSrc = 0, iDst = 0;
        
        while (src[iSrc] != 0) {
            if ((src[iSrc] & 0x80) == 0x80) {
                encodeToShorts(src, iSrc, dst, iDst);
                iSrc += 2;
                iDst += 1;
            }
            else {
                // Only bytes below 0x80 reach here, so widening them to short leaves their values
                // unchanged.
                dst[iDst++] = src[iSrc++];
            }
        }
        dst[iDst] = 0;
        dst[iDst + 1] = 0;
        return  (short) (iDst + 1);
    }
    
    /**
     * Compatibility jamo 0x3131–0x3163 are looked up in COMPAT_TO_JOHAB. Syllables 0xAC00–0xD7A3
     * are split into indices and repacked, and every other value yields 0x3f3f.
     */
    public char decomposeCode(short code) {
        // This is computed before the range test. The cast back to short wraps negative inputs, so
        // (short) 0xAC01, which is −21503, still gives offset 1.
        short offset = (short) (code - 0xAC00);
        if (code >= 0x3131 && code < 0x3164) {
        	return COMPAT_TO_JOHAB[code - 0x3131];
        }
        // syllables above 0x7FFF arrive as negative shorts
        else if ((code & 0xFFFF) >= 0xAC00 && (code & 0xFFFF) <= 0xD7A3) {
            // For offset 1 this gives lead 0, vowel 0 and tail 1. The To helpers turn these into
            // codes 2, 3 and 2, which composeCode packs into 0x8862.
            short lead = (short) (offset / 588),
                vowel = (short) ((offset % 588) / 28),
                tail = (short) (offset % 28);
            
            return composeCode((byte) leadToCode(lead), 
                    (byte) vowelToCode(vowel),
                    (byte) tailToCode(tail));
        }
        else {
			// Both bytes of this result are 0x3f, and the byte writers emit it as two bytes, like
			// a syllable.
			return 0x3f3f;
        }
    }

    /**
     * Reads the two bytes at srcStart as one Unicode char through the splitter, then overwrites
     * them with the packed code, high byte first.
     */
    public void decodeInPlace(byte[] unicodeCode, int srcStart) {
        char johab = decomposeCode(
                (short) splitter.codeOfBytes(unicodeCode[srcStart], unicodeCode[srcStart + 1]));
        unicodeCode[srcStart] = (byte) ((johab >> 8) & 0x000000ff);
        unicodeCode[srcStart + 1] = (byte) (johab & 0x000000ff);
    }   
    
    public void decodeToBytes(byte[] unicodeCode, int srcStart, byte[] johabCode, int tgtStart) {

        char johab = decomposeCode(
                (short) splitter.codeOfBytes(unicodeCode[srcStart], unicodeCode[srcStart + 1]));
        johabCode[tgtStart] = (byte) ((johab >> 8) & 0x000000ff);
        johabCode[tgtStart + 1] = (byte) (johab & 0x000000ff);
    }
    
    /**
     * Same as decodeToBytes, but the Unicode char arrives as a short instead of two bytes.
     */
    public void writeSyllableAt(short curChar, byte[] johabCode, int tgtStart) {
        char johab = decomposeCode(curChar);
        johabCode[tgtStart] = (byte) ((johab >> 8) & 0x000000ff);
        johabCode[tgtStart + 1] = (byte) (johab & 0x000000ff);
    }
    
    /**
     * Reads two-byte units until a 0x00 0x00 pair. A unit with a non-zero first byte becomes two
     * packed bytes; one with a zero first byte becomes just its second byte. Since tgtPtr never
     * passes sPtr, and decodeToBytes reads both bytes before writing, the output can share the
     * input array. The result ends with a single zero.
     */
    public byte[] decodeBuffer(byte[] unicodeCode) {

        int tgtPtr = 0, sPtr = 0;
        
        while (unicodeCode[sPtr] != 0 || unicodeCode[sPtr + 1] != 0) {
            if (unicodeCode[sPtr] != 0) {
                decodeToBytes(unicodeCode, sPtr, unicodeCode, tgtPtr);
                ++tgtPtr;++tgtPtr;
            }
            else {
                unicodeCode[tgtPtr++] = unicodeCode[sPtr + 1];
            }
            sPtr += 2;
        }
        unicodeCode[tgtPtr] = 0;
        return unicodeCode;
    }
    
    /**
     * Same unit rules as decodeBuffer, but the output goes to a separate array. johabDst needs
     * room for the output plus one terminating zero.
     */
    public byte[] decodeBuffers(byte[] unicodeSrc, byte[] johabDst) {
        int curSrcIndex=0, curTarIndex=0;
        while (unicodeSrc.length >= curSrcIndex && (unicodeSrc[curSrcIndex] != 0 || unicodeSrc[curSrcIndex + 1] != 0)) {
            if (unicodeSrc[curSrcIndex] != 0) {
                decodeToBytes(unicodeSrc, curSrcIndex, johabDst, curTarIndex);
                curSrcIndex += 2;
                curTarIndex += 2;
            } else {
                // Skips the zero high byte and copies the low byte as a single output byte.
                curSrcIndex++;
                johabDst[curTarIndex++] = unicodeSrc[curSrcIndex++];
            }
            
        }
        johabDst[curTarIndex] = 0;

        return johabDst;
    }
    
    /**
     * Packs src into dest, then returns whatever converter.fromJohab gives for dest.
     */
    public byte[] shortsToBytes(short[] src, byte[] dest) {
        fillBytesFromShorts(src, dest);
        return converter.fromJohab(dest);
    }
    
    public byte[] fillBytesFromShorts(short[] shortData, byte[] destJohab) {
        int i = 0, j = 0;
        
        for (; i <= shortData.length && shortData[i] != 0; ++i) {
            // Any bit outside the low byte marks a Unicode char, which is written as two packed
            // bytes. Negative shorts from syllables at 0x8000 and above pass this test too.
            if ((shortData[i] & 0xFFFFFF00) != 0) {
                writeSyllableAt(shortData[i], destJohab, j);
                j += 2;
            }
            else {
                destJohab[j++] = (byte) shortData[i];
            }
        }
        destJohab[j] = 0;
        return destJohab;
    }
    
    /**
     * Packs src into the shared buffer, then passes buffer and src to converter.fromJohabInto and
     * returns its result.
     */
    public byte[] convertWithBuffer(byte[] src) {
        decodeBuffers(src, buffer);
        return converter.fromJohabInto(buffer, src);
    }
    
    /**
     * dest serves both as the packed output of decodeBuffers and as the input handed to the
     * converter.
     */
    public byte[] convertTo(byte[] src, byte[] dest) {
		decodeBuffers(src, dest);
		return converter.fromJohab(dest);
    }
    
    /**
     * 한글을 2Byte로 변환
     */
    public byte[] decodeWithBuffer(byte[] streamSrc) {
        // The Johab bytes go to the shared buffer first because streamSrc is also the output of
        // encodeBuffers.
        converter.toJohabInto(streamSrc, buffer);
        return encodeBuffers(buffer, streamSrc);
    }
    
    /**
     * Unlike decodeWithBuffer, the Unicode bytes go to unicodeDest, so streamSrc is only read
     * here.
     */
    public byte[] decodeWithBufferTo(byte[] streamSrc, byte[] unicodeDest) {
        converter.toJohabInto(streamSrc, buffer);
        return encodeBuffers(buffer, unicodeDest);
    }
    
    /**
     * The return value of converter.toJohab is discarded, and encodeToShortArray then reads src
     * itself.
     */
    public short bytesToShorts(byte[] src, short[] dest) {
        converter.toJohab(src);
        return encodeToShortArray(src, dest);
    }
    
    /**
     * These char helpers repeat the mappings of the short-based helpers above, for fields read
     * from chars.
     */
    private int leadFromChar(char code) {
        return code - 2;
    }
    
    private int leadToChar(char code) {
        return code + 2;
    }
    
    private int vowelFromChar(char code) {
        return (code < 8) ? (code - 3) : (code < 16) ? (code - 5) : (code < 24) ? (code - 7) : (code - 9);
    }
    
    private int vowelToChar(char code) {
        return (code < 5) ? (code + 3) : (code < 11) ? (code + 5) : (code < 17) ? (code + 7) : (code + 9);
    }
    
    private int tailFromChar(char code) {
        return (code < 18) ? (code - 1) : (code - 2);
    }
    
    private int tailToChar(char code) {
        return (code < 17) ? (code + 1) : (code + 2);
    }
    
    /**
     * Unlike composeCode, the tail is not masked. tailToChar gives at most 29 for indices up to
     * 27, which fits in bits 0–4.
     */
    private char composeIndices(int lead, int vowel, int tail) {
        return (char) (0x8000
                | ((lead << 10) & 0x7c00)
                | ((vowel << 5) & 0x03e0)
                | tail);
    }
    
    /**
     * Uses the same table choices and syllable formula as decodeSyllable, with fields read by the
     * splitter's char accessors.
     */
    private char decodeChar(char composed) {
        char lead = splitter.leadOfChar(composed),
        vowel = splitter.vowelOfChar(composed),
        tail = splitter.tailOfChar(composed);
        
        if (lead == 1) {   // no Choseong
            if (vowel == 2)    { // special Jongseong
                return JONGSEONG_TO_COMPAT[tail - 2];
            }
            else {  // special Jungseong
                return JUNGSEONG_TO_COMPAT[vowel - 3];
            }
        }
        else {
            // Special Choseong
            if (vowel == 2) {
                return CHOSEONG_TO_COMPAT[lead - 2];
            }

            return (char) (0xAC00
                    + leadFromChar(lead) * 588
                    + vowelFromChar(vowel) * 28
                    + tailFromChar(tail)
                    );
        }
    } 
    
    /**
     * Same as encodeToShorts, but stores a char, so syllables keep their unsigned value.
     */
    public void encodeToChars(byte[] src, int iSrc, char[] dest, int iDest) {
        short lead = (short) splitter.leadOfHighByte(src[iSrc]),
            vowel = (short) splitter.vowelOfBytes(src[iSrc + 0], src[iSrc + 1]),
            tail = (short) splitter.tailOfLowByte(src[iSrc + 1]);
        
        if (lead == 1) {   // no Choseong
            if (vowel == 2)    { // special Jongseong
                dest[iDest] = JONGSEONG_TO_COMPAT[tail - 2];
            }
            else {  // special Jungseong
                dest[iDest] = JUNGSEONG_TO_COMPAT[vowel - 3];
            }
        }
        else {
            // Special Choseong
            if (vowel == 2) {
                dest[iDest] = CHOSEONG_TO_COMPAT[lead - 2];
            }
            else {
                // Standard code
                dest[iDest] = (char) (0xAC00
                        + leadFromCode(lead) * 588
                        + vowelFromCode(vowel) * 28
                        + tailFromCode(tail)
                        );
            }
        }
    } 
    
    /**
     * A char with a non-zero high byte is taken as a packed code and replaced in place; chars
     * below 0x100 stay. Returns the number of chars before the zero, which is rewritten where it
     * was found.
     */
    public int encodeChars(char[] src) {
        int iSrc = 0;
        while (src[iSrc] != 0) {
            if ((src[iSrc] >> 8) != 0) {
                src[iSrc] = decodeChar(src[iSrc]);
            }
            ++iSrc;
        }
        src[iSrc] = 0;
        return iSrc;
    }   
    
    /**
     * dest is filled index for index with src, so it needs at least as many slots as src up to and
     * including the zero.
     */
    public int encodeCharsTo(char[] src, char[] dest) {
        int iSrc = 0; 
        while (src[iSrc] != 0) {
            if ((src[iSrc] >> 8) != 0) {
                dest[iSrc] = decodeChar(src[iSrc]);
            }
            else {
                dest[iSrc] = src[iSrc];
            }
            ++iSrc;
        }
        dest[iSrc] = 0;
        return iSrc;
    }
    
    /**
     * Returns the byte count including the terminating zero, unlike charsToBytes. For 'A' plus one
     * packed char, it writes 'A', two bytes and 0, and returns 4.
     */
    public int encodeCharsToBytes(char[] src, byte[] dest) {
        int iDest = 0;
        char chr;
        for (int iSrc = 0; src[iSrc] != 0; ++iSrc) {
            if ((src[iSrc] >> 8) != 0) {
                chr = decodeChar(src[iSrc]);
                dest[iDest++] = (byte) ((chr >> 8) & 0xFF);
                dest[iDest++] = (byte) (chr & 0xFF);
            }
            else {
                dest[iDest++] = (byte) src[iSrc];
            }
        }
        dest[iDest++] = 0;
        return iDest;
    }
    
    /**
     * Each packed pair shrinks to one char and each other byte to one char, so dest needs at most
     * as many slots as src up to its zero.
     */
    public char[] encodeBytesToChars(byte[] src, char[] dest) {
        int iSrc = 0, iDest = 0;
        
        while (src[iSrc] != 0) {
            if ((src[iSrc] & 0x80) == 0x80) {
                encodeToChars(src, iSrc, dest, iDest);
                iSrc += 2;
                iDest += 1;
            }
            else {
                dest[iDest++] = (char) src[iSrc++];
            }
        }
        dest[iDest] = 0;
        return dest;
    }
    
    /**
     * Works like decomposeCode, but the int offset needs no wraparound for high chars.
     */
    private char decomposeChar(char code) {
        int offset = code - 0xAC00;
        if (code >= 0x3131 && code < 0x3164) {
        	return COMPAT_TO_JOHAB[code - 0x3131];
        }
        else if (code >= 0xAC00 && code <= 0xD7A3) {
            char lead = (char) (offset / 588),
                vowel = (char) ((offset % 588) / 28),
                tail = (char) (offset % 28);
            
            return composeIndices(leadToChar(lead), 
                    vowelToChar(vowel),
                    tailToChar(tail)
                    );
        }
        else {
            return 0x3f3f;
        }
    }
    
    /**
     * Chars at 0x100 and above that are neither compatibility jamo nor syllables become 0x3f3f in
     * place.
     */
    public int decodeChars(char[] src) {
        int iSrc = 0;
        while (src[iSrc] != 0) {
            if ((src[iSrc] >> 8) != 0) {
                src[iSrc] = decomposeChar(src[iSrc]);
            }
            ++iSrc;
        }
        src[iSrc] = 0;
        return iSrc;
    }
    
    /**
     * Stops at the first zero or at src.length. dest needs one slot beyond the returned count for
     * the terminator.
     */
    public int decodeCharsTo(char[] src, char[] dest) {
        int iDest = 0;
        for (int iSrc = 0; iSrc < src.length && src[iSrc] != 0; ++iSrc) {
            if ((src[iSrc] >> 8) != 0) {
                dest[iDest] = decomposeChar(src[iSrc]);
            }
            else {
                dest[iDest] = src[iSrc];
            }
            ++iDest;
        }
        dest[iDest] = 0;
        return iDest;
    }
    
    /**
     * A char with a non-zero high byte becomes two bytes, anything else one. johabDst needs room
     * for one more byte as the terminator.
     */
    public int charsToBytes(char[] unicodeSrc, byte[] johabDst) {
        char chr;
        int iDest = 0;
        for (int iSrc = 0; iSrc < unicodeSrc.length && unicodeSrc[iSrc] != 0; ++iSrc) {
            if ((unicodeSrc[iSrc] >> 8) != 0) {
                chr = decomposeChar(unicodeSrc[iSrc]);
                johabDst[iDest++] = (byte) ((chr >> 8) & 0x000000ff);
                johabDst[iDest++] = (byte) (chr & 0x000000ff);
            }
            else {
                johabDst[iDest++] = (byte) unicodeSrc[iSrc];
            }
        }
        johabDst[iDest] = 0;
        return iDest;
    }
    
    /**
     * Packs src into dest, then returns whatever converter.fromJohab gives for dest.
     */
    public byte[] convertCharsToBytes(char[] src, byte[] dest) {
        charsToBytes(src, dest);
        return converter.fromJohab(dest);
    }
    
    /**
     * The return value of converter.toJohab is discarded, and encodeBytesToChars then reads src
     * itself.
     */
    public char[] decodeBytesToChars(byte[] src, char[] dest) {
        converter.toJohab(src);
        return encodeBytesToChars(src, dest);
    }
}
