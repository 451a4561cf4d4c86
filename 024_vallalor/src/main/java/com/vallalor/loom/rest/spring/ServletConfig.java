/*
 * Configures the embedded Tomcat factory and the dispatcher servlet from server.* and maestro.*
 * properties. servletContainer sets the context path, port, optional loopback-only binding and
 * response compression, and builds the Ssl settings when SSL is enabled. setUpSsl first writes a
 * certificate thumbprint, a step that may generate a self-signed keystore and overwrite the key
 * store fields setUpSsl reads next, so that order must stay. The dispatcher beans use Spring
 * Boot's default bean names and so replace the auto-configured servlet and its registration.
 */
package com.vallalor.loom.rest.spring;

import com.google.common.base.Strings;
import com.vallalor.loom.common.CertificateUtils;
import com.vallalor.loom.common.SelfSignedCertificate;
import com.vallalor.loom.rest.spring.configHelpers.ConditionalOnProperty;

import java.net.InetAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.web.servlet.DispatcherServletRegistrationBean;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.Compression;
import org.springframework.boot.web.server.Ssl;
import org.springframework.boot.web.servlet.server.ServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.util.unit.DataSize;
import org.springframework.web.servlet.DispatcherServlet;

@Configuration
public class ServletConfig
{
    private static final Logger logger = LoggerFactory.getLogger(ServletConfig.class);
    private static final String DEFAULT_DISPATCHER_SERVLET_BEAN_NAME = "dispatcherServlet";
    private static final String DEFAULT_DISPATCHER_SERVLET_REGISTRATION_BEAN_NAME = "dispatcherServletRegistration";

    @Value("${server.port}")
    private int serverPort;

    @Value("${server.ssl.enabled}")
    private boolean sslEnabled;

    /**
     * Used only when a self-signed certificate is generated; defaults to 2048.
     */
    @Value("${server.ssl.key-strength:2048}")
    private int encryptionKeyStrength;

    @Value("${server.ssl.key-store-password:}")
    private String keyStorePassword;

    @Value("${server.ssl.ciphers}")
    private String ciphers;

    @Value("${server.ssl.enabled-protocols}")
    private String enabledProtocols;

    @Value("${server.ssl.key-store:}")
    private String keyStoreFilePath;

    @Value("${server.ssl.public-key-alias:}")
    private String keyAlias;

    @Value("${maestro.localhost_only}")
    private boolean localhostOnly;

    @Value("${server.contextPath:}")
    private String contextPath;

    /**
     * The SpEL expression takes the CERTIFICATE_THUMBPRINT_FILE_PATH environment variable first,
     * then the system property of the same name, and gives null when neither is set.
     */
    @Value("#{systemEnvironment['CERTIFICATE_THUMBPRINT_FILE_PATH'] ?: systemProperties['CERTIFICATE_THUMBPRINT_FILE_PATH']}")
    private String certificateThumbprintFilePath;

    /**
     * Gated on maestro.bootstrap_servlet, which LoomSpringApp.main defaults to true when it is not
     * given.
     */
    @ConditionalOnProperty(value = "maestro.bootstrap_servlet")
    @Bean
    public ServletWebServerFactory servletContainer()
    {
        Compression compression = new Compression();
        compression.setEnabled(true);
        // Only responses of at least 1024 bytes with one of the MIME types below are compressed.
        compression.setMinResponseSize(DataSize.ofBytes(1024));
        compression.setMimeTypes(new String[]{"application/font-woff2", "application/javascript", "application/json", "image/gif", "image/png",
                                              "text/css", "text/html", "text/plain", "text/xml"});

        TomcatServletWebServerFactory factory = new TomcatServletWebServerFactory();
        factory.setContextPath(contextPath);
        factory.setPort(serverPort);
        if (localhostOnly)
        {
            // Binding to the loopback address makes the server unreachable from other hosts.
            factory.setAddress(InetAddress.getLoopbackAddress());
        }

        //set up compression
        factory.setCompression(compression);

        //set up ssl
        if (sslEnabled)
        {
            Ssl ssl = setUpSsl();
            factory.setSsl(ssl);
        }

        return factory;
    }

