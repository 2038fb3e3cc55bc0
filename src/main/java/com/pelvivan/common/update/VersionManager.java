/*
 * Downloads a one-line text file from a URL and turns it into a VersionInfo. fetchVersion gets the
 * first line from readVersionLine, splits it on spaces and takes the version and download URL from
 * the two tokens. A read failure, an empty line or a wrong token count gives null rather than an
 * exception. The url field can be replaced with setUrl between calls.
 */
package com.pelvivan.common.update;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class VersionManager {
    private String url;

    public VersionManager(String url) {
        this.url = url;
    }

    public static void main(String[] args) {
        VersionManager vm = new VersionManager("https://updates.example/files/version.txt");
        VersionInfo version = vm.fetchVersion();
        if (version != null) {
            System.out.println("Current version: " + version.getVersion() + ", download URL: " + version.getDownloadUrl() );
        } else {
            System.out.println("Unable to get remote version file");
        }

    }

    // The remote file holds one line: "<version> <download url>"
    public final VersionInfo fetchVersion() {
        String versionLine = readVersionLine();
        if (versionLine == null || versionLine.length() == 0) {
            return null;
        }

        StringTokenizer st = new StringTokenizer(versionLine, " ");
        if (st.countTokens() != 2) {
            return null;
        }

        VersionInfo versionInfo = new VersionInfo();
        versionInfo.setVersion(st.nextToken());
        versionInfo.setDownloadUrl(st.nextToken());

        return versionInfo;
    }

    private String readVersionLine() {
        URL url = null;
        try {
            url = new URL(this.url);
            URLConnection connection = url.openConnection();
            // With caching off, each call reads the current remote file rather than a cached copy.
            connection.setUseCaches(false);

            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                return in.readLine();
            }
        } catch (IOException e) {
            // Connection and read errors end here, so callers see null and fetchVersion returns
            // null in turn.
            return null;
        }
     }


    public final String getUrl() {
        return url;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}
