/* Stand-in for the discovery engine's Target: the address a probe runs against. */
package com.fennerix.discovery;

import java.util.Objects;

public class Target {

    private final String address;

    public Target(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(address, ((Target) o).address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), address);
    }

    @Override
    public String toString() {
        return address;
    }
}
