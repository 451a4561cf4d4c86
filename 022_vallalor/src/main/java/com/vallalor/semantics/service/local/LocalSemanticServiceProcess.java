/*
 * Runs the local semantics service as a child process. startProcess extracts the platform binary
 * from the classpath unless a path was given. It writes a config file from a classpath template,
 * filling in the port and optional keystore details, then launches the binary, with up to three
 * attempts. shutdownProcess stops the process, first politely and then forcibly, and deletes the
 * temporary files this object wrote. enableSsl and findAvailablePort only set fields that the next
 * config write reads, so they must run before startProcess to take effect.
 */
package com.vallalor.semantics.service.local;

import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.StartedProcess;
import org.zeroturnaround.exec.stream.LogOutputStream;

/**
 * Represents the Local Semantics Service process and provides control over it
 * (start-up, shutdown, ssl)
 */
class LocalSemanticServiceProcess {
    /**
     * Default port of the local service
     */
    static final int DEFAULT_LOCAL_SERVICE_PORT = 5502;

    /**
     * This counts attempts, not extra retries: three start attempts in all. It also allows three
     * delete attempts per file in cleanLocalFileOnDelete, each failure followed by the sleep
     * below.
     */
    private static final int STARTUP_RETRY_LIMIT = 3;
    /**
     * Milliseconds, as passed to Thread.sleep.
     */
    private static final int STARTUP_RETRY_SLEEP_INTERVAL = 1000;

    private static final int STARTUP_TIMEOUT_SECONDS = 10;
    // time after which we give up on a graceful shutdown
    private static final int SHUTDOWN_TIMEOUT_SECONDS = 10;

    /**
     * Root for the extracted binary and the generated config; the same path is passed to the child
     * as its GOPATH environment variable.
     */
    @VisibleForTesting
    static final Path TEMP_DIR = Paths.get(System.getProperty("java.io.tmpdir"), "TableauPrep");
    /**
     * Resource names are looked up at the classpath root; getFilenameForOs picks one of the two
     * binaries.
     */
    private static final String CONFIG_FILE = "kepler.yaml";
    private static final String WINDOWS_BINARY = "kepler.exe";
    private static final String MACOS_BINARY = "kepler-macos.executable";
    private static final String startupParams = "-m";

    /**
     * Null until the first launch; shutdownProcess leaves the process alone while it is null.
     */
    private StartedProcess process;

    /**
     * A null keystoreFile selects the plain template path in updateAndGetConfig, where neither the
     * certificate nor the password is written.
     */
    private File keystoreFile = null;
    private String keystorePassword = null;
    /**
     * Stays 5502 unless findAvailablePort runs; startProcess treats a non-default value as the
     * sign to pick a fresh port after a failed launch.
     */
    private int localServicePort = DEFAULT_LOCAL_SERVICE_PORT;

    private File localConfig = null;
    /**
     * Set true whenever updateAndGetConfig writes the config, so the generated file is deleted on
     * shutdown.
     */
    private boolean cleanLocalConfigOnDelete = false;

    private File localExecutable = null;
    /**
     * Set only when getBinary extracts the binary, so a binary passed to the constructor is never
     * deleted by shutdownProcess.
     */
    private boolean cleanLocalExecutableOnDelete = false;

    /**
     * Assigned only through getLater, so it never moves back to an earlier state.
     */
    private LocalSemanticServiceStates processState = LocalSemanticServiceStates.NotStarted;

    LocalSemanticServiceProcess() {
    }

    /**
     * The given binary is used as is, only marked executable at start, and is kept on shutdown.
     */
    LocalSemanticServiceProcess(Path executable) {
        this.localExecutable = executable.toFile();
    }

    /**
     * True only for Started and ShuttingDown.
     */
    boolean isRunning() {
        return processState.isRunning;
    }

    @VisibleForTesting
    LocalSemanticServiceStates getProcessState() {
        return processState;
    }

    /**
     * Matches by prefix of the os.name property; any other system, such as Linux, gets null, which
     * getBinary turns into an IOException.
     */
    static String getFilenameForOs() {
        if (System.getProperty("os.name").startsWith("Windows")) {
            return WINDOWS_BINARY;
        } else if (System.getProperty("os.name").startsWith("Mac")) {
            return MACOS_BINARY;
        } else {
            return null;
        }
    }

    /**
     * Call before startProcess. Without a keystore the certificate lines of the config stay as in
     * the template; the port is written either way.
     */
    void enableSsl(File keystoreFile, String keystorePassword) {
        this.keystoreFile = keystoreFile;
        this.keystorePassword = keystorePassword;
    }

