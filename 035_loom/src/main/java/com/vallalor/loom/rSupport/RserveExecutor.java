/*
 * Runs user R scripts on an Rserve server. getOutputSchema sends a frame derived only from the
 * input schema as SchemaDF and parses the evaluated schema script into columns. run sends every
 * fetched row as TableauDF and parses the function result against the requested output schema.
 * Both open a fresh connection through getConnection and close it in finally. Failures surface as
 * RScriptException keyed by RserveExceptionConstants.
 */
package com.vallalor.loom.rSupport;

import static com.vallalor.loom.rSupport.RserveExceptionConstants.CONFIGURATION;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.INPUT_SCHEMA;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.MISSING_SCRIPT_RESULTS;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.SCRIPT_RESULTS;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.UNABLE_TO_CONNECT_EMPTY_HOST;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.UNABLE_TO_CONNECT_TO_RSERVE;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.UNABLE_TO_EXECUTE_SCRIPT;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.UNAUTHORIZED_ACCESS;
import static com.vallalor.loom.rSupport.RserveExceptionConstants.WHITESPACE_COLUMNS;

import com.vallalor.loom.extensibility.fileSystem.FileBasedExecutor;
import com.vallalor.loom.extensibility.security.SSLUtils;
import com.vallalor.loom.extensibility.security.basicAuth.BasicAuthConfiguration;
import com.vallalor.loom.plugin.PluginExecutionException;
import com.vallalor.loom.plugin.execution.DataExtractor;
import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.DataSet;
import com.vallalor.loom.plugin.schema.LoomDataSet;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang3.StringUtils;
import org.rosuda.REngine.REXP;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link FileBasedExecutor} to interface
 * with R calculation script execution.
 */
public class RserveExecutor extends FileBasedExecutor<BasicAuthConfiguration> {

  private Logger logger = LoggerFactory.getLogger(RserveExecutor.class);

  /**
   * Created lazily by getSocketFactory from the configured certificate, then reused for each
   * secured connection this executor opens.
   */
  private SSLSocketFactory socketFactory;

  /**
   * @param configuration The connection configuration for Rserve.
   * @param script The user-defined script to be executed on the data.
   *
   * @param functionName The name of the function to be executed within
   *                     the calculation script.
   */
  public RserveExecutor(final BasicAuthConfiguration configuration, final String script, final String functionName) {
    super(configuration, script, functionName);
  }

  @Override
  public Set<Column> getOutputSchema(Set<Column> inputSchema) {
    // Columns whose names contain whitespace are rejected, joined with commas in the message,
    // before any connection is made.
    List<String> columnsWithWhitespaces = RserveExecutorSchemaUtils.getColumnsWithWhitespaces(inputSchema);
    if (!columnsWithWhitespaces.isEmpty()) {
      throw new RScriptException(INPUT_SCHEMA,WHITESPACE_COLUMNS, String.join(", ", columnsWithWhitespaces));
    }

    RConnection connection = null;
    try {
      connection = getConnection();
      String schemaScript = RserveExecutorSchemaUtils.getOutputSchemaScript(getScript());
      // The frame comes from a data set built from the schema alone, so no real input rows are
      // sent at this stage.
      REXP dataFrame = RserveExecutorDataUtils.prepareInput(RserveExecutorSchemaUtils.createDataSetFromSchema(inputSchema));
      connection.assign("SchemaDF", dataFrame);

      REXP result = connection.parseAndEval(schemaScript, null, true);
      return RserveExecutorSchemaUtils.parseSchemaResponse(result);
    } catch (REngineException ex) {
      // An authorization failure becomes UNAUTHORIZED_ACCESS; any other engine error falls through
      // to the generic script failure.
      throwIfAuthError(ex);
      throw new RScriptException(INPUT_SCHEMA,UNABLE_TO_EXECUTE_SCRIPT);
    } finally {
      if (connection != null) {
        connection.close();
      }
    }
  }

  @Override
  public DataSet run(DataExtractor inputDataExtractor, List<Column> outputSchema) throws ExecutionException, InterruptedException {
    DataSet inputData = inputDataExtractor.fetchAll();
    // With zero input rows the server is never contacted, and an empty data set carrying the
    // requested output columns is returned.
    if (inputData.rowCount() == 0) {
      return new LoomDataSet(Collections.<List<Object>>emptyList(), outputSchema);
    }

    RConnection connection = null;
    try {
      connection = getConnection();
      REXP dataFrame = RserveExecutorDataUtils.prepareInput(inputData);
      connection.assign("TableauDF", dataFrame);

      REXP result = connection.parseAndEval(
              RserveExecutorDataUtils.getComputeDataScript(getScript(), getFunctionName())
      );

      // A null evaluation result is reported as missing output instead of being passed to
      // parseOutput.
      if (result == null) {
        throw new RScriptException(SCRIPT_RESULTS, MISSING_SCRIPT_RESULTS);
      }

      return RserveExecutorDataUtils.parseOutput(outputSchema, result);

    } catch (RScriptException ex) {
      // Rethrown unchanged so specific messages such as MISSING_SCRIPT_RESULTS are not replaced by
      // the catch-all below.
      throw ex;
    } catch (Exception ex) {
      // Any other failure while assigning, evaluating or parsing is logged at info level and
      // reported as UNABLE_TO_EXECUTE_SCRIPT, without the cause attached.
      logger.info("Error executing r script", ex);
      throw new RScriptException(SCRIPT_RESULTS, UNABLE_TO_EXECUTE_SCRIPT);
    } finally {
      if (connection != null) {
        connection.close();
      }
    }
  }

