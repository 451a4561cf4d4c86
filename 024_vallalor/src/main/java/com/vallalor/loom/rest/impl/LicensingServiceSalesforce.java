/*
 * Keeps license state in memory rather than asking native code: it starts as noLicense and becomes
 * licenseOk only when activateLicense is called, which ignores its parameters and then notifies
 * attached observers. hasValidLicense and getLicenseState read that stored model, and conductor
 * licensing is refused in every state. Entitlement lookup, deactivation, ATR activation, resync
 * and trial activation throw NotImplementedException, while registration and registration info
 * return null.
 */
package com.vallalor.loom.rest.impl;

import com.vallalor.loom.license.builders.GetLicenseStateResultPresModelBuilder;
import com.vallalor.loom.nativeapi.enums.LicenseState;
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
import com.vallalor.loom.rest.observers.IObserver;
import com.vallalor.loom.rest.services.ILicensingService;
import com.vallalor.loom.rest.spring.LicensingConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.NotImplementedException;

public class LicensingServiceSalesforce implements ILicensingService {

    private List<IObserver> observers = new ArrayList<>();
    /**
     * Replaced by a new model on activation rather than changed in place, so a model returned
     * earlier by getLicenseState keeps the old state.
     */
    private GetLicenseStateResultPresModel licenseStatePresModel;

    public LicensingServiceSalesforce() {
        // Sets the state before any other call, because hasValidLicense dereferences it without a
        // null check.
        initLicenseStateUnlicensed();
    }

    private void initLicenseStateUnlicensed() {
        this.licenseStatePresModel = new GetLicenseStateResultPresModelBuilder()
                .setLicenseState(LicenseState.noLicense)
                .build();
    }

    @Override
    public boolean hasValidLicense() {
        // Only licenseOk counts, and since only noLicense and licenseOk are ever stored, this is
        // true exactly after activateLicense has run.
        return licenseStatePresModel.licenseStateInfo.licenseState.equals(LicenseState.licenseOk);
    }

    @Override
    public boolean isLicensedForConductor() {
        // Returns false even after activation, unlike the native-backed service, which can allow
        // flows.
        return false;
    }

    @Override
    public void attach(IObserver observer) {
        observers.add(observer);
    }

    @Override
    public void notifyAllObservers() {
        // Uses the same insertion-order loop as the native-backed service; an observer exception
        // stops the remaining updates and propagates out of activateLicense.
        for (IObserver observer : observers) {
            observer.update();
        }
    }

    @Override
    public LookupMultipleEntitlementsResultPresModel getLicenses() {
        throw new NotImplementedException("Multiple entitlements not applicable to Salesforce-based licensing");
    }

    @Override
    public GetLicenseStateResultPresModel getLicenseState() {
        return this.licenseStatePresModel;
    }

    @Override
    public ActivateLicenseResultPresModel activateLicense(ActivateLicenseParamsPresModel params) {
        // The state is replaced before notifying, so observers that query hasValidLicense see
        // true; repeated calls rebuild the same state and notify again.
        licenseStatePresModel = new GetLicenseStateResultPresModelBuilder()
                .setLicenseState(LicenseState.licenseOk)
                .build();
        // A fresh, empty result model; nothing from params goes into it.
        ActivateLicenseResultPresModel result = new ActivateLicenseResultPresModel();
        notifyAllObservers();
        return result;
    }

    @Override
    public DeactivateLicenseResultPresModel deactivateLicense(String productKey) {
        throw new NotImplementedException("Deactivation is not applicable in application activated via Salesforce authentication.");
    }

    @Override
    public ActivateLicenseATRResultPresModel activateLicenseAtr(ActivateLicenseATRParamsPresModel params) {
        throw new NotImplementedException("Only activation via Salesforce authentication is supported.");
    }

    @Override
    public RegisterLicenseResultPresModel registerLicense(RegisterLicenseParamsPresModel params) {
        return null;
    }

    @Override
    public ResyncLicensesResultPresModel resyncLicenses() {
        throw new NotImplementedException("Resyncing is not applicable to Salesforce auth-based activation.");
    }

    @Override
    public ActivateTrialResultPresModel activateTrial() {
        throw new NotImplementedException("Only activation via Salesforce authentication is supported.");
    }

    @Override
    public RegistrationInfoResultPresModel getLastRegistrationInfo() {
        return null;
    }

    @Override
    public LicensingConfig.ServiceType getType() {
        return LicensingConfig.ServiceType.SALESFORCE_AUTH;
    }
}
