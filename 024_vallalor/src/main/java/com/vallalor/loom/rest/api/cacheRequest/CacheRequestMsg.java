/*
 * Mutable request message describing what to fetch for one flow: the flow hash, a filter, a
 * separate brush filter, an ordered sort list, a high-water mark and an analyzer descriptor. Each
 * setter returns this, so a message can be built in one chained expression such as new
 * CacheRequestMsg().setFlowHash(h).setFilter(f).
 */
package com.vallalor.loom.rest.api.cacheRequest;

import com.vallalor.loom.rest.api.analyzerDescriptor.AnalyzerDescriptor;
import com.vallalor.loom.rest.api.flowOperations.Filter;
import com.vallalor.loom.rest.api.flowOperations.Sort;

import java.util.List;

public class CacheRequestMsg {
    /**
     * Every field starts null and stays null until its setter runs. The getters return the stored
     * references, so a caller who changes the returned sort list also changes this message.
     */
    private String flowHash;
    private Filter filter;
    private Filter brushFilter;
    private List<Sort> sortList;
    private Long highWaterMark;

    private AnalyzerDescriptor analyzerDescriptor;

    public String getFlowHash() {
        return flowHash;
    }

    public CacheRequestMsg setFlowHash(String flowHash) {
        this.flowHash = flowHash;
        return this;
    }

    public Filter getFilter() {
        return filter;
    }

    public CacheRequestMsg setFilter(Filter filter) {
        this.filter = filter;
        return this;
    }

    public Filter getBrushFilter() {
        return brushFilter;
    }

    public CacheRequestMsg setBrushFilter(Filter brushFilter) {
        this.brushFilter = brushFilter;
        return this;
    }

    public List<Sort> getSortList() {
        return sortList;
    }

    public CacheRequestMsg setSortList(List<Sort> sortList) {
        this.sortList = sortList;
        return this;
    }

    public AnalyzerDescriptor getAnalyzerDescriptor() {
        return analyzerDescriptor;
    }

    public CacheRequestMsg setAnalyzerDescriptor(AnalyzerDescriptor val) {
        this.analyzerDescriptor = val;
        return this;
    }

    public Long getHighWaterMark() {
        return highWaterMark;
    }

    public CacheRequestMsg setHighWaterMark(Long highWaterMark) {
        this.highWaterMark = highWaterMark;
        return this;
    }
};
