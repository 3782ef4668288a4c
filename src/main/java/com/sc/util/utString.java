/*
 * String helpers for file paths, plus a UTF-8 decoder. UTF8toStr decodes a byte range into UTF-16
 * chars; instead of throwing, it puts U+FFFD in place of malformed sequences. It stops at the
 * first zero byte, so zero-terminated buffers decode to just their text. GetExtName finds a file
 * extension, and FixPath normalises slashes.
 */
package com.sc.util;

public class utString
{
    private static final char REPLACEMENT_CHAR = (char) 0xfffd;

	/**
	 * Returns the extension with its dot, or "" when there is no dot or the last dot lies in a
	 * directory part. "a/b.txt" gives ".txt", while "a.d/b" gives "" because the last '/' comes
	 * after the dot.
	 */
	public static String GetExtName(String filename)
	{
		int fs = filename.lastIndexOf('.');
		if (fs < 0) return "";
		
		int ps = filename.lastIndexOf('/');
		if (ps < 0 || ps < fs) {
			return filename.substring(fs);
		}

		return "";
	}

	public static int SplitPath(String filename)
	{
		return 0;
	}

	/**
	 * "dir\\sub\\" becomes "dir/sub": backslashes turn into '/' and one trailing slash is dropped,
	 * so "/" alone becomes "".
	 */
	public static String FixPath(String filename)
	{
		if (filename == null || filename.isEmpty())
			return "";

		StringBuilder sb = new StringBuilder(32);
		for (int i = 0; i < filename.length(); i ++) {
			char ch = filename.charAt(i);
			if (ch == '\\') ch = '/';
			sb.append(ch);
		}
		// drop a trailing slash
		if (sb.charAt(sb.length()-1) == '/') {
			sb.deleteCharAt(sb.length()-1);
		}

		return sb.toString();
	}

	public static String UTF8toStr(byte[] data)
	{
		return UTF8toStr(data, 0, data.length);
	}

    public static String UTF8toStr(byte[] data, int start, int byteCount) {
        // OR-ing start and byteCount has the sign bit set if either is negative. Comparing
        // byteCount with data.length - start avoids overflowing start + byteCount. Either failure
        // returns null.
        if ((start | byteCount) < 0 || byteCount > data.length - start) {
            return null;
        }
        int s = start;
        // One char per input byte is an upper bound: a 4-byte sequence yields at most two chars,
        // and each bad byte yields one replacement.
        char[] target = new char[byteCount];
        int t = 0;
        int last = start + byteCount;
        while (s < last) {
            int next = s + 1;
            byte b1 = data[s];
            if ((b1 & 0x80) == 0) {
                int unsigned = b1 & 0xff;
                // Simple, single byte case.
                target[t++] = (char) unsigned;
                // A zero byte ends decoding and is not kept in the output.
                if (unsigned == 0) {
                    t--;
                    break;
                }
                s = next;
            } else {
                int byteCount2, val;
                // Lead-byte patterns for 2- to 6-byte forms; byteCount2 becomes the number of
                // continuation bytes that follow.
                if ((b1 & 0xe0) == 0xc0 /* byteCount 2 */
                        || (b1 & 0xf0) == 0xe0 /* byteCount 3 */
                        || (b1 & 0xf8) == 0xf0 /* byteCount 4 */
                        || (b1 & 0xfc) == 0xf8 /* byteCount 5 */
                        || (b1 & 0xfe) == 0xfc /* byteCount 6 */) {
                    if ((b1 & 0xf0) == 0xe0) {
                        byteCount2 = 2;
                    } else if ((b1 & 0xf8) == 0xf0) {
                        byteCount2 = 3;
                    } else if ((b1 & 0xfc) == 0xf8) {
                        byteCount2 = 4;
                    } else if ((b1 & 0xfe) == 0xfc) {
                        byteCount2 = 5;
                    } else {
                        byteCount2 = 1;
                    }

                    // Figure out how many bytes are left.
                    // If rest is more bytes than are left, invalid.
                    int remainingByteCount = last - next;
                    // A sequence cut short by the end of the range gives one replacement char, and
                    // decoding resumes at the byte after the lead byte.
                    if (byteCount2 > remainingByteCount) {
                        target[t++] = REPLACEMENT_CHAR;
                        s = next;
                        continue;
                    }
                    // Gather the sequence bits into an int, and mask out the byteCount bits.
                    val = b1 & (0x1f >> (byteCount2 - 1));
                } else {
                    /* invalid byteCount/encoding */
                    target[t++] = REPLACEMENT_CHAR;
                    s = next;
                    continue;
                }
                s = next; // s now points beyond the first byte
                boolean invalid = false;
                for (int j = 0; j < byteCount2; j++) {
                    int following = s + 1;
                    byte b = data[s];
                    // A byte without the 10xxxxxx pattern ends the sequence with one replacement;
                    // s stays on that byte, so it is re-read as a possible lead byte.
                    if ((b & 0xc0) != 0x80) { /* invalid continuation */
                        /* One replacement char; resume at the offending byte */
                        target[t++] = REPLACEMENT_CHAR;
                        invalid = true;
                        s = following - 1;
                        break;
                    }
                    val = (val << 6) | (b & 0x3f); // add continuation bits
                    s = following;
                }
                if (invalid) {
                    continue;
                }
                // Check for illegal sequences and planes.
                // Surrogate code point?
                if (byteCount2 != 2 && val >= 0xD800 && val <= 0xDFFF) {
                    target[t++] = REPLACEMENT_CHAR;
                    continue;
                }
                // Code points above U+10FFFF are outside Unicode and become a replacement char.
                if (val > 0x10FFFF) {
                    target[t++] = REPLACEMENT_CHAR;
                    continue;
                }
                // val is the UTF-16 encoding
                if (val < 0x10000) {
                    target[t++] = (char) val;
                } else {
                    // surrogate pair
                    int low16 = val & 0xffff;
                    // Example U+1F600: ((1 - 1) << 6) | (0xF600 >> 10) gives high surrogate
                    // 0xD83D, and (0xF600 & 0x3FF) | 0xDC00 gives low surrogate 0xDE00.
                    target[t++] = (char) (0xd800 | (((((val >> 16) & 0x1f) - 1) & 0xffff) << 6) | (low16 >> 10));
                    target[t++] = (char) ((low16 & 0x3ff) | 0xdc00);
                }
            }
        }

        // Trims the buffer to the t chars actually written, since bad or multi-byte input leaves
        // target partly unused.
        if (t != target.length) {
            char[] newtarget = new char[t];
            System.arraycopy(target, 0, newtarget, 0, t);
            target = newtarget;
        }
        return newStringFromChars(target, 0, t);
    }

    static String newStringFromChars(char[] chars, int offset, int count) {
        return new String(chars, offset, count);
    }

}