    int getLocalServicePort() {
        return localServicePort;
    }

    /**
     * Binding to port 0 makes the OS choose a free port; the socket closes when the try block
     * ends, so the port is only recorded, not held, until the service binds it.
     */
    void findAvailablePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            socket.setReuseAddress(true);
            this.localServicePort = socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException("Could not find a free TCP/IP port", e);
        }
    }

    void startProcess() throws InterruptedException, IOException {
        int retriesRemaining = STARTUP_RETRY_LIMIT;
        // Trace with a limit of 3: failures on attempts one and two log, sleep one second and
        // loop; a third failure leaves retriesRemaining at 0, sets FailedToStart and rethrows that
        // attempt's IOException.
        while (retriesRemaining > 0) {
            retriesRemaining--;

            try {
                // Both steps run on every attempt: getBinary reuses the file extracted on the
                // first one, and the config is rewritten with the current port.
                File binary = getBinary();
                updateAndGetConfig(true);

                // All output of the service process is written to standard out.
                process = new ProcessExecutor().command(binary.getAbsolutePath(), startupParams)
                        .environment("GOPATH", TEMP_DIR.toString())
                        .redirectErrorStream(true).redirectError(new LogOutputStream() {
                            @Override
                            protected void processLine(String line) {
                                System.out.println("kepler: " + line);
                            }
                        }).redirectOutput(new LogOutputStream() {
                            @Override
                            protected void processLine(String line) {
                                System.out.println("kepler: " + line);
                            }
                        }).start();

                // start() returns once the child is launched, without waiting for the service to
                // accept connections, so Started means launched rather than ready.
                processState = processState.getLater(LocalSemanticServiceStates.Started);
            } catch (IOException ioe) {
                // A failed start() leaves the field unassigned, so this destroys whatever process
                // it still holds from before.
                if (this.process != null) {
                    this.process.getProcess().destroy();
                }

                // A non-default port means findAvailablePort chose it, so a new free port is
                // chosen and written to the config before the next attempt; the default port is
                // kept.
                if (localServicePort != DEFAULT_LOCAL_SERVICE_PORT) {
                    // Update the config file with the new port
                    findAvailablePort();
                    updateAndGetConfig(false);
                }

                // Checked after the port update, so even the last failed attempt rewrites the
                // config before the exception is thrown.
                if (retriesRemaining <= 0) {
                    // give up
                    processState = processState.getLater(LocalSemanticServiceStates.FailedToStart);
                    throw ioe;
                }
                System.out.println("Failed to start kepler");
                ioe.printStackTrace(System.out);
                Thread.sleep(STARTUP_RETRY_SLEEP_INTERVAL);
            }

            // Ends the loop after a launch that raised no exception.
            if (processState == LocalSemanticServiceStates.Started) {
                break;
            }
        }
    }

    void shutdownProcess() throws InterruptedException {
        // Only a running state triggers a stop; the file cleanup below runs even when no process
        // was running.
        if (process != null && processState.isRunning) {
            processState = processState.getLater(LocalSemanticServiceStates.ShuttingDown);
            // destroy() asks the child to end; if it has not exited within ten seconds,
            // destroyForcibly() follows with another ten-second wait, so this call can block about
            // twenty seconds before throwing.
            process.getProcess().destroy();
            if (process.getProcess().waitFor(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                processState = processState.getLater(LocalSemanticServiceStates.ShutDownGracefully);
            } else {
                process.getProcess().destroyForcibly();
                if (!process.getProcess().waitFor(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    throw new RuntimeException("Unable to shutdown kepler");
                }
                processState = processState.getLater(LocalSemanticServiceStates.ShutDownForcefully);
            }
        }
        // Clearing the reference makes a later start extract the binary again instead of using the
        // deleted path.
        if (cleanLocalExecutableOnDelete) {
            cleanLocalFileOnDelete(localExecutable);
            localExecutable = null;
        }
        if (cleanLocalConfigOnDelete) {
            cleanLocalFileOnDelete(localConfig);
            localConfig = null;
        }
    }

    /**
     * Tries Files.delete up to three times, sleeping one second after each failure. After the
     * third failure it returns without throwing and leaves the file in place; a null file is
     * ignored.
     */
    private void cleanLocalFileOnDelete(File localFile) throws InterruptedException {
        int retriesRemaining = STARTUP_RETRY_LIMIT;
        // Retry the deletion a limited number of times
        if (localFile != null) {
            while (retriesRemaining > 0) {
                try {
                    Files.delete(localFile.toPath());
                    break;
                } catch (IOException e) {
                    retriesRemaining--;
                    System.out.println(
                            String.format("Unable to delete temp file %s, %s tries remaining", localFile, retriesRemaining));
                    Thread.sleep(STARTUP_RETRY_SLEEP_INTERVAL);
                }
            }
        }
    }

    /**
     * A set localExecutable is reused, so after the first extraction, later attempts and restarts
     * skip the copy until shutdown clears the field.
     */
    private File getBinary() throws IOException {
        if (localExecutable != null) {
            localExecutable.setExecutable(true);
            return localExecutable;
        }

        String filename = getFilenameForOs();
        if (filename == null) {
            throw new IOException(String.format("Kepler binary not available for %s", System.getProperty("os.name")));
        }
        // Extracts into TEMP_DIR, overwriting any earlier copy; copyInputStreamToFile creates
        // missing parent directories and closes the resource stream.
        File tempFile = Paths.get(TEMP_DIR.toString(), filename).toFile();
        InputStream binaryStream = LocalSemanticServiceProcess.class
                .getResourceAsStream(String.format("/%s", filename));

        if (binaryStream != null) {
            FileUtils.copyInputStreamToFile(binaryStream, tempFile);
            tempFile.setWritable(true);
            System.out.println(String.format("Copying binary to %s", tempFile.toPath().toString()));
            boolean success = tempFile.setExecutable(true);
            // A failed permission change is only logged, and the launch is still attempted.
            if (!success) {
                System.out.println("Could not set file permission to executable");
            }
        } else {
            throw new IOException("Unable to find kepler binary in resources");
        }
        localExecutable = tempFile;
        cleanLocalExecutableOnDelete = true;
        return tempFile;
    }

    /**
     * Builds the config from the classpath template at a fixed path under TEMP_DIR, overwriting
     * any earlier file. printLogs is false only for the rewrite in startProcess's failure
     * handling.
     */
    private File updateAndGetConfig(boolean printLogs) throws IOException {
        String filename = CONFIG_FILE;
        File tempFile = Paths.get(TEMP_DIR.toString(), "src", "git.vendor.example", "semantics", "semantics-service",
                "configfile", CONFIG_FILE).toFile();
        InputStream configStream = LocalSemanticServiceProcess.class.getResourceAsStream(String.format("/%s", CONFIG_FILE));

        if (configStream != null) {
            // Without a keystore, every occurrence of "server_port:" in the template gets the port
            // appended, e.g. "server_port:" becomes "server_port: 5502"; writeStringToFile creates
            // missing directories.
            if (keystoreFile == null) {
                FileUtils.writeStringToFile(tempFile, new String(configStream.readAllBytes(), StandardCharsets.UTF_8)
                        .replace("server_port:", "server_port: " + localServicePort), StandardCharsets.UTF_8);
                configStream.close();
            } else {
                // With a keystore the template is copied line by line, so the parent directories
                // and the file are created first for FileOutputStream.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(configStream));
                if (!tempFile.exists()) {
                    if (tempFile.getParentFile() != null) {
                        tempFile.getParentFile().mkdirs();
                    }
                    tempFile.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(tempFile);
                PrintWriter writer = new PrintWriter(fos);
                String line = bufferedReader.readLine();

                while (line != null) {
                    // Only the first matching key is filled per line, checked in this order, with
                    // the value appended after one space, e.g. "cert_file:" with keystore /k.jks
                    // becomes "cert_file: /k.jks".
                    if (line.contains("cert_file:")) {
                        writer.println(String.format("%s %s", line, keystoreFile.toPath().toString()));
                    } else if (line.contains("password:")) {
                        writer.println(String.format("%s %s", line, keystorePassword));
                    } else if (line.contains("server_port:")) {
                        writer.println(String.format("%s %s", line, localServicePort));
                    } else {
                        writer.println(line);
                    }
                    line = bufferedReader.readLine();
                }
                writer.close();
                bufferedReader.close();
            }

            tempFile.setWritable(true);
            if (printLogs) {
                System.out.println(String.format("Copying configfile to %s", tempFile.toPath().toString()));
            }

        } else {
            throw new IOException("Unable to find config in resources");
        }
        // Recorded so that shutdownProcess deletes it.
        localConfig = tempFile;
        cleanLocalConfigOnDelete = true;
        return tempFile;
    }
}
