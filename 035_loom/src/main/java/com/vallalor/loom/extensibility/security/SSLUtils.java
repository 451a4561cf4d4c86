package com.vallalor.loom.extensibility.security;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS contexts for the script servers (TabPy, Rserve) that trust the server certificate the user
 * configured.
 */
public final class SSLUtils {
    private SSLUtils() {
    }

    /**
     * A TLS 1.3 context trusting only the given X.509 certificate: the path of a PEM or DER file, or
     * the PEM text itself.
     */
    public static SSLContext createSSLContextFor(String certificate) throws GeneralSecurityException, IOException {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        trustStore.load(null, null);
        try (InputStream in = open(certificate)) {
            int i = 0;
            for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                trustStore.setCertificateEntry("script-server-" + i++, cert);
            }
        }
        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(trustStore);
        SSLContext context = SSLContext.getInstance("TLSv1.3");
        context.init(null, trustManagerFactory.getTrustManagers(), null);
        return context;
    }

    /**
     * The same certificate as PEM text, for TLS clients (Arrow Flight) that take trusted
     * certificates as a PEM stream only.
     */
    public static InputStream openAsPem(String certificate) throws GeneralSecurityException, IOException {
        StringBuilder pem = new StringBuilder();
        try (InputStream in = open(certificate)) {
            for (Certificate cert : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                pem.append("-----BEGIN CERTIFICATE-----\n")
                        .append(Base64.getMimeEncoder().encodeToString(cert.getEncoded()))
                        .append("\n-----END CERTIFICATE-----\n");
            }
        }
        return new ByteArrayInputStream(pem.toString().getBytes(StandardCharsets.US_ASCII));
    }

    private static InputStream open(String certificate) throws IOException {
        if (!certificate.contains("-----BEGIN")) {
            Path path = Paths.get(certificate);
            if (Files.isReadable(path)) {
                return Files.newInputStream(path);
            }
        }
        return new ByteArrayInputStream(certificate.getBytes(StandardCharsets.UTF_8));
    }
}
