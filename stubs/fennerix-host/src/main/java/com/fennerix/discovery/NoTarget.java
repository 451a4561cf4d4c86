/* Stand-in for the discovery engine's NoTarget: a run that is not bound to an address. */
package com.fennerix.discovery;

public final class NoTarget extends Target {

    public static final NoTarget INSTANCE = new NoTarget();

    private NoTarget() {
        super("*");
    }
}
