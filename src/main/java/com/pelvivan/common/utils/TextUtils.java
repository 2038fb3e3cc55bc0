/*
 * Text helpers for a Swing editor: the caret's line and column, cutting text to a pixel width with
 * an ellipsis, counting characters and lines, and decoding percent escapes and binary strings.
 * Line breaks are recognised through the shared newline field, which is public and mutable, so
 * changing it changes what getCaretLocation, countLines and getLastLine treat as a break.
 */
package com.pelvivan.common.utils;

import java.awt.Graphics;
import java.awt.Point;

import javax.swing.text.JTextComponent;

public final class TextUtils {

    public static String newline = "\n";

    // Cuts characters off one end and adds "..." until the text fits into pixels - 30
    private static String truncateText(Graphics graphics, String text,
            int pixels, boolean startFromLeft) {
        if ((text == null) || text.equals("")) {
            return "";
        }
        int sw = graphics.getFontMetrics().stringWidth(text);
        if (sw > pixels - 30) {
            // Each pass removes one character and measures with "..." attached, stopping once that
            // width is under the limit or the text is empty; at least one character is always
            // removed.
            do {
                if (startFromLeft) {
                    text = text.substring(1, text.length());
                } else {
                    text = text.substring(0, text.length() - 1);
                }
            } while (graphics.getFontMetrics().stringWidth(text + "...") >= pixels - 30
                    && text.length() > 0);
            // From the left the tail is kept and the ellipsis goes in front; otherwise the head is
            // kept and the ellipsis goes after it.
            if (startFromLeft) {
                return "..." + text;
            }
            return text + "...";
        }
        return text;
    }

    private static String truncateEnd(Graphics graphics, String text, int pixels) {
        // Keeps the start of the text and ends it with "...".
        return truncateText(graphics, text, pixels, false);
    }

    // Returns the caret's 1-based line as x and column as y
    public static Point getCaretLocation(JTextComponent editor) {
        int line;
        int column;
        int caretPos = editor.getCaretPosition();
        if (editor.getText().equals("")) {
            line = 1;
            column = 1;
        } else {
            String beforeCaret = editor.getText().substring(0, caretPos);
            // The line is one more than the number of newlines before the caret.
            line = countLines(beforeCaret) + 1;
            if (beforeCaret.lastIndexOf(newline) == -1) {
                // On the first line the column is the offset plus one: caret 0 gives column 1.
                column = caretPos + 1;
            } else {
                String earlierLines = beforeCaret.substring(0, beforeCaret
                        .lastIndexOf(newline));
                column = caretPos - earlierLines.length();
            }
        }
        return new Point(line, column);
    }

    @SuppressWarnings("unused")
    private static int countChar(String s, char c) {
        int result = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) {
                result++;
            }
        }
        return result;
    }

    private static int countLines(String s) {
        int result = 0;
        for (int i = 0; i < s.length(); i++) {
            // Only the first character of newline is compared, so with "\r\n" each pair is counted
            // once, through its '\r'.
            if (s.charAt(i) == newline.charAt(0)) {
                result++;
            }
        }
        return result;
    }

    private static String getLastLine(String s) {
        String result;
        if (s.lastIndexOf(newline) == -1) {
            result = s;
        } else {
            // The result keeps the newline at its start: "ab\ncd" gives "\ncd".
            result = s.substring(s.lastIndexOf(newline));
        }
        return result;
    }

    private static String digitsOnly(String s) {
        String temp = "";
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                temp = temp + s.charAt(i);
            }
        }
        return temp;
    }

    private static String nibbleToHex(String nibble) {
        // Maps a four-character string of 0s and 1s to its hex digit; anything else, such as "10"
        // or "012", gives null.
        if (nibble.equals("0000")) {
            return "0";
        }
        if (nibble.equals("0001")) {
            return "1";
        }
        if (nibble.equals("0010")) {
            return "2";
        }
        if (nibble.equals("0011")) {
            return "3";
        }
        if (nibble.equals("0100")) {
            return "4";
        }
        if (nibble.equals("0101")) {
            return "5";
        }
        if (nibble.equals("0110")) {
            return "6";
        }
        if (nibble.equals("0111")) {
            return "7";
        }
        if (nibble.equals("1000")) {
            return "8";
        }
        if (nibble.equals("1001")) {
            return "9";
        }
        if (nibble.equals("1010")) {
            return "A";
        }
        if (nibble.equals("1011")) {
            return "B";
        }
        if (nibble.equals("1100")) {
            return "C";
        }
        if (nibble.equals("1101")) {
            return "D";
        }
        if (nibble.equals("1110")) {
            return "E";
        }
        if (nibble.equals("1111")) {
            return "F";
        } else {
            return null;
        }
    }

    @SuppressWarnings("unused")
    private static String binaryToHex(String n) {
        String result = "";
        // Takes groups of four from the left: "10100011" gives "A3". A length that is not a
        // multiple of four makes substring throw on the last group.
        for (int i = 0; i < n.length(); i += 4) {
            result = result + nibbleToHex(n.substring(i, i + 4));
        }
        return result;
    }

    // Replaces each "%XX" with the character of hex code XX
    public static String urlDecode(String in) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < in.length(); i++) {
            if (in.charAt(i) != '%') {
                out.append(in.charAt(i));
            } else {
                i++;
                // The first increment skips '%' and the post-increment inside this call skips one
                // more, so with the loop's own increment all of "%XX" is consumed: "a%41b" gives
                // "aAb".
                String chars = in.substring(i, i++ + 2);
                // A pair that is not hex makes parseInt throw NumberFormatException, and a '%'
                // within the last two characters makes substring throw.
                out.append((char) (Integer.parseInt(chars, 16)));
            }
        }
        return out.toString();
    }
}
