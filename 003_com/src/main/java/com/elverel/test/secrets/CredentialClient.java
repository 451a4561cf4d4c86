/*
 * Builds a fresh TLS 1.3 HTTP client for each getCredentials call, sends a login POST and then two
 * GETs that reuse the resulting token, and closes the client and its pool when done. Each request
 * goes through execute, which turns any status of 400 or above into a RuntimeException and
 * otherwise returns the body as UTF-8 text. An IOException from the client is wrapped in a
 * RuntimeException as well. Instances hold only the host, key and address, so one instance can be
 * reused for many reads.
 */
package com.elverel.test.secrets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.net.ssl.SSLContext;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequestBase;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.ClientTlsStrategyBuilder;
import org.apache.hc.client5.http.ssl.TlsSocketStrategy;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.ssl.TLS;

/**
 * Reads the username and password of an account kept in a safe of the secrets vault. The client
 * logs in as a safe host with that host's API key: the key is posted to the host's authenticate
 * URL, and the returned token, Base64-encoded, authorizes the two reads. The vault address comes
 * from the system property {@value #VAULT_ADDRESS_PROPERTY} or the environment variable
 * {@value #VAULT_ADDRESS_ENVIRONMENT_VARIABLE_NAME}.
 */
public class CredentialClient {
    public static final String VAULT_ADDRESS_PROPERTY = "credentials.vault.address";
    public static final String VAULT_ADDRESS_ENVIRONMENT_VARIABLE_NAME = "CREDENTIALS_VAULT_ADDRESS";
    private static final String DEFAULT_VAULT_ADDRESS = "https://secrets-reader.example";
    private static final String VAULT_ACCOUNT = "conjursfprod";
    private static final String SAFE_PATH = "vault/LOBSFDC";

    /**
     * Immutable holder for the two values read from the vault.
     */
    public static class Credentials {
        public final String username;
        public final String password;

        public Credentials(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    private final String safeHost;
    private final String apiKey;
    private final String vaultAddress;

    /**
     * The system property wins over the environment variable, which wins over the built-in
     * default; the lookup happens once, when the client is constructed.
     */
    public CredentialClient(String safeHost, String apiKey) {
        this(safeHost, apiKey, System.getProperty(VAULT_ADDRESS_PROPERTY,
                System.getenv().getOrDefault(VAULT_ADDRESS_ENVIRONMENT_VARIABLE_NAME, DEFAULT_VAULT_ADDRESS)));
    }

    public CredentialClient(String safeHost, String apiKey, String vaultAddress) {
        this.safeHost = safeHost;
        this.apiKey = apiKey;
        this.vaultAddress = vaultAddress;
    }

    /**
     * Fails with a RuntimeException when the vault cannot be reached or answers with an error.
     */
    public Credentials getCredentials(String safeName, String accountName) {
        // try-with-resources closes the HTTP client and then the connection manager, on success or
        // failure; both the context and the version list hold connections to TLS 1.3.
        try (PoolingHttpClientConnectionManager connectionManager = PoolingHttpClientConnectionManagerBuilder.create()
                .setTlsSocketStrategy((TlsSocketStrategy) ClientTlsStrategyBuilder.create()
                        .setSslContext(getSSLContext())
                        .setTlsVersions(TLS.V_1_3)
                        .build())
                .build();
             CloseableHttpClient client = HttpClients.custom().setConnectionManager(connectionManager).build()) {
            // Only the host is URL-encoded, so a host id containing slashes stays a single path
            // segment; the API key travels as the plain-text body.
            HttpPost login = new HttpPost(vaultAddress + "/authn/" + VAULT_ACCOUNT + "/"
                    + URLEncoder.encode(safeHost, StandardCharsets.UTF_8) + "/authenticate");
            login.setEntity(new StringEntity(apiKey, ContentType.create("text/plain", StandardCharsets.UTF_8)));
            // The login reply body is taken whole as the token and encoded from its UTF-8 bytes.
            String token = Base64.getEncoder().encodeToString(
                    execute(client, login).getBytes(StandardCharsets.UTF_8));

            // Unlike the host, safeName and accountName go into the path as given; the trailing
            // slash lets each read append its field name.
            String secrets = vaultAddress + "/secrets/" + VAULT_ACCOUNT + "/variable/" + SAFE_PATH + "/"
                    + safeName + "/" + accountName + "/";
            // The reads run in order, so a failure on the username stops before the password is
            // requested.
            String username = execute(client, withToken(new HttpGet(secrets + "username"), token));
            String password = execute(client, withToken(new HttpGet(secrets + "password"), token));
            return new Credentials(username, password);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A TLS 1.3 context with the default key and trust managers.
     */
    public static SSLContext getSSLContext() {
        try {
            SSLContext context = SSLContext.getInstance("TLSv1.3");
            // Passing null for all three also picks the default source of randomness.
            context.init(null, null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the header in the Token token="..." form and returns the same request so it can be
     * built inline.
     */
    private static HttpUriRequestBase withToken(HttpUriRequestBase request, String token) {
        request.addHeader("Authorization", "Token token=\"" + token + "\"");
        return request;
    }

    /**
     * The response handler reads the whole body into memory; a status of 400 or above throws
     * inside the handler before the body is read.
     */
    private static String execute(CloseableHttpClient client, HttpUriRequestBase request) throws IOException {
        return client.execute(request, response -> {
            if (response.getCode() >= 400) {
                throw new RuntimeException("Request failed (status code " + response.getCode() + "): "
                        + response.getReasonPhrase());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            response.getEntity().writeTo(body);
            return body.toString(StandardCharsets.UTF_8);
        });
    }
}
