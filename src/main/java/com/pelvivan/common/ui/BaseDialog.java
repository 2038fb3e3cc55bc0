/*
 * Offers a modal OK/Cancel dialog for subclasses to extend: they fill contentPanel, and this class
 * handles the buttons. OK goes through confirm, which sets confirmed and disposes, while Cancel
 * and the Escape key go through close, which only disposes. Each time the dialog is shown,
 * confirmed is reset to false, so isConfirmed reflects only the latest showing.
 */
package com.pelvivan.common.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 *  Provides default implementation for simple dialog boxes which contain
 *  some fields to accept user input and need confirmation or cancellation
 *
 *
 */
public class BaseDialog extends JDialog implements ActionListener {
    protected boolean confirmed = false;
    protected JPanel contentPanel;
    protected JButton okButton;
    protected JButton cancelButton;
    /**
     * Bound to Escape in the constructor; field initializers run before the constructor body, so
     * the action is ready when it is put in the action map.
     */
    private Action cancelAction = new AbstractAction() {
        public final void actionPerformed(ActionEvent ae) {
            close();
        }
    };


    public BaseDialog() {
        // The cast selects the JFrame constructor, because a bare null would also match the String
        // one.
        this((JFrame) null);
    }


    public BaseDialog(JFrame parent) {
        super(parent);
        this.setModal(true);

        contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
        okButton = new JButton("OK");
        okButton.setMnemonic('O');
        cancelButton = new JButton("Cancel");
        cancelButton.setMnemonic('C');
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(okButton);
        // Glue on both sides centres the two buttons, with a 40-pixel gap between them.
        buttonPanel.add(Box.createHorizontalStrut(40));
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createHorizontalGlue());

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        this.getRootPane().setDefaultButton(okButton);

        //handle Esc key event
        final InputMap imap = this.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        // WHEN_IN_FOCUSED_WINDOW makes Escape close the dialog whichever component has focus.
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction");
        this.getRootPane().getActionMap().put("cancelAction", cancelAction);

        //build content pane
        this.getContentPane().setLayout(new BorderLayout(20, 20));
        this.getContentPane().add(contentPanel, BorderLayout.CENTER);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        //let the platform choose the location and resize to preferred size
        this.setLocationByPlatform(true);
        // Packing here sizes the dialog to contentPanel as it is now, before any subclass
        // constructor adds fields to it.
        this.pack();
    }


    public BaseDialog(JFrame parent, String title) {
        this(parent);
        this.setTitle(title);
    }


    public BaseDialog(String title) {
        this(null, title);
    }


    public void setVisible(boolean b) {
        if (b) {
            // Reset only when showing, so hiding or disposing keeps the result for the caller to
            // read.
            confirmed = false;
        }
        super.setVisible(b);
    }


    public final void showDialog() {
        this.toFront();
        // Modal, so this call blocks until confirm or close disposes the dialog.
        this.setVisible(true);
    }


    public final boolean isConfirmed() {
        return confirmed;
    }


    /**
     * OK leads here; a subclass can override it to check the input first and call this only when
     * the input is valid.
     */
    protected void confirm() {
        confirmed = true;
        this.dispose();
    }


    protected final void close() {
        this.dispose();
    }


    public void actionPerformed(ActionEvent event) {
        final Object src = event.getSource();
        // Sources are compared by identity, so only these two buttons are handled and other events
        // passed here are ignored.
        if (src == okButton) {
            confirm();
        } else if (src == cancelButton) {
            close();
        }
    }
}
