/* Stand-in for the discovery engine's AuthProxy: the configured proxy with its switch and login. */
package com.fennerix.security;

import java.net.Proxy;
import java.net.SocketAddress;

public class AuthProxy extends Proxy {

    private final boolean enabled;
    private final boolean authEnabled;
    private final String user;
    private final String password;

    public AuthProxy(SocketAddress address, boolean enabled, boolean authEnabled, String user, String password) {
        super(Type.HTTP, address);
        this.enabled = enabled;
        this.authEnabled = authEnabled;
        this.user = user;
        this.password = password;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public boolean getAuthEnabled() {
        return authEnabled;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
