/*
 * Declares the licensing operations on top of ILicenseValidator: looking up licenses and license
 * state, activating and deactivating, ATR activation, registering, resyncing, starting a trial and
 * reading the last registration info. It also reports which LicensingConfig service type an
 * implementation is.
 */
package com.vallalor.loom.rest.services;

import com.vallalor.loom.nativeapi.presmodels.ActivateLicenseATRParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.ActivateLicenseATRResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.ActivateLicenseParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.ActivateLicenseResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.ActivateTrialResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.DeactivateLicenseResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.GetLicenseStateResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.LookupMultipleEntitlementsResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.RegisterLicenseParamsPresModel;
import com.vallalor.loom.nativeapi.presmodels.RegisterLicenseResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.RegistrationInfoResultPresModel;
import com.vallalor.loom.nativeapi.presmodels.ResyncLicensesResultPresModel;
import com.vallalor.loom.rest.desktop.licensing.ILicenseValidator;
import com.vallalor.loom.rest.spring.LicensingConfig;

/**
 * Extending ILicenseValidator lets any licensing service be handed wherever a validator is
 * expected.
 */
public interface ILicensingService extends ILicenseValidator {

    /**
     * Gets the licenses on the machine that can be used to run loom-desktop at any given moment.
     */
    LookupMultipleEntitlementsResultPresModel getLicenses();

    /**
     * Takes no arguments, so the state reported is whatever the service currently holds.
     */
    GetLicenseStateResultPresModel getLicenseState();

    ActivateLicenseResultPresModel activateLicense(ActivateLicenseParamsPresModel paramsPresModel);

    /**
     * Identifies the license to remove only by its activation id string, unlike activation, which
     * takes a params model.
     */
    DeactivateLicenseResultPresModel deactivateLicense(String activationId);

    ActivateLicenseATRResultPresModel activateLicenseAtr(ActivateLicenseATRParamsPresModel activateLicenseATRParamsPresModel);

    RegisterLicenseResultPresModel registerLicense(RegisterLicenseParamsPresModel registerLicenseParamsPresModel);

    /**
     * Resync and trial activation take no parameters and report through their own result models.
     */
    ResyncLicensesResultPresModel resyncLicenses();

    ActivateTrialResultPresModel activateTrial();

    RegistrationInfoResultPresModel getLastRegistrationInfo();

    /**
     * Lets callers tell which LicensingConfig service type backs this instance.
     */
    LicensingConfig.ServiceType getType();
}
