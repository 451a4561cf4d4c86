/*
 * Holds the reflection helpers shared by the visitors. These are a test for fields that hold
 * collections of LogicalOpExtension, a field collector that walks the class hierarchy, and error
 * handling that turns a jOOR ReflectException into a VisitorException whose message names the
 * visited element's simple class name.
 */
package com.vallalor.expressions.lang.expressions.visitor;

import com.vallalor.expressions.exceptions.VisitorException;
import com.vallalor.expressions.extension.LogicalOpExtension;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.joor.ReflectException;

public abstract class VisitorCommon {
  /**
   * Decides from the field's declared generic type, not the elements. A List<LogicalOpExtension>
   * field returns true and a List<String> field returns false. A value that is not a Collection
   * returns false before the type is read. A raw collection field or a wildcard type argument
   * fails the casts with ClassCastException.
   */
  public static boolean isLogicalOpCollection(Field field, Object fieldValue) {
    if (!(fieldValue instanceof Collection)) {
      return false;
    }

    ParameterizedType collectionType = (ParameterizedType) field.getGenericType();
    Class<?> collectionElementClass = (Class<?>) collectionType.getActualTypeArguments()[0];

    return LogicalOpExtension.class.isAssignableFrom(collectionElementClass);
  }

  public static List<Field> getAllFields(Class<?> type) {
    // Declared fields come first, then each superclass's in turn, so for B extends A the list
    // holds B's fields before A's. Same-named fields from different levels both appear.
    List<Field> fields = new ArrayList<>(Arrays.asList(type.getDeclaredFields()));

    if (type.getSuperclass() != null) {
      fields.addAll(getAllFields(type.getSuperclass()));
    }

    return fields;
  }

  protected void unwrapCause(Exception ex) throws Throwable {
    final Throwable cause = ex.getCause();
    if (cause != null) {
      throw cause;
    } else {
      throw ex;
    }
  }

  protected void handleAccessError(Object element, ReflectException ex, IllegalAccessException cause) {
    throw VisitorException.getBuilder()
        .withCause(cause)
        .withReflectException(ex)
        .withDescription(
            "Illegal access while reflecting for visitor pattern when visiting the class "
                + element.getClass().getSimpleName())
        .build();
  }

  protected void handleInvocationError(Object element, ReflectException ex, InvocationTargetException cause) {
    throw VisitorException.getBuilder()
        .withCause(cause)
        .withReflectException(ex)
        .withDescription(
            "Invocation exception while trying to call visit method while reflecting for visitor pattern when visiting the class "
                + element.getClass().getSimpleName())
        .build();
  }

  protected void handleUnknownError(Object element, ReflectException ex, Throwable cause) {
    throw VisitorException.getBuilder()
        .withCause(cause)
        .withReflectException(ex)
        .withDescription(
            "Unknown exception while trying to call visit method while reflecting for visitor pattern when visiting the class "
                + element.getClass().getSimpleName())
        .build();
  }
}
