/*
 * Stand-in for the discovery engine's CIM ManagedElement, the base of every model element: CIM
 * properties by name, the engine's custom attributes, and the associations the element takes part
 * in. Creating an element adds it to its model.
 */
package com.fennerix.cim.core.coreelements;

import com.fennerix.cim.core.physical.Location;
import com.fennerix.model.AssociationClass;
import com.fennerix.model.CachingModelInstanceImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ManagedElement {

    private final Map<String, Object> properties = new LinkedHashMap<>();
    private final Map<String, Object> customAttributes = new LinkedHashMap<>();
    private final List<AssociationClass> associations = new ArrayList<>();

    public ManagedElement(CachingModelInstanceImpl model) {
        model.add(this);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setCustomAttribute(String name, Object value) {
        customAttributes.put(name, value);
    }

    public Object getCustomAttribute(String name) {
        return customAttributes.get(name);
    }

    public Map<String, Object> getCustomAttributes() {
        return Collections.unmodifiableMap(customAttributes);
    }

    public String getInstanceID() {
        return (String) getProperty("InstanceID");
    }

    public void setInstanceID(String value) {
        setProperty("InstanceID", value);
    }

    public void setElementName(String value) {
        setProperty("ElementName", value);
    }

    public String getCaption() {
        return (String) getProperty("Caption");
    }

    public void setCaption(String value) {
        setProperty("Caption", value);
    }

    public void setDescription(String value) {
        setProperty("Description", value);
    }

    public String getName() {
        return (String) getProperty("Name");
    }

    public void setName(String value) {
        setProperty("Name", value);
    }

    public List<AssociationClass> getAssociations() {
        return Collections.unmodifiableList(associations);
    }

    /** Links this element to other, which plays role in the association. */
    protected <A extends AssociationClass> A assocAdd(A association) {
        associations.add(association);
        association.getOtherEnd(this).associations.add(association);
        return association;
    }

    protected AssociationClass assocAdd(String name, ManagedElement other, String role) {
        return assocAdd(new AssociationClass(name, this, other, role));
    }

    /** Like assocAdd, but first drops this element's earlier association of that name and role. */
    protected AssociationClass assocSet(String name, ManagedElement other, String role) {
        for (AssociationClass a : new ArrayList<>(associations)) {
            if (a.getFrom() == this && a.getName().equals(name) && a.getToRole().equals(role)) {
                associations.remove(a);
                a.getTo().associations.remove(a);
            }
        }
        return assocAdd(name, other, role);
    }

    public AssociationClass assocAddConcreteComponentPartComponent(ManagedElement part) {
        return assocAdd("ConcreteComponent", part, "PartComponent");
    }

    public AssociationClass assocAddElementLocationPhysicalLocation(Location location) {
        return assocAdd("ElementLocation", location, "PhysicalLocation");
    }
}
