package com.vallalor.loom.extensibility.fileSystem;

import com.vallalor.loom.extensibility.security.CredentialsConfiguration;
import com.vallalor.loom.plugin.PluginExecutor;

import java.nio.charset.Charset;

/**
 * Base class for plug-ins that execute script files.
 * Concrete subclasses call a script runner API.
 *
 * @param <TConfig> the credentials configuration type used to set up the script
 *                  runner service.
 */
public abstract
class FileBasedExecutor<TConfig extends CredentialsConfiguration> implements PluginExecutor {

    private final String script;
    private final String functionName;
    private final TConfig configuration;

    protected
    String getScript() {
        return this.script;
    }

    protected
    String getFunctionName() {
        return this.functionName;
    }

    protected
    TConfig getConfiguration() {
        return this.configuration;
    }

    /**
     * Creates a new executor
     *
     * @param configuration The configuration to use to set up the service that
     *                      executes the script.  This can include connection
     *                      information and credentials.
     * @param script        the script to run
     * @param functionName  the function to call in the given script.
     */
    public
    FileBasedExecutor(TConfig configuration, String script, String functionName) {
        this.configuration = configuration;
        this.script = script;
        this.functionName = functionName;
    }

    /**
     * Computes the external state from the configuration key, the function name
     * and the script contents.
     *
     * @return UTF-8 bytes of the configuration key, function name and script.
     */
    @Override
    public byte[] computeExternalStateHash() {
        // Any change to the unique key, function name or script text changes these bytes. For
        // example, key "k", function "f" and script "x" give "k/f/x".
        String toSerialize = String.format("%s/%s/%s", this.configuration.getUniqueKey(), this.functionName, this.script);
        return toSerialize.getBytes(Charset.forName("UTF-8"));
    }
}
