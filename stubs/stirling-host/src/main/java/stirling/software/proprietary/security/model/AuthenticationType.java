package stirling.software.proprietary.security.model;

/** Stand-in for how a host user signs in. */
public enum AuthenticationType {
    WEB,
    OAUTH2,
    SAML2
}
