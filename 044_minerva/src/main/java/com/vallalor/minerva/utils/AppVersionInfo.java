/*
 * Holds six version strings, all supplied at once to the constructor and read back through
 * getters. There are no setters, so each value stays as passed, including null.
 */
package com.vallalor.minerva.utils;

public class AppVersionInfo {
    private String aboutVersion;
    private String buildDateVersion;
    private String buildVersion;
    private String documentVersion;
    private String externalVersion;
    private String productVersion;

    /**
     * Arguments are stored in the order given with no checks. Swapping two of these same-typed
     * strings still compiles, but it silently mislabels the versions the getters return.
     */
    public AppVersionInfo(String _aboutVersion, String _buildDateVersion, String _buildVersion,
            String _documentVersion, String _externalVersion, String _productVersion){
        aboutVersion = _aboutVersion;
        buildDateVersion = _buildDateVersion;
        buildVersion = _buildVersion;
        documentVersion = _documentVersion;
        externalVersion = _externalVersion;
        productVersion = _productVersion;
    }

    public String getAboutVersion() {
        return aboutVersion;
    }

    public String getBuildDateVersion() {
        return buildDateVersion;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public String getDocumentVersion() {
        return documentVersion;
    }

    public String getExternalVersion() {
        return externalVersion;
    }

    public String getProductVersion() {
        return productVersion;
    }
}
