/*
 * Builds a fixed-size About dialog on top of BaseDialog: a centred information label with an
 * icon, then a footer with contributor and support labels below a separator. A Credits button is
 * placed before the base dialog's buttons; actionPerformed handles that button itself and passes
 * every other event to BaseDialog. Icons are read from Constants.imagesDir by file name, and
 * labels come from createLabel so they share the dialog's white background.
 */
package com.pelvivan.defsim.ui;

import com.pelvivan.common.ui.BaseDialog;
import com.pelvivan.common.ui.MessageDialog;
import com.pelvivan.defsim.core.Constants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * "About DefSim" dialog.
 */
public final class AboutDialog extends BaseDialog
{
    private String unusedText1;

    private String unusedText2;

    private String unusedText3;

    private String unusedText4;

    private String unusedText5;

    private String unusedText6;

    private String unusedText7;

    private String unusedText8;

    private String unusedText9;

   /**
    * Kept as a field so actionPerformed can recognise its events.
    */
   private JButton creditsButton;

    /**
     * @noinspection HardCodedStringLiteral
     */
    public AboutDialog()
    {
        setTitle("About DefSim");
        // Fixed at 420 by 490 pixels and not resizable.
        setSize(420, 490);
        setResizable(false);

        // White background; createLabel makes the labels opaque white to match.
        contentPanel.setBackground(Color.white);
        contentPanel.setLayout(new BorderLayout(5, 20));
        // The strut leaves a 10-pixel margin above the information label.
        contentPanel.add(Box.createVerticalStrut(10), BorderLayout.NORTH);

        JLabel infoLabel = createLabel();
        infoLabel.setText("<html><body>DefSim Personal Edition<br>Version 1.0final by Northwind Systems." +
                "<br><br>Copyright (c) 2006 by Northwind Systems<br>Unauthorized distribution is forbidden." +
                "<br>For questions about licensing<br>send mail to " +
                "<a href=\"mailto:info@northwind.example\">info@northwind.example</a>" +
                "<br>Visit <a href=\"www.northwind.example\">www.northwind.example</a></body></html>");
        // The icon sits left of the text, with a 30-pixel gap.
        infoLabel.setIcon(loadIcon("BlueBoxTransparent.png"));
        infoLabel.setIconTextGap(30);
        infoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        infoLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        infoLabel.setVerticalTextPosition(SwingConstants.CENTER);
        contentPanel.add(infoLabel, BorderLayout.CENTER);

        JPanel footer = new JPanel();
        footer.setBackground(Color.white);
        footer.setLayout(new BoxLayout(footer, BoxLayout.Y_AXIS));
        // In the vertical BoxLayout the glue pushes the separator and labels to the bottom of the
        // footer.
        footer.add(Box.createVerticalGlue());
        footer.add(new JSeparator(SwingConstants.HORIZONTAL));
        contentPanel.add(footer, BorderLayout.SOUTH);

        JLabel contribLabel = createLabel();
        contribLabel.setText("Contributors: NEI, EP, CEA");
        contribLabel.setIcon(loadIcon("WUT-TTU-FEI.gif"));
        contribLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        contribLabel.setHorizontalAlignment(SwingConstants.CENTER);
        contribLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        contribLabel.setVerticalTextPosition(SwingConstants.TOP);
        // BoxLayout ignores add constraints, so the order of the add calls alone places these
        // labels.
        footer.add(contribLabel, BorderLayout.CENTER);
        footer.add(Box.createVerticalStrut(15));

        JLabel supportLabel = createLabel();
        supportLabel.setText("Support: IST 2000-30193 REASON");
        supportLabel.setIcon(loadIcon("IST-Reason.gif"));
        supportLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        supportLabel.setHorizontalAlignment(SwingConstants.CENTER);
        supportLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        supportLabel.setVerticalTextPosition(SwingConstants.TOP);
        footer.add(supportLabel, BorderLayout.SOUTH);

        // Both inserts use index 0, so the final order is the Credits button, the 20-pixel strut,
        // then the base dialog's buttons.
        buttonPanel.add(Box.createHorizontalStrut(20), 0);
        creditsButton = new JButton("Credits...");
        creditsButton.setMnemonic('C');
        creditsButton.addActionListener(this);
        buttonPanel.add(creditsButton, 0);

        // Focus starts on the base dialog's default button.
        defaultButton.requestFocus();
    }


    /**
     * General event dispatcher.
     */
    public final void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == creditsButton)
        {
            // The Credits click is handled here and returns; every other event goes to the base
            // dialog.
            showCredits();
            return;
        }

        super.actionPerformed(event);
    }


    /**
     * Shows the credits dialog.
     */
    private void showCredits()
    {
        MessageDialog dialog = new MessageDialog(
                "Credits",

                "<html><body>DefSim Package is a result of efforts of a large team of people coming from several institutions." + "<br>"
                + "Northern Engineering Institute (NEI) \u2013 Research work, IC and board design, firmware, drivers." + "<br>"
                + "Eastern Polytechnic (EP) \u2013 Research work, prototype software, exercises." + "<br>"
                + "Central Engineering Academy (CEA) \u2013 Research work and BICM for IDDQ testing." + "<br>"
                + "Northwind Systems \u2013 Server software, graphical user interface, package integration." + "<br>" + "<br>"
                + "The financial support came in part from the European Union project IST 2000-30193 REASON, <br>"
                + "Polish State Committee for Scientific Research (project No. 4 T11B 023 24), <br>"
                + "and Estonian Science Foundation grants G5649, G5910." + "<br>" + "<br>"
                + "Northwind Systems appreciates the work done by all the people <br>related to the DefSim Project and REASON WP9." + "<br></html></body>"

        );

        // Placed relative to this dialog, then sized to 600 by 350 and brought to the front.
        dialog.setLocationRelativeTo(AboutDialog.this);
        dialog.setSize(600, 350);
        dialog.setVisible(true);
        dialog.toFront();
    }


    /**
      * Loads an image from the images directory as an icon
      *
      * @param resourceName Name of image file
      * @return an Icon from the specified image file
      */
     private static ImageIcon loadIcon(String resourceName)
     {
         // ImageIcon(String) reads a file path made by joining the directory and the name, not a
         // classpath resource.
         return new ImageIcon(
             Constants.imagesDir + resourceName
         );
     }


    /**
     * Creates a label placed on a light background
     */
    private static JLabel createLabel()
    {
        JLabel newLabel = new JLabel();
        // A JLabel is not opaque by default, so without this the white background would not be
        // painted.
        newLabel.setOpaque(true);
        newLabel.setBackground(Color.white);
        return newLabel;
    }

}
