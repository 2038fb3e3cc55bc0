/*
 * Main window of the application. It also receives test progress (ProgressListener) and changes to
 * the set of result windows (ResultsSink). The constructor shows a splash panel, attaches logging,
 * loads settings, circuit store, result window manager and TestManager, builds menus, status bar
 * and split views, shows itself, looks for devices and finally registers as the controller's
 * listener. Finished or failed runs come back through notifyFinished or notifyError, and results
 * are handed to the ResultWindowManager, which calls setResults to rebuild the Window menu.
 * Settings are read from config/system.properties at startup and written back whenever the frame
 * is disposed.
 */
package com.pelvivan.defsim;

import com.pelvivan.common.settings.ui.SettingsDialog;
import com.pelvivan.common.settings.ui.SettingsTab;
import com.pelvivan.common.ui.ComponentEnabler;
import com.pelvivan.defsim.core.Circuit;
import com.pelvivan.defsim.core.CircuitStore;
import com.pelvivan.defsim.core.Constants;
import com.pelvivan.defsim.device.DefsimException;
import com.pelvivan.defsim.core.Device;
import com.pelvivan.defsim.core.ProgressListener;
import com.pelvivan.defsim.core.TestManager;
import com.pelvivan.defsim.core.TestResult;
import com.pelvivan.defsim.ui.AboutDialog;
import com.pelvivan.defsim.ui.AboutPanel;
import com.pelvivan.defsim.ui.InputVectorPanel;
import com.pelvivan.defsim.ui.LogFrame;
import com.pelvivan.defsim.ui.ResultWindowManager;
import com.pelvivan.defsim.ui.ResultsSink;
import com.pelvivan.defsim.ui.SaveResultsDialog;
import com.pelvivan.defsim.ui.SchematicPanel;
import com.pelvivan.defsim.ui.SimulationPanel;
import com.pelvivan.defsim.ui.settings.DeviceSettingsPanel;
import com.pelvivan.defsim.ui.settings.GeneralSettingsPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import model.base.InputVector;

public final class MainFrame extends JFrame implements MainContext, ProgressListener, ResultsSink {

	/**
	 * Used as the frame title; showMessage's parameter of the same name shadows it.
	 */
	private static final String title = "DefSim by Pelvivan";

	/**
	 * Right side of the status bar; holds free text about the last action or device.
	 */
	protected JLabel messageLabel = new JLabel();
	/**
	 * Left side of the status bar showing Initializing, Running, Ready or Error; the constructor
	 * replaces this instance.
	 */
	private JLabel stateLabel = new JLabel();

	private JMenuBar menuBar = new JMenuBar();
	private JToolBar toolBar = new JToolBar("Common toolbar");

	private JMenu fileMenu = new JMenu("File");
	private JMenuItem saveAllItem = new JMenuItem("Save All Results...");
	private JMenuItem printAllItem = new JMenuItem("Print All Results...");
	private JMenuItem exitItem = new JMenuItem("Exit");

	private JMenu optionsMenu = new JMenu("Options");
	private JMenu windowMenu = new JMenu("Window");
	private JRadioButtonMenuItem defectsOnTopItem = new JRadioButtonMenuItem("Fault Table: Defects on Top");
	/**
	 * Vectors on top is selected at start, which matches an untransposed fault table.
	 */
	private JRadioButtonMenuItem vectorsOnTopItem = new JRadioButtonMenuItem("Fault Table: Vectors on Top", true);

	private JCheckBoxMenuItem logWindowItem = new JCheckBoxMenuItem("Log Window");
	private JMenuItem preferencesItem = new JMenuItem("Preferences...");
	private JMenuItem minimizeAllItem = new JMenuItem("Minimize All");
	private JMenuItem closeAllItem = new JMenuItem("Close All");
	private JMenuItem closeSavedItem = new JMenuItem("Close Saved");

	private JMenu helpMenu = new JMenu("Help");
	private JMenuItem aboutItem = new JMenuItem("About...");

	private JPanel southPanel;

	protected SchematicPanel schematicPanel;
	protected SimulationPanel leftView;
	protected InputVectorPanel rightView;

