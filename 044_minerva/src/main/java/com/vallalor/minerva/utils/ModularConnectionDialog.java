/*
 * Holds a resolved connection's class string, caption, config name, settings string and connector
 * attribute map. Getters are capitalised, and two differ from their fields: GetDSClassCaption
 * returns connectionCaption and GetConfigName returns connectionConfigName. Fields are
 * package-private, so same-package code can change them directly.
 */
package com.vallalor.minerva.utils;

import java.util.Map;

/*-------------------------------------------------------------------------------
|  Class that holds attributes about the resolved Connection
+-----------------------------------------------------------------------------*/
public class ModularConnectionDialog {

    String dsClass;
    String connectionCaption;
    String connectionConfigName;
    String modularConnectionSettings;
    Map<String, String> connectorAttrs;


    public ModularConnectionDialog(String dsClass, String connectionCaption, String connectionConfigName, String modularConnectionSettings, Map<String, String> connectorAttrs) {
       this.dsClass = dsClass;
       this.connectionCaption = connectionCaption;
       this.connectionConfigName = connectionConfigName;
       this.modularConnectionSettings = modularConnectionSettings;
       this.connectorAttrs = connectorAttrs;
    }

    public String GetDSClass(){
        return this.dsClass;
    }

    public String GetDSClassCaption(){
        return this.connectionCaption;
    }

    public String GetConfigName(){
        return this.connectionConfigName;
    }

    public String GetModularConnectionSettings(){
        return this.modularConnectionSettings;
    }

    /**
     * Returns the map passed to the constructor itself, so edits through it change this object.
     */
    public Map<String, String> GetConnectorAttributes(){
        return this.connectorAttrs;
    }

}
