/*
 * Builds the main application window and routes the program's work through it. The constructor
 * shows a splash, sets up logging and reads settings, creates the core controller, then builds the
 * menus, a three-cell status bar and a split pane of experiment and vector panels. After that it
 * checks for updates and probes for devices. Settings live in one Properties object that is read
 * from and written back to config/system.properties. The frame registers itself with both the core
 * controller and the result window manager, so experiment outcomes and result-window changes come
 * back here to update menus, labels and the log.
 */
package com.pelvivan.defsim;

import com.pelvivan.common.loader.AppDirectory;
import com.pelvivan.common.settings.ui.SettingsDialog;
import com.pelvivan.common.settings.ui.SettingsPage;
import com.pelvivan.common.ui.ComponentUtils;
import com.pelvivan.common.ui.HtmlMessageDialog;
import com.pelvivan.common.update.VersionInfo;
import com.pelvivan.common.update.VersionManager;
import com.pelvivan.defsim.core.CircuitParser;
import com.pelvivan.defsim.core.Circuit;
import com.pelvivan.defsim.core.CoreController;
import com.pelvivan.defsim.core.DeviceEntry;
import com.pelvivan.defsim.core.ExecutionException;
import com.pelvivan.defsim.core.ExecutionListener;
import com.pelvivan.defsim.core.Settings;
import com.pelvivan.defsim.core.SimulationResult;
import com.pelvivan.defsim.device.DefsimDevice;
import com.pelvivan.defsim.ui.AboutDialog;
import com.pelvivan.defsim.ui.ExperimentPanel;
import com.pelvivan.defsim.ui.LogWindow;
import com.pelvivan.defsim.ui.ResultWindowManager;
import com.pelvivan.defsim.ui.SaveAllDialog;
import com.pelvivan.defsim.ui.SchematicsPanel;
import com.pelvivan.defsim.ui.SelectionListener;
import com.pelvivan.defsim.ui.SplashWindow;
import com.pelvivan.defsim.ui.VectorEditorPanel;
import com.pelvivan.defsim.ui.settings.DeviceSettingsPage;
import com.pelvivan.defsim.ui.settings.GeneralSettingsPage;

import model.base.BitVector;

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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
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

/**
 * Gets experiment callbacks through onExperimentFinished and onExperimentFailed, and result-window
 * changes through notifySelected. Both paths end in refreshState or in rebuilding the menus.
 */
public class MainFrame extends JFrame implements MainView, ExecutionListener, SelectionListener {
    /**
     * Created in initCore and null until then, so applySettings, refreshState and findDevices must
     * not run before the constructor has passed initCore.
     */
    protected CoreController core;
    /**
     * Created in initCore before any menu listener can fire. Its window count decides which File
     * and Window items notifySelected enables.
     */
    protected ResultWindowManager resultsManager;

    // общие параметры
    private static final String TITLE = "DefSim by Example Labs";

    // компоненты интерфейса
    protected JLabel statusLabel = new JLabel("");
    /**
     * Shows Initializing during startup checks, then Running or Ready as set by refreshState.
     */
    private JLabel stateLabel = new JLabel("Unknown...");
    /**
     * Holds the selected device's name, or is empty when no device is selected.
     */
    private JLabel deviceLabel = new JLabel();

    private JMenuBar menuBar = new JMenuBar();
    private JToolBar toolBar = new JToolBar("Common toolbar");
    private JMenu fileMenu = new JMenu("File");
    private JMenuItem saveAllItem = new JMenuItem("Save All Results...");
    private JMenuItem printAllItem = new JMenuItem("Print All Results...");
    private JMenuItem exitItem = new JMenuItem("Exit");
    private JMenu optionsMenu = new JMenu("Options");
    private JMenu windowMenu = new JMenu("Window");
    /**
     * Paired with vectorsOnTopItem in one ButtonGroup, so exactly one of the two is selected; the
     * vectors item starts selected.
     */
    private JRadioButtonMenuItem defectsOnTopItem = new JRadioButtonMenuItem("Fault Table: Defects on Top");
    private JRadioButtonMenuItem vectorsOnTopItem = new JRadioButtonMenuItem("Fault Table: Vectors on Top", true);

