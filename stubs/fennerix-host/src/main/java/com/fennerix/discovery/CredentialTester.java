/* Stand-in for the discovery engine's CredentialTester: a probe that can check a credential. */
package com.fennerix.discovery;

import com.fennerix.discovery.cred.Credential;

public interface CredentialTester {

    CredentialTestResult testCredential(Credential cred, Target target);
}
