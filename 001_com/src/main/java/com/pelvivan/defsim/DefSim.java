/*
 * Starts the application: the running JRE's specification version must be at least 1.5 before the
 * main window is built. A version too low is reported on stdout and in a dialog, and the process
 * exits with -1. Any throwable raised while building the window is printed with its stack trace
 * and shown in a dialog, and the process also exits with -1. A version check that itself throws is
 * only logged to stderr, and startup goes on.
 */
package com.pelvivan.defsim;

import javax.swing.JOptionPane;

public class DefSim {

	private static final int MAJOR_VERSION = 1;
	private static final int MINOR_VERSION = 5;

	public DefSim(String[] args) {
		new MainFrame(args);
	}

	public static void main(String[] args) {
		// checkJavaVersion has already shown its dialog by this point, so the only thing left to
		// do is exit.
		if (!checkJavaVersion()) {
			System.exit(-1);
		}
		try {
			new DefSim(args);
		} catch (Throwable any) {
			final String errorMessage = new StringBuffer().append("FATAL ERROR occured during initialization:\n")
					.append(any.toString()).toString();
			System.err.println(errorMessage);
			any.printStackTrace();
			JOptionPane.showMessageDialog(null, errorMessage, "FATAL ERROR", JOptionPane.ERROR_MESSAGE);
			System.exit(-1);
		}
	}

	/**
	 * Returns false only when the version was parsed and found too low. A throwable from the check
	 * or from the dialog is treated as a pass.
	 */
	private static boolean checkJavaVersion() {
		try {
			if (isJavaVersionSufficient()) {
				return true;
			} else {
				String message = new StringBuffer()
						.append("Current version of Java Runtime Environment (JRE) is insufficient \n")
						.append("in order to run this program correctly: ").append(getJavaSpecVersion()).append(" (")
						.append(System.getProperty("java.specification.vendor")).append(")").append("\n\n")
						.append("JRE version ").append(MAJOR_VERSION).append(".").append(MINOR_VERSION)
						.append(" or higher is required.\n")
						.append("Please visit http://java.sun.com to update your JRE.").toString();

				System.out.println(message);
				JOptionPane.showMessageDialog(null, message, "Invalid Java version", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} catch (Throwable e) {
			System.err.println("Error while checking JRE version");
			System.err.println(e.toString());
			System.err.println("Continue loading...");
			return true;
		}
	}

	/**
	 * Returns <tt>true</tt> if JRE version is sufficient. Else otherwise.
	 * 
	 * @return <tt>true</tt> if JRE version is sufficient. Else otherwise.
	 */
	private static boolean isJavaVersionSufficient() {
		// An unknown version, or one that cannot be parsed as integers, counts as sufficient. For
		// example, "1.4" gives major 1 and minor 4, so the result is false. "9" gets minor "0" and
		// passes on major alone. "1.5.0" leaves "5.0" as the minor part, so parseInt fails and the
		// result is true.
		String version = getJavaSpecVersion();
		if (version == null) {
			return true;
		}
		int dotSeparator = version.indexOf('.');
		String majorVersionPart;
		String minorVersionPart = "";
		if (dotSeparator < 0) {
			majorVersionPart = version;
		} else {
			majorVersionPart = version.substring(0, dotSeparator);
			minorVersionPart = version.substring(dotSeparator + 1);
		}
		if (minorVersionPart.length() == 0) {
			minorVersionPart = "0";
		}
		int major;
		int minor;
		try {
			major = Integer.parseInt(majorVersionPart);
			minor = Integer.parseInt(minorVersionPart);
		} catch (NumberFormatException trouble) {
			return true;
		}
		// A higher major version wins outright. Only an equal major version looks at the minor
		// part.
		if ((major > MAJOR_VERSION) || ((major == MAJOR_VERSION) && (minor >= MINOR_VERSION))) {
			return true;
		} else {
			return false;
		}
	}

	private static String getJavaSpecVersion() {
		return System.getProperty("java.specification.version");
	}
}
