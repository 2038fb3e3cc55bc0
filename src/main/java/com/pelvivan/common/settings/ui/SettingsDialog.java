/*
 * Shows a modal dialog with a list of settings pages on the left and the selected page's panel on
 * the right, switched through a card layout. The constructor builds the frame and the buttons, and
 * setPages must then be called before the dialog is shown, because it creates the list and the
 * card panel. OK calls apply on every non-null page, marks the dialog confirmed and disposes it,
 * while Cancel or closing the window only disposes it. Because the dialog is modal, showing it
 * blocks until it is disposed, and the caller then reads isConfirmed.
 */
package com.pelvivan.common.settings.ui;

import com.pelvivan.common.ui.IconList;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  Provides default implementation for dialog with setting categories
 *  which contain fields to configure user settings
 *
 *
 */
public final class SettingsDialog extends JDialog {
    /**
     * Becomes true only in the OK handler; Cancel and closing the window leave it false.
     */
    private boolean confirmed = false;
    private JPanel cardPanel;
    private IconList list;
    private SettingsPage[] pages;
    protected JPanel buttonPanel = new JPanel();
    protected JPanel contentPanel;
    protected JButton okButton;
    protected JButton cancelButton;
    /**
     * Index of the list row last selected, kept in step by the list listener; it becomes -1 when
     * the selection is cleared.
     */
    private int selectedIndex = 0;


    /**
     * Creates simple settings dialog.
     *
     * @param parent current parent frame.
     */
    public SettingsDialog(Frame parent) {
        super(parent);
        // Modal, so setVisible(true) does not return until a button or the window close disposes
        // the dialog.
        this.setModal(true);
        this.setSize(600, 500);
        this.setResizable(false);
        this.setLocationRelativeTo(parent);
        this.setTitle("Settings");

        this.getContentPane().setLayout(new BorderLayout());
        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout());

        okButton = new JButton("OK");
        okButton.setMnemonic('O');
        okButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                // Pages are applied in array order and null slots are skipped; if an apply call
                // throws, confirmed stays false and dispose is not reached, so the dialog stays
                // open.
                if (pages != null) {
                    for (int i = 0; i < pages.length; i++) {
                        if (pages[i] != null) {
                            pages[i].apply();
                        }
                    }                    
                }
                confirmed = true;
                dispose();
            }
        });
        cancelButton = new JButton("Cancel");
        cancelButton.setMnemonic('C');
        cancelButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                dispose();
            }
        });

        final JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout());
        // Must run after okButton and cancelButton exist, because buildButtons adds them to the
        // panel.
        this.buildButtons();
        bottomPanel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.NORTH);
        bottomPanel.add(buttonPanel, BorderLayout.CENTER);

        // The empty panels on the west, east and north act only as margins around contentPanel.
        this.getContentPane().add(new JPanel(), BorderLayout.WEST);
        this.getContentPane().add(new JPanel(), BorderLayout.EAST);
        this.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        this.getContentPane().add(new JPanel(), BorderLayout.NORTH);
        this.getContentPane().add(contentPanel, BorderLayout.CENTER);

        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Enter triggers OK, so pages are applied on Enter as well.
        this.getRootPane().setDefaultButton(okButton);
    }


    /**
     * Creates additional buttons: Ok and Cancel.
     */
    private void buildButtons() {
        // Five equal grid cells: three empty panels fill the left ones, so OK and Cancel sit in
        // the two right-most cells, 5 pixels apart.
        buttonPanel.setLayout(new GridLayout(1, 5, 5, 0));
        buttonPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
        buttonPanel.add(new JPanel());
        buttonPanel.add(new JPanel());
        buttonPanel.add(new JPanel());
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
    }


    /**
     * Returns current settings page.
     */
    private SettingsPage currentPage() {
        return pages[selectedIndex];
    }


    /**
     * Sets settings pages and creates panels.
     *
     * @param pages list of specified settings pages
     */
    public final void setPages(SettingsPage[] pages) {
        // pages must not be null; null entries are allowed and get a blank row with no matching
        // card.
        this.pages = pages;
        String[] titles = new String[pages.length];
        ImageIcon[] icons = new ImageIcon[pages.length];

        for (int i = 0; i < pages.length; i++) {
           if (pages[i] != null) {
                titles[i] = pages[i].getTitle();
                icons[i] = pages[i].getIcon();
            }
        }
        list = new IconList(titles, icons);

        // Row 0 is selected before the listener is attached, so no event fires while cardPanel is
        // still null; the card layout shows its first added card by default anyway.
        if (titles.length > 0)
            list.setSelectedIndex(0);

        list.addListSelectionListener(new ListSelectionListener() {
            public final void valueChanged(ListSelectionEvent e) {
                final CardLayout layout = (CardLayout) (cardPanel.getLayout());
                // Card names are page indices as strings, matching those used when the cards are
                // added below; for example, picking row 2 shows card "2". A null page or a cleared
                // selection (-1) names no card, and CardLayout then keeps the current card.
                selectedIndex = ((JList) e.getSource()).getSelectedIndex();
                layout.show(cardPanel, selectedIndex + "");
            }
        });

        contentPanel.add(new JScrollPane(list), BorderLayout.WEST);

        cardPanel = new JPanel(new CardLayout());

        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                cardPanel.add(pages[i].getPanel(), i + "");
            }
        }

        contentPanel.add(cardPanel, BorderLayout.CENTER);
    }


    /**
     * Returns if the dialog has been confirmed with "OK" button.
     */
    public final boolean isConfirmed() {
        // Stays false until OK is pressed; read it after the modal dialog returns from being
        // shown.
        return confirmed;
    }

}
