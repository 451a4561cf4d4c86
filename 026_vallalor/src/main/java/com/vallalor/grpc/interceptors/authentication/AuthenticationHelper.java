package com.vallalor.grpc.interceptors.authentication;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.springframework.stereotype.Component;

/**
 * Helper components for authentication.
 */

@Component
public class AuthenticationHelper {

    // Constant number value corresponding to DNS subject alternative name type,
    // as returned by X509Certificate.getSubjectAlternativeNames().
    private static final int DNS_SUBJECT_ALTERNATIVE_NAME_TYPE = 2;

    /**
     * Obtain authenticated identity from server certificate.
     *
     * @param sslSession grpcs session context
     * @return Authenticated identity from the server certificate.
     * @throws SSLPeerUnverifiedException The peer identity has not been verified.
     * @throws CertificateException       On data access error.
     */
    public static String getAuthenticatedIdentityFromServer(SSLSession sslSession) throws SSLPeerUnverifiedException,
            CertificateException {
        String authenticatedServerName;

        try {
            // Only DNS entries count. The first element is the name type as an Integer and the
            // second is the name as a String.
            Collection<List<?>> alternativeNames = getAlternativeNames(sslSession);

            if (alternativeNames != null) {
                for (List<?> alternativeName : alternativeNames) {
                    Integer altNameType = (Integer) alternativeName.get(0);
                    if (altNameType == DNS_SUBJECT_ALTERNATIVE_NAME_TYPE) {
                        authenticatedServerName = (String) alternativeName.get(1);

                        // the DNS name must match the peer host
                        String peerHost = sslSession.getPeerHost();

                        // getPeerHost returns null when the session has no host information, and
                        // then no name can match. The first DNS name equal to the peer host,
                        // ignoring case, is returned. Other DNS names are skipped.
                        if (peerHost != null && peerHost.equalsIgnoreCase(authenticatedServerName)) {
                            return authenticatedServerName;
                        }
                    }
                }
            }

            // Reached when there are no alternative names, no DNS entry, or no DNS name that
            // matches the peer host.
            throw new CertificateException("No DNS subject alternative name is found in server certificate.");
        } catch (SSLPeerUnverifiedException | CertificateException certificateException) {
            throw certificateException;
        }
    }

    /**
     * Obtain authenticated identity from client certificate.
     *
     * @param sslSession grpcs session context
     * @return Authenticated identity from the client certificate.
     * @throws SSLPeerUnverifiedException The peer identity has not been verified.
     * @throws CertificateException       On data access error.
     */
    public static String getAuthenticatedIdentityFromClient(SSLSession sslSession) throws SSLPeerUnverifiedException,
            CertificateException {
        String authenticatedClientName;

        try {
            Collection<List<?>> alternativeNames = getAlternativeNames(sslSession);

            if (alternativeNames != null) {
                for (List<?> alternativeName : alternativeNames) {
                    Integer altNameType = (Integer) alternativeName.get(0);
                    if (altNameType == DNS_SUBJECT_ALTERNATIVE_NAME_TYPE) {
                        authenticatedClientName = (String) alternativeName.get(1);

                        // For clients, the first non-empty DNS name wins. It is not compared with
                        // the peer host.
                        if (authenticatedClientName != null && !authenticatedClientName.isEmpty()) {
                            return authenticatedClientName;
                        }
                    }
                }
            }

            throw new CertificateException("No DNS subject alternative name is found in client certificate.");
        } catch (SSLPeerUnverifiedException | CertificateException certificateException) {
            throw certificateException;
        }
    }

    // Get subjects alternative names.
    private static Collection<List<?>> getAlternativeNames(SSLSession sslSession) throws SSLPeerUnverifiedException,
            CertificateParsingException {
        Collection<List<?>> alternativeNames = null;

        // getPeerCertificates throws SSLPeerUnverifiedException itself when the peer was not
        // verified.
        Certificate[] certs = sslSession.getPeerCertificates();

        if (null == certs || certs.length == 0) {
            throw new SSLPeerUnverifiedException("No certificates are found.");
        }

        // A certificate that is not X.509 fails this cast with ClassCastException, which neither
        // public method catches.
        X509Certificate cert = (X509Certificate) certs[0]; // sender s certificate is the first in the chain

        if (cert != null) {
            // getSubjectAlternativeNames returns null when the certificate has no such extension,
            // and callers treat null as having no names.
            alternativeNames = cert.getSubjectAlternativeNames();
        }

        return alternativeNames;
    }
}
