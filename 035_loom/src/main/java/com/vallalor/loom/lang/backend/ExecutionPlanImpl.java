/*
 * Holds a compiled execution plan: a root ExecutionUnit, the set of result units and the cache
 * operation the plan was built under. getPlanDescriptionForLog walks the unit graph from the
 * root's successors and produces one UnitDescription per reached unit. Each description records
 * the unit's hash, output endpoint and materialization level, the hashes of the units feeding it,
 * and the name and type of the matching node in a source document.
 */
package com.vallalor.loom.lang.backend;

import com.vallalor.loom.cache.CacheOperation;
import com.vallalor.loom.common.collections.IdentityHashSet;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.doc.fileformat.LoomDoc;
import com.vallalor.loom.doc.fileformat.Node;
import com.vallalor.loom.flowEvaluation.api.ExecutionPlan;
import com.vallalor.loom.flowEvaluation.api.ExecutionUnit;
import com.vallalor.loom.lang.api.logicalmodel.MaterializationLevel;
import com.vallalor.loom.utils.LoomDocFinders;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class ExecutionPlanImpl implements ExecutionPlan
{
	final ExecutionUnit executionRoot;
	final Set<ExecutionUnit> resultUnits;
    final CacheOperation cacheOperation;

	public ExecutionPlanImpl(ExecutionUnit executionRoot, Set<ExecutionUnit> resultUnits, CacheOperation cacheOperation)
	{
		this.resultUnits = resultUnits;
        this.executionRoot = executionRoot;
        this.cacheOperation = cacheOperation;
	}

	@Override
	public ExecutionUnit getExecutionRoot()
	{
		return executionRoot;
	}

	@Override
	public Set<ExecutionUnit> getResultUnits()
	{
		return resultUnits;
	}

	public CacheOperation getCacheOperation()
	{
		return cacheOperation;
	}

    class UnitDescription
    {
        public UnitDescription(ExecutionUnit executionUnit, List<String> dependsOn, LoomDoc sourceDoc)
        {
            this.hash = executionUnit.getNodeHash();
            this.outputEndpoint = executionUnit.getOutputEndpoint();
            this.dependsOn = dependsOn;
            // Null when the unit has no cached entity.
            this.materializationLevel = (executionUnit.getCachedEntity() != null)
                                      ? executionUnit.getCachedEntity().getMaterializationLevel()
                                      : null;

            // Find the SourceDoc Node with id that matches the OutputEndpoint nodeId.
            Node node = LoomDocFinders.findInDocByUnqualifiedNodeId(outputEndpoint.nodeId, sourceDoc);
            // When no document node matches, nodeName and nodeType stay null.
            if (node != null)
            {
                this.nodeName = node.getName();
                String nodeType = node.getClass().getName();
                String rootPackage = Node.class.getPackage().getName();
                // Only the package prefix is stripped, so the dot remains: with Node in
                // com.vallalor.loom.doc.fileformat, TransformNode becomes ".TransformNode".
                // Classes from other packages keep their full name.
                this.nodeType = nodeType.startsWith(rootPackage) ? nodeType.substring(rootPackage.length()) : nodeType;
            }
        }

        public String hash;
        public OutputEndpoint outputEndpoint; 
        public String nodeName;
        public String nodeType;
        public MaterializationLevel materializationLevel;
        public List<String> dependsOn;
    }

    public List<UnitDescription> getPlanDescriptionForLog(LoomDoc sourceDoc)
    {
        List<UnitDescription> unitDescriptions = new ArrayList<>();
        // Returns an empty list when the root has no successors; the root itself is never
        // described.
        if (executionRoot.getNext() != null)
        {
            // Breadth-first walk that only queues a unit once all of its inputs have been described,
            // so the descriptions come out in topological order.
            Set<ExecutionUnit> seenUnits = new IdentityHashSet();
            Queue<ExecutionUnit> pendingUnits = new ArrayDeque<>(executionRoot.getNext());
            Map<ExecutionUnit, List<String>> dependencyMap = new HashMap<>();
            while (!pendingUnits.isEmpty())
            {
                ExecutionUnit current = pendingUnits.poll();
                seenUnits.add(current);

                // A unit taken straight from the root's successors gets a null dependsOn unless an
                // earlier unit already listed it as a successor.
                unitDescriptions.add(new UnitDescription(current, dependencyMap.get(current), sourceDoc));
                for (ExecutionUnit next : current.getNext())
                {
                    List<String> nextDependsOn = dependencyMap.computeIfAbsent(next, unit -> new ArrayList<>());
                    nextDependsOn.add(current.getNodeHash());

                    // Each predecessor adds its hash once, so a unit with two inputs is queued
                    // only when its second predecessor is processed. A unit whose recorded count
                    // never reaches getNumInputs() is not described.
                    if (next.getNumInputs() == nextDependsOn.size())
                    {
                        pendingUnits.add(next);
                    }
                }
            }
        }
        return unitDescriptions;
    }
}
