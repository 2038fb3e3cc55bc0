/*
 * Builds a fixed-size, white about dialog on top of OkDialog: an HTML text pane with product and
 * contact details beside an icon, and a lower panel with contributor and support labels under a
 * separator. Activated hyperlinks are handed to the Windows command shell's start command. A
 * Credits button is inserted into the inherited button panel, and actionPerformed sends its clicks
 * to showCredits while passing every other event to the base dialog.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.MessageDialog;
import com.pelvivan.common.ui.OkDialog;
import com.pelvivan.defsim.MainFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * An information dialog to display package version and credits.
 */
public final class AboutDialog extends OkDialog {
    
    private String titleText;
    private String versionText;
    private String authorText;
    private String contributorsText;
    private String supportText;
    private String websiteText;
    private String emailText;
    private String distributorText;
    private String copyrightText;

    private JButton creditsButton;
    private Frame owner;
    
    /**
     * Constructs a new information dialog for package version and credits.
     */
    public AboutDialog(MainFrame app) {
        super(app.getFrame());
        owner =  app.getFrame();
        setTitle("About DefSim");
        // Fixed at 420 by 490 pixels and not resizable, so the layout below is arranged for that
        // size.
        setSize(420, 490);
        setResizable(false);
        messagePanel.setBackground(Color.white);
        // Gaps of 5 pixels horizontally and 20 vertically separate the top strut, the main content
        // and the lower panel.
        messagePanel.setLayout(new BorderLayout(5, 20));
        messagePanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);

        StyleSheet ss = new StyleSheet();
        // Body text in 12 pt Arial; the link class colors linked text blue.
        ss.addRule("body {font-family: Arial; font-size: 12pt; font-style: normal; font-weight: normal;}");
        ss.addRule(".link {color: blue;}");

        final JTextPane mainText = new JTextPane();
        mainText.setEditable(false);
        HTMLEditorKit kit = new HTMLEditorKit();
        mainText.setEditorKit(kit);

        // Install the stylesheet
        HTMLDocument doc = new HTMLDocument(ss);
        // The document carrying the stylesheet is installed before setText, so the inserted HTML
        // is styled by these rules.
        mainText.setDocument(doc);

