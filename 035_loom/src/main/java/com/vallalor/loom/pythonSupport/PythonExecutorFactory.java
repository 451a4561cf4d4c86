/*
 * Registers the Python executor with the file-based executor framework. The superclass receives
 * the backend configuration and the Python support message bundle, and create builds a
 * PythonExecutor for the given configuration, script and function.
 */
package com.vallalor.loom.pythonSupport;

import com.vallalor.loom.extensibility.BackendConfiguration;
import com.vallalor.loom.extensibility.fileSystem.FileBasedExecutorFactory;
import com.vallalor.loom.extensibility.security.basicAuth.BasicAuthConfiguration;
import com.vallalor.loom.plugin.PluginExecutor;

public class PythonExecutorFactory extends FileBasedExecutorFactory<BasicAuthConfiguration> {
    public PythonExecutorFactory(BackendConfiguration<BasicAuthConfiguration> backendConfiguration) {
        super(backendConfiguration, PythonSupportCommon.PYTHON_SUPPORT_RESOURCE_BUNDLE);
    }

    @Override
    protected PluginExecutor create(BasicAuthConfiguration configuration, String script, String function) {
        return new PythonExecutor(configuration, script, function);
    }
}
