/*
 * Groups connectors under one label. Each Connector carries a name, a label, driver, license and
 * enabled flags, a category, a list of file extensions and a URL prefix, all fixed at construction
 * and read only through getters. The outer list and its label are likewise set once and returned
 * as stored.
 */
package com.vallalor.minerva.utils;

import java.util.List;

public class ConnectorList {

    /**
     * Constant names are lower case, so name() yields lower-case text and valueOf needs matching
     * input. For example, valueOf("database") works, while valueOf("DATABASE") throws
     * IllegalArgumentException. This nested enum is a separate type from the protobuf
     * ConnectorTypeCategory.
     */
    public enum ConnectorTypeCategory {
        database,
        cloudfile,
        legacyoauth,
        more,
        searchfordataset,
        other,
        invalid
    }

    public static class Connector {
        private String                  name;
        private String                  label;
        /**
         * Boxed Boolean, so this flag and the two after it may hold null. Unboxing a null getter
         * result into a boolean condition throws NullPointerException.
         */
        private Boolean                 hasDriver;
        private Boolean                 hasLicense;
        private Boolean                 isEnabled;
        private ConnectorTypeCategory   category;
        /**
         * Stored without copying, so the caller's list and getFileExtensions return the same
         * instance.
         */
        private List<String>            fileExtensions;
        private String                  corsProxyUrlPrefix;

        public Connector(String          _name,
                         String          _label,
                         Boolean         _hasDriver,
                         Boolean         _hasLicense,
                         Boolean         _isEnabled,
                         ConnectorTypeCategory _category,
                         List<String>    _fileExtensions,
                         String          _corsProxyUrlPrefix) {
            name = _name;
            label = _label;
            hasDriver = _hasDriver;
            hasLicense= _hasLicense;
            isEnabled = _isEnabled;
            category = _category;
            fileExtensions = _fileExtensions;
            corsProxyUrlPrefix = _corsProxyUrlPrefix;
        }

        public Boolean getIsEnabled()  {
            return this.isEnabled;
        }

        public Boolean getHasDriver()  {
            return this.hasDriver;
        }

        public Boolean getHasLicense()  {
            return this.hasLicense;
        }

        public String getCorsProxyUrlPrefix() {
            return corsProxyUrlPrefix;
        }

        public String getLabel()  {
            return this.label;
        }

        public String getName()  {
            return this.name;
        }

        public ConnectorTypeCategory getCategory() { return this.category; }

        public List<String> getFileExtensions() {
            return this.fileExtensions;
        }
    }

    /**
     * Also kept by reference; adding to the caller's list changes what getConnectors returns.
     */
    private List<Connector>   connectors;
    private String            label;

    public ConnectorList(List<Connector> _connectors, String _label) {
        connectors = _connectors;
        label = _label;
    }

    public String getLabel()  {
        return this.label;
    }

    public List<Connector> getConnectors() {
        return connectors;
    }
}
