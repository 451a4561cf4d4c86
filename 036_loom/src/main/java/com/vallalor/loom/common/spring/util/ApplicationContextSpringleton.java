package com.vallalor.loom.common.spring.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationContextException;

public class ApplicationContextSpringleton implements ApplicationContextAware {
  private static Logger logger = LoggerFactory.getLogger(ApplicationContextSpringleton.class);

  /**
   * Static so getBean works from code that is not a bean; whichever of setApplicationContext or
   * setContext ran last decides its value.
   */
  private static ApplicationContext context;

  private static ApplicationContext getContext() {
    if (context == null) {
      throw new ApplicationContextException(
          "Attempting to access null Spring ApplicationContext from ApplicationContextSpringleton");
    }

    return context;
  }

  /**
   * Return the bean of the given class
   *
   * @param bean The bean class to retrieve
   * @param <T> The bean class for easier generic usage.
   * @return The requested Spring bean, or null if the ApplicationContext is not set
   */
  public static <T> T getBean(final Class<T> bean) {
    // The ApplicationContext can be null, in which case a warning is logged and null returned.
    try {
      // Only the missing-context case is caught; a missing or ambiguous bean still throws.
      return getContext().getBean(bean);
    } catch (ApplicationContextException ace) {
      logger.warn(
          String.format("Application context is null, unable to load the requested bean: %s", bean),
          ace);
      return null;
    }
  }

  /**
   * Return the bean with the given name
   *
   * @param beanName The name of the bean to retrieve
   * @param bean The bean type to convert the results to
   * @param <T> The bean class for easier generic usage.
   * @return The requested Spring bean
   */
  public static <T> T getBean(final String beanName, final Class<T> bean) {
    // Unlike getBean(Class), this throws ApplicationContextException when no context is set
    // instead of returning null.
    return getContext().getBean(beanName, bean);
  }

  @Override
  public void setApplicationContext(final ApplicationContext applicationContext)
      throws BeansException {
    context = applicationContext;
  }

  public static void setContext(final ApplicationContext applicationContext) {
    // Passing null clears the shared context, after which getBean(Class) returns null and
    // getBean(String, Class) throws.
    context = applicationContext;
  }
}
