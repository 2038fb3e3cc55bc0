/*
 * Contract through which panels and dialogs reach the shared application state: the selected
 * circuit, circuit store, input vectors, test manager, settings and main window. It also gives
 * hooks for reporting errors, reloading views, rediscovering devices and re-reading module
 * settings.
 */
package com.pelvivan.defsim;

import com.pelvivan.defsim.core.Circuit;
import com.pelvivan.defsim.core.CircuitStore;
import com.pelvivan.defsim.core.TestManager;

import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import model.base.InputVector;

/**
 * Provides access to different properties of the application
 */
public interface MainContext {
	public Circuit getSession();

	public CircuitStore getCircuitStore();

	public InputVector[] getCircuits();

	public TestManager getDeviceController();

	public ImageIcon loadIcon(String fileName);

	public JFrame getFrame();

	public String getWorkingDir();

	public void configureModule();

	public Properties getSettings();

	/**
	 * Returns the raw settings value, or null when the key is absent.
	 */
	public String getProperty(String propName);

	public JLabel getMessageLabel();

	public void showError(Exception e, String note);

	public void showMessage(String msg, String title);

	public void clearViews();

	public void setLogWindowSelected(boolean selected);

	public void searchDevices();

	public void updateRunState();
}
