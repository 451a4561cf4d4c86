package com.vallalor.loom.common.config;

import com.vallalor.loom.doc.fileformat.v2019_3_1.ChangeSemanticRole;
import com.vallalor.loom.doc.fileformat.v2019_3_1.PublishDataRole;
import com.vallalor.loom.lang.operationRegistry.NodeCompilerFactory;
import com.vallalor.loom.lang.operations.ChangeSemanticRoleCompiler;
import com.vallalor.loom.lang.operations.PublishDataRoleCompiler;
import com.vallalor.loom.vizportal.VizportalAdaptor;
import com.vallalor.loom.vizportal.VizportalAdaptorFactory;
import com.vallalor.loom.vizportal.exceptions.VizportalApiException;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class CompilersConfig {
  @Bean
  @Scope(ConfigurableBeanFactory.SCOPE_SINGLETON)
  public Map<Class<?>, NodeCompilerFactory> changeSemanticRoleCompilerFactories(
      VizportalAdaptorFactory vizportalAdaptorFactory) {
    final HashMap<Class<?>, NodeCompilerFactory> registrations = new HashMap<>();
    // The adaptor is requested inside the lambda, so a Vizportal failure shows up only when a node
    // is compiled, not when the context starts.
    NodeCompilerFactory compilerFactory =
        (
                node,
                compiler,
                connectionMetadataProvider,
                displayProps,
                authentication) ->
            new ChangeSemanticRoleCompiler(
                compiler, createAdaptor(vizportalAdaptorFactory));

    // One factory instance is registered under two keys, so ChangeSemanticRole nodes from the
    // 2019_3_1 and 2018_2_3 file formats compile the same way.
    registrations.put(ChangeSemanticRole.class, compilerFactory);
    registrations.put(
        com.vallalor.loom.doc.fileformat.v2018_2_3.ChangeSemanticRole.class, compilerFactory);
    return registrations;
  }

  @Bean
  @Scope(ConfigurableBeanFactory.SCOPE_SINGLETON)
  public Map<Class<?>, NodeCompilerFactory> publishDataRoleCompilerFactories(
      VizportalAdaptorFactory vizportalAdaptorFactory) {
    final HashMap<Class<?>, NodeCompilerFactory> registrations = new HashMap<>();
    // Unlike the semantic-role factory, this one also passes the display properties and the
    // authentication to the compiler it builds.
    NodeCompilerFactory compilerFactory =
        (
            node,
            compiler,
            connectionMetadataProvider,
            displayProps,
            authentication) ->
            new PublishDataRoleCompiler(
                    displayProps,
                    compiler, createAdaptor(vizportalAdaptorFactory),
                    authentication);

    registrations.put(PublishDataRole.class, compilerFactory);
    return registrations;
  }

  /**
   * Rethrows VizportalApiException as a RuntimeException with the original as its cause, so the
   * lambdas above need no handling of their own.
   */
  private static VizportalAdaptor createAdaptor(VizportalAdaptorFactory vizportalAdaptorFactory) {
    try {
      return vizportalAdaptorFactory.create();
    } catch (VizportalApiException e) {
      throw new RuntimeException(e);
    }
  }
}
