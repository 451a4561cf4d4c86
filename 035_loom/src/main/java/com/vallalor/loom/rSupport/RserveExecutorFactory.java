package com.vallalor.loom.rSupport;

import com.vallalor.loom.extensibility.BackendConfiguration;
import com.vallalor.loom.extensibility.fileSystem.FileBasedExecutorFactory;
import com.vallalor.loom.extensibility.security.basicAuth.BasicAuthConfiguration;
import com.vallalor.loom.plugin.PluginExecutor;

/**
 * Makes the executors of R script nodes, which run the script's function on an Rserve server.
 */
public class RserveExecutorFactory extends FileBasedExecutorFactory<BasicAuthConfiguration> {
    public RserveExecutorFactory(BackendConfiguration<BasicAuthConfiguration> backendConfiguration) {
        super(backendConfiguration, RSupportCommon.R_SUPPORT_RESOURCE_BUNDLE);
    }

    @Override
    protected PluginExecutor create(BasicAuthConfiguration configuration, String script, String function) {
        return new RserveExecutor(configuration, script, function);
    }
}