        // Insert the content
        mainText.setText("<html><body>"
                         +"<b>DefSim Personal Edition</b>" + "<br>" +
                         "Version 1.3.5 by Brightfield Works.<br><br>"+
                         "Copyright (c) 2006 by Brightfield Works<br>" +
                         "Unauthorized distribution is forbidden.<br>" +
                         "For questions about licensing<br>" +
                         "send mail to <font class=\"link\"><a href=\"mailto:info@brightfield.example\">info@brightfield.example</a></font>" + "<br>" +
                         "Visit <font class=\"link\"><a href=\"http://www.brightfield.example\">www.brightfield.example</a></font>"
                         +"</body></html>");
        mainText.addHyperlinkListener(new HyperlinkListener() {

                public final void hyperlinkUpdate(HyperlinkEvent event) {
                    // Only clicks count; entering or leaving a link does nothing.
                    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        try {
                            // The URL goes to the Windows start command, which opens it with the
                            // program registered for it; a failure is only printed to standard
                            // error.
                            Runtime.getRuntime().exec("cmd /c start " + event.getURL());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));

        JLabel image = createIconLabel();
        // The text sits 30 pixels to the right of the icon, centered vertically.
        image.setIcon(app.loadIcon("BlueBoxTransparent.png"));
        image.setIconTextGap(30);
        image.setHorizontalAlignment(SwingConstants.CENTER);
        image.setHorizontalTextPosition(SwingConstants.RIGHT);
        image.setVerticalTextPosition(SwingConstants.CENTER);

        // Transparent, so the white message panel shows through behind the icon and text.
        mainPanel.setOpaque(false);
        mainPanel.add(image);
        mainPanel.add(mainText);

        messagePanel.add(mainPanel, BorderLayout.CENTER);

        JPanel subPanel = new JPanel();
        subPanel.setBackground(Color.white);
        subPanel.setLayout(new BoxLayout(subPanel, BoxLayout.Y_AXIS));
        // Vertical glue pushes the separator and the labels to the bottom of the lower panel.
        subPanel.add(Box.createVerticalGlue());
        subPanel.add(new JSeparator(SwingConstants.HORIZONTAL));
        
        messagePanel.add(subPanel, BorderLayout.SOUTH);
        
        image = createIconLabel();
        image.setText("Contributors: AP, BP, CI");
        image.setIcon(app.loadIcon("WUT-TTU-FEI.gif"));
        image.setAlignmentX(Component.CENTER_ALIGNMENT);
        image.setHorizontalAlignment(SwingConstants.CENTER);
        image.setHorizontalTextPosition(SwingConstants.CENTER);
        image.setVerticalTextPosition(SwingConstants.TOP);
        // Under BoxLayout the BorderLayout constraint has no effect; labels are stacked in the
        // order they are added.
        subPanel.add(image, BorderLayout.CENTER);

        subPanel.add(Box.createVerticalStrut(15));

        JLabel supportLabel = createIconLabel();
        supportLabel.setText("Support: IST 2000-30193 REASON");
        supportLabel.setIcon(app.loadIcon("IST-Reason.gif"));
        supportLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        supportLabel.setHorizontalAlignment(SwingConstants.CENTER);
        supportLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        supportLabel.setVerticalTextPosition(SwingConstants.TOP);
        // Added after the 15-pixel strut, so it sits below the contributors label.
        subPanel.add(supportLabel, BorderLayout.SOUTH);
 
        // Both inserts use index 0, so the row becomes Credits, a 20-pixel strut, then the buttons
        // already present.
        buttonPanel.add(Box.createHorizontalStrut(20), 0);
        creditsButton = new JButton("Credits...");
        creditsButton.setMnemonic('C');
        creditsButton.addActionListener(this);
        buttonPanel.add(creditsButton, 0);
        okButton.requestFocus();
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Only the Credits button is handled here; any other source, such as the OK button, goes
        // to the base dialog.
        if (event.getSource() == creditsButton)
            showCredits();
        else
            super.actionPerformed(event);
    }

    /**
     * The message dialog is owned by the main frame, sized to its HTML content, centered over this
     * dialog and brought to the front.
     */
    private void showCredits() {
        MessageDialog message = new MessageDialog(
                    "Credits",
                    "<html><body>" +
                    "DefSim Package is a result of efforts of a large team of people coming from several institutions: <br><br>" +
                    "Alder Polytechnic (AP) - research work, IC and board design, firmware, drivers.<br>" +
                    "Birch Polytechnic (BP) - research work, prototype software, exercises.<br>" +
                    "Cedar Institute (CI) - research work and BICM for IDDQ testing.<br>" +
                    "Brightfield Works - Server software, graphical user interface, package integration.<br><br>" +
                    "The financial support came in part from the European Union project IST 2000-30193 REASON, <br>" +
                    "Polish State Committee for Scientific Research (project No. 4 T11B 023 24), <br>" +
                    "and Estonian Science Foundation grants G5649, G5910.<br><br>" +
                    "The DefSim hardware was developed using software tools from Cadence Design Systems.<br>" +
                    "Built-in Current Monitor (BICM) design is a property of Q-Star Test company (www.qstar.be).<br><br>" +
                    "Brightfield Works appreciates the work done by all the people <br>" +
                    "related to the DefSim Project and REASON WP9.<br>" +
                    "</html></body>",
                    owner);
            message.pack();
            message.setLocationRelativeTo(AboutDialog.this);
            message.setVisible(true);
            message.toFront();
    }
    
    /**
     * Labels must be opaque for their white background to be painted over the dialog.
     */
    private static JLabel createIconLabel() {
        JLabel label = new JLabel();
        label.setOpaque(true);
        label.setBackground(Color.white);
        return label;
    }
    
}
