/*
 * Pairs a list of values with the publish data role model they belong to, and holds both unchanged
 * for later reads.
 */
package com.vallalor.loom.semanticservice;

import com.vallalor.loom.lang.api.publishmodel.PublishDataRoleModel;

import java.util.List;

public class ValueSource {

    private final List<Object> values;
    private final PublishDataRoleModel publishDataRoleModel;

    public ValueSource(List<Object> values, PublishDataRoleModel publishDataRoleModel) {
        this.values = values;
        this.publishDataRoleModel = publishDataRoleModel;
    }

    public List<Object> getValues() {
        return values;
    }

    public PublishDataRoleModel getPublishDataRoleModel() {
        return publishDataRoleModel;
    }

    /**
     * Returns null instead of failing when no model was given; otherwise it takes the description
     * from the model.
     */
    public String getDataRoleDescription() {
        return publishDataRoleModel == null ? null : publishDataRoleModel.getDataRoleDescription();
    }
}
