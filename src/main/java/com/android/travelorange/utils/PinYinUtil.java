package com.android.travelorange.utils;

import java.nio.charset.Charset;

/** The first letter of a name's spelling: a Latin letter as is, a Chinese character by its GB2312 pinyin section. */
public class PinYinUtil {

    // the first GB2312 code of each initial's section, a to z and the end (i, u, v have none)
    private static final int[] SECTION_STARTS = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119,
            48119, 49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52698, 52698,
            52980, 53689, 54481, 55290};
    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /** The upper-case first letter, or "#" when there is none. */
    public static String getFirstSpellletter(String name) {
        if (name == null || name.trim().isEmpty()) return "#";
        char c = name.trim().charAt(0);
        if (c < 128) return Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#";
        byte[] gb = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        if (gb.length < 2) return "#";
        int code = (gb[0] & 0xff) * 256 + (gb[1] & 0xff);
        if (code >= SECTION_STARTS[LETTERS.length()]) return "#";
        for (int i = LETTERS.length() - 1; i >= 0; i--) {
            if (code >= SECTION_STARTS[i] && SECTION_STARTS[i] != SECTION_STARTS[i + 1]) return String.valueOf(LETTERS.charAt(i));
        }
        return "#";
    }
}
