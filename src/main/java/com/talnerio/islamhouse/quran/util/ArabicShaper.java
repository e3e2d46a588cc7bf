/*
 * Shapes Arabic text letter by letter. For each letter in U+0621..U+064A, shape finds the nearest
 * non-mark characters on either side, decides whether the letter joins them, and picks one of up
 * to four presentation forms from a table built once in the static block. A lam directly followed
 * by an alef becomes a single ligature character, and the alef is consumed. Characters outside
 * that range, including marks and tatweel, are appended unchanged.
 */
package com.talnerio.islamhouse.quran.util;

/**
 * Turns Arabic letters (U+0621..U+064A) into their contextual presentation forms (U+FE80..U+FEFC),
 * lam-alef into its ligature, for text drawn without a shaping engine. Marks are passed over when
 * joining and kept; everything else is copied unchanged.
 */
public class ArabicShaper {
    private static final char TATWEEL = '\u0640';
    private static final char LAM = '\u0644';
    private static final String ALEFS = "\u0622\u0623\u0625\u0627";
    // number of forms (1 isolated only, 2 isolated/final, 4 isolated/final/initial/medial)
    private static final String FORMS_1 = "12222424244444222244444444"; // U+0621..U+063A
    private static final String FORMS_2 = "4444444224";                 // U+0641..U+064A
    /**
     * Indexed by code point minus U+0621. Code points U+063B..U+0640 get a count of 0, so shape
     * copies them unchanged.
     */
    private static final int[] FORM_COUNT = new int[0x64B - 0x621];
    private static final char[] ISOLATED = new char[0x64B - 0x621];

    static {
        // Presentation forms are laid out back to back in table order, so each letter's isolated
        // form starts where the previous letter's forms end; for example, a letter with 4 forms
        // starting at X leaves the next letter starting at X+4.
        char next = '\uFE80';
        for (int i = 0; i < FORM_COUNT.length; i++) {
            char c = (char) (0x621 + i);
            // Letters between the ranges covered by the two strings get 0 forms and take no room
            // in the presentation block.
            int n = c <= '\u063A' ? FORMS_1.charAt(i) - '0' : c >= '\u0641' ? FORMS_2.charAt(c - 0x641) - '0' : 0;
            FORM_COUNT[i] = n;
            ISOLATED[i] = next;
            next += n;
        }
    }

    private static int forms(char c) {
        // Gives 0 for anything outside the table, including the 0 that neighbour returns at either
        // end of the string.
        return c >= '\u0621' && c <= '\u064A' ? FORM_COUNT[c - 0x621] : 0;
    }

    private static boolean joinsNext(char c) {
        // Only four-form letters and tatweel connect to the letter after them.
        return c == TATWEEL || forms(c) == 4;
    }

    private static boolean acceptsPrevious(char c) {
        return c == TATWEEL || forms(c) >= 2;
    }

    private static boolean isMark(char c) {
        return Character.getType(c) == Character.NON_SPACING_MARK;
    }

    private static char neighbour(String s, int i, int step) {
        // Marks are skipped so they do not break a join; 0 is returned when the string ends before
        // a non-mark is found.
        for (i += step; i >= 0 && i < s.length(); i += step) {
            if (!isMark(s.charAt(i))) {
                return s.charAt(i);
            }
        }
        return 0;
    }

    public String shape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int n = forms(c);
            if (n == 0) {
                out.append(c);
                continue;
            }
            boolean prev = joinsNext(neighbour(s, i, -1));
            // The alef must be the very next char, so a mark between them prevents the ligature.
            // Its index 0..3 in ALEFS picks the ligature pair, and a joining previous letter adds
            // 1 for the final form; for example, lam then U+0627 after a joining letter gives
            // 0xFEF5 + 6 + 1 = 0xFEFC.
            if (c == LAM && i + 1 < s.length() && ALEFS.indexOf(s.charAt(i + 1)) >= 0) {
                out.append((char) (0xFEF5 + 2 * ALEFS.indexOf(s.charAt(i + 1)) + (prev ? 1 : 0)));
                // Skips the alef, which the ligature already stands for.
                i++;
                continue;
            }
            boolean next = n == 4 && acceptsPrevious(neighbour(s, i, 1));
            // Form offsets are 0 isolated, 1 final, 2 initial and 3 medial. A two-form letter is
            // final when the previous letter joins, and a one-form letter always stays isolated.
            int form = n == 4 ? (prev ? (next ? 3 : 1) : (next ? 2 : 0)) : (n == 2 && prev ? 1 : 0);
            out.append((char) (ISOLATED[c - 0x621] + form));
        }
        return out.toString();
    }
}