    /**
     * Kept in step with the log window through setLogWindowSelected; its item listener shows or
     * hides that window.
     */
    private JCheckBoxMenuItem logWindowItem = new JCheckBoxMenuItem("Log Window");
    private JMenuItem preferencesItem = new JMenuItem("Preferences...");
    private JMenuItem minimizeAllItem = new JMenuItem("Minimize All");
    private JMenuItem closeAllItem = new JMenuItem("Close All");
    private JMenuItem closeSavedItem = new JMenuItem("Close Saved");
    private JMenu helpMenu = new JMenu("Help");
    private JMenuItem aboutItem = new JMenuItem("About...");

    private JPanel statusPanel;
    /**
     * Also handed to the ExperimentPanel, and setControlsEnabled never disables it.
     */
    protected SchematicsPanel schematicsPanel;
    protected ExperimentPanel experimentPanel; // таблица с результатами эксперимента
    protected VectorEditorPanel patternPanel; // панель редактирования векторов
    /**
     * Set by initEnvironment before initCore runs, which uses it for the default workingDir and
     * for the circuits file path.
     */
    private String installPath; // путь, по которому установлена программа
    /**
     * If the properties file cannot be read, this starts empty except for workingDir.
     */
    protected Properties settings; // настройки приложения

    // парсер с библиотекой схем
    protected CircuitParser circuitLibrary;
    /**
     * Built during field initialization, before the constructor body runs, so initEnvironment can
     * attach its handler to the core logger right away.
     */
    protected LogWindow logWindow = new LogWindow(getMainFrame());

    /** Held so that the logger, and the log window's handler on it, is not garbage collected. */
    private static final Logger CORE_LOGGER = Logger.getLogger("core");

