package com.pelvivan.common.loader;

import javax.swing.JOptionPane;

/**
 *  Abstract launcher, which ensures that application is launched from appropriate Java Runtime
 *  Environment (JRE), and starts the application.
 *
 *
 */
public abstract class JreCheckedLauncher {
    /**
     *  Should be overridden to start launching the application.
     */
    protected abstract void run(String[] args);


    /**
     *  Should be overriden to return the lowest supported JRE version, that is
     *  the minor part in version specification string "<major>.<minor>.<release>".
     */
    protected abstract int getMinorVersion();


    /**
     *  Returns the lowest supported JRE version, that is
     *  the major part in version specification string "<major>.<minor>.<release>".
     */
    protected static int getMajorVersion() {
        return 1;
    }


    public final void start(String[] args) {
        if (!checkJavaVersion()) {
            System.exit(-1);
        }
        try {
            run(args);
        }
        catch (Throwable t) {
            String message = "FATAL ERROR occured during initialization:\n" + t.toString();
            System.err.println(message);
            t.printStackTrace();
            JOptionPane.showMessageDialog(null, message, "FATAL ERROR", JOptionPane.ERROR_MESSAGE);
            System.exit(-1);
        }
    }


    /**
     *  Checks if the Java Runtime Environment version is higher than expected.
     *  In case if the version is lower pops up an error dialog with notification.
     */
    private boolean checkJavaVersion() {
        try {
            if (!isVersionSufficient()) {
                String message = "Current version of Java Runtime Environment (JRE) is insufficient \n" +
                                 "in order to run this program correctly: " + getJavaSpecVersion() +
                                 " (" + System.getProperty("java.specification.vendor") + ")" + "\n\n" +
                                 "JRE version " + getMajorVersion() + "." + getMinorVersion() + " or higher is required.\n" +
                                 "Please visit http://java.sun.com to update your JRE.";
                System.out.println(message);
                JOptionPane.showMessageDialog(null, message, "Invalid Java version", JOptionPane.ERROR_MESSAGE);
                return false;
            }

        }
        catch (Throwable t) {
            System.err.println("Error while checking JRE version");
            System.err.println(t.toString());
            System.err.println("Continue loading...");
        }
        return true;
    }


    /**
     *  Returns true if current JRE version is higher than minimum requested.
     */
    private boolean isVersionSufficient() {
        String javaSpecVersion = getJavaSpecVersion();
        if (javaSpecVersion == null) {
            return true;
        }
        String majorS;
        String minorS = "";
        int i = javaSpecVersion.indexOf('.');
        if (i < 0) {
            majorS = javaSpecVersion;
        }
        else {
            majorS = javaSpecVersion.substring(0, i);
            minorS = javaSpecVersion.substring(i+1);
        }
        if (minorS.length() == 0) {
            minorS = "0";
        }
        int major;
        int minor;
        try {
            major = Integer.parseInt(majorS);
            minor = Integer.parseInt(minorS);
        }
        catch (NumberFormatException ex) {
            return true;
        }
        if ((major > getMajorVersion()) || ((major == getMajorVersion()) && (minor >= getMinorVersion()))) {
            return true;
        }
        return false;
    }


    /**
     *  Returns version of the JRE in use.
     */
    private static String getJavaSpecVersion() {
        return System.getProperty("java.specification.version");
     }
}
