/*
 * Keeps licensing services keyed by service type and tracks one as active, starting from a fixed
 * default type; callers switch it by type, and activation observers are attached to every mapped
 * service.
 */
package com.vallalor.loom.rest.impl;

import com.vallalor.loom.rest.observers.ActivateLicenseObserver;
import com.vallalor.loom.rest.services.ILicensingService;
import com.vallalor.loom.rest.spring.LicensingConfig;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

public class LicensingContext {
    private ILicensingService licensingService;
    private Map<LicensingConfig.ServiceType, ILicensingService> serviceMap;

    @Autowired
    public LicensingContext(Map<LicensingConfig.ServiceType, ILicensingService> licensingServiceMap) {
        this.serviceMap = licensingServiceMap;
        // If the map has no entry for the default type, the active service starts null and stays
        // null until setLicensingService succeeds.
        this.licensingService = serviceMap.get(LicensingConfig.ServiceType.TABLEAU);
    }

    public void setLicensingService(LicensingConfig.ServiceType serviceType) {
        if (serviceMap.get(serviceType) != null) {
            this.licensingService = serviceMap.get(serviceType);
        } else {
            throw new IllegalArgumentException("Unknown Licensing Service: " + serviceType);
        }
    }

    public ILicensingService getLicensingService() {
        return licensingService;
    }

    /**
     * Observers are attached to every service, not just the active one, so they keep getting
     * notified after a switch.
     */
    public void addActivateLicenseObserver(ActivateLicenseObserver observer) {
        serviceMap.values().forEach(service -> service.attach(observer));
    }

}
