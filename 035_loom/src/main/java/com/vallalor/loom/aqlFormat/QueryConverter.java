/*
 * Turns a logical query tree into a LogicalQuery by calling traversePostOrder on its root and
 * letting each ExternallyRepresentable node build its element. The nodes share one stack: each
 * node pushes its result, and its parent later pops one element per non-null child.
 */
package com.vallalor.loom.aqlFormat;

import com.vallalor.loom.lang.api.ExternallyRepresentable;
import com.vallalor.loom.lang.api.Visitable;
import com.elverel.maestro.logicalQuery.Element;
import com.elverel.maestro.logicalQuery.instance.LogicalQuery;
import com.elverel.maestro.logicalQuery.metrics.QuerySerializationMetrics;

import java.util.Stack;

public class QueryConverter extends DepthFirstVisitor  {
    private Stack<Element> availableChildren = new Stack<>();
    
    private QueryConverter() {
        
    }
    
    @Override
    protected void visit(Visitable v) {
        if (v instanceof ExternallyRepresentable) {
            // The node pops its children's elements off the shared stack before its own result is
            // pushed for its parent.
            availableChildren.push(((ExternallyRepresentable) v).createExternalRepresentation(availableChildren));
        }
    }
    
    private LogicalQuery convert(LogicalQueryType logicalQuery) {
        traversePostOrder(logicalQuery);
        // The root is built last, so its element is on top; the cast expects it to be a
        // LogicalQuery.
        return (LogicalQuery)availableChildren.pop();
    }
    
    /**
     * Turn an XML Logical Query Tree into the equivalent external representation
     */
    public static LogicalQuery convertToExternalRepresentation(LogicalQueryType logicalQuery, boolean collectSerializationMetrics) {
        QueryConverter qc = new QueryConverter();
        
        // Metrics are enabled just before the conversion and reported and disabled right after it,
        // so they cover only this call.
        if (collectSerializationMetrics)
            QuerySerializationMetrics.enable();
        
        LogicalQuery result = qc.convert(logicalQuery);
        
        if (collectSerializationMetrics)
            QuerySerializationMetrics.reportInstanceMetricsAndDisable("serialization_metrics.csv",true);
        
        return result;
    }
}
