package com.vallalor.loom.flowEvaluation.api;

import com.vallalor.loom.common.collections.PartiallyOrdered;
import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.lang.api.logicalmodel.LogicalModel;
import com.vallalor.loom.lang.api.logicalmodel.MaterializedEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of an execution plan: the model to evaluate for an output endpoint, the units that
 * consume its result (next) and the number of units feeding it. The root unit has no endpoint and
 * only links to the first units of the plan.
 */
public class ExecutionUnit implements PartiallyOrdered<ExecutionUnit>
{
    private String hash;
    private OutputEndpoint outputEndpoint;
    private LogicalModel analysisModel;
    private int numInputs;
    private final MaterializedEntity cachedEntity;
    private final List<ExecutionUnit> next = new ArrayList<>();
    private final boolean root;

    /** A unit whose cached entity is its model's entity, when that entity is materialized. */
    public ExecutionUnit(String hash, OutputEndpoint outputEndpoint, LogicalModel analysisModel, int numInputs)
    {
        this(hash, outputEndpoint, analysisModel, numInputs,
                analysisModel != null && analysisModel.getEntity() instanceof MaterializedEntity
                        ? (MaterializedEntity) analysisModel.getEntity() : null);
    }

    public ExecutionUnit(String hash, OutputEndpoint outputEndpoint, LogicalModel analysisModel, int numInputs,
                         MaterializedEntity cachedEntity)
    {
        this(hash, outputEndpoint, analysisModel, numInputs, cachedEntity, false);
    }

    private ExecutionUnit(String hash, OutputEndpoint outputEndpoint, LogicalModel analysisModel, int numInputs,
                          MaterializedEntity cachedEntity, boolean root)
    {
        this.hash = hash;
        this.outputEndpoint = outputEndpoint;
        this.analysisModel = analysisModel;
        this.numInputs = numInputs;
        this.cachedEntity = cachedEntity;
        this.root = root;
    }

    public static ExecutionUnit createRoot()
    {
        return new ExecutionUnit(null, null, null, 0, null, true);
    }

    public boolean isRoot()
    {
        return root;
    }

    public String getNodeHash()
    {
        return hash;
    }

    public void setHash(String hash)
    {
        this.hash = hash;
    }

    /** The hash of the cached (materialized) entity when there is one, else the node hash. */
    public String getCacheHash()
    {
        return cachedEntity != null ? cachedEntity.getHash() : hash;
    }

    public OutputEndpoint getOutputEndpoint()
    {
        return outputEndpoint;
    }

    public void setOutputEndpoint(OutputEndpoint outputEndpoint)
    {
        this.outputEndpoint = outputEndpoint;
    }

    public LogicalModel getAnalysisModel()
    {
        return analysisModel;
    }

    public void setLogicalModel(LogicalModel analysisModel)
    {
        this.analysisModel = analysisModel;
    }

    public MaterializedEntity getCachedEntity()
    {
        return cachedEntity;
    }

    /** True when the unit's analysis model reads another entity than the cached one. */
    public boolean hasSeparateAnalysisEntity()
    {
        return cachedEntity != null && analysisModel != null && analysisModel.getEntity() != cachedEntity;
    }

    @Override
    public List<ExecutionUnit> getNext()
    {
        return next;
    }

    @Override
    public int getNumInputs()
    {
        return numInputs;
    }

    public void addNumInputs()
    {
        numInputs++;
    }

    @Override
    public String toString()
    {
        return root ? "ExecutionUnit[root]" : "ExecutionUnit[" + hash + " " + outputEndpoint + "]";
    }
}
