package com.vallalor.loom.rest.desktop.licensing;

import com.vallalor.loom.rest.observers.IObservee;

/**
 * Interface that allows us to check for a valid or invalid license.
 */
public interface ILicenseValidator extends IObservee {
    boolean hasValidLicense();
    /**
     * A separate check from hasValidLicense: whether the license covers Conductor.
     */
    boolean isLicensedForConductor();
}
