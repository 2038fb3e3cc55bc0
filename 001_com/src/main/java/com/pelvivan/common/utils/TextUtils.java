/*
 * Swing text helpers that fit a string into a pixel width with an ellipsis, find the caret's line
 * and column, and count characters. Line handling relies on the shared newline field.
 */
package com.pelvivan.common.utils;

import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JTextArea;

public final class TextUtils {
    /**
     * Public and mutable. countNewlines uses only its first character, while the other methods
     * search for the whole string.
     */
    public static String newline = "\n";

    private static String truncateToWidth(Graphics graphics, String text, int maxWidth)
    {
        int textWidth = graphics.getFontMetrics().stringWidth(text);
        // Keeps a 30-pixel margin, then drops one trailing character at a time until the text plus
        // ... fits.
        if (textWidth > maxWidth - 30)
        {
            do
            {
                text = text.substring(0, text.length() - 1);
            } while (graphics.getFontMetrics().stringWidth(text + "...") > maxWidth - 30);
            text += "...";
        }
        return text;
    }

    public static Point getCaretLineColumn(JTextArea textArea)
    {
        int line = 1;
        int column = 1;
        int pos = textArea.getCaretPosition();
        if (!textArea.getText().equals(""))
        {
            String text = textArea.getText().substring(0, pos);
            line = countNewlines(text) + 1;
            column = text.lastIndexOf(newline) == (-1) ? pos + 1 : (pos - (text.substring(0, text.lastIndexOf(newline)).length()));
        }
        return new Point(line, column);
    }


    private static int countChar(String string, char ch)
    {
        int count = 0;
        for (int i = 0; i < string.length(); i++)
        {
            if (string.charAt(i) == ch) count++;
        }
        return count;
    }

    private static int countNewlines(String string)
    {
        int count = 0;
        for (int i = 0; i < string.length(); i++)
        {
            if (string.charAt(i) == newline.charAt(0)) count++;
        }
        return count;
    }

    private static String lastLine(String string)
    {
        if (string.lastIndexOf(newline) == -1) return string;
        // The returned text still starts with the newline.
        return string.substring(string.lastIndexOf(newline));
    }

    private static String digitsOnly(String string)
    {
        String result = "";
        for (int i = 0; i < string.length(); i++)
        {
            // Character.isDigit also accepts non-ASCII Unicode digits.
            if (Character.isDigit(string.charAt(i))) result += string.charAt(i);
        }
        return result;
    }
}
