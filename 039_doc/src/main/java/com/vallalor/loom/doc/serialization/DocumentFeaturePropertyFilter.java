/*
 * Hides fields of one class during Jackson serialization when no feature in use reaches the
 * document feature that a field is tied to. The constructor scans the class's declared fields once
 * for SerializeWithDocumentFeature and asks canDoSerialization about each one, recording the names
 * of fields that fail. serializeAsField then skips any property whose name is in that set. Element
 * and schema calls pass straight through to the writer.
 */
package com.vallalor.loom.doc.serialization;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonObjectFormatVisitor;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.ser.PropertyFilter;
import com.fasterxml.jackson.databind.ser.PropertyWriter;
import com.google.common.collect.Sets;
import com.vallalor.loom.doc.versioning.DocumentFeature;
import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.DocumentFeatureManager;
import com.vallalor.loom.doc.versioning.SerializeWithDocumentFeature;
import com.vallalor.loom.doc.versioning.utils.DocumentFeatureManagerUtils;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Jackson property filter responsible for doc feature property filtering
 */
public class DocumentFeaturePropertyFilter implements PropertyFilter {

    /**
     * Used only by the assertion in serializeAsField.
     */
    private Class classToFilter;
    /**
     * Field names to omit. The set is filled only in the constructor and is compared with each
     * writer's property name.
     */
    private Set<String> disabledProperties;

    public DocumentFeaturePropertyFilter(Set<DocumentFeature> enabledDocumentFeatures, Class classToFilter) {
        this.classToFilter = classToFilter;

        disabledProperties = Sets.newHashSet();
        // With a null feature set the scan is skipped, nothing is disabled, and every property is
        // written.
        if (enabledDocumentFeatures != null) {
            // getDeclaredFields covers only fields declared on classToFilter itself, not inherited
            // ones.
            for (Field field : classToFilter.getDeclaredFields()) {
                SerializeWithDocumentFeature serializeAnnotation = field.getAnnotation(SerializeWithDocumentFeature.class);
                if (serializeAnnotation != null) {
                    // Fields without the annotation are never added, so they are always written.
                    if (!canDoSerialization(enabledDocumentFeatures, serializeAnnotation.id())) {
                        disabledProperties.add(field.getName());
                    }
                }
            }
        }
    }


    @Override
    public void serializeAsField(Object pojo, JsonGenerator gen, SerializerProvider prov, PropertyWriter writer) throws Exception {
        // Each filter is built for one class. When assertions are enabled, this checks that the
        // filter is applied to that class or a subclass.
        assert classToFilter == null || classToFilter.isAssignableFrom(pojo.getClass());
        // Skipping the writer call leaves out both the property's name and its value.
        if (!disabledProperties.contains(writer.getName())) { // doing filtration
            writer.serializeAsField(pojo, gen, prov);
        }
    }

    @Override
    public void serializeAsElement(Object elementValue, JsonGenerator gen, SerializerProvider prov, PropertyWriter writer) throws Exception {
        // The filter does not act on elements; they are always written.
        writer.serializeAsElement(elementValue, gen, prov);
    }

    @Override
    public void depositSchemaProperty(PropertyWriter writer, ObjectNode propertiesNode, SerializerProvider provider) throws JsonMappingException {
        writer.depositSchemaProperty(propertiesNode, provider);
    }

    @Override
    public void depositSchemaProperty(PropertyWriter writer, JsonObjectFormatVisitor objectVisitor, SerializerProvider provider) throws JsonMappingException {
        writer.depositSchemaProperty(objectVisitor, provider);
    }

    /**
     * Returns true when some enabled feature is in the same group as the annotated feature and was
     * first supported in the same or a later software version. Example: the annotation names a
     * group-G feature first supported in version 2. An enabled group-G feature from version 3
     * allows the field; one from version 1, or from another group, does not.
     */
    private boolean canDoSerialization(Set<DocumentFeature> enabledDocumentFeatures, String annotationId) {
        DocumentFeatureGroup annotationFeatureGroup = DocumentFeatureManager.getDocumentFeatureGroup(annotationId);
        DocumentFeature annotationFeature = DocumentFeatureManager.getDocumentFeatureById(annotationId);

        // Only the result of removeDirectlyRegisteredDocumentFeatures is checked, not the caller's
        // set as given.
        Set<DocumentFeature> enabledDocumentFeaturesToCheck = DocumentFeatureManagerUtils.removeDirectlyRegisteredDocumentFeatures(enabledDocumentFeatures);
        for (DocumentFeature docFeature : enabledDocumentFeaturesToCheck) {
            DocumentFeatureGroup usedFeatureGroup = DocumentFeatureManager.getDocumentFeatureGroup(docFeature.getId());
            // If feature in the same group and used version is later than annotation version
            // then serializing of the target field should be performed
            if (annotationFeatureGroup.equals(usedFeatureGroup) &&
                    docFeature.getFirstSoftwareVersionSupportedIn().compareTo(
                            annotationFeature.getFirstSoftwareVersionSupportedIn()) >= 0) {
                return true;
            }
        }
        // When no feature qualifies, including when the set to check is empty, the field is
        // disabled.
        return false;
    }
}
