package com.vallalor.loom.lang.operationRegistry;

import com.vallalor.loom.lang.operations.NodeCompiler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.reflections.Reflections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeCompilerRegistry {
  private static final Logger logger = LoggerFactory.getLogger(NodeCompilerRegistry.class);

  public static Map<Class<?>, NodeCompilerFactory> getStaticCompilerFactories() {
    final Map<Class<?>, NodeCompilerFactory> registeredCompilers = new HashMap<>();
    Reflections reflections = new Reflections("com.vallalor.loom.lang.operations");
    // Only classes found under the package prefix above are considered.
    Set<Class<? extends NodeCompiler>> nodeCompilers = reflections.getSubTypesOf(NodeCompiler.class);
    for (Class<?> nodeCompilerClass : nodeCompilers) {
      try {
        Method registrationMethod =
            Arrays.stream(nodeCompilerClass.getDeclaredMethods())
                .filter(method -> method.getDeclaredAnnotation(NodeRegistration.class) != null)
                .findFirst()
                .orElse(null);
        // Classes without a marked method are skipped without any log entry.
        if (registrationMethod == null) {
          continue;
        }
        @SuppressWarnings("all")
        Map<Class, CreationFunction> registeredMap =
            (Map<Class, CreationFunction>) registrationMethod.invoke(null);
        for (Map.Entry<Class, CreationFunction> entry : registeredMap.entrySet()) {
          // When two classes register the same node class, the one scanned later replaces the
          // earlier entry, and the scan order follows the set's iteration order.
          registeredCompilers.put(entry.getKey(), asCompilerFactory(entry.getValue()));
        }
      } catch (IllegalAccessException | InvocationTargetException e) {
        // Only access and invocation failures are caught here; a failing class is logged and the
        // scan moves on to the next class.
        logger.error(
            nodeCompilerClass
                + " is missing a method with @"
                + NodeRegistration.class.getSimpleName());
      }
    }
    return registeredCompilers;
  }

  /** Adapt a static CreationFunction to a NodeCompilerFactory. */
  private static NodeCompilerFactory asCompilerFactory(CreationFunction creationFunction) {
    return creationFunction::apply;
  }
}
