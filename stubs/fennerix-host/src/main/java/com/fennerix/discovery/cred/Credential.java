/* Stand-in for the discovery engine's Credential: a secret a probe logs in with. */
package com.fennerix.discovery.cred;

public interface Credential {
}
