/*
 * Delegates each license query and operation to the native API singleton and returns its
 * presentation model as is. The three activation calls (license, ATR and trial) notify attached
 * observers after the native call returns, while deactivation, registration and resync do not.
 * License validity comes from the state enum, which is fetched fresh from native code on each
 * check. Conductor licensing also needs the state to allow flows, a requirement that the injected
 * feature flag can waive.
 */
package com.vallalor.loom.rest.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.vallalor.loom.nativeApi.NativeApiSingleton;
import com.vallalor.loom.nativeapi.nongen.BasePresentationModel;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class LicensingService implements ILicensingService {

    private static final Logger m_logger = LoggerFactory.getLogger(LicensingService.class);
    /**
     * Bound from features.MaestroFlowEditingServerV1, and false when the property is absent; it
     * can stand in for allowsFlows in isLicensedForConductor but never for a valid license state.
     */
    private boolean maestroFlowEditingServerV1;
    /**
     * Filled by attach and walked in insertion order by notifyAllObservers; duplicates are kept,
     * so an observer attached twice is updated twice.
     */
    private List<IObserver> observers = new ArrayList<>();

    public LicensingService(@Value("${features.MaestroFlowEditingServerV1:false}") boolean maestroFlowEditingServerV1) {
        this.maestroFlowEditingServerV1 = maestroFlowEditingServerV1;
    }

    @Override
    public LicensingConfig.ServiceType getType() {
        return LicensingConfig.ServiceType.TABLEAU;
    }

    @Override
    public LookupMultipleEntitlementsResultPresModel getLicenses() {
        return NativeApiSingleton.getInstance().lookupMultipleEntitlements();
    }

    @Override
    public GetLicenseStateResultPresModel getLicenseState() {
        return NativeApiSingleton.getInstance().getLicenseState();
    }

    @Override
    public ActivateLicenseResultPresModel activateLicense(ActivateLicenseParamsPresModel paramsPresModel) {
        m_logger.info("Initializing native context to activate a license");
        // Observers are notified only after the native call returns, whatever the result reports;
        // if the call throws, no notification happens.
        ActivateLicenseResultPresModel result = NativeApiSingleton.getInstance().activateLicense(paramsPresModel);
        notifyAllObservers();
        return result;
    }

    @Override
    public DeactivateLicenseResultPresModel deactivateLicense(String productKey) {
        m_logger.info("Initializing native context to deactivate a license");
        // Unlike activation, deactivation does not notify observers, so they are not told when a
        // license is removed.
        return NativeApiSingleton.getInstance().deactivateLicense(productKey);
    }

    @Override
    public ActivateLicenseATRResultPresModel activateLicenseAtr(ActivateLicenseATRParamsPresModel paramsPresModel) {
        m_logger.info("Initializing native context to activate a license");
        ActivateLicenseATRResultPresModel result = NativeApiSingleton.getInstance().activateLicenseAtr(paramsPresModel);
        notifyAllObservers();
        return result;
    }

    @Override
    public RegisterLicenseResultPresModel registerLicense(RegisterLicenseParamsPresModel paramsPresModel) {
        m_logger.info("Initializing native context to register a license");
        return NativeApiSingleton.getInstance().registerLicense(paramsPresModel);
    }

    @Override
    public ActivateTrialResultPresModel activateTrial() {
        m_logger.info("Initializing native context to activate trial.");
        ActivateTrialResultPresModel result = NativeApiSingleton.getInstance().activateTrial();
        notifyAllObservers();
        return result;
    }

    @Override
    public ResyncLicensesResultPresModel resyncLicenses() {
        m_logger.info("Initializing native context to refresh (resync) all licenses.");
        return NativeApiSingleton.getInstance().resyncLicenses();
    }

    @Override
    public RegistrationInfoResultPresModel getLastRegistrationInfo() {
        return NativeApiSingleton.getInstance().getLastRegistrationInfo();
    }

    @Override
    public boolean hasValidLicense() {
        // Each call asks native code for the current state; nothing is cached.
        return hasValidLicense(getLicenseState());
    }

    private boolean hasValidLicense(GetLicenseStateResultPresModel resultPresModel) {
        // The four listed states count as valid; every other state returns false and logs the
        // whole model at info level.
        switch (resultPresModel.licenseStateInfo.licenseState) {
            case trialActive:
            case graceActive:
            case licenseOk:
            case maintExpiredTrialOk:
                return true;
            default:
                m_logger.info(String.format("License not valid. GetLicenseStateResultPresModel: %s", resultPresModel.toString()));
                return false;
        }
    }


    @Override
    public boolean isLicensedForConductor() {
        GetLicenseStateResultPresModel licenseState = getLicenseState();
        // One state fetch feeds both checks. Example: licenseOk with allowsFlows false gives false
        // when the flag is false and true when it is true; an invalid state gives false either
        // way.
        return hasValidLicense(licenseState) && (licenseState.licenseStateInfo.allowsFlows || maestroFlowEditingServerV1);
    }

    @Override
    public void attach(IObserver observer) {
        observers.add(observer);
    }

    @Override
    public void notifyAllObservers() {
        // An exception thrown by an observer stops the loop, skips the remaining observers and
        // reaches the caller of the activation method.
        for (IObserver observer : observers) {
            observer.update();
        }
    }

    private <T extends BasePresentationModel> String convertParamsModel(T pramsPresModel) {
        try {
            String params = BasePresentationModel.OBJECT_MAPPER.writeValueAsString(pramsPresModel);
            return params;
        } catch (JsonProcessingException ex) {
            throw new RuntimeException(ex);
        }
    }

    private Object convertResultModel(String resultString, Class resultClass) {
        try {
            return BasePresentationModel.OBJECT_MAPPER.readValue(resultString, resultClass);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
