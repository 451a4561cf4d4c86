package com.vallalor.loom.rest.impl;

import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.nativeapi.presmodels.GetTableauDesktopInfoResultPresModel;
import com.vallalor.loom.rest.services.IDesktopIntegrationService;

/** Asks the native layer which desktop analytics application is installed beside Prep. */
public class DesktopIntegrationService implements IDesktopIntegrationService {

    @Override
    public GetTableauDesktopInfoResultPresModel getTableauDesktopInfo() {
        return NativeApiSingleton.getInstance().getTableauDesktopInfo();
    }
}
