package com.vallalor.loom.license.models;

/** Outcome of a licence request made through the REST licensing API. */
public enum RegisterLicenseStatus {
    Success,
    Failure
}
