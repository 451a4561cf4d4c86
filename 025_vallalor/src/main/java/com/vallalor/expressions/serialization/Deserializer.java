/*
 * Turns an XML string into either a LogicalQueryType or a CompiledExpression root object.
 */
package com.vallalor.expressions.serialization;

import com.vallalor.expressions.aqlFormat.LogicalQueryType;
import com.vallalor.expressions.lang.expressions.api.CompiledExpression;

public interface Deserializer {
  LogicalQueryType deserialize(String xml);
  CompiledExpression deserializeToExpression(String xml);
}
