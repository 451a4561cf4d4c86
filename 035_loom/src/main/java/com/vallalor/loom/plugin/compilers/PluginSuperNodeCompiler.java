package com.vallalor.loom.plugin.compilers;

import com.vallalor.loom.lang.operations.SuperNodeCompiler;

/** A class that compiles super nodes when execution plugin nodes are involved. */
public class PluginSuperNodeCompiler extends SuperNodeCompiler {
    public PluginSuperNodeCompiler() {
        // DEFAULT_NAME_LIST is passed for both constructor arguments.
        super(DEFAULT_NAME_LIST, DEFAULT_NAME_LIST);
    }
}
