/*
 * Stand-in for the discovery engine's SpecifiedTarget: a target a probe found, with the platform
 * that probes it and the credential to use (the persistence flag and options are not kept here).
 * Its hash depends on address and platform only.
 */
package com.fennerix.discovery;

import com.fennerix.discovery.cred.Credential;

import java.util.Objects;

public class SpecifiedTarget extends Target {

    private final Target target;
    private final String platformName;
    private final Credential credential;

    public SpecifiedTarget(Target target, String platformName, boolean persistent, Credential credential, Option[] options) {
        super(target.getAddress());
        this.target = target;
        this.platformName = platformName;
        this.credential = credential;
    }

    public Target getTarget() {
        return target;
    }

    public Credential getCredential() {
        return credential;
    }

    public String getPlatformName() {
        return platformName;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(platformName, ((SpecifiedTarget) o).platformName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getAddress(), platformName);
    }
}