  /**
   * Return the connection to Rserve, using additional
   * authentication if relevant. Throw a new PluginExecutionException if this fails.
   *
   * @throws RScriptException The connection failed.
   */
  public RConnection getConnection() throws RScriptException {
    try {
      BasicAuthConfiguration configuration = getConfiguration();

      // hasCertificate picks the transport: a TLS socket from the cached factory, or else a plain
      // socket after a blank-host check.
      RConnection rawConnection = (configuration.hasCertificate()) ? createSecuredRConnection() : createUnsecuredRConnection();

      String userName = configuration.getUsername();
      // Login runs only for a non-blank username. A null password is sent as an empty string, so a
      // username with no password still attempts login.
      if (!StringUtils.isBlank(userName)) {
        String password = configuration.getPassword() == null ? "" : configuration.getPassword();
        try {
          rawConnection.login(userName, password);
        } catch (RserveException ex) {
          // The connection is closed before rethrowing so a failed login leaves no open socket;
          // the outer catch then classifies the error.
          rawConnection.close();
          throw ex;
        }
      }

      return rawConnection;
    } catch (IOException e) {
      // Socket creation and timeout errors land here and are reported with the configured host and
      // port as message parameters.
      logger.info("Error connecting to R serve", e);
      throw new RScriptException("server", UNABLE_TO_CONNECT_TO_RSERVE, getConfiguration().getHost(), String.valueOf(getConfiguration().getPort()));
    } catch (RserveException ex) {
      logger.info("Error connecting to R serve", ex);
      // Rejected credentials surface as UNAUTHORIZED_ACCESS before the generic connection error.
      throwIfAuthError(ex);
      throw new RScriptException("server",UNABLE_TO_CONNECT_TO_RSERVE, getConfiguration().getHost(), String.valueOf(getConfiguration().getPort()));
    }
  }

  private RConnection createSecuredRConnection() throws RScriptException, RserveException, SocketException {
    return createRConnection(createSslSocket());
  }

  private RConnection createUnsecuredRConnection() throws RserveException, IOException {
    BasicAuthConfiguration configuration = getConfiguration();
    // A blank host fails at once with its own message instead of a socket lookup error.
    if (StringUtils.isBlank(configuration.getHost())) {
      throw new RScriptException("server",UNABLE_TO_CONNECT_EMPTY_HOST);
    }

    Socket socket = new Socket(configuration.getHost(), configuration.getPort().intValue());
    socket.setTcpNoDelay(true);
    return createRConnection(socket);
  }

  private RConnection createRConnection(Socket socket) throws SocketException, RserveException {
    final RConnection connection;
    try {
      // The connection timeout bounds reads made while the RConnection is constructed; under
      // Socket.setSoTimeout a value of 0 means no limit.
      socket.setSoTimeout(getConfiguration().getConnectionTimeout());
      connection = new RConnection(socket);
    } catch (RserveException | SocketException e) {
      try {
        socket.close();
      } catch (IOException closeEx) {
        // A close failure is kept as a suppressed exception so the original cause is what
        // propagates.
        e.addSuppressed(closeEx);
      }
      throw e;
    }
    // Once connected, reads are bounded by the execution timeout instead, which covers script
    // evaluation.
    socket.setSoTimeout(getConfiguration().getExecutionTimeout());
    return connection;
  }

  private SSLSocket createSslSocket() throws PluginExecutionException {
    try {
      return (SSLSocket) getSocketFactory().createSocket(getConfiguration().getHost(), getConfiguration().getPort().intValue());
    } catch (Exception e) {
      // Any failure, including building the SSL context from the certificate, becomes
      // SslConnectionFailure carrying the underlying message.
      throw new RScriptException("sslConnection", "SslConnectionFailure", e.getLocalizedMessage());
    }
  }

  private SSLSocketFactory getSocketFactory() throws GeneralSecurityException, IOException {
    if (socketFactory == null) {
      // Double-checked under this executor's lock, so concurrent first calls build the factory
      // only once.
      synchronized (this) {
        if (socketFactory == null) {
          final SSLContext sslContext = SSLUtils.createSSLContextFor(getConfiguration().getCertificate());
          socketFactory = sslContext.getSocketFactory();
        }
      }
    }

    return socketFactory;
  }

  private static void throwIfAuthError(REngineException ex) {
    // Detects rejected credentials by the message text. When that text is absent the method
    // returns, and the caller throws its own error.
    if (ex.getMessage().contains("authorization failed")) {
      throw new RScriptException(CONFIGURATION, UNAUTHORIZED_ACCESS);
    }
  }
}
