package com.vallalor.loom.semanticservice;

import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.exceptions.VizportalAuthenticationException;
import com.vallalor.maestro.vizportal.VizportalAuthInfo;
import com.vallalor.semantics.service.broker.SemanticsServiceBroker;
import com.vallalor.semantics.service.local.LocalSemanticServiceGrpcImpl;
import com.vallalor.semantics.service.remote.apirunners.RemoteSemanticService;

import java.io.File;
import java.nio.file.Paths;

/**
 * Creates the maestro semantic service based on the service type
 * Service type can be
 * Broker - service broker with data role caching
 * InMemory - service broker without a vizportal adaptor
 * Local - talks to a running instance of Semantic Service
 * Remote - remote service authenticated through vizportal
 */
public class MaestroSemanticServiceFactory {

    /**
     * Read only when an InMemory or Broker service is built, so a change applies from the next
     * such call and is pushed to the instance returned by getInstance.
     */
    private static boolean dataRoleCacheEnabled = true;
    /**
     * Reflects only the most recent call: a Local request without full SSL data returns null and
     * sets this back to false.
     */
    private static boolean initialized = false;

    public static MaestroSemanticService getMaestroSemanticService(VizportalAdaptor vizportalAdaptor)
    {
        return getMaestroSemanticService(SemanticServiceType.Broker, vizportalAdaptor);
    }

    public static MaestroSemanticService getMaestroSemanticService(SemanticServiceType type)
    {
        return getMaestroSemanticService(type, null);
    }

    public static MaestroSemanticService getMaestroSemanticService(SemanticServiceType type,
                                                                   VizportalAdaptor vizportalAdaptor)
    {
        return getMaestroSemanticService(type, vizportalAdaptor, null, null, null);
    }


    /**
     * Gets the maestro semantic service given the service type
     * @param type - the type of semantic service to return
     * @param vizportalAdaptor - the vizportal adaptor. Vizportal data
     *                           is required by remote and Broker services
     * @param certificate - the SSL certificate file path
     * @param keystore - the keystore file path
     * @param password - the password for the keystore
     * @return - the requested MaestroSemanticService
     */
    public static MaestroSemanticService getMaestroSemanticService(SemanticServiceType type,
                                                                   VizportalAdaptor vizportalAdaptor,
                                                                   String certificate,
                                                                   String keystore,
                                                                   String password)
    {

        MaestroSemanticService service = null;

        // A null type throws NullPointerException here, and Invalid falls to the default case.
        switch (type) {
            case InMemory:
                // InMemory and Broker use the same getInstance broker and differ only in whether
                // the vizportal adaptor is kept.
                SemanticsServiceBroker inMemory = SemanticsServiceBroker.getInstance();
                inMemory.setDataRoleCacheEnabled(dataRoleCacheEnabled);
                service = new MaestroSemanticService(null, inMemory);
                break;
            case Local:
                // Null unless certificate, keystore and password are all non-null.
                service = getMaestroSemanticService(certificate, keystore, password);
                break;
            case Broker:
                SemanticsServiceBroker broker = SemanticsServiceBroker.getInstance();
                broker.setDataRoleCacheEnabled(dataRoleCacheEnabled);
                service = new MaestroSemanticService(vizportalAdaptor, broker);
                break;
            case Remote:
                // vizportalAdaptor must be non-null for Remote. If authentication fails, an
                // IllegalStateException carrying the cause is thrown.
                VizportalAuthInfo authInfo = null;
                try {
                    authInfo = vizportalAdaptor.getServerAuthInfo();
                } catch (VizportalAuthenticationException e) {
                    throw new IllegalStateException("Vizportal authentication failed", e);
                }
                service = new MaestroSemanticService(vizportalAdaptor,
                        new RemoteSemanticService(authInfo));
                break;
            default:
                throw new UnsupportedOperationException();
        }

        // Records whether this call produced a service, which shutdown checks.
        initialized = service != null;
        return service;
    }

    public static void shutdown(){
        if (initialized) {
            // Builds a Broker service with no adaptor and shuts it down, reaching the getInstance
            // broker whichever type was built last.
            MaestroSemanticServiceFactory.getMaestroSemanticService((VizportalAdaptor) null).shutdown();
        }
    }

    public static void setDataRoleCacheEnabled(boolean isEnabled){
        dataRoleCacheEnabled = isEnabled;
    }

    /**
     * Any missing value gives null with no error, and nothing is initialised.
     */
    private static MaestroSemanticService getMaestroSemanticService(String certificate, String keystore, String keystorePassword) {
        if (certificate != null && keystore != null && keystorePassword != null) {
            final SslAuthData authData = new SslAuthData(certificate,
                    keystore,
                    keystorePassword);

            final LocalSemanticServiceGrpcImpl local = LocalSemanticServiceGrpcImpl.getInstance();

            local.init(authData.getRootCertFile(),
                    authData.getNativeKeystoreFile(),
                    authData.getKeystorePassword());

            return new MaestroSemanticService(null, local);
        }
        return null;
    }

    /**
     * Keeps the paths as strings. Paths.get only runs on access, so a malformed path fails there
     * with InvalidPathException.
     */
    private static class SslAuthData {
        final String keystore;
        final String certificate;
        final String keystorePassword;

        SslAuthData(String certificate, String keystore, String keystorePassword) {
            this.certificate = certificate;
            this.keystore = keystore;
            this.keystorePassword = keystorePassword;
        }

        File getNativeKeystoreFile() {
            return Paths.get(keystore).toFile();
        }

        File getRootCertFile() {
            return Paths.get(certificate).toFile();
        }

        String getKeystorePassword() {
            return keystorePassword;
        }
    }


}
