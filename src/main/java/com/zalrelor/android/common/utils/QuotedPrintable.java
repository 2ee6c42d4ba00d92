package com.zalrelor.android.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

public class QuotedPrintable {

	private static String charset = "utf-8";
	private static byte ESCAPE_CHAR = '=';
	/**
	 * Bytes 33–60 and 62–126, plus tab and space, are copied unchanged. '=' (61) is left out
	 * because it starts an escape, so a literal '=' becomes "=3D". CR, LF and every byte of 128 or
	 * above are also escaped.
	 */
	private static final BitSet PRINTABLE_CHARS = new BitSet(256);
	private static byte TAB = 9;
	private static byte SPACE = 32;
	
	static {
		// printable characters except '='
		for (int i = 33; i <= 60; i++) {
			PRINTABLE_CHARS.set(i);
		}
		for (int i = 62; i <= 126; i++) {
			PRINTABLE_CHARS.set(i);
		}
		PRINTABLE_CHARS.set(TAB);
		PRINTABLE_CHARS.set(SPACE);
	}
	
	/**
     * Encodes an object using the quoted-printable encoding
     * scheme.
     *
     * @param pObject Input object (byte[] or String).
     * @return The encoded object.
     * @throws Exception A encoder specific exception occurred.
     */
	public static Object encode(Object pObject) throws Exception {
		// Picks the overload from the runtime type. Null gives null, and any type other than
		// byte[] or String throws.
		if (pObject == null) {
			return null;
		} else if (pObject instanceof byte[]) {
			return encode((byte[]) pObject);
		} else if (pObject instanceof String) {
			return encode((String) pObject);
		} else {
			throw new Exception("Objects of type "
					+ pObject.getClass().getName()
					+ " cannot be quoted-printable encoded");
		}
	}
	
	public static byte[] encode(byte[] pByteArray){
		return encodeQuotedPrintable(PRINTABLE_CHARS, pByteArray);
	}
	
	/**
     * Encodes a String to printable characters using the quoted-printable
     * encoding scheme. - uses default "utf-8" character encoding to decode
     * the encoded stream.
     *
     * @param pString String to encode.
     * @return encoded String.
     * @throws Exception A encoder specific exception occurred.
     */
    public static String encode(String pString) throws Exception {
        try {
        	return ((pString == null)?null:encode(pString, charset));
        } catch (UnsupportedEncodingException e) {
            // should not happen
            throw new Exception(e.getMessage());
        }
    }
    
    /**
     * Encodes a String to printable characters using the quoted-printable
     * encoding scheme.
     *
     * @param pString String to encode.
     * @param pCharset character encoding to give to getBytes() of pString
     * @return encoded String.
     * @throws UnsupportedEncodingException The given charset is not supported.
     */
    public static String encode(String pString, String pCharset)
            throws UnsupportedEncodingException {
    	// The encoded bytes are all ASCII, so for an ASCII-compatible charset the String holds the
    	// escape text exactly.
    	return ((pString == null)?null:
        new String(encode(pString.getBytes(pCharset)), pCharset));
    }
	
    /**
     * Encodes a byte[] to printable characters using the quoted-printable
     * encoding scheme. - static
     *
     * @param pSafe protected chars in bitset
     * @param pByteArray byte[] to encode.
     * @return encoded byte[]
     */
	private static final byte[] encodeQuotedPrintable(BitSet pSafe,
			byte[] pByteArray) {
		if (pByteArray == null) {
			return null;
		}
		// A null set falls back to the default printable set.
		if (pSafe == null) {
			pSafe = PRINTABLE_CHARS;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i < pByteArray.length; i++) {
			int b = pByteArray[i];
			// Java bytes are signed, so adding 256 maps -128..-1 onto 128..255 before the BitSet
			// lookup and hex output. For example, 0xE5 is read as -27 and becomes 229.
			if (b < 0) {
				b += 256;
			}
			if (pSafe.get(b)) {
				baos.write(b);
			} else {
				encodeQuotedPrintable(b, baos);
			}
		}
		return baos.toByteArray();
	}
	
	/**
     * Encodes a single byte to printable characters using the quoted-printable
     * encoding scheme. - static
     *
     * @param pByte byte to encode.
     * @param pBuffer ByteArrayOutputStream to write encoded byte to
     */
	private static final void encodeQuotedPrintable(int pByte,
			ByteArrayOutputStream pBuffer) {
		// Writes '=' and two uppercase hex digits. toUpperCase is there because forDigit returns
		// lowercase letters. Example: 229 gives (229 >> 4) & 0xF = 14 -> 'E' and 229 & 0xF = 5 ->
		// '5', so the output is "=E5".
		pBuffer.write(ESCAPE_CHAR);
		char lHex1 = Character.toUpperCase(Character.forDigit(
				(pByte >> 4) & 0xF, 16));
		char lHex2 = Character.toUpperCase(Character.forDigit(pByte & 0xF, 16));
		pBuffer.write(lHex1);
		pBuffer.write(lHex2);
	}
	
