/*
 * Reads the first line of a remote text file and turns it into a VersionInfo holding a version and
 * a download URL, returning null whenever the file can't be read or the line isn't exactly two
 * parts; main runs one such check and prints the result.
 */
package com.pelvivan.defsim.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

import com.pelvivan.common.update.VersionInfo;

public class VersionManager {

	public static final String DEFAULT_VERSION_URL = "https://updates.example/defsim/files/version.txt";
	/**
	 * Read on every fetch, so a setVersionUrl call affects later fetchVersionInfo calls.
	 */
	private String versionUrl = DEFAULT_VERSION_URL;

	public static void main(String[] args) {
		VersionManager versionChecker = new VersionManager();
		VersionInfo versionInfo = versionChecker.fetchVersionInfo();
		if (null != versionInfo) {
			System.out.println("Current version: " + versionInfo.getVersion() + 
					", download URL: " + versionInfo.getDownloadUrl());
		} else {
			System.out.println("Unable to get remote version file");
		}
	}

	// The remote file's first line is expected as "<version> <downloadUrl>"
	public final VersionInfo fetchVersionInfo() {
		String versionLine = readVersionLine();
		if (null == versionLine || 0 == versionLine.length()) {
			return null;
		}
		
		// Splitting only on spaces, "1.2 app.zip" yields two tokens; "1.2" alone or three words
		// returns null.
		StringTokenizer tokenizer = new StringTokenizer(versionLine, " ");
		if (tokenizer.countTokens() != 2) {
			return null;
		}
		
		VersionInfo versionInfo = new VersionInfo();
		versionInfo.setVersion(tokenizer.nextToken());
		versionInfo.setDownloadUrl(tokenizer.nextToken());
		
		return versionInfo;
	}

	private String readVersionLine() {
		try {
			URL url = new URL(versionUrl);
			// Only the first line is read, and try-with-resources closes the stream even if
			// readLine throws.
			try (BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()))) {
				return br.readLine();
			}
		} catch (IOException e) {
		}
		// Reached only after an IOException, including a malformed URL, so every failure reaches
		// callers as null.
		return null;
	}

	public final String getVersionUrl() {
		return versionUrl;
	}

	public final void setVersionUrl(String versionUrl) {
		this.versionUrl = versionUrl;
	}
}
