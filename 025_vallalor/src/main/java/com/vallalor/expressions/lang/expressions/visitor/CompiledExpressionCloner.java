/*
 * Makes a deep copy of a LogicalOpExtension tree by reflection. visit creates a fresh instance
 * through getClonedLogicalOp, then walks every non-static field found by getAllFields. Nested
 * LogicalOpExtension values, and collections declared with a LogicalOpExtension element type, are
 * copied by calling visit again through invokeMethod. All other values are set on the copy by
 * reference. Any failure along the way is wrapped in a LogicalOpCloningException naming the op
 * being cloned.
 */
package com.vallalor.expressions.lang.expressions.visitor;

import com.vallalor.expressions.exceptions.LogicalOpCloningException;
import com.vallalor.expressions.extension.LogicalOpExtension;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joor.Reflect;
import org.joor.ReflectException;

public class CompiledExpressionCloner extends ExpressionVisitorBase<CompiledExpression, Void> {
  public LogicalOpExtension visit(LogicalOpExtension logicalOpToBeCloned) {
    try {
      // The copy is built from the nearest class up the hierarchy that declares a no-arg
      // constructor of any visibility, so it can be of a superclass type.
      LogicalOpExtension cloned = getClonedLogicalOp(logicalOpToBeCloned.getClass());

      // Fields come from the original's runtime class and all its superclasses. If the copy fell
      // back to a superclass type, setting a subclass field on it throws IllegalArgumentException,
      // which ends in the catch below.
      List<Field> fields = getAllFields(logicalOpToBeCloned.getClass());
      for (Field field : fields) {
        if (Modifier.isStatic(field.getModifiers())) {
          // Static fields are not copied.
          continue;
        }

        field.setAccessible(true);
        Object fieldValue = field.get(logicalOpToBeCloned);
        if (fieldValue == null) {
          continue;
        }

        Object clonedValue = fieldValue;
        // A List<LogicalOpExtension> field holding three ops becomes a new ArrayList with three
        // clones, whatever concrete collection type the original held.
        if (isLogicalOpCollection(field, fieldValue)) {
          clonedValue = new ArrayList<LogicalOpExtension>();
          Collection<?> fieldValueAsCollection = (Collection<?>) fieldValue;
          for (Object fieldValueItem : fieldValueAsCollection) {
            ((ArrayList<LogicalOpExtension>) clonedValue).add(invokeMethod("visit", fieldValueItem));
          }
        } else if (fieldValue instanceof LogicalOpExtension) {
          clonedValue = invokeMethod("visit", fieldValue);
        }

        field.set(cloned, clonedValue);
      } // end for field

      return cloned;
    } catch (Exception ex) {
      throw new LogicalOpCloningException(logicalOpToBeCloned, ex);
    }
  }

  /**
   * getDeclaredConstructor finds a no-arg constructor of any visibility. On NoSuchMethodException this retries with each
   * superclass and rethrows once the chain ends.
   */
  public static LogicalOpExtension getClonedLogicalOp(Class<?> logicalOpExtensionType) throws Exception {
    try {
      Constructor<?> constructor = logicalOpExtensionType.getDeclaredConstructor();
      constructor.setAccessible(true);
      return (LogicalOpExtension) constructor.newInstance();
    } catch (NoSuchMethodException ex) {
      if (logicalOpExtensionType.getSuperclass() != null) {
        return getClonedLogicalOp(logicalOpExtensionType.getSuperclass());
      } else {
        throw ex;
      }
    }
  }

  /**
   * Calls this object's one-argument visit by reflection, so recursion reaches the overload for
   * the value's runtime type.
   */
  private LogicalOpExtension invokeMethod(String name, Object arg) {
    try {
      return (LogicalOpExtension) Reflect.on(this).call(name, arg).get();
    } catch (ReflectException ex) {
      try {
        unwrapCause(ex);
      } catch (IllegalAccessException cause) {
        handleAccessError(arg, ex, cause);
      } catch (InvocationTargetException cause) {
        handleInvocationError(arg, ex, cause);
      } catch (Throwable cause) {
        handleUnknownError(arg, ex, cause);
      }
    }

    // The catch handlers all throw, so control never gets here; the return only satisfies the
    // compiler.
    return null;
  }
}
