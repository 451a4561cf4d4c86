package com.vallalor.loom.rest.services;

import com.vallalor.loom.nativeapi.presmodels.GetTableauDesktopInfoResultPresModel;

/**
 * No session or arguments are taken, so the result does not depend on a flow.
 */
public interface IDesktopIntegrationService {
    /**
     * returns desktop active dialog window info and version.
     */
    GetTableauDesktopInfoResultPresModel getTableauDesktopInfo();
}
