/*
 * Supplies credentials to tests from a remote secrets vault, and rewrites the database connections
 * of a flow document so they carry vault credentials. Account credentials are fetched over HTTPS
 * with an API-key token exchange and cached per account in a static map. Database credentials
 * instead go through CredentialClient against one of two safes, chosen by whether the lookup key
 * starts with W2DB. Flow rewriting reads the document, maps each SQL connection's server, username
 * and class to a lookup key, and upserts username and password where they differ. API keys and the
 * DPE safe host come from environment variables, read lazily and kept in static fields.
 */
package com.vallalor.loom.test.secrets;

import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.DataConnection;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.parameters.StringParameter;
import com.vallalor.loom.doc.fileformat.v1.SqlConnection;
import com.vallalor.loom.doc.maestrodocument.MaestroDocument;
import com.vallalor.loom.doc.maestrodocument.MaestroDocumentHandler;
import com.elverel.test.secrets.CredentialClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.hc.client5.http.classic.HttpClient;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.classic.methods.HttpUriRequest;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManager;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.ClientTlsStrategyBuilder;
import org.apache.hc.client5.http.ssl.TlsSocketStrategy;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.io.entity.StringEntity;
import org.apache.hc.core5.http.ssl.TLS;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestSecrets {

    /**
     * Value pair returned by the lookups, with final fields; the password is null for the
     * username-only connection classes.
     */
    public static class Credentials {
        public final String username;
        public final String password;

        public Credentials(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    protected static Logger s_logger = LoggerFactory.getLogger(TestSecrets.class);

    /**
     * Filled lazily from the environment by getCredentialsApiKey and reused while it is non-blank.
     */
    private static String CREDENTIALS_API_KEY;

    // The API key for the test automation account is read from this environment variable
    private static final String CREDENTIALS_API_KEY_ENVIRONMENT_VARIABLE_NAME = "SFCYB_SERV_PREP_TEST_AUTO_API_KEY";
    /**
     * Shared base of the authentication endpoint and the secret read endpoint below.
     */
    private static final String CONJUR_ADDRESS = "https://secrets-reader.example";
    /**
     * POST target of the token exchange in fetchCredentials; the slashes of the host identity are
     * percent-encoded so it stays a single path segment.
     */
    private static final String AUTH_URL = CONJUR_ADDRESS + "/authn/conjursfprod/host%2FSERV_PREP_TEST_AUTO%2Fsvc_prep_test_host/authenticate";
    /**
     * fetchCredentials appends the account name, then either /username or /password, to this
     * prefix.
     */
    private static final String READ_URL_PART = CONJUR_ADDRESS
        + "/secrets/conjursfprod/variable/vault/LOBSFDC/SERV_PREP_TEST_AUTO/";


    /**
     * Account read by the no-argument getCredentials.
     */
    private static final String MAESTRO_ACCOUNT_NAME = "svc_prep_testing";

    // Flow editor server safe host and api key
    private static final String SAFE_HOST_FOR_SVC_PREP = "host/SERV_PREPCONDUCTOR/svc_serv_prepconductor_host";
    private static final String CYBER_ARK_API_KEY_ENVIRONMENT_VARIABLE_NAME = "SFCYB_SERV_PREPCONDUCTOR_API_KEY";
    private static String CYBER_ARK_API_KEY;
    private static final String SAFE_NAME_FOR_SVC_PREP = "SERV_PREPCONDUCTOR";
    private static final String ACCOUNT_NAME_FOR_SVC_PREP = "svc_prep";

    private static final String BUILDER_ACCOUNT_NAME_EMAIL = "temp-builder-email";

    /**
     * Filled by getCredentials(String); a successful fetch is reused for later calls with the same
     * account, entries are never removed, and database and flow-editor credentials do not pass
     * through here.
     */
    private static final Map<String, Credentials> credentialsCache = new HashMap<>();

    // Use these to get the credentials for DBZ(Database Zoo)
    private static final String DBZ_SAFE_NAME = "SERV_PREP_CONNECTIVITY";
    private static final String DBZ_SAFE_HOST = "host/SERV_PREP_CONNECTIVITY/svc_serv_prep_connectivity_host";
    private static final String DBZ_API_KEY_ENVIRONMENT_VARIABLE_NAME = "SFCYB_SERV_PREP_CONNECTIVITY_API_KEY";
    private static String DBZ_API_KEY;

    // Use these to get credentials from DPE
    private static final String DPE_SAFE_NAME = "SERV_EXT_DPE_DATA_SERVICES";
    private static final String DPE_SAFE_HOST_NAME = "host/SERV_EXT_DPE_DATA_SERVICES/svc_serv_ext_dpe_data_services";
    private static final String DPE_API_KEY_ENVIRONMENT_VARIABLE_NAME = "SFCYB_DPE_API_KEY";
    private static final String MONOLITH_DPE_SAFE_HOST_ENVIRONMENT_VARIABLE_NAME = "SFCYB_SERV_EXT_DPE_DATA_SERVICES_LOGIN_ID";
    private static final String MONOLITH_DPE_API_KEY_ENVIRONMENT_VARIABLE_NAME = "SFCYB_SERV_EXT_DPE_DATA_SERVICES_API_KEY";
    private static String DPE_API_KEY;
    /**
     * Both DPE values are resolved once from the environment by their getters, with the monolith
     * variables overriding the defaults.
     */
    private static String DPE_SAFE_HOST;

    /**
     * Credentials of the default test account, fetched through the cached HTTP path rather than
     * CredentialClient.
     */
    public static Credentials getCredentials(){
        return getCredentials(MAESTRO_ACCOUNT_NAME);
    }

    /**
     * Maps alias classes before the lookup. For example, genericjdbc becomes postgres, which has
     * no W2DB prefix and so is read from the DPE safe under the account postgres.
     */
    public static Credentials getReadOnlyDatabaseCredentials(String connectionClass) {
        s_logger.info(String.format("Retrieving readonly credentials for '%s'", connectionClass));
        String effectiveConnectionClass = getEffectiveConnectionClass(connectionClass);
        return getDatabaseCredentials(effectiveConnectionClass);
    }

    /**
     * Turns a connection class into its read-write vault key and, unlike the read-only path, does
     * not apply getEffectiveConnectionClass. For example, postgres becomes W2DB_postgres_onprem
     * and is read from the DBZ safe, while a class already starting with W2DB is used as is. A
     * null class throws NullPointerException at the first equals.
     */
    public static Credentials getReadWriteDatabaseCredentials(String connectionClass) {
        s_logger.info(String.format("Retrieving readwrite credentials for '%s'", connectionClass));
        if (connectionClass.equals("teradata")) {
            // This fixed key has no W2DB prefix, so the read-write teradata credentials come from
            // the DPE safe.
            return getDatabaseCredentials("teradata.test.tsi.lan+teradata+prepdev_alias");
        } else if (connectionClass.equals("hyper-s3")) {
            // The hyper-s3 credentials are stored under "W2DB_S3"
            final String s3connectionClass = "W2DB_S3";
            return getDatabaseCredentials(s3connectionClass);
        } else if (!connectionClass.startsWith("W2DB")) {
            String effectiveConnectionClass = String.format("W2DB_%s_onprem", connectionClass);
            return getDatabaseCredentials(effectiveConnectionClass);
        } else {
            return getDatabaseCredentials(connectionClass);
        }
    }

    /**
     * Routes a vault key in three steps: username-only classes return without any network call,
     * W2DB-prefixed keys are read from the DBZ safe, and everything else comes from the DPE safe.
     * In both safes the key itself is the account name. A new CredentialClient is built on every
     * call and nothing is cached, so each call costs a remote lookup.
     */
    private static Credentials getDatabaseCredentials(String connectionClass) {
        s_logger.info(String.format("Retrieving database credentials for '%s'", connectionClass));
        // Handle some connection classes which just require usernames and not passwords
        if (isUsernameOnlyConnectionClass(connectionClass)) {
            String username = getUsernameForConnectionClass(connectionClass);
            return new Credentials(username, null);
        }

        // W2DB vaults contain credentials related to the dbz safe
        if (connectionClass.startsWith("W2DB")) {
            s_logger.info("Using DBZ safe");
            // Getting the DBZ key throws before any request if its environment variable is blank.
            CredentialClient credentialClient = new
                CredentialClient(DBZ_SAFE_HOST, getDbzCyberArkApiKey());
            CredentialClient.Credentials cyberArkCredentials =
                credentialClient.getCredentials(
                    DBZ_SAFE_NAME,
                    connectionClass);
            return new Credentials(
                cyberArkCredentials.username,
            cyberArkCredentials.password);
        }

        // all other vaults contain credentials related to the dpe safe
        String safeHost = getDpeCyberArkSafeHost();
        // This throws when neither DPE key variable yields a non-blank value, whereas the safe
        // host needs no check because it falls back to the built-in name.
        String apiKey = getDpeCyberArkApiKey();
        s_logger.info(String.format("Using DPE safe %s", safeHost));
        s_logger.info(String.format("Using DPE api key %s...", StringUtils.left(apiKey, 3)));
        CredentialClient credentialClient = new
            CredentialClient(safeHost, apiKey);
        CredentialClient.Credentials cyberArkCredentials =
            credentialClient.getCredentials(
                DPE_SAFE_NAME,
                connectionClass);
        return new Credentials(
            cyberArkCredentials.username,
            cyberArkCredentials.password);
    }

    /**
     * Returns the file to run the flow from. That is the original file when no connection needed
     * new credentials, and otherwise a rewritten copy with the same file name in a fresh temporary
     * directory. The copy is written by MaestroDocumentHandler.save, which is also passed the
     * original flow path.
     */
    public static File rewriteSecretsInFlow(String flow) throws MaestroDocumentException, IOException {
        MaestroDocument maestroDocument = MaestroDocumentHandler.read(flow);
        boolean rewroteAnyConnection = rewriteSecretsInFlow(maestroDocument);

        if (rewroteAnyConnection){
            File originalFlow = new File(flow);
            // A fresh directory on each call lets the copy keep the original file name without
            // clashing with earlier rewrites of the same flow.
            File tempDir = Files.createTempDirectory("").toFile();
            // deleteOnExit deletes in reverse order of registration, so registering the directory
            // before its file removes the file first and leaves the directory empty when it is
            // deleted.
            tempDir.deleteOnExit();
            File rewrittenFlow = new File(tempDir, originalFlow.getName());
            rewrittenFlow.deleteOnExit();
            s_logger.info(String.format("Rewriting secrets in %s to %s", flow, rewrittenFlow));
            MaestroDocumentHandler.save(rewrittenFlow.getAbsolutePath(),
                maestroDocument,
                flow,
                null,
                null);
            return rewrittenFlow;
        } else {
            s_logger.info("Did not find any connections requiring rewriting");
            return new File(flow);
        }
    }


    /**
     * Changes the document in place and reports whether anything changed; the caller must save it
     * for the change to reach disk. Each key came from a SqlConnection entry of this same
     * connection map, which is what the cast relies on.
     */
    public static boolean rewriteSecretsInFlow(MaestroDocument maestroDocument) {
        LoomDoc loomDoc = maestroDocument.getLoomDoc();
        Map<String, Credentials> testSecretsToRewrite = getTestSecretsToRewrite(maestroDocument);

        testSecretsToRewrite.entrySet().forEach(entry -> {
            SqlConnection sqlConnection = (SqlConnection) loomDoc.getConnections().get(entry.getKey());
            Credentials credentials = entry.getValue();
            // Both attributes are set from the vault values, even when only one of them differed.
            sqlConnection.upsertConnectionAttribute("username", credentials.username);
            sqlConnection.upsertConnectionAttribute("password", credentials.password);
        });
        return testSecretsToRewrite.size() > 0;
    }

    /**
     * Reads the flow at this path and computes the rewrites without changing or saving anything.
     */
    public static Map<String, Credentials> getTestSecretsToRewrite(String path) throws MaestroDocumentException {
        MaestroDocument maestroDocument = MaestroDocumentHandler.read(path);
        return getTestSecretsToRewrite(maestroDocument);
    }

    public static Map<String, Credentials> getTestSecretsToRewrite(MaestroDocument maestroDocument) {
        return getTestSecretsToRewrite(maestroDocument.getLoomDoc());
    }

    /**
     * Builds a map from connection key to the vault credentials that should replace that
     * connection's current ones; connections that already match are left out. Every SQL connection
     * with a non-empty username costs one vault lookup even when it ends up unchanged, and a
     * failing lookup aborts the whole stream. The keys come from a map's entry set, so toMap never
     * sees duplicates.
     */
    public static Map<String, Credentials> getTestSecretsToRewrite(LoomDoc loomDoc) {

        return loomDoc.getConnections().entrySet().stream()
            .map(entry -> {
                DataConnection connection = entry.getValue();
                if (!(connection instanceof SqlConnection)) {
                    return null;
                }
                SqlConnection sqlConnection = (SqlConnection) connection;
                // A missing attribute falls back to an empty StringParameter, so
                // getNativeParameter yields a string to compare instead of failing.
                String originalUsername = sqlConnection.getRawConnectionAttributes().getOrDefault("username", new StringParameter("")).getNativeParameter();

                // Connections without a username have no credentials to rewrite
                if (originalUsername.isEmpty()) {
                    return null;
                }

                String server = sqlConnection.getRawConnectionAttributes().getOrDefault("server", new StringParameter("")).getNativeParameter();
                // Alias classes are mapped first, so the default branch of getLookupKey sees, for
                // example, postgres rather than genericjdbc.
                String dbclass = getEffectiveConnectionClass(sqlConnection.getConnectionClass());

                // Example: a server unknown to getLookupKey with class genericjdbc yields the key
                // postgres, which is read from the DPE safe, while most listed servers map to
                // their fixed key whatever the class.
                String lookupKey = getLookupKey(server, originalUsername, dbclass);
                s_logger.info(String.format("Using lookup key '%s'", lookupKey));
                Credentials credentials = getDatabaseCredentials(lookupKey);

                // A missing password counts as empty, so it differs from any non-empty vault
                // password and causes a rewrite.
                String originalPassword = sqlConnection.getRawConnectionAttributes().getOrDefault("password", new StringParameter("")).getNativeParameter();

                // Nothing to rewrite if the flow already has the vault credentials
                if (originalUsername.equals(credentials.username) && originalPassword.equals(credentials.password)) {
                    return null;
                }
                String
                    msg = String.format("Rewriting connection for server: '%s', username: '%s', dbclass: '%s'", server, originalUsername, dbclass);
                // The pair keeps the connection key with its credentials so toMap can rebuild the
                // map once the null results are filtered out.
                return Pair.of(entry.getKey(), credentials);
            }).filter(Objects::nonNull)
            .collect(Collectors.toMap(Pair::getLeft, Pair::getRight));
    }

    /**
     * Reads the flow-editor account from its own safe through CredentialClient. Unlike
     * getCredentials, nothing is cached, so every call makes a remote lookup, and it throws when
     * the environment key is blank.
     */
    public static Credentials getCredentialsForFlowEditorServer() {
        CredentialClient client =
            new CredentialClient(SAFE_HOST_FOR_SVC_PREP, getCyberArkApiKey());
        CredentialClient.Credentials credentials =
            client.getCredentials(SAFE_NAME_FOR_SVC_PREP, ACCOUNT_NAME_FOR_SVC_PREP);
        return new Credentials(credentials.username, credentials.password);
    }

    /**
     * Uses the same cached HTTP path as getCredentials(), only under a different account name.
     */
    public static Credentials temp_getBuilderEmailCredentials() {
        return getCredentials(BUILDER_ACCOUNT_NAME_EMAIL);
    }

    /**
     * A fetch that throws leaves no entry in the cache, so the next call for that account tries
     * again.
     */
    private static Credentials getCredentials(String account) {
        return credentialsCache.computeIfAbsent(account, TestSecrets::fetchCredentials);
    }

    /**
     * Performs a two-step exchange on one short-lived client. It posts the API key as plain text
     * to get a token, Base64-encodes the returned body, and then sends it in an Authorization
     * header on two GETs for username and password. A status of 400 or more throws
     * RuntimeException, and I/O errors are rethrown wrapped in RuntimeException.
     */
    private static Credentials fetchCredentials(String account) {
        SSLContext ctx = CredentialClient.getSSLContext();
        // The client uses the SSL context of CredentialClient and offers TLS 1.3 only; both the
        // connection manager and the client are closed by try-with-resources when the method
        // returns.
        try (PoolingHttpClientConnectionManager connectionManager =
                 PoolingHttpClientConnectionManagerBuilder.create()
                     .setTlsSocketStrategy(
                         (TlsSocketStrategy) ClientTlsStrategyBuilder.create()
                             .setSslContext(ctx)
                             .setTlsVersions(TLS.V_1_3)
                             .build())
                     .build();
             CloseableHttpClient client = HttpClients.custom().setConnectionManager(connectionManager).build()) {

            // get token for authorization
            HttpPost post = new HttpPost(AUTH_URL);
            StringEntity body = new StringEntity(getCredentialsApiKey(), ContentType.create("text/plain", "UTF-8"));
            post.setEntity(body);
            // The raw response body becomes the token only after Base64 encoding, and withAuth
            // places it verbatim in the header.
            String token = Base64.getEncoder().encodeToString(executeAndGetBody(client, post).getBytes());

            // authorize and get credentials
            String username = executeAndGetBody(client, withAuth(new HttpGet(READ_URL_PART + account + "/username"), token));
            // Both reads reuse the same token, so only one authentication request is made per
            // fetch.
            String password = executeAndGetBody(client, withAuth(new HttpGet(READ_URL_PART + account + "/password"), token));

            return new Credentials(username, password);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds the header in the form Token token="<value>" and returns the same request, so it can be
     * passed inline to executeAndGetBody.
     */
    private static HttpUriRequest withAuth(HttpUriRequest request, String token) {
        request.addHeader("Authorization", "Token token=\"" + token + "\"");
        return request;
    }

    /**
     * Runs the request with a response handler, so the client releases the response once the
     * handler returns. Codes of 400 and above throw with the status and reason; otherwise the
     * whole entity is copied and decoded with the platform default charset.
     */
    private static String executeAndGetBody(HttpClient client, HttpUriRequest request) throws IOException {
        return client.execute(request, response -> {
            if (response.getCode() >= 400) {
                throw new RuntimeException("Request failed (status code " + response.getCode() + "): " + response.getReasonPhrase());
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            response.getEntity().writeTo(baos);
            return baos.toString();
        });
    }

    /**
     * Reads the environment variable only while the cached field is blank, so a non-blank value is
     * kept for the life of the class. A blank result throws with the account and variable to set.
     */
    private static String getDbzCyberArkApiKey() {
        if (StringUtils.isBlank(DBZ_API_KEY)) {
            DBZ_API_KEY = System.getenv(DBZ_API_KEY_ENVIRONMENT_VARIABLE_NAME);
        }
        verifyIfKeyCanBeRetrieved(DBZ_API_KEY, DBZ_SAFE_HOST, DBZ_API_KEY_ENVIRONMENT_VARIABLE_NAME);
        return DBZ_API_KEY;
    }
    /**
     * Same lazy read and check as the DBZ key, for the flow-editor safe host.
     */
    private static String getCyberArkApiKey() {
        if (StringUtils.isBlank(CYBER_ARK_API_KEY)) {
            CYBER_ARK_API_KEY = System.getenv(CYBER_ARK_API_KEY_ENVIRONMENT_VARIABLE_NAME);
        }
        verifyIfKeyCanBeRetrieved(CYBER_ARK_API_KEY, SAFE_HOST_FOR_SVC_PREP, CYBER_ARK_API_KEY_ENVIRONMENT_VARIABLE_NAME);
        return CYBER_ARK_API_KEY;
    }

    /**
     * The monolith variable wins whenever it is set at all; if it is set to an empty string, the
     * verification below throws. Only when it is unset does the plain DPE variable apply. Log
     * lines show at most three characters of each key.
     */
    private static String getDpeCyberArkApiKey() {
        if (StringUtils.isBlank(DPE_API_KEY)) {
            // The monolith variable takes precedence when set
            String dpeApiKey = System.getenv(DPE_API_KEY_ENVIRONMENT_VARIABLE_NAME);
            String monolithDpeApiKey = System.getenv(MONOLITH_DPE_API_KEY_ENVIRONMENT_VARIABLE_NAME);
            s_logger.info(String.format("DPE API key:%s...; monolith API key:%s...",
                        dpeApiKey == null ? "<not set>" : StringUtils.left(dpeApiKey, 3),
                        monolithDpeApiKey == null ? "<not set>" : StringUtils.left(monolithDpeApiKey, 3)));
            DPE_API_KEY = monolithDpeApiKey == null ? dpeApiKey : monolithDpeApiKey;
        }
        verifyIfKeyCanBeRetrieved(
                DPE_API_KEY,
                DPE_SAFE_HOST_NAME,
                DPE_API_KEY_ENVIRONMENT_VARIABLE_NAME);
        return DPE_API_KEY;
    }
    /**
     * Unlike the key getters, this does no verification: with the monolith variable unset it falls
     * back to the built-in host name, and the choice is cached once resolved.
     */
    private static String getDpeCyberArkSafeHost() {
        if (StringUtils.isBlank(DPE_SAFE_HOST)) {
            // The monolith variable takes precedence when set
            String monolithDpeSafeHost = System.getenv(MONOLITH_DPE_SAFE_HOST_ENVIRONMENT_VARIABLE_NAME);
            s_logger.info(String.format("DPE safe host:%s; monolith safe host:%s",
                        DPE_SAFE_HOST_NAME,
                        monolithDpeSafeHost == null ? "<not set>" : monolithDpeSafeHost));
            DPE_SAFE_HOST = monolithDpeSafeHost == null ? DPE_SAFE_HOST_NAME : monolithDpeSafeHost;
        }
        return DPE_SAFE_HOST;
    }

    /**
     * Maps alias classes to the class whose vault entries they share, keeping a _rw suffix paired;
     * any other class passes through unchanged. A null class throws NullPointerException, as a
     * switch on a String does.
     */
    private static String getEffectiveConnectionClass(String connectionClass) {
        switch (connectionClass) {
            case "azure_sql_dw":
                return "sqlserver";
            case "azure_sql_dw_rw":
                return "sqlserver_rw";
            case "genericjdbc":
                return "postgres";
            case "genericjdbc_rw":
                return "postgres_rw";
            default:
                return connectionClass;
        }
    }

    /**
     * A class is username-only exactly when getUsernameForConnectionClass knows a fixed user for
     * it, and such classes get a null password.
     */
    private static boolean isUsernameOnlyConnectionClass(String connectionClass) {
        return getUsernameForConnectionClass(connectionClass) != null;
    }

    private static String getUsernameForConnectionClass(String connectionClass) {
        switch (connectionClass) {
            case "awshadoophive": return "hadoop";
            case "presto": return "test";
            default: return null;
        }
    }

    /**
     * Known servers map to fixed vault keys, and unknown servers fall back to the connection
     * class. An empty server, as produced for a connection without a server attribute, takes the
     * default branch. A null server or username, or a null dbclass on the default branch, throws
     * NullPointerException.
     */
    private static String getLookupKey(String server, String username, String dbclass) {
        // Maps a connection's server, username and class to the vault entry holding its credentials
        s_logger.info(String.format("Getting lookup key for server=%s, username=%s, dbclass=%s", server, username, dbclass));
        switch (server) {
            case "dataprep-greenplum6.tsi.lan": return "W2DB_greenplum";
            case "dataprep-mysql56.tsi.lan":
            case "mysql56.online-db.prod.tableautools.com": return "W2DB_MySQL";
            case "dataprep-mssql.tsi.lan": return "W2DB_sqlserver_onprem";
            case "dataprep-oracle12201.tsi.lan": return "W2DB_Oracle";
            case "dataprep-postgres112.tsi.lan": return "W2DB_Postgres";
            case "redshift.online-db.prod.tableautools.com": return "W2DB_redshift_online";
            // On this server the test user's credentials are in the DBZ safe; any other user's
            // come from the DPE safe under a fixed key.
            case "hana.test.tsi.lan": if (username.equals("preptest"))
                                            return "W2DB_saphana_onprem";
                                            return "saphana";
            case "mysql80.online-db.prod.tableautools.com": return "W2DB_mysql_online";
            case "mssql2017.online-db.prod.tableautools.com": return "W2DB_sqlserver_online";
            case "oracle11.online-db.prod.tableautools.com": return "W2DB_oracle_online";
            case "pgsql968.online-db.prod.tableautools.com": return "W2DB_postgres_online";
            case "tableau.snowflakecomputing.com":
            case "https://tableau.snowflakecomputing.com":
                                            // A user that does not match here falls back to the
                                            // connection class as the key, just as an unknown
                                            // server would.
                                            if (username.equals("prepdev"))
                                                return "W2DB_snowflake_online";
                                            return dbclass;
            case "teradata.online-db.prod.tableautools.com": return "W2DB_teradata_online";
            case "dataprep-vertica93.ts.lan": return "W2DB_vertica_onprem";
            default:
                switch (dbclass) {
                    case "azure_sql_dw": return "sqlserver";
                    default: return dbclass;
                }
        }
    }

    /**
     * Same lazy read as the other key getters, but the failure message does not name the variable.
     */
    private static String getCredentialsApiKey() {
        if (StringUtils.isBlank(CREDENTIALS_API_KEY)) {
            CREDENTIALS_API_KEY = System.getenv(CREDENTIALS_API_KEY_ENVIRONMENT_VARIABLE_NAME);
        }
        if (StringUtils.isBlank(CREDENTIALS_API_KEY)) {
            throw new RuntimeException("Failed to retrieve credential API Key");
        }
        return CREDENTIALS_API_KEY;
    }

    /**
     * Returns quietly for a non-blank key; otherwise it throws RuntimeException naming the account
     * to look up and the environment variable to set, so the failure comes before any remote call.
     */
    private static void verifyIfKeyCanBeRetrieved(String key, String accountName, String variableName) {
        if (!StringUtils.isBlank(key)) {
            return;
        }

        String errorMessage = String.format("CyberArk API key not found. "
                        + "Look up account '%s' in CyberArk, then store the value in its password field "
                        + "in environment variable '%s'",
                accountName,
                variableName);

        throw new RuntimeException(errorMessage);
    }
}