    /**
     * The keystore password, path and alias are read after the thumbprint step because that step
     * may replace them with generated values.
     */
    private Ssl setUpSsl()
    {
        generateThumbprintForCertificateValidation();

        // Set up SSL configuration
        Ssl ssl = new Ssl();
        ssl.setKeyStorePassword(keyStorePassword);
        // Splits on commas without trimming, so "A,B" gives [A, B], but "A, B" keeps a leading
        // space in the second entry.
        ssl.setCiphers(ciphers.split(","));
        ssl.setEnabledProtocols(enabledProtocols.split(","));
        ssl.setKeyStore(keyStoreFilePath);
        ssl.setKeyAlias(keyAlias);

        return ssl;
    }

    private void generateThumbprintForCertificateValidation()
    {
        String certificateThumbprint;
        // set up key
        if (!Strings.isNullOrEmpty(keyStorePassword) && !Strings.isNullOrEmpty(keyStoreFilePath) && !Strings.isNullOrEmpty(keyAlias))
        {
            // An existing keystore is used only when password, path and alias are all non-empty;
            // otherwise a self-signed certificate is generated.
            certificateThumbprint = CertificateUtils.computeCertificateThumbprint(keyStoreFilePath, keyAlias, keyStorePassword);
        }
        else
        {
            certificateThumbprint = createSelfSignedCertificate();
        }

        String certificateThumbprintFileString = certificateThumbprintFilePath;

        logger.info("Certificate thumbprint path: " + certificateThumbprintFileString);
        // A failed write only logs a warning; the server still starts with SSL.
        if (!CertificateUtils.writeStringToTempFile(certificateThumbprint, certificateThumbprintFileString))
        {
            logger.warn("Certificate thumbprint path not set.  Certificate authenticity will not be verifiable by clients.");
        }
    }

    private String createSelfSignedCertificate()
    {
        SelfSignedCertificate selfSignedCertificate = SelfSignedCertificate.generate(encryptionKeyStrength);
        if (selfSignedCertificate == null)
        {
            throw new RuntimeException("Unable to generate self-signed certificate.");
        }

        // Overwrites the injected key store fields so setUpSsl configures Tomcat with the
        // generated keystore.
        keyStorePassword = selfSignedCertificate.getPassword();
        keyStoreFilePath = selfSignedCertificate.writeJksTrustStoreToTempFile("jvm-");
        keyAlias = selfSignedCertificate.getKeyAlias();
        String certificateThumbprint = selfSignedCertificate.getCertificateThumbprint();
        // Checked after the fields are assigned, so when the write fails the exception is thrown
        // with keyStoreFilePath already empty.
        if (Strings.isNullOrEmpty(keyStoreFilePath))
        {
            throw new RuntimeException("Unable to write key store to temp file.");
        }

        return certificateThumbprint;
    }

    @Bean(name = DEFAULT_DISPATCHER_SERVLET_BEAN_NAME)
    public DispatcherServlet dispatcherServlet()
    {
        DispatcherServlet dispatcherServlet = new DispatcherServlet();
        // OPTIONS requests reach the handlers, while TRACE requests do not.
        dispatcherServlet.setDispatchOptionsRequest(true);
        dispatcherServlet.setDispatchTraceRequest(false);

        return dispatcherServlet;
    }

    @Bean(name = DEFAULT_DISPATCHER_SERVLET_REGISTRATION_BEAN_NAME)
    public DispatcherServletRegistrationBean dispatcherServletRegistrationBean(final DispatcherServlet dispatcherServlet)
    {
        DispatcherServletRegistrationBean registration =
            new DispatcherServletRegistrationBean(dispatcherServlet, "/");

        registration.setName(DEFAULT_DISPATCHER_SERVLET_BEAN_NAME);
        // A negative value leaves servlet initialization to the container, typically at the first
        // request rather than at startup.
        registration.setLoadOnStartup(-1);

        return registration;
    }

}
