/*
 * Holds a version string and its download URL, as parsed from one remote version line; a mutable
 * holder with a getter and setter per field.
 */
package com.pelvivan.common.update;

public final class VersionInfo {
    private String version;
    private String downloadUrl;

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final String getVersion() {
        return version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }
}
