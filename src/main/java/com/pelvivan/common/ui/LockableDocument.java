package com.pelvivan.common.ui;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 *  Instances of this class are able to allow and disallow editing of documents.
 */
public final class LockableDocument extends PlainDocument {
    private boolean readOnly = false;

    public LockableDocument() {
        this(false);
    }


    //in order to prevent document modifications outside.
    private LockableDocument(boolean readOnly) {
        this.readOnly = readOnly;
    }


    //locks the document against editing, or unlocks it.
    public final void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }


    public final void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        if (readOnly) {
            Toolkit.getDefaultToolkit().beep();
        } else {
            super.insertString(offs, str, a);
        }
    }


    public final void remove(int offs, int len) throws BadLocationException {
        if (readOnly) {
            Toolkit.getDefaultToolkit().beep();
        } else {
            super.remove(offs, len);
        }
    }
}
