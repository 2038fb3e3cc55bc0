package com.pelvivan.common.ui;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Instances of this class work as a filter for plain documents in a sense that
 * they drop inserted characters which are not in the list of allowed characters,
 * or which would exceed the maximal length of the document.
 * <p>
 * The list of allowed characters is given as an array of chars; when it is
 * <code>null</code>, any text is accepted.
 *
 *
 */
public final class FilteredDocument extends PlainDocument {
    private char[] allowedChars = null;
    private boolean ignoreCase = false;
    private int maxLength = -1;


    public FilteredDocument() {
        this(null);
    }


    public FilteredDocument(char[] allowedChars) {
        this(allowedChars, true, -1);
    }


    //to prevent changing of settings outside
    private FilteredDocument(char[] allowedChars, int maxLength) {
        this(allowedChars, true, maxLength);
    }


    //to prevent changing of settings outside
    private FilteredDocument(char[] allowedChars, boolean ignoreCase, int maxLength) {
        this.setAllowedChars(allowedChars);
        this.ignoreCase = ignoreCase;
        this.maxLength = maxLength;
    }


    //to prevent changing of settings outside
    private void setAllowedChars(char[] allowedChars) {
        if (allowedChars == null) {
            this.allowedChars = null;
        } else {
            this.allowedChars = new char[allowedChars.length];
            System.arraycopy(allowedChars, 0, this.allowedChars, 0, allowedChars.length);
        }
    }


    //to prevent changing of settings outside
    private void setIgnoreCase(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }


    //to prevent changing of settings outside
    private void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }


    public final void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (allowedChars != null) {
            final StringBuffer sb = new StringBuffer(str.length());
            for (int i = 0; i < str.length(); i++) {
                char candidate = str.charAt(i);
                for (int j = 0; j < allowedChars.length; j++) {
                    if (candidate == allowedChars[j] || (ignoreCase && Character.toLowerCase(candidate) == Character.toLowerCase(allowedChars[j]))) {
                        if ((maxLength < 0) || (this.getLength()+sb.length()) < maxLength)
                            sb.append(str.charAt(i));
                        break;
                    }
                }
            }
            if (sb.length() < str.length()) {
                Toolkit.getDefaultToolkit().beep();
            }
            str = sb.toString();
        }
        super.insertString(offs, str, a);
    }


    private int getMaxLength() {
        return maxLength;
    }

}
