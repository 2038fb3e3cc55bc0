package com.pelvivan.common.ui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Implements simple splash screen with a content panel and a message label
 * at the bottom.
 *
 *
 */
public class SplashScreen extends JWindow {
    protected JPanel contentPanel;
    protected JLabel messageLabel;


    /**
     * Creates splash screen
     * @param parent current parent frame.
     */
    public SplashScreen(JFrame parent) {
        super(parent);
        this.getRootPane().setBorder(BorderFactory.createEtchedBorder());
        this.getContentPane().setLayout(new BorderLayout());
        this.messageLabel = new JLabel();
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setVerticalAlignment(SwingConstants.CENTER);
        messageLabel.setForeground(Color.blue);
        this.getContentPane().add(messageLabel, BorderLayout.SOUTH);
        contentPanel = new JPanel();
        contentPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        this.getContentPane().add(contentPanel, BorderLayout.CENTER);
        this.setSplashSize(500, 395);
    }

    /**
     * Sets size for the Splash screen and positions it relative to its parent.
     */
    public final void setSplashSize(int width, int height) {
        this.setSize(width, height);
        this.setLocationRelativeTo(this.getParent());
    }


    public final void showSplash() {
        this.setVisible(true);
        this.toFront();
    }


    public final void hideSplash() {
        this.setVisible(false);
    }


    /**
     * Sets the message of the label.
     */
    public final void setMessage(String message) {
        messageLabel.setText(message);
        messageLabel.repaint();
    }


    /**
     * Hides Splash Screen after the given delay, if it is visible.
     *
     * @param delay time (in milliseconds) for delay Splash Screen
     */
    public final void hideAfter(long delay) {
        if (!this.isVisible()) {
            return;
        }
        Thread hideThread = new Thread(new HideSplashTask(this, delay), "Hide splash thread");
        hideThread.setPriority(Thread.MIN_PRIORITY);
        hideThread.start();
    }
}
