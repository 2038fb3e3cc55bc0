/*
 * Gives UI components access to the main window's settings, icons, selected circuit, vector
 * patterns, core controller and error reporting; MainFrame implements it.
 */
package com.pelvivan.defsim;

import com.pelvivan.defsim.core.CircuitParser;
import com.pelvivan.defsim.core.Circuit;
import com.pelvivan.defsim.core.CoreController;
import com.pelvivan.defsim.core.DeviceEntry;

import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import model.base.BitVector;

public interface MainView {

	CircuitParser getCircuits();

	CoreController getCore();

	Circuit getSelectedSetup();

	JFrame getFrame();

	String getInstallPath();

	ImageIcon loadIcon(String name);

	Properties getSettings();

	/**
	 * Returns null for an absent key in MainFrame.
	 */
	String getSetting(String key);

	JLabel getStatusLabel();

	BitVector[] getVectorPatterns();

	/**
	 * Pushes the current settings into the core controller and device.
	 */
	void applySettings();

	void setLogWindowSelected(boolean selected);

	void reportError(Exception exception, String prefix);

	void showErrorDialog(String errorMessage, String title);

	void setSelectedDevice(DeviceEntry device);

	void refreshViews();
	
	void findDevices();

	void refreshState();
}
