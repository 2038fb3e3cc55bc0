/*
 * Constants shared across the application: a version string, property keys, the system properties
 * file, and resource directory paths built with the platform file separator. initTstPath derives
 * the TST directory from CIRCUITS_PATH when the interface initializes.
 */
package com.pelvivan.defsim.core;

/**
 * Interface Settings stores specific DEFSIM settings, related to driver capabilities, resources paths,
 * circuits and their params.
 */
public interface Settings {

    // DEFSIM version
    public final static String VERSION = "1.3.5";

    // auxiliary constatns
    public final static String TRUE = "true";
    public final static String KEY_WORKING_DIR = "workingDir";
    public final static String IMAGES_PATH = "/images" + System.getProperty("file.separator");
    /**
     * Starts with the separator, so the derived paths are rooted, e.g. "/resources/" and
     * "/resources/module/" where the separator is a slash.
     */
    public final static String RESOURCES_PATH = System.getProperty("file.separator") + "resources" + System.getProperty("file.separator");
    public final static String MODULE_PATH = RESOURCES_PATH + "module" + System.getProperty("file.separator");
    public final static String KEY_USE_EXTERNAL_MODULE = "useExternalModule";
    public final static String KEY_PATH_SPECIFIC = "defsim.path.specific";
    public final static String KEY_PACKET_SIZE = "packetSize";
    public final static String KEY_DELAY = "delay";
    public final static String SYSTEM_PROPERTIES_FILE = "config/system.properties";
    public final static String KEY_CORE = "core";

    // path to resourses
    public final static String CIRCUITS_PATH = RESOURCES_PATH + "circuits" + System.getProperty("file.separator");
    public final static String UNSET_VALUE = null;
    /**
     * CIRCUITS_PATH is computed at run time, not a compile-time constant, so it must stay declared
     * above this line; otherwise initTstPath would read it while it is still null.
     */
    public final static String TST_PATH = initTstPath();
    public final static String CIRCUIT_IMAGES_PATH = CIRCUITS_PATH + "images" + System.getProperty("file.separator");
    // URL to remote version information
    public final static String VERSION_URL = "http://www.vendor.example/defsim/files/version.txt";

    /**
     * Initializes path to TST files.
     *
     * @return
     * @post $ret != null
     */
    static String initTstPath() {
        String agmPath = CIRCUITS_PATH + "agm" + System.getProperty("file.separator");
        // Gives the tst subdirectory of CIRCUITS_PATH, e.g. "/resources/circuits/tst/" where the
        // separator is a slash.
        return CIRCUITS_PATH + "tst" + System.getProperty("file.separator");
    }
}
