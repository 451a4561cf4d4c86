/*
 * Supplies a TableauServerInfo on request; a Vizportal API failure surfaces as
 * VizportalApiException.
 */
package com.vallalor.loom.rest.api.configuration;

import com.vallalor.loom.vizportal.exceptions.VizportalApiException;

public interface TableauServerInfoProvider {

    public TableauServerInfo getTableauServerInfo() throws VizportalApiException;

}