	/**
	 * Either args[0] or the current directory with a trailing separator; module and circuit paths
	 * are appended to it directly.
	 */
	protected String workingDir;
	protected Properties settings;
	protected CircuitStore circuitStore;
	protected TestManager deviceController;
	protected ResultWindowManager resultsManager;
	/**
	 * Field initialisers run before the constructor body, so the log handler exists when
	 * initLogging attaches it; the frame passed in is not yet fully built.
	 */
	protected LogFrame logFrame = new LogFrame(getSelf());

	public MainFrame(String[] args) {
		super(title);

		// The splash panel is shown first so the later setStatus calls can report progress during
		// the slow steps.
		AboutPanel startDialog = new AboutPanel(this);
		startDialog.show();
		startDialog.setStatus("Loading...");
		// Logging is attached before initialize, so showError messages from settings or
		// TestManager setup already reach the log window.
		initLogging();
		// Must come before the menus are built, because the listeners and configureModule use
		// resultsManager and deviceController.
		initialize(args);

		startDialog.setStatus("Initializing user interface...");
		setIconImage(loadIcon("BlueBox16x16.png").getImage());
		setResizable(true);
		setSize(750, 550);

		setLocationRelativeTo(null);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		addWindowListener(new WindowListener() {
			public final void windowActivated(WindowEvent event) {
			}

			public final void windowClosed(WindowEvent event) {
			}

			// Closing the window goes through exit, which saves the settings via dispose and then
			// ends the JVM with status 0.
			public final void windowClosing(WindowEvent event) {
				exit();
			}

			public final void windowDeactivated(WindowEvent event) {
			}

			public final void windowDeiconified(WindowEvent event) {
			}

			public final void windowIconified(WindowEvent event) {
			}

			public final void windowOpened(WindowEvent event) {
			}
		});

		exitItem.setMnemonic('X');
		exitItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				exit();
			}
		});
		saveAllItem.setMnemonic('S');
		saveAllItem.setIcon(loadIcon("SaveAll16.gif"));
		saveAllItem.setEnabled(false);
		saveAllItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				saveAllResults();
			}
		});
		printAllItem.setMnemonic('P');
		printAllItem.setIcon(loadIcon("Print16.gif"));
		printAllItem.setEnabled(false);
		printAllItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				printAllResults();
			}
		});

		fileMenu.add(saveAllItem);
		fileMenu.add(printAllItem);
		fileMenu.addSeparator();
		fileMenu.add(exitItem);

		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(defectsOnTopItem);
		radioGroup.add(vectorsOnTopItem);
		defectsOnTopItem.setMnemonic('D');
		defectsOnTopItem.addItemListener(new ItemListener() {
			public final void itemStateChanged(ItemEvent event) {
				// Both radio listeners read the defects item. Whichever item fires, the table is
				// transposed only while defects are on top.
				resultsManager.setTransposed(defectsOnTopItem.isSelected());
			}
		});
		vectorsOnTopItem.setMnemonic('V');
		vectorsOnTopItem.addItemListener(new ItemListener() {
			public final void itemStateChanged(ItemEvent event) {
				resultsManager.setTransposed(defectsOnTopItem.isSelected());
			}
		});
		logWindowItem.setMnemonic('L');
		logWindowItem.addItemListener(new ItemListener() {
			public final void itemStateChanged(ItemEvent event) {
				// Toggles the log frame; setLogWindowSelected lets the log frame keep this
				// checkbox in step when it is shown or hidden from elsewhere.
				logFrame.setVisible(logWindowItem.isSelected());
			}
		});
		preferencesItem.setMnemonic('P');
		preferencesItem.setIcon(loadIcon("Preferences16.gif"));
		preferencesItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				// A new dialog is built on each use, with general and device tabs bound to this
				// context.
				SettingsDialog settingsDialog = new SettingsDialog(MainFrame.this);
				settingsDialog.setTabs(new SettingsTab[] { new GeneralSettingsPanel(getSelf()),
						new DeviceSettingsPanel(getSelf()) });
				settingsDialog.setVisible(true);
			}
		});
		optionsMenu.add(preferencesItem);
		optionsMenu.addSeparator();
		optionsMenu.add(defectsOnTopItem);
		optionsMenu.add(vectorsOnTopItem);
		optionsMenu.addSeparator();
		optionsMenu.add(logWindowItem);

		minimizeAllItem.setMnemonic('M');
		// The Window items start disabled; setResults enables them once result windows exist.
		minimizeAllItem.setEnabled(false);
		minimizeAllItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				resultsManager.minimizeAll();
			}
		});
		closeAllItem.setMnemonic('C');
		closeAllItem.setEnabled(false);
		closeAllItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				resultsManager.closeAll();
			}
		});
		closeSavedItem.setMnemonic('S');
		closeSavedItem.setEnabled(false);
		closeSavedItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				resultsManager.closeSaved();
			}
		});

		// These three items must stay at indices 0 to 2, because setResults deletes everything
		// after index 2 when it rebuilds the per-window entries.
		windowMenu.add(minimizeAllItem);
		windowMenu.add(closeAllItem);
		windowMenu.add(closeSavedItem);

		aboutItem.setMnemonic('A');
		aboutItem.setIcon(loadIcon("About16.gif"));
		aboutItem.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				AboutDialog dialog = new AboutDialog();
				dialog.setLocationRelativeTo(MainFrame.this);
				dialog.setVisible(true);
			}
		});
		helpMenu.add(aboutItem);

		fileMenu.setMnemonic('F');
		optionsMenu.setMnemonic('O');
		windowMenu.setMnemonic('W');
		helpMenu.setMnemonic('H');

		menuBar.add(fileMenu);
		menuBar.add(optionsMenu);
		menuBar.add(windowMenu);
		menuBar.add(helpMenu);
		setJMenuBar(menuBar);

		helpMenu.add(aboutItem);

		menuBar.add(helpMenu);

		getContentPane().setLayout(new BorderLayout());

		southPanel = new JPanel();
		southPanel.setLayout(new BoxLayout(southPanel, BoxLayout.X_AXIS));
		southPanel.setBorder(new EmptyBorder(2, 2, 2, 2));

		messageLabel.setBorder(new EmptyBorder(0, 5, 0, 0));

		stateLabel = new JLabel("Ready");
		stateLabel.setBorder(new EmptyBorder(0, 5, 0, 0));

		JPanel messagePanel = new JPanel();
		messagePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		messagePanel.setLayout(new GridLayout(1, 1));

		JPanel innerPanel = new JPanel();
		innerPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
		innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.X_AXIS));
		innerPanel.add(messageLabel);
		messagePanel.add(innerPanel);

		JPanel statePanel = new JPanel();
		statePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		statePanel.setLayout(new GridLayout(1, 1));
		statePanel.add(stateLabel);
		// Fixing minimum, maximum and preferred width at 120 px keeps BoxLayout from stretching
		// the state cell, so the message cell takes the remaining width.
		statePanel.setMinimumSize(new Dimension(120, statePanel.getMinimumSize().height));
		statePanel.setMaximumSize(new Dimension(120, statePanel.getMaximumSize().height));
		statePanel.setPreferredSize(new Dimension(120, statePanel.getPreferredSize().height));

		southPanel.add(statePanel);
		southPanel.add(Box.createHorizontalStrut(5));
		southPanel.add(messagePanel);

		schematicPanel = new SchematicPanel(getSelf());
		leftView = new SimulationPanel(getSelf(), schematicPanel);
		rightView = new InputVectorPanel(getSelf());

		leftView.setBorder(new BevelBorder(BevelBorder.LOWERED));
		rightView.setBorder(new BevelBorder(BevelBorder.LOWERED));

		JSplitPane splitPane = new JSplitPane();
		splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
		splitPane.setDividerSize(10);
		splitPane.setLeftComponent(leftView);
		splitPane.setRightComponent(rightView);
		// getWidth() is 750 after setSize, so the divider starts at 525 px, leaving about 225 px
		// for the vector panel.
		splitPane.setDividerLocation(getWidth() - 225);

		toolBar.setFloatable(false);

		getContentPane().add(BorderLayout.SOUTH, southPanel);
		getContentPane().add(BorderLayout.CENTER, splitPane);
		getContentPane().add(BorderLayout.NORTH, toolBar);

		// The frame is made visible before device discovery, so discovery errors appear over it
		// while the splash is still up.
		setVisible(true);

		startDialog.pause(1000);
		startDialog.setStatus("Looking for DefSim devices...");
		searchDevices();

		startDialog.setStatus("Loading circuit info...");
		clearViews();
		// The listener is registered last, after the views are loaded, so run callbacks only reach
		// a fully built frame.
		deviceController.setListener(this);
		startDialog.hide();
		requestFocus();
	}

	protected final MainFrame getSelf() {
		return this;
	}

	public final JFrame getFrame() {
		return this;
	}

	public final String getWorkingDir() {
		return workingDir;
	}

	public final ImageIcon loadIcon(String fileName) {
		// The path is built from Constants.imagesDir alone, not from the working directory.
		return new ImageIcon(Constants.imagesDir + fileName);
	}

	public final Properties getSettings() {
		return settings;
	}

	public final String getProperty(String propName) {
		return settings.getProperty(propName);
	}

	/**
	 * A missing key, or any value other than "true" in any letter case, reads as false.
	 */
	private boolean isPropertyTrue(String propName) {
		String propValue = getProperty(propName);
		if (propValue == null) {
			return false;
		} else {
			return propValue.equalsIgnoreCase("true");
		}
	}

	public final TestManager getDeviceController() {
		return deviceController;
	}

	public final void configureModule() {
		// The XOR calls useBuiltIn only when the wanted mode differs from the current one. For
		// example, useExternalModule=true on a built-in controller gives builtIn=false, and true ^
		// false switches it over.
		boolean builtIn = !isPropertyTrue("useExternalModule");
		if (builtIn ^ deviceController.isBuiltIn()) {
			deviceController.useBuiltIn(builtIn);
		}
		if (!builtIn) {
			// An explicit defsim.path.specific takes priority; otherwise the module is expected
			// under workingDir plus Constants.moduleDir.
			String specificPath = getProperty("defsim.path.specific");
			if (specificPath != null) {
				deviceController.setCmdLinePath(specificPath);
			} else {
				deviceController.setCmdLinePath(getWorkingDir() + Constants.moduleDir);
			}
		}
	}

	public final CircuitStore getCircuitStore() {
		return circuitStore;
	}

	public final Circuit getSession() {
		// The selected circuit in the simulation panel serves as the session circuit.
		return leftView.getSelectedCircuit();
	}

	public final InputVector[] getCircuits() {
		return rightView.getVectors();
	}

	public final JLabel getMessageLabel() {
		return messageLabel;
	}

	@Override
	public final void dispose() {
		// Settings are written before the frame is released on every dispose, whether it comes
		// from exit or elsewhere.
		saveSettings();
		super.dispose();
	}

	public final void exit() {
		dispose();
		System.exit(0);
	}

	// ///////////////////////////////////////////////////////////////
	// ////////////// Initialization methods /////////////////////////
	// ///////////////////////////////////////////////////////////////
	private void initLogging() {
		// Every log call goes to the "core" logger, so this handler mirrors all frame messages in
		// the log window, starting with the host details below.
		Logger coreLogger = Logger.getLogger("core");
		coreLogger.addHandler(logFrame.getHandler());

		logSystemProperty("os.name");
		logSystemProperty("os.arch");
		logSystemProperty("os.version");
		logSystemProperty("java.vm.name");
		logSystemProperty("java.vm.vendor");
		logSystemProperty("java.vm.version");
	}

	private void initialize(String[] args) {
		// An empty or missing first argument falls back to the current directory. For example,
		// running from /work/defsim gives the absolute file /work/defsim/., whose parent
		// /work/defsim plus the separator becomes the working directory.
		setWorkingDir((args != null && args.length != 0 && !args[0].equals("")) ? args[0] : (new File("."))
				.getAbsoluteFile().getParent()
				+ System.getProperty("file.separator"));

		// When the file cannot be read, a new Properties is seeded with workingDir. A loaded file
		// keeps whatever workingDir value it already had.
		if (!loadSettings()) {
			settings = new Properties();
			settings.setProperty("workingDir", workingDir);
		}

		JFrame.setDefaultLookAndFeelDecorated(true);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		String circuitFileName = getWorkingDir() + Constants.circuitsDir + "circuits.xml";
		// The default file is set before getInstance, so the store is obtained only after its file
		// name is known.
		CircuitStore.setDefaultFile(circuitFileName);
		circuitStore = CircuitStore.getInstance();

		resultsManager = new ResultWindowManager(getSelf());
		resultsManager.addListener(this);

		try {
			deviceController = new TestManager();
		} catch (DefsimException de) {
			// The error is shown first and then rethrown unchecked, so it reaches the fatal
			// handler in main and startup stops.
			showError(de, "Can't initialize core functionality");
			throw new RuntimeException(de);
		}

		// Runs last, because it needs both the loaded settings and the controller.
		configureModule();
	}

	private void setWorkingDir(String workingDir) {
		this.workingDir = workingDir;
	}

	public final void searchDevices() {
		try {
			// Controls are disabled while devices are refreshed. The finally block turns them back
			// on whether discovery succeeds or fails.
			stateLabel.setText("Initializing");
			messageLabel.setText("Checking for defsim devices...");
			setControlsEnabled(false);
			deviceController.refreshDevices();
			if (deviceController.getDeviceCount() == 0) {
				// An empty device list is handled like a discovery error: the status bar shows
				// Error and running stays disabled.
				throw new DefsimException("No DefSim devices found");
			}
			// Only the first device found is ever selected; the user is not offered a choice here.
			Device selectedDevice = deviceController.getDevice(0);
			deviceController.selectDevice(selectedDevice);
			leftView.setRunEnabled(true);
			messageLabel.setText("Defsim device selected: " + selectedDevice.name);
		} catch (DefsimException e) {
			showError(e, "Error while requesting list of devices");
			stateLabel.setText("Error");
			messageLabel.setText("No DefSim devices available...");
			leftView.setRunEnabled(false);
		} finally {
			setControlsEnabled(true);
		}
	}

	private boolean loadSettings() {
		settings = new Properties();
		try {
			// This relative path resolves against the process's current directory, not against
			// workingDir.
			FileInputStream in = new FileInputStream("config/system.properties");
			settings.load(in);
			in.close();
			return true;
		} catch (IOException ioe) {
			return false;
		}
	}

	/**
	 * Write failures are ignored, so closing never fails because of settings; the store comment is
	 * empty.
	 */
	private void saveSettings() {
		try {
			FileOutputStream out = new FileOutputStream("config/system.properties");
			settings.store(out, "");
			out.close();
		} catch (IOException ioe) {
		}
	}

	public final void notifyFinished() {
		// A null result is turned into an exception so it takes the same error path. The finally
		// block refreshes run state even on that early return, and only success sets the message
		// and opens a result window.
		TestResult results = null;
		try {
			results = deviceController.getResults();
			if (results == null) {
				throw new DefsimException("No results returned");
			}
			log(Level.INFO, results.getFullReport());
		} catch (DefsimException e) {
			showError(e, "Can't get results");
			return;
		} finally {
			updateRunState();
		}
		messageLabel.setText("Experiment finished sucessfully");
		resultsManager.addResult(results);
	}

	public final void notifyError(DefsimException error) {
		// A failed run may still leave a partial report to log. Any exception while fetching or
		// logging it, including a null result, is swallowed so the failure dialog still appears.
		updateRunState();
		try {
			log(Level.INFO, deviceController.getResults().getFullReport());
		} catch (Exception ex) {
			// nothing
		}
		messageLabel.setText("Experiment failed");
		showError(error, "Experiment failed");
		updateRunState();
	}

	public final void setResults(ResultWindowManager resultsManager) {
		// The count check uses the manager passed in. Menu items beyond the three fixed ones are
		// removed from the end first, so the indices still to be removed do not shift.
		boolean hasResults = resultsManager.getWindowCount() > 0;
		saveAllItem.setEnabled(hasResults);
		printAllItem.setEnabled(hasResults);

		minimizeAllItem.setEnabled(hasResults);
		closeAllItem.setEnabled(hasResults);
		closeSavedItem.setEnabled(resultsManager.hasSaved());

		for (int i = windowMenu.getItemCount() - 1; i > 2; i--) {
			windowMenu.remove(i);
		}
		if (hasResults) {
			// The separator is added only when there is at least one window. An empty list leaves
			// just the three fixed items.
			windowMenu.addSeparator();
		}
		for (int i = 0; i < this.resultsManager.getWindowCount(); i++) {
			final int windowIndex = i;
			// The loop index is copied into a final local and then into the action's own field, so
			// each menu item brings its own window to front.
			JMenuItem item = new JMenuItem(new AbstractAction(this.resultsManager.getWindowTitle(i)) {
				private int index;
				{
					this.index = windowIndex;
				}

				public final void actionPerformed(ActionEvent event) {
					MainFrame.this.resultsManager.bringToFront(index);
				}
			});
			windowMenu.add(item);
		}
	}

	public final void updateRunState() {
		// Run state comes from the controller, not from the callbacks. Controls, the run button
		// and the state text follow it, and they are refreshed after each callback.
		boolean running = deviceController.isExecutorRunning();
		setControlsEnabled(!running);
		leftView.setRunning(running);
		stateLabel.setText(running ? "Running" : "Ready");
	}

	private void setControlsEnabled(boolean enabled) {
		leftView.setPanelEnabled(enabled);
		rightView.setAllEnabled(enabled);
		// The schematic panel is passed true, so it stays enabled whatever the flag is.
		ComponentEnabler.setEnabled(schematicPanel, true);
		menuBar.setEnabled(enabled);
		fileMenu.setEnabled(enabled);
		optionsMenu.setEnabled(enabled);
		windowMenu.setEnabled(enabled);
		helpMenu.setEnabled(enabled);
		repaint();
	}

	public final void clearViews() {
		// Refreshes all three views from current data: the defect view, the reloaded input vectors
		// and the schematic images.
		leftView.updateForSelectedCircuit();
		rightView.reload();
		schematicPanel.loadImages();
	}

	// ///////////////////////////////////////////////////////////
	// ////////////////////// Utility methods ////////////////////
	// ///////////////////////////////////////////////////////////
	public final void showError(Exception e, String note) {
		// The cause's toString is appended to the message. The stack trace goes to stderr, and the
		// note becomes the dialog title.
		String message = e.getMessage();
		Throwable cause = e.getCause();
		if (cause != null) {
			message += ("\n[Cause: " + cause.toString() + "]");
		}
		e.printStackTrace();
		showMessage(message, note);
	}

	public final void showMessage(String message, String title) {
		// An empty title falls back to "Error". The text is logged as SEVERE before the dialog
		// blocks, and the dialog always uses the error icon even for plain messages.
		if ("".equals(title)) {
			title = "Error";
		}
		log(Level.SEVERE, title + ":" + message);
		JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public final void setLogWindowSelected(boolean selected) {
		logWindowItem.setSelected(selected);
	}

	private void saveAllResults() {
		// Passes the manager to a new save dialog for this frame; the dialog takes over from here.
		new SaveResultsDialog(this, getSelf()).setResults(resultsManager);
	}

	private void printAllResults() {
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		// One print dialog covers all windows. Cancelling it prints nothing.
		if (!printerJob.printDialog()) {
			return;
		}
		for (int i = 0; i < resultsManager.getWindowCount(); i++) {
			// Each window is printed as a separate job named after its title. After a failure the
			// user is asked whether to go on, and No skips the remaining windows.
			Printable printable = resultsManager.getPrintable(i);
			printerJob.setJobName("Printing: " + resultsManager.getWindowTitle(i));
			printerJob.setPrintable(printable);
			try {
				printerJob.print();
			} catch (PrinterException pe) {
				showError(pe, "Error during printing all results");
				if (JOptionPane.showConfirmDialog(MainFrame.this, "Continue printing?", "Print all results",
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return;
				}
			}
		}
	}

	private void logSystemProperty(String key) {
		log(Level.INFO, key + ": " + System.getProperty(key));
	}

	private static void log(Level level, String message) {
		// Static so that any code in the class can log to the same "core" logger that initLogging
		// connected to the log window.
		Logger.getLogger("core").log(level, message);
	}
}