	/**
     * Decodes an object using the quoted-printable
     * scheme.
     *
     * @param pObject Input object (byte[] or String).
     * @return The decoded object.
     * @throws Exception A decoder specific exception occurred.
     */
	public static Object decode(Object pObject) throws Exception {
		if (pObject == null) {
			return null;
		} else if (pObject instanceof byte[]) {
			return decode((byte[]) pObject);
		} else if (pObject instanceof String) {
			return decode((String) pObject);
		} else {
			throw new Exception("Objects of type "
					+ pObject.getClass().getName()
					+ " cannot be quoted-printable decoded");
		}
	}
	
	/**
     * Decodes a quoted-printable byte[]. - static
     *
     * @param pArray byte[] to decode.
     * @return decoded byte[]
     * @throws Exception A decoder specific exception occurred.
     */
    public static byte[] decode(byte[] pArray) throws Exception {
    	return decodeQuotedPrintable(pArray);
    }
    
    /**
     * Decodes a quoted-printable String. - uses default charset "utf-8" to
     * decode the encoded stream. - static
     *
     * @param pString String to decode.
     * @return decoded String
     * @throws Exception A decoder specific exception occurred.
     */
    public static String decode(String pString) throws Exception {
        try {
            return ((pString == null)?null: decode(pString, charset));
        } catch (UnsupportedEncodingException e) {
            // should not happen
            throw new Exception(e.getMessage());
        }
    }
    
    /**
     * Decodes a quoted-printable String. - static
     *
     * @param pString String to decode.
     * @param pCharset charset to decode the encoded stream.
     * @return decoded String
     * @throws Exception A decoder specific exception occurred.
     */
    public static String decode(String pString, String pCharset)
        throws Exception {
            // The text is first turned into bytes with pCharset, the escapes are decoded, and the
            // result is read back with the same charset.
            return ((pString == null)?null:
            new String(decode(pString.getBytes(pCharset)), pCharset));
    }
    
    /**
     * Decodes a quoted-printable byte[] to a string. - static
     *
     * @param pArray byte[] to decode.
     * @param pCharset charset to decode the encoded stream.
     * @return decoded String
     * @throws Exception A decoder specific exception occurred.
     */
    public static String decode(byte[] pArray, String pCharset)
        throws Exception {
            return new String(decode(pArray), pCharset);
    }
    
    /**
     * Decodes a quoted-printable byte[]. - static
     *
     * @param pByteArray byte[] to decode.
     * @return decoded byte[]
     * @throws Exception A decoder specific exception occurred.
     */
    private static final byte[] decodeQuotedPrintable(byte[] pByteArray)
        throws Exception {
            if (pByteArray == null) {
                return null;
            }
            ByteArrayOutputStream lReturn = new ByteArrayOutputStream();
            for (int i = 0; i < pByteArray.length; i++) {
                int lNextByte = pByteArray[i];
                if (lNextByte == ESCAPE_CHAR) {
                    try {
                        // Each ++i consumes one hex digit. A trailing "=" or "=X" runs past the
                        // end of the array, and that is reported as invalid encoding.
                        int lUpperNibble = Character
                        .digit((char) pByteArray[++i], 16);
                        int lLowerNibble = Character
                        .digit((char) pByteArray[++i], 16);
                        // Character.digit returns -1 for a non-hex character. Lowercase hex is
                        // accepted too.
                        if (lUpperNibble == -1 || lLowerNibble == -1) {
                            throw new Exception(
                            "Invalid quoted-printable encoding");
                        }
                        // Example: "=3D" gives (3 << 4) + 13 = 61, which is '='. The largest value
                        // is 255, so the result always fits in one byte.
                        lReturn.write((char) ((lUpperNibble << 4)
                        + lLowerNibble));
                    } catch (ArrayIndexOutOfBoundsException e) {
                        throw new Exception("Invalid quoted-printable encoding");
                    }
                } else {
                    // write keeps only the low eight bits, so a negative byte passes through with
                    // its original value.
                    lReturn.write(lNextByte);
                }
            }
            return lReturn.toByteArray();
    }
	
	public static void main(String[] args){
		// ClientQPTime is set only once, so the first printed figure covers every round so far.
		// The second figure covers only its own batch of 1000 * i calls.
		long ClientQPTime = System.currentTimeMillis();
		for(int i = 1; i <= 5;i++){
			try {
				for(int j = 0;j < 1000 * i;j++){
					QuotedPrintable.encode("张三丰的徒弟是谁呢", "utf-8");
				}
				long clientEnd = System.currentTimeMillis();
				System.out.println("ClientQP is "+(clientEnd - ClientQPTime)+" ms!");
				long apacheStart = System.currentTimeMillis();
				for(int j = 0;j < 1000 * i;j++){
					QuotedPrintable.encode("张三丰的徒弟是谁呢", "utf-8");
				}
				long time = System.currentTimeMillis() - apacheStart;
				System.out.println(" ApacheQP is "+time+" ms!");
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception stops all remaining rounds.
				break;
			}
		}
	
	}
	
}