    /**
     * Order matters here: initEnvironment must set installPath before initCore, and initCore must
     * create the core and result manager before the panels, the listeners and findDevices use
     * them.
     */
    public MainFrame(String[] args) {
    	super(TITLE);
    	SplashWindow splash = new SplashWindow(this);
    	splash.showSplash();
    	splash.setMessage("Loading...");
    	initEnvironment();
    	initCore();
    	splash.setMessage("Initializing user interface...");
    	
        JFrame.setDefaultLookAndFeelDecorated(true);    	
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setIconImage(loadIcon("BlueBox16x16.png").getImage());
        setResizable(true);
        setSize(750, 550);
        setLocationRelativeTo(null);
        JFrame.setDefaultLookAndFeelDecorated(false);
        
        // перехватываем закрытие окна
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // Only windowClosing does anything. Sending it to exit runs dispose, which writes the
        // settings, and then ends the whole process with System.exit.
        this.addWindowListener(new WindowListener() {
            public final void windowActivated(WindowEvent e) {
            }

            public final void windowClosed(WindowEvent e) {
            }

            public final void windowClosing(WindowEvent e) {
                // это сделано, чтобы сохранить настройки перед выходом
                MainFrame.this.exit();
            }

            public final void windowDeactivated(WindowEvent e) {
            }

            public final void windowDeiconified(WindowEvent e) {
            }

            public final void windowIconified(WindowEvent e) {
            }

            public final void windowOpened(WindowEvent e) {
            }
        });

        // пункты файлового меню
        exitItem.setMnemonic('X');
        exitItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                // вызываем исходное закрытие окна
                exit();
            }
        });

        saveAllItem.setMnemonic('S');
        saveAllItem.setIcon(loadIcon("SaveAll16.gif"));
        // Stays disabled until notifySelected sees at least one result window; the same applies to
        // the print item and to the Window menu items.
        saveAllItem.setEnabled(false);

        saveAllItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                saveAllResults();
            }
        });
        printAllItem.setMnemonic('P');
        printAllItem.setIcon(loadIcon("Print16.gif"));
        printAllItem.setEnabled(false);

        printAllItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                printAllResults();
            }
        });

        fileMenu.add(saveAllItem);
        fileMenu.add(printAllItem);
        fileMenu.addSeparator();
        fileMenu.add(exitItem);

        // пункты меню Options
        // вид таблицы с тестами
        ButtonGroup viewGroup = new ButtonGroup();
        // The group keeps the two fault table items mutually exclusive. Both listeners pass the
        // same value, whether defectsOnTopItem is selected, to the result manager.
        viewGroup.add(defectsOnTopItem);
        viewGroup.add(vectorsOnTopItem);
        defectsOnTopItem.setMnemonic('D');
        defectsOnTopItem.addItemListener(new ItemListener() {
            public final void itemStateChanged(ItemEvent e) {
                resultsManager.setTransposed(defectsOnTopItem.isSelected());
            }
        });
        vectorsOnTopItem.setMnemonic('V');
        vectorsOnTopItem.addItemListener(new ItemListener() {
            public final void itemStateChanged(ItemEvent e) {
                resultsManager.setTransposed(defectsOnTopItem.isSelected());
            }
        });

        logWindowItem.setMnemonic('L');
        logWindowItem.addItemListener(new ItemListener() {
            public final void itemStateChanged(ItemEvent e) {
                logWindow.setVisible(logWindowItem.isSelected());
            }
        });

        preferencesItem.setMnemonic('P');
        preferencesItem.setIcon(loadIcon("Preferences16.gif"));
        // Each time it opens, a new dialog is built with fresh general and device settings pages.
        preferencesItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
            	SettingsDialog wnd = new SettingsDialog(MainFrame.this);
            	wnd.setPages(new SettingsPage[] {
            		new GeneralSettingsPage(getMainFrame()),
            		new DeviceSettingsPage(getMainFrame())
            	});
            	wnd.setVisible(true);
            }
        });
        optionsMenu.add(preferencesItem);
        optionsMenu.addSeparator();
        optionsMenu.add(defectsOnTopItem);
        optionsMenu.add(vectorsOnTopItem);
        optionsMenu.addSeparator();
        optionsMenu.add(logWindowItem);

        // пункты меню Window
        minimizeAllItem.setMnemonic('M');
        minimizeAllItem.setEnabled(false);
        minimizeAllItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
                resultsManager.minimizeAll();
            }
        });

        closeAllItem.setMnemonic('C');
        closeAllItem.setEnabled(false);
        closeAllItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
            	resultsManager.closeAll();
            }
        });

        closeSavedItem.setMnemonic('S');
        closeSavedItem.setEnabled(false);
        closeSavedItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
            	resultsManager.closeSaved();
            }
        });

        // These three items are the fixed part of the Window menu. notifySelected keeps indices 0
        // to 2 and rebuilds everything after them.
        windowMenu.add(minimizeAllItem);
        windowMenu.add(closeAllItem);
        windowMenu.add(closeSavedItem);
        // пункты меню Help
        aboutItem.setMnemonic('A');
        aboutItem.setIcon(loadIcon("About16.gif"));
        aboutItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent ae) {
            	AboutDialog aboutBox = new AboutDialog(MainFrame.this);

            	aboutBox.setLocationRelativeTo(MainFrame.this);
                aboutBox.setVisible(true);
            }
        });

        helpMenu.add(aboutItem);

        // сборка меню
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

        // строка состояния
        statusPanel = new JPanel();
        statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.X_AXIS));
        statusPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
        statusLabel.setBorder(new EmptyBorder(0, 5, 0, 0));
        stateLabel.setBorder(new EmptyBorder(0, 5, 0, 0));
        deviceLabel.setBorder(new EmptyBorder(0, 5, 0, 0));

        JPanel statusCell = new JPanel();
        statusCell.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        statusCell.setLayout(new GridLayout(1, 1));
        statusCell.add(statusLabel);

        JPanel stateCell = new JPanel();
        stateCell.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        stateCell.setLayout(new GridLayout(1, 1));
        stateCell.add(stateLabel);
        // Both fixed-width cells take the state cell's preferred height plus 2 pixels. Fixing
        // minimum, maximum and preferred size stops BoxLayout from stretching them, so only the
        // middle status cell grows with the window.
        int height = stateCell.getPreferredSize().height + 2;
        stateCell.setMinimumSize(new Dimension(120, height));
        stateCell.setMaximumSize(new Dimension(120, height));
        stateCell.setPreferredSize(new Dimension(120, height));

        JPanel deviceCell = new JPanel();
        deviceCell.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
        deviceCell.setLayout(new GridLayout(1, 1));
        deviceCell.add(deviceLabel);
        deviceCell.setMinimumSize(new Dimension(100, height));
        deviceCell.setMaximumSize(new Dimension(100, height));
        deviceCell.setPreferredSize(new Dimension(100, height));
        statusPanel.add(stateCell);
        statusPanel.add(Box.createHorizontalStrut(5));
        statusPanel.add(statusCell);
        statusPanel.add(Box.createHorizontalStrut(5));
        statusPanel.add(deviceCell);

        // таблицы
        schematicsPanel = new SchematicsPanel(getMainFrame());
        experimentPanel = new ExperimentPanel(getMainFrame(), schematicsPanel);
        patternPanel = new VectorEditorPanel(getMainFrame());

        experimentPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
        patternPanel.setBorder(new BevelBorder(BevelBorder.LOWERED));

        JSplitPane splitPane = new JSplitPane();
        splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        splitPane.setDividerSize(10);
        // A weight of 1.0 gives all extra width to the experiment panel when the frame is resized.
        splitPane.setResizeWeight(1.0);
        splitPane.setLeftComponent(experimentPanel);
        splitPane.setRightComponent(patternPanel);
        // With the initial width of 750 this puts the divider at 525 pixels, so the vector panel
        // gets the remaining 225 pixels less the 10-pixel divider.
        splitPane.setDividerLocation(getWidth() - 225);

        toolBar.setFloatable(false);
        getContentPane().add(BorderLayout.SOUTH, statusPanel);
        getContentPane().add(BorderLayout.CENTER, splitPane);
        getContentPane().add(BorderLayout.NORTH, toolBar);
        // The frame is shown before the update check and device probe, so their dialogs have a
        // visible parent.
        setVisible(true);
    	
    	splash.hideAfter(1000);
    	
    	checkForUpdates();
    	
    	splash.setMessage("Looking for DefSim devices...");
    	findDevices();
    	splash.setMessage("Loading circuit info...");
    	refreshViews();
    	// The frame is registered as listener only after devices and views are loaded, so
    	// experiment callbacks cannot reach a half-built UI.
    	core.setFrame(this); // принимаем сообщения от ядра
    	
    	splash.hideSplash();
    	requestFocus();
    }
        
    /**
     * Returns quietly when fetchVersion gives null. Otherwise it shows a modal dialog whenever the
     * reported version string differs at all from the built-in one. Both the version and the
     * download link are HTML-escaped before they are placed in the markup and the href attribute.
     */
    private void checkForUpdates() {
        stateLabel.setText("Initializing");
        statusLabel.setText("Checking for new version of DefSim Personal...");
        VersionManager mgr = new VersionManager("https://updates.example/version.txt");
    	VersionInfo latest = mgr.fetchVersion();
    	if (latest == null) {
    		return;
    	}
    	String version = latest.getVersion();    	
    	if (!version.equals(Settings.VERSION)) {
    		String downloadUrl = escapeHtml(latest.getDownloadUrl());
    		HtmlMessageDialog wnd = new HtmlMessageDialog("Update", 
    			"<html><body>DefSim Personal v" + escapeHtml(version) + " is available!<br>" +
    			"Please follow the link to download a new version:<br>" +
    			"<font class=\"link\"><a href=\"" + downloadUrl + "\">" + downloadUrl + "</a></font>" +
    			"</body></html>", this);
    		wnd.setLocationRelativeTo(this);
    		wnd.setModal(true);
    		wnd.setVisible(true);
    	}
    }

    /**
     * String.valueOf turns null into the text null instead of throwing. Each of the five
     * characters is replaced and everything else is copied, so a&b<c> becomes a&amp;b&lt;c&gt;.
     */
    private static String escapeHtml(String text) {
        String s = String.valueOf(text);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Used in field initializers and anonymous listeners, where a bare this would not refer to the
     * frame.
     */
    protected final MainFrame getMainFrame() {
        return this;
    }

    public final JFrame getFrame() {
        return this;
    }

    public final String getInstallPath() {
        return installPath;
    }

    /**
     * Prefixes Settings.IMAGES_PATH and turns backslashes into slashes, since class resource paths
     * use forward slashes. A null or empty name gives null. A missing resource prints to stderr
     * and returns an icon built from an empty byte array, so callers such as setIconImage still
     * get a non-null icon.
     */
    public final ImageIcon loadIcon(String name) {
        if ((name == null) || (name.length() == 0)) {
            return null;
        } else {
            name = Settings.IMAGES_PATH + name;
            name = name.replace('\\', '/');
            URL location = MainFrame.class.getResource(name);

            if (location == null) {
                System.err.println("Image not found: " + name);
                return new ImageIcon(new byte[0]);
            } else {
                return new ImageIcon(location);
            }
        }
    }

    public final Properties getSettings() {
        return settings;
    }

    /**
     * Returns null when the key is absent.
     */
    public final String getSetting(String key) {
        return settings.getProperty(key);
    }

    /**
     * Only a value equal to true, ignoring case, counts as enabled; a missing key or any other
     * text gives false.
     */
    public final boolean isSettingEnabled(final String key) {
        final String value = getSetting(key);
        return (value == null) ? false : value.equalsIgnoreCase("true");
    }

    public final CoreController getCore() {
        return core;
    }

    /**
     * The XOR is true only when the wanted mode differs from the core's current one, so
     * setUsesSimulator runs only on a change. Internal mode is used unless useExternalModule is
     * true. In internal mode a missing or non-numeric packetSize or delay falls back to 32 or 10,
     * so packetSize=abc gives 32.
     */
    public final void applySettings() {
        boolean useInternal = !isSettingEnabled(Settings.KEY_USE_EXTERNAL_MODULE);
        if (useInternal ^ core.usesSimulator()) {
            core.setUsesSimulator(useInternal);
        }

        if (useInternal) {
            // извлекаем настройки
            try {
                // размер пакета
                String s = getSetting(Settings.KEY_PACKET_SIZE);
                // Turning a missing key into a NumberFormatException sends it to the same default
                // branch as bad text.
                if (s == null) {
                    throw new NumberFormatException();
                }
                DefsimDevice.setPacketSize(Integer.parseInt(s));
            } catch (NumberFormatException e) {
                // в случае ошибки устанавливаем значение по умолчанию
                DefsimDevice.setPacketSize(DefsimDevice.DEFAULT_PACKET_SIZE);
            }
            try {
                // задержка
                final String s = getSetting(Settings.KEY_DELAY);
                if (s == null) {
                    throw new NumberFormatException();
                }
                DefsimDevice.setDelay(Integer.parseInt(s));
            } catch (NumberFormatException e) {
                DefsimDevice.setDelay(DefsimDevice.DEFAULT_DELAY);
            }
        } else {
            // External mode uses defsim.path.specific when it is set, and otherwise uses the
            // install path joined with Settings.MODULE_PATH.
            String s = getSetting(Settings.KEY_PATH_SPECIFIC);
            if (s != null) {
                // указываем специфический путь
                core.setCmdLinePath(s);
            } else {
                // берем путь по умолчанию
                core.setCmdLinePath(getInstallPath() + Settings.MODULE_PATH);
            }
        }
    }

    public final CircuitParser getCircuits() {
        return circuitLibrary;
    }

    public final Circuit getSelectedSetup() {
        return experimentPanel.getSelectedCircuit();
    }

    public final BitVector[] getVectorPatterns() {
        return patternPanel.getPatterns();
    }

    public final JLabel getStatusLabel() {
        return statusLabel;
    }

    /**
     * Writes the settings on every dispose, including the one that exit triggers.
     */
    @Override
    public void dispose() {
        // срабатывает при закрытии окна
        saveSettings();

        super.dispose();
    }

    public final void exit() {
        dispose();

        // выходим из приложения
        System.exit(0);
    }

    /**
     * The log window handler is attached first so that the system property lines below appear in
     * it. The install path is then found and used to load the native library.
     */
    private void initEnvironment() {
    	CORE_LOGGER.addHandler(logWindow.getLogHandler());

        logProperty("os.name");
        logProperty("os.arch");
        logProperty("os.version");
        logProperty("java.vm.name");
        logProperty("java.vm.vendor");
        logProperty("java.vm.version");
        logProperty("java.library.path");

        // находим место, откуда запущена программа
        installPath = AppDirectory.getAppDirectory(MainFrame.class);
        log(Level.INFO, "Detected path: " + getInstallPath());

        // загружаем библиотеку
        DefsimDevice.loadNativeLibrary(installPath);
        log(Level.INFO, "Native library available: " + DefsimDevice.isNativeAvailable());    	
    }
    
    /**
     * Circuits are loaded from circuits.xml under the install path's data directory. Failure to
     * build the core is shown to the user and then rethrown unchecked, which aborts the
     * constructor. applySettings runs last because it needs core.
     */
    private void initCore() {
    	if (!loadSettings()) {
    		 settings = new Properties();
    		 settings.setProperty(Settings.KEY_WORKING_DIR, installPath);
        }
     	
 		CircuitParser.init(getInstallPath() + Settings.CIRCUITS_PATH + "circuits.xml");
     	circuitLibrary = CircuitParser.getInstance();
     	resultsManager = new ResultWindowManager(getMainFrame());     	
     	resultsManager.addListener(this);

        // инициализация функционального ядра
    	try {
			core = new CoreController();
		} catch (ExecutionException e) {
			reportError(e, "Can't initialize core functionality");
			throw new RuntimeException(e);
		}
		applySettings();
    }
    
    /**
     * A null device clears the core's selection and the device label instead of failing.
     */
    public final void setSelectedDevice(DeviceEntry device) {
    	if (device != null) {
	     	core.selectDevice(device);
	        statusLabel.setText("Defsim device selected: " + device.name);
	        deviceLabel.setText(device.name);
    	} else {
    		core.selectDevice(null);
    		statusLabel.setText("No DefSim devices available...");
    		deviceLabel.setText("");
    	}
    }

    /**
     * Controls are disabled while probing. Zero devices is turned into an ExecutionException so it
     * takes the same path as a failed probe: no device selected, error shown, Run disabled. The
     * finally block re-enables the controls in every case, after whatever refreshState set.
     */
    public final void findDevices() {
        try {
            stateLabel.setText("Initializing");
            statusLabel.setText("Checking for defsim devices...");
            deviceLabel.setText("");
            setControlsEnabled(false);
            core.refreshDevices();

            if (core.getDeviceCount() == 0) {
                throw new ExecutionException("No DefSim devices found");
            }
            setSelectedDevice(core.getDevice(0));
            experimentPanel.setRunEnabled(true);
            refreshState();
        } catch (ExecutionException ex) {
            setSelectedDevice(null);
            reportError(ex, "Error while requesting list of devices");
            experimentPanel.setRunEnabled(false);
        } finally {
            setControlsEnabled(true);
        }
    }

    /**
     * The relative path resolves against the process's working directory, not installPath. Any
     * IOException, including a missing file, gives false.
     */
    private boolean loadSettings() {
        settings = new Properties();

        try {
            FileInputStream in = new FileInputStream(Settings.SYSTEM_PROPERTIES_FILE);
            settings.load(in);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A write error is logged as SEVERE and the settings stay unsaved. The config directory must
     * already exist for the file to be created.
     */
    protected final void saveSettings() {
        try {
            FileOutputStream out = new FileOutputStream(Settings.SYSTEM_PROPERTIES_FILE);
            settings.store(out, "");
            out.close();
        } catch (IOException e) {
            log(Level.SEVERE, "Can't save settings: " + e);
            return;
        }
    }

    /**
     * Null results are treated like an ExecutionException: the error is shown and the method
     * returns before adding a result window. refreshState in the finally block runs on both the
     * success path and the error path.
     */
    public final void onExperimentFinished() {
        SimulationResult results = null;

        try {
            // получаем набор результатов
            results = core.getResults();

            if (results == null) {
                throw new ExecutionException("No results returned");
            }

            // выводим результаты в журнал
            log(Level.INFO, results.getMessage());
        } catch (ExecutionException ex) {
            reportError(ex, "Can't get results");
            return;
        } finally {
        	refreshState();
        }

        statusLabel.setText("Experiment finished sucessfully");

        resultsManager.addResults(results);
    }

    /**
     * Logging a partial report is best effort. Any exception, including null results, is swallowed
     * so the error dialog still appears.
     */
    public final void onExperimentFailed(ExecutionException ex) {
        refreshState();

        try {
            // выводим результаты в журнал
            log(Level.INFO, core.getResults().getMessage());
        } catch (Exception e) {
        }

        statusLabel.setText("Experiment failed");
        reportError(ex, "Experiment failed");

        refreshState();
    }

    /**
     * Save, print, minimize and close-all depend on the window count, and close-saved depends on
     * hasSaved. Items after index 2 are removed from the end backwards so the remaining indices
     * stay valid. With two windows the menu becomes the three fixed items, a separator, and window
     * entries at indices 4 and 5.
     */
    public final void notifySelected(ResultWindowManager sender) {
        boolean hasResults = sender.getCount() > 0;
        saveAllItem.setEnabled(hasResults);
        printAllItem.setEnabled(hasResults);
        minimizeAllItem.setEnabled(hasResults);
        closeAllItem.setEnabled(hasResults);
        closeSavedItem.setEnabled(sender.hasSaved());

        // удаляем лишние пункты меню Window
        for (int i = windowMenu.getItemCount() - 1; i > 2; i--) {
            windowMenu.remove(i);
        }

        if (hasResults) {
            windowMenu.addSeparator();
        }

        for (int i = 0; i < resultsManager.getCount(); i++) {
            // Copies the loop index into a final local so the anonymous action can capture it.
            final int windowIndex = i;
            windowMenu.add(new JMenuItem(new AbstractAction(resultsManager.getWindowTitle(i)) {
                private int index;

                {
                    index = windowIndex;
                }

                public final void actionPerformed(ActionEvent ae) {
                    resultsManager.bringToFront(index);
                }
            }));
        }
    }

    public final void refreshState() {
        boolean running = core.isRunning();
        setControlsEnabled(!running);
        experimentPanel.setRunning(running);
        
        if (running) {
        	stateLabel.setText("Running");
        } else {
        	stateLabel.setText("Ready");
        }
    }

    /**
     * The schematics panel is always re-enabled, whatever b is; only the option panels and the
     * menus follow b.
     */
    public final void setControlsEnabled(boolean b) {
    	experimentPanel.setOptionsEnabled(b);
    	patternPanel.setPanelEnabled(b);
    	ComponentUtils.setEnabledRecursive(schematicsPanel, true); // всегда включено
    	menuBar.setEnabled(b);
    	fileMenu.setEnabled(b);
    	optionsMenu.setEnabled(b);
    	windowMenu.setEnabled(b);
    	helpMenu.setEnabled(b);
        repaint();
    }

    public final void refreshViews() {
    	experimentPanel.updateCircuitSelection();
        patternPanel.refreshCircuit();
        schematicsPanel.loadSchematics();
    }

    /**
     * A cause is appended on a new line, so message X with a cause becomes X followed by a
     * bracketed Cause line. The stack trace goes to stderr and the prefix becomes the dialog
     * title.
     */
    public final void reportError(Exception exception, String prefix) {
        String message = exception.getMessage();

        Throwable cause = exception.getCause();
        
        if (cause != null) {
            message = message + "\n[Cause: " + cause.toString() + "]";
        }
        
        exception.printStackTrace();
        showErrorDialog(message, prefix);
    }

    /**
     * An empty title is replaced by Error. The message is logged as SEVERE before the modal dialog
     * blocks.
     */
    public final void showErrorDialog(String errorMessage, String title) {
        if ("".equals(title)) {
            title = "Error";
        }

        log(Level.SEVERE, title + ":" + errorMessage);
        JOptionPane.showMessageDialog(this, errorMessage, title, JOptionPane.ERROR_MESSAGE);
    }

    public final void setLogWindowSelected(boolean b) {
        logWindowItem.setSelected(b);
    }

    private void saveAllResults() {
    	SaveAllDialog dialog = new SaveAllDialog(this, getMainFrame());
    	dialog.open(resultsManager);
    }

    /**
     * A single print dialog covers the whole batch, and cancelling it prints nothing. Each result
     * window is printed as its own job named after its title. On a printer error the user is asked
     * whether to go on, and any answer but Yes skips the remaining windows.
     */
    private void printAllResults() {
        PrinterJob printerJob = PrinterJob.getPrinterJob();
		if(!printerJob.printDialog()) {
			return;
		}

        for (int i = 0; i < resultsManager.getCount(); i++) {
        	Printable printable = resultsManager.getPrintable(i);
            printerJob.setJobName("Printing: " + resultsManager.getWindowTitle(i));
            printerJob.setPrintable(printable);

            try {
                printerJob.print();
            } catch (PrinterException ex) {
                reportError(ex, "Error during printing all results");
                if (JOptionPane.showConfirmDialog(this, "Continue printing?", "Print all results", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) 
                {
                    return;
                }
            }
        }
    }

    /**
     * A property that is not set is logged as null.
     */
    private void logProperty(String propertyName) {
        log(Level.INFO, propertyName + ": " + System.getProperty(propertyName));
    }

    /**
     * Every message goes to the core logger, which initEnvironment connects to the log window.
     */
    private static void log(Level level, String message) { 
    	Logger.getLogger("core").log(level, message);
    }
}
