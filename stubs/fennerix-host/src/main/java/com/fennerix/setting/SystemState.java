/* Stand-in for the discovery engine's SystemState: facts about the machine the engine runs on. */
package com.fennerix.setting;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class SystemState {

    private SystemState() {
    }

    public static String getHostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }
}
