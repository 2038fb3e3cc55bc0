/*
 * Displays an HTML message in a read-only white text pane inside the OK-only dialog it extends,
 * and styles the body text through a style sheet. Clicking a link passes its URL to the Windows
 * rundll32 URL handler.
 */
package com.pelvivan.common.ui;

import java.awt.Color;
import java.awt.Frame;
import java.io.IOException;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 *  Provides default implementation for dialog with informing message
 *  which needs only confirmation with "OK" button.
 *
 *
 */

public final class HtmlMessageDialog extends OkDialog {
    private JTextPane textPane = new JTextPane();


    public HtmlMessageDialog(String title, String message, Frame parent) {
        super(title, parent);

        StyleSheet css = new StyleSheet();
        css.addRule("body {" +
                    "font-family: Arial; " +
                    "font-size: 12pt; " +
                    "font-style: normal; " +
                    "font-weight: normal;}");
        css.addRule(".link {color: blue;}");
        textPane.setBackground(Color.white);
        // The pane must stay non-editable, because Swing's HTML kit fires hyperlink events only
        // then.
        textPane.setEditable(false);
        textPane.setEditorKit(new HTMLEditorKit());
        // The kit is set first, then a document built on the style sheet, so setText parses the
        // message as HTML under these rules.
        textPane.setDocument(new HTMLDocument(css));
        textPane.setText(message);
        textPane.addHyperlinkListener(new HyperlinkListener() {
            public final void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks act, and hover enter and exit events are ignored; if launching
                // fails, the stack trace is printed and the dialog stays open.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    try {
                        Runtime.getRuntime().exec(new String[] {"rundll32",
                                "url.dll,FileProtocolHandler", String.valueOf(e.getURL())});
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        messagePanel.setBackground(Color.white);
        messagePanel.add(textPane);
        this.pack();
        okButton.requestFocus();
    }
}
