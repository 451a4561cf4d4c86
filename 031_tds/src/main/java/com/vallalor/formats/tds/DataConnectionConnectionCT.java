/*
 * Binds one XML element and every level below it to a tree of JAXB classes that use field access,
 * with one nested static class for each kind of child element. Unmarshalling fills each object's
 * lists and attribute map. Callers read and edit those lists in place through the getters, since
 * no setters exist, and marshalling writes the tree back. Children are held in three ways: a typed
 * list per child name, a single ordered list of JAXBElement values in MetadataRecord, Relation and
 * Variable, and on every class a lax "any" list plus an attribute map for whatever is not mapped.
 * Objects share no state, and no call order is required, because each getter creates its list the
 * first time it is asked.
 */
package com.vallalor.formats.tds;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyAttribute;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlElementRefs;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * <p>Java class for DataConnectionConnection-CT complex type.
 *
 * <p>Each nested class stands for the element named after it ("column-instance" for
 * ColumnInstance) and holds its child elements of those kinds; the elements that the
 * ObjectFactory declares in its scope are kept in order in "content", and any other element or
 * attribute is kept in "any" and "otherAttributes", so a document reads and writes back whole.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataConnectionConnection-CT")
public class DataConnectionConnectionCT {

    /**
     * Each "calculations" child is unmarshalled into one Calculations, in document order. The
     * field stays null when the element has none. A null or empty list writes no "calculations"
     * element.
     */
    @XmlElement(name = "calculations")
    protected List<DataConnectionConnectionCT.Calculations> calculations;
    /**
     * Holds the "cols" children, each carrying its own "map" list. Relation.ActualParameters.Cols
     * has the same simple name but is a separate type, so the two are not interchangeable.
     */
    @XmlElement(name = "cols")
    protected List<DataConnectionConnectionCT.Cols> cols;
    /**
     * The Java name drops the hyphen, but the XML name comes only from the annotation, so renaming
     * the field leaves the document format unchanged.
     */
    @XmlElement(name = "connection-customization")
    protected List<DataConnectionConnectionCT.ConnectionCustomization> connectionCustomization;
    /**
     * Each entry wraps "metadata-record" children, whose own children are kept in one ordered
     * content list rather than typed fields.
     */
    @XmlElement(name = "metadata-records")
    protected List<DataConnectionConnectionCT.MetadataRecords> metadataRecords;
    /**
     * Each entry wraps "named-connection" children. Nothing inside those children is typed.
     */
    @XmlElement(name = "named-connections")
    protected List<DataConnectionConnectionCT.NamedConnections> namedConnections;
    /**
     * NontransactedState maps no children of its own, so everything under a "nontransacted-state"
     * element ends up in its any list and attribute map.
     */
    @XmlElement(name = "nontransacted-state")
    protected List<DataConnectionConnectionCT.NontransactedState> nontransactedState;
    /**
     * Like nontransactedState, each entry holds only the catch-all list and attributes.
     */
    @XmlElement(name = "refresh")
    protected List<DataConnectionConnectionCT.Refresh> refresh;
    /**
     * Top-level "relation" children. A Relation can hold further "relation" entries in its content
     * list, so relations nest to any depth.
     */
    @XmlElement(name = "relation")
    protected List<DataConnectionConnectionCT.Relation> relation;
    /**
     * Each "smart-slice" child keeps only its unmapped children and attributes.
     */
    @XmlElement(name = "smart-slice")
    protected List<DataConnectionConnectionCT.SmartSlice> smartSlice;
    /**
     * Each "variables" child holds typed "variable" entries, whose own children are kept in an
     * ordered content list.
     */
    @XmlElement(name = "variables")
    protected List<DataConnectionConnectionCT.Variables> variables;
    /**
     * A child element that matches none of the ten typed lists above lands here. With lax=true it
     * becomes an instance of a bound class if the JAXBContext knows its name as a root element,
     * and otherwise a DOM Element. This is a separate list, so the position of such an element
     * relative to the typed children is not recorded.
     */
    @XmlAnyElement(lax = true)
    protected List<Object> any;
    @XmlAnyAttribute
    private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Returns the live list, not a copy: adding or removing entries before marshalling adds or
     * removes elements in the output. There is no setter, so this getter is the only way to
     * replace contents.
     */
    public List<DataConnectionConnectionCT.Calculations> getCalculations() {
        // Null means no "calculations" child was read and nobody has asked for the list yet.
        // Creating it here turns that case into an empty list for the caller.
        if (calculations == null) {
            calculations = new ArrayList<DataConnectionConnectionCT.Calculations>();
        }
        return this.calculations;
    }

    /**
     * Calling this only to read creates an empty list, and an empty list marshals to no elements,
     * so a read-only call does not change the written document.
     */
    public List<DataConnectionConnectionCT.Cols> getCols() {
        if (cols == null) {
            cols = new ArrayList<DataConnectionConnectionCT.Cols>();
        }
        return this.cols;
    }

    /**
     * Same lazy, live-list contract as the getters above. Entries added here are written as
     * "connection-customization" elements.
     */
    public List<DataConnectionConnectionCT.ConnectionCustomization> getConnectionCustomization() {
        if (connectionCustomization == null) {
            connectionCustomization = new ArrayList<DataConnectionConnectionCT.ConnectionCustomization>();
        }
        return this.connectionCustomization;
    }

    /**
     * Returns the stored list itself. A MetadataRecords added here needs its own records added
     * through getMetadataRecord before anything appears inside it.
     */
    public List<DataConnectionConnectionCT.MetadataRecords> getMetadataRecords() {
        if (metadataRecords == null) {
            metadataRecords = new ArrayList<DataConnectionConnectionCT.MetadataRecords>();
        }
        return this.metadataRecords;
    }

    /**
     * Lazily creates and returns the list that backs the "named-connection" wrapper elements.
     */
    public List<DataConnectionConnectionCT.NamedConnections> getNamedConnections() {
        if (namedConnections == null) {
            namedConnections = new ArrayList<DataConnectionConnectionCT.NamedConnections>();
        }
        return this.namedConnections;
    }

    /**
     * Returns the live list. Each entry's content is reachable only through its getAny and
     * getOtherAttributes.
     */
    public List<DataConnectionConnectionCT.NontransactedState> getNontransactedState() {
        if (nontransactedState == null) {
            nontransactedState = new ArrayList<DataConnectionConnectionCT.NontransactedState>();
        }
        return this.nontransactedState;
    }

    /**
     * Lazily created on first call. It is never null after this returns.
     */
    public List<DataConnectionConnectionCT.Refresh> getRefresh() {
        if (refresh == null) {
            refresh = new ArrayList<DataConnectionConnectionCT.Refresh>();
        }
        return this.refresh;
    }

    /**
     * The returned list holds only the top-level relations. Nested ones sit inside each Relation's
     * content list, so code that walks all relations must recurse through getContent.
     */
    public List<DataConnectionConnectionCT.Relation> getRelation() {
        if (relation == null) {
            relation = new ArrayList<DataConnectionConnectionCT.Relation>();
        }
        return this.relation;
    }

    /**
     * Lazily creates the list on first access and returns the same instance afterwards.
     */
    public List<DataConnectionConnectionCT.SmartSlice> getSmartSlice() {
        if (smartSlice == null) {
            smartSlice = new ArrayList<DataConnectionConnectionCT.SmartSlice>();
        }
        return this.smartSlice;
    }

    /**
     * Returns the live list of "variables" wrappers. Each wrapper's variables are reached through
     * getVariable.
     */
    public List<DataConnectionConnectionCT.Variables> getVariables() {
        if (variables == null) {
            variables = new ArrayList<DataConnectionConnectionCT.Variables>();
        }
        return this.variables;
    }

    /**
     * Holds lax-unmarshalled objects or DOM Elements side by side, so callers must check each
     * entry's type before casting.
     */
    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

    /**
     * Returns the map itself. Entries put here are written as attributes of this element, and
     * entries removed here are dropped from the output.
     */
    public java.util.Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

    /**
     * The empty type name makes this an anonymous type, usable only as the content of its
     * enclosing "calculations" element and not by type name elsewhere. It maps no children, so all
     * of its content is held in the catch-all fields.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Calculations {

        /**
         * Every child element of "calculations" goes here, since no typed child field exists.
         */
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        /**
         * Lazily created, so a "calculations" element with no children yields an empty list rather
         * than null.
         */
        public List<Object> getAny() {
            if (any == null) {
                any = new ArrayList<Object>();
            }
            return this.any;
        }

        public java.util.Map<QName, String> getOtherAttributes() {
            return otherAttributes;
        }
    }

    /**
     * Maps "cols": typed "map" children, plus anything else in the catch-all list.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Cols {

        /**
         * Each "map" child becomes a Cols.Map, keeping document order among the map entries.
         */
        @XmlElement(name = "map")
        protected List<DataConnectionConnectionCT.Cols.Map> map;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        /**
         * java.util.Map is written out in full because inside Cols the simple name Map refers to
         * the nested class declared below. Map<QName, String> would name that non-generic class
         * and fail to compile.
         */
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        /**
         * Returns the live list. Entries here are Cols.Map objects, not java.util.Map instances.
         */
        public List<DataConnectionConnectionCT.Cols.Map> getMap() {
            if (map == null) {
                map = new ArrayList<DataConnectionConnectionCT.Cols.Map>();
            }
            return this.map;
        }

        public List<Object> getAny() {
            if (any == null) {
                any = new ArrayList<Object>();
            }
            return this.any;
        }

        public java.util.Map<QName, String> getOtherAttributes() {
            return otherAttributes;
        }

        /**
         * Bound to the "map" child of "cols". Its name shadows java.util.Map within Cols and
         * inside this class, which is why the attribute field spells out java.util.Map.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Map {

            @XmlAnyElement(lax = true)
            protected List<Object> any;
            /**
             * Must use the qualified java.util.Map, since the simple name here is this class
             * itself.
             */
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            /**
             * Every child of a "map" element lands in this list.
             */
            public List<Object> getAny() {
                if (any == null) {
                    any = new ArrayList<Object>();
                }
                return this.any;
            }

            public java.util.Map<QName, String> getOtherAttributes() {
                return otherAttributes;
            }
        }
    }

    /**
     * Maps "connection-customization" with three typed child kinds. They are kept in separate
     * lists, so the interleaving of vendor, driver and customizations elements in the source is
     * not recorded.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ConnectionCustomization {

        /**
         * Each entry wraps a list of "customization" children.
         */
        @XmlElement(name = "customizations")
        protected List<DataConnectionConnectionCT.ConnectionCustomization.Customizations> customizations;
        /**
         * The "driver" children. Their content is held only in catch-all fields.
         */
        @XmlElement(name = "driver")
        protected List<DataConnectionConnectionCT.ConnectionCustomization.Driver> driver;
        /**
         * The "vendor" children. Their content is held only in catch-all fields.
         */
        @XmlElement(name = "vendor")
        protected List<DataConnectionConnectionCT.ConnectionCustomization.Vendor> vendor;
        /**
         * Children of "connection-customization" other than the three typed kinds are kept here.
         */
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        /**
         * Returns the live wrapper list. Individual customizations are one level deeper, through
         * getCustomization.
         */
        public List<DataConnectionConnectionCT.ConnectionCustomization.Customizations> getCustomizations() {
            if (customizations == null) {
                customizations = new ArrayList<DataConnectionConnectionCT.ConnectionCustomization.Customizations>();
            }
            return this.customizations;
        }

        /**
         * Lazily created, then shared with every later caller.
         */
        public List<DataConnectionConnectionCT.ConnectionCustomization.Driver> getDriver() {
            if (driver == null) {
                driver = new ArrayList<DataConnectionConnectionCT.ConnectionCustomization.Driver>();
            }
            return this.driver;
        }

        /**
         * Returns the same list instance on every call after the first.
         */
        public List<DataConnectionConnectionCT.ConnectionCustomization.Vendor> getVendor() {
            if (vendor == null) {
                vendor = new ArrayList<DataConnectionConnectionCT.ConnectionCustomization.Vendor>();
            }
            return this.vendor;
        }

        public List<Object> getAny() {
            if (any == null) {
                any = new ArrayList<Object>();
            }
            return this.any;
        }

        public java.util.Map<QName, String> getOtherAttributes() {
            return otherAttributes;
        }

        /**
         * Wrapper element holding repeated "customization" children.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Customizations {

            /**
             * Each "customization" child in document order. Its attributes are reached through the
             * element's getOtherAttributes.
             */
            @XmlElement(name = "customization")
            protected List<DataConnectionConnectionCT.ConnectionCustomization.Customizations.Customization> customization;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            /**
             * Returns the live list, where additions become new "customization" elements on
             * marshal.
             */
            public List<DataConnectionConnectionCT.ConnectionCustomization.Customizations.Customization> getCustomization() {
                if (customization == null) {
                    customization = new ArrayList<DataConnectionConnectionCT.ConnectionCustomization.Customizations.Customization>();
                }
                return this.customization;
            }

            public List<Object> getAny() {
                if (any == null) {
                    any = new ArrayList<Object>();
                }
                return this.any;
            }

            public java.util.Map<QName, String> getOtherAttributes() {
                return otherAttributes;
            }

            /**
             * Keeps a "customization" element whole: no child is typed, so everything is in any
             * and otherAttributes.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Customization {

                /**
                 * Every child of a "customization" element lands in this list.
                 */
                @XmlAnyElement(lax = true)
                protected List<Object> any;
                @XmlAnyAttribute
                private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                public List<Object> getAny() {
                    if (any == null) {
                        any = new ArrayList<Object>();
                    }
                    return this.any;
                }

                public java.util.Map<QName, String> getOtherAttributes() {
                    return otherAttributes;
                }
            }
        }

        /**
         * Catch-all holder for the "driver" child of connection-customization.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Driver {

            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            public List<Object> getAny() {
                if (any == null) {
                    any = new ArrayList<Object>();
                }
                return this.any;
            }

            public java.util.Map<QName, String> getOtherAttributes() {
                return otherAttributes;
            }
        }

        /**
         * Catch-all holder for the "vendor" child of connection-customization.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Vendor {

            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            public List<Object> getAny() {
                if (any == null) {
                    any = new ArrayList<Object>();
                }
                return this.any;
            }

            public java.util.Map<QName, String> getOtherAttributes() {
                return otherAttributes;
            }
        }
    }

    /**
     * Wrapper for repeated "metadata-record" elements.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class MetadataRecords {

        /**
         * One MetadataRecord per "metadata-record" child, kept in document order.
         */
        @XmlElement(name = "metadata-record")
        protected List<DataConnectionConnectionCT.MetadataRecords.MetadataRecord> metadataRecord;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        /**
         * Returns the live record list. Records added here are marshalled in list order.
         */
        public List<DataConnectionConnectionCT.MetadataRecords.MetadataRecord> getMetadataRecord() {
            if (metadataRecord == null) {
                metadataRecord = new ArrayList<DataConnectionConnectionCT.MetadataRecords.MetadataRecord>();
            }
            return this.metadataRecord;
        }

        public List<Object> getAny() {
            if (any == null) {
                any = new ArrayList<Object>();
            }
            return this.any;
        }

        public java.util.Map<QName, String> getOtherAttributes() {
            return otherAttributes;
        }

        /**
         * Maps one "metadata-record". Its known children share one ordered list instead of 29
         * separate fields, so the order and repetition of those children survive a read and write.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class MetadataRecord {

            /**
             * Each of the 29 names listed here is a child that goes into content as a JAXBElement.
             * To read one, compare getName().getLocalPart() and then use getValue(). For example,
             * a record with children remote-name, local-name and remote-type in that order gives
             * content of size 3, with index 1 named local-name.
             */
            @XmlElementRefs({
                @XmlElementRef(name = "remote-name", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "hidden", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "precision", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "caption", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "scale", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "aggregation", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "auto-hidden", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "layered", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "associated-user-geom", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "remote-type", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "default", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "contains-null", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "collation", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "local-name", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "layer-number", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "approx-count", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "cast-to-local-type", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "level-number", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "local-type", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "padded-semantics", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "parent-name", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "remote-alias", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "user-geom-alias", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "width", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "attributes", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "family", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "semantic-role", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "ordinal", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "statistics", type = JAXBElement.class, required = false)
            })
            protected List<JAXBElement<?>> content;
            /**
             * Only children whose names are absent from the 29 listed above end up here. Such
             * entries are kept apart from content, so their position among the listed children is
             * not recorded.
             */
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            /**
             * Returns the live list. A new child must be wrapped in a JAXBElement whose name is
             * one of those listed on the field, and its position in the list is its position in
             * the output.
             */
            public List<JAXBElement<?>> getContent() {
                if (content == null) {
                    content = new ArrayList<JAXBElement<?>>();
                }
                return this.content;
            }

            public List<Object> getAny() {
                if (any == null) {
                    any = new ArrayList<Object>();
                }
                return this.any;
            }

            public java.util.Map<QName, String> getOtherAttributes() {
                return otherAttributes;
            }

            /**
             * Nested in MetadataRecord with the same name as the "attributes" entry in its content
             * list. It maps nothing itself, keeping all children and attributes in catch-all
             * fields.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Attributes {

                /**
                 * Every child of an element bound to this class lands here.
                 */
                @XmlAnyElement(lax = true)
                protected List<Object> any;
                @XmlAnyAttribute
                private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                public List<Object> getAny() {
                    if (any == null) {
                        any = new ArrayList<Object>();
                    }
                    return this.any;
                }

                public java.util.Map<QName, String> getOtherAttributes() {
                    return otherAttributes;
                }
            }

            /**
             * Nested in MetadataRecord with the same name as the "collation" entry in its content
             * list. Its content is held only in catch-all fields.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Collation {

                @XmlAnyElement(lax = true)
                protected List<Object> any;
                @XmlAnyAttribute
                private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                public List<Object> getAny() {
                    if (any == null) {
                        any = new ArrayList<Object>();
                    }
                    return this.any;
                }

                public java.util.Map<QName, String> getOtherAttributes() {
                    return otherAttributes;
                }
            }

            /**
             * Nested in MetadataRecord with the same name as the "statistics" entry in its content
             * list. Its content is held only in catch-all fields.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Statistics {

                @XmlAnyElement(lax = true)
                protected List<Object> any;
                @XmlAnyAttribute
                private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                public List<Object> getAny() {
                    if (any == null) {
                        any = new ArrayList<Object>();
                    }
                    return this.any;
                }

                public java.util.Map<QName, String> getOtherAttributes() {
                    return otherAttributes;
                }
            }
        }
    }

    /**
     * Wrapper for repeated "named-connection" elements.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class NamedConnections {

        /**
         * One NamedConnection per "named-connection" child, in document order.
         */
        @XmlElement(name = "named-connection")
        protected List<DataConnectionConnectionCT.NamedConnections.NamedConnection> namedConnection;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        /**
         * Returns the live list. Adding a NamedConnection adds a "named-connection" element on
         * marshal.
         */
        public List<DataConnectionConnectionCT.NamedConnections.NamedConnection> getNamedConnection() {
            if (namedConnection == null) {
                namedConnection = new ArrayList<DataConnectionConnectionCT.NamedConnections.NamedConnection>();
            }
            return this.namedConnection;
        }

        public List<Object> getAny() {
            if (any == null) {
                any = new ArrayList<Object>();
            }
            return this.any;
        }

        public java.util.Map<QName, String> getOtherAttributes() {
            return otherAttributes;
        }

        /**
         * Keeps a "named-connection" element whole in its catch-all fields, since none of its
         * children is typed.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class NamedConnection {

            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            public List<Object> getAny() {
                if (any == null) {
                    any = new ArrayList<Object>();
                }
                return this.any;
            }

            public java.util.Map<QName, String> getOtherAttributes() {
                return otherAttributes;
            }
        }
    }

    /**
     * Holds a "nontransacted-state" element. None of its children is typed, so all of them, and
     * its attributes, stay in the two catch-all fields.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class NontransactedState {

        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<Object> getAny() {
            if (any == null) {
                any = new ArrayList<Object>();
            }
            return this.any;
        }

        public java.util.Map<QName, String> getOtherAttributes() {
            return otherAttributes;
        }
    }

    /**
     * Holds a "refresh" element. All of its content is kept in the catch-all fields.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Refresh {

        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<Object> getAny() {
            if (any == null) {
                any = new ArrayList<Object>();
            }
            return this.any;
        }

        public java.util.Map<QName, String> getOtherAttributes() {
            return otherAttributes;
        }
    }

    /**
     * Maps a "relation" element. Its known children share one ordered content list, and one of
     * those kinds is "relation" itself, which lets relations nest.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Relation {

        /**
         * Ten child names share this list. A relation holding a clause followed by two relation
         * children yields three content entries in that order, and the nested relations are
         * entries here rather than a separate field.
         */
        @XmlElementRefs({
            @XmlElementRef(name = "clause", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "subquery", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "columns", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "bindings", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "actual-parameters", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "database-filter", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "groups", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "tag", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "table-filter", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "relation", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<?>> content;
        /**
         * Only children not among the ten names above go here, with their position among the
         * content entries not recorded.
         */
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        /**
         * Returns the live list. Callers walking a relation tree should look for entries named
         * "relation" here and recurse.
         */
        public List<JAXBElement<?>> getContent() {
            if (content == null) {
                content = new ArrayList<JAXBElement<?>>();
            }
            return this.content;
        }

        public List<Object> getAny() {
            if (any == null) {
                any = new ArrayList<Object>();
            }
            return this.any;
        }

        public java.util.Map<QName, String> getOtherAttributes() {
            return otherAttributes;
        }

        /**
         * Shares its name with the "actual-parameters" entry of Relation's content list, and holds
         * typed "cols" children.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class ActualParameters {

            /**
             * These are Relation.ActualParameters.Cols, the class declared below, not the
             * top-level DataConnectionConnectionCT.Cols that has "map" children.
             */
            @XmlElement(name = "cols")
            protected List<DataConnectionConnectionCT.Relation.ActualParameters.Cols> cols;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            /**
             * Lazily creates and returns the live list of "cols" children for this element.
             */
            public List<DataConnectionConnectionCT.Relation.ActualParameters.Cols> getCols() {
                if (cols == null) {
                    cols = new ArrayList<DataConnectionConnectionCT.Relation.ActualParameters.Cols>();
                }
                return this.cols;
            }

            public List<Object> getAny() {
                if (any == null) {
                    any = new ArrayList<Object>();
                }
                return this.any;
            }

            public java.util.Map<QName, String> getOtherAttributes() {
                return otherAttributes;
            }

            /**
             * A second class named Cols. Unlike the top-level one, it maps no children, so
             * everything is held in the catch-all fields.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Cols {

                @XmlAnyElement(lax = true)
                protected List<Object> any;
                @XmlAnyAttribute
                private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                public List<Object> getAny() {
                    if (any == null) {
                        any = new ArrayList<Object>();
                    }
                    return this.any;
                }

                public java.util.Map<QName, String> getOtherAttributes() {
                    return otherAttributes;
                }
            }
        }

        /**
         * Shares its name with the "bindings" entry of Relation's content list, and holds typed
         * "binding" children.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Bindings {

            /**
             * One Binding per "binding" child, in document order.
             */
            @XmlElement(name = "binding")
            protected List<DataConnectionConnectionCT.Relation.Bindings.Binding> binding;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            /**
             * Returns the live list. Additions are written as "binding" elements.
             */
            public List<DataConnectionConnectionCT.Relation.Bindings.Binding> getBinding() {
                if (binding == null) {
                    binding = new ArrayList<DataConnectionConnectionCT.Relation.Bindings.Binding>();
                }
                return this.binding;
            }

            public List<Object> getAny() {
                if (any == null) {
                    any = new ArrayList<Object>();
                }
                return this.any;
            }

            public java.util.Map<QName, String> getOtherAttributes() {
                return otherAttributes;
            }

            /**
             * Keeps a "binding" element whole in the catch-all fields, since none of its children
             * is typed.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Binding {

                @XmlAnyElement(lax = true)
                protected List<Object> any;
                @XmlAnyAttribute
                private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                public List<Object> getAny() {
                    if (any == null) {
                        any = new ArrayList<Object>();
                    }
                    return this.any;
                }

                public java.util.Map<QName, String> getOtherAttributes() {
                    return otherAttributes;
                }
            }
        }

        /**
         * Maps no children, unlike Subquery.Clause, which has typed "expression" and "sort" lists.
         * Code that handles both must not treat them as one type.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Clause {

            /**
             * Every child of an element bound to this Clause lands here.
             */
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            public List<Object> getAny() {
                if (any == null) {
                    any = new ArrayList<Object>();
                }
                return this.any;
            }

            public java.util.Map<QName, String> getOtherAttributes() {
                return otherAttributes;
            }
        }

        /**
         * Shares its name with the "columns" entry of Relation's content list, and holds typed
         * "column" children.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Columns {

            /**
             * One Column per "column" child, in document order.
             */
            @XmlElement(name = "column")
            protected List<DataConnectionConnectionCT.Relation.Columns.Column> column;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            /**
             * Returns the live list of columns. Its order is the order written back.
             */
            public List<DataConnectionConnectionCT.Relation.Columns.Column> getColumn() {
                if (column == null) {
                    column = new ArrayList<DataConnectionConnectionCT.Relation.Columns.Column>();
                }
                return this.column;
            }

            public List<Object> getAny() {
                if (any == null) {
                    any = new ArrayList<Object>();
                }
                return this.any;
            }

            public java.util.Map<QName, String> getOtherAttributes() {
                return otherAttributes;
            }

            /**
             * Keeps a "column" element whole in the catch-all fields.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Column {

                @XmlAnyElement(lax = true)
                protected List<Object> any;
                @XmlAnyAttribute
                private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                public List<Object> getAny() {
                    if (any == null) {
                        any = new ArrayList<Object>();
                    }
                    return this.any;
                }

                public java.util.Map<QName, String> getOtherAttributes() {
                    return otherAttributes;
                }
            }
        }

        /**
         * Shares its name with the "database-filter" entry of Relation's content list. All of its
         * content is held in the catch-all fields.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class DatabaseFilter {

            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            public List<Object> getAny() {
                if (any == null) {
                    any = new ArrayList<Object>();
                }
                return this.any;
            }

            public java.util.Map<QName, String> getOtherAttributes() {
                return otherAttributes;
            }
        }

        /**
         * Shares its name with the "groups" entry of Relation's content list, and holds typed
         * "group" children.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Groups {

            /**
             * One Group per "group" child, in document order.
             */
            @XmlElement(name = "group")
            protected List<DataConnectionConnectionCT.Relation.Groups.Group> group;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            /**
             * Lazily created, and live from then on.
             */
            public List<DataConnectionConnectionCT.Relation.Groups.Group> getGroup() {
                if (group == null) {
                    group = new ArrayList<DataConnectionConnectionCT.Relation.Groups.Group>();
                }
                return this.group;
            }

            public List<Object> getAny() {
                if (any == null) {
                    any = new ArrayList<Object>();
                }
                return this.any;
            }

            public java.util.Map<QName, String> getOtherAttributes() {
                return otherAttributes;
            }

            /**
             * Maps a "group" element with typed "field" children.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Group {

                /**
                 * One Field per "field" child, in document order.
                 */
                @XmlElement(name = "field")
                protected List<DataConnectionConnectionCT.Relation.Groups.Group.Field> field;
                @XmlAnyElement(lax = true)
                protected List<Object> any;
                @XmlAnyAttribute
                private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                /**
                 * Returns the live list. Fields added here are written inside this group.
                 */
                public List<DataConnectionConnectionCT.Relation.Groups.Group.Field> getField() {
                    if (field == null) {
                        field = new ArrayList<DataConnectionConnectionCT.Relation.Groups.Group.Field>();
                    }
                    return this.field;
                }

                public List<Object> getAny() {
                    if (any == null) {
                        any = new ArrayList<Object>();
                    }
                    return this.any;
                }

                public java.util.Map<QName, String> getOtherAttributes() {
                    return otherAttributes;
                }

                /**
                 * Keeps a "field" element whole in the catch-all fields.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "")
                public static class Field {

                    @XmlAnyElement(lax = true)
                    protected List<Object> any;
                    @XmlAnyAttribute
                    private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                    public List<Object> getAny() {
                        if (any == null) {
                            any = new ArrayList<Object>();
                        }
                        return this.any;
                    }

                    public java.util.Map<QName, String> getOtherAttributes() {
                        return otherAttributes;
                    }
                }
            }
        }

        /**
         * Shares its name with the "subquery" entry of Relation's content list, and holds typed
         * "clause" children.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Subquery {

            /**
             * Inside Subquery the simple name Clause resolves to the nested Subquery.Clause, not
             * to Relation.Clause, so entries here have typed expression and sort lists.
             */
            @XmlElement(name = "clause")
            protected List<DataConnectionConnectionCT.Relation.Subquery.Clause> clause;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            /**
             * Returns the live list of subquery clauses.
             */
            public List<DataConnectionConnectionCT.Relation.Subquery.Clause> getClause() {
                if (clause == null) {
                    clause = new ArrayList<DataConnectionConnectionCT.Relation.Subquery.Clause>();
                }
                return this.clause;
            }

            public List<Object> getAny() {
                if (any == null) {
                    any = new ArrayList<Object>();
                }
                return this.any;
            }

            public java.util.Map<QName, String> getOtherAttributes() {
                return otherAttributes;
            }

            /**
             * Maps a "clause" inside a subquery, with typed "expression" and "sort" children.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Clause {

                /**
                 * The "expression" children, in document order among themselves only.
                 */
                @XmlElement(name = "expression")
                protected List<DataConnectionConnectionCT.Relation.Subquery.Clause.Expression> expression;
                /**
                 * The "sort" children are stored apart from expressions, so a clause with
                 * expression, sort, expression reads back as two expressions and one sort, and the
                 * original interleaving is not kept.
                 */
                @XmlElement(name = "sort")
                protected List<DataConnectionConnectionCT.Relation.Subquery.Clause.Sort> sort;
                @XmlAnyElement(lax = true)
                protected List<Object> any;
                @XmlAnyAttribute
                private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                /**
                 * Lazily creates and returns the live expression list.
                 */
                public List<DataConnectionConnectionCT.Relation.Subquery.Clause.Expression> getExpression() {
                    if (expression == null) {
                        expression = new ArrayList<DataConnectionConnectionCT.Relation.Subquery.Clause.Expression>();
                    }
                    return this.expression;
                }

                /**
                 * Lazily creates and returns the live sort list.
                 */
                public List<DataConnectionConnectionCT.Relation.Subquery.Clause.Sort> getSort() {
                    if (sort == null) {
                        sort = new ArrayList<DataConnectionConnectionCT.Relation.Subquery.Clause.Sort>();
                    }
                    return this.sort;
                }

                public List<Object> getAny() {
                    if (any == null) {
                        any = new ArrayList<Object>();
                    }
                    return this.any;
                }

                public java.util.Map<QName, String> getOtherAttributes() {
                    return otherAttributes;
                }

                /**
                 * Keeps an "expression" element whole in the catch-all fields.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "")
                public static class Expression {

                    @XmlAnyElement(lax = true)
                    protected List<Object> any;
                    @XmlAnyAttribute
                    private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                    public List<Object> getAny() {
                        if (any == null) {
                            any = new ArrayList<Object>();
                        }
                        return this.any;
                    }

                    public java.util.Map<QName, String> getOtherAttributes() {
                        return otherAttributes;
                    }
                }

                /**
                 * Keeps a "sort" element whole in the catch-all fields.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "")
                public static class Sort {

                    @XmlAnyElement(lax = true)
                    protected List<Object> any;
                    @XmlAnyAttribute
                    private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                    public List<Object> getAny() {
                        if (any == null) {
                            any = new ArrayList<Object>();
                        }
                        return this.any;
                    }

                    public java.util.Map<QName, String> getOtherAttributes() {
                        return otherAttributes;
                    }
                }
            }
        }

        /**
         * Shares its name with the "table-filter" entry of Relation's content list. Its content is
         * kept only in the catch-all fields.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class TableFilter {

            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            public List<Object> getAny() {
                if (any == null) {
                    any = new ArrayList<Object>();
                }
                return this.any;
            }

            public java.util.Map<QName, String> getOtherAttributes() {
                return otherAttributes;
            }
        }

        /**
         * Shares its name with the "tag" entry of Relation's content list, and holds typed "value"
         * children.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Tag {

            /**
             * One Tag.Value per "value" child. This is a different type from whatever a Variable's
             * "value" content entry holds.
             */
            @XmlElement(name = "value")
            protected List<DataConnectionConnectionCT.Relation.Tag.Value> value;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            /**
             * Returns the live list. Additions are written as "value" elements inside this tag.
             */
            public List<DataConnectionConnectionCT.Relation.Tag.Value> getValue() {
                if (value == null) {
                    value = new ArrayList<DataConnectionConnectionCT.Relation.Tag.Value>();
                }
                return this.value;
            }

            public List<Object> getAny() {
                if (any == null) {
                    any = new ArrayList<Object>();
                }
                return this.any;
            }

            public java.util.Map<QName, String> getOtherAttributes() {
                return otherAttributes;
            }

            /**
             * Keeps a "value" element whole in the catch-all fields.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Value {

                @XmlAnyElement(lax = true)
                protected List<Object> any;
                @XmlAnyAttribute
                private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                public List<Object> getAny() {
                    if (any == null) {
                        any = new ArrayList<Object>();
                    }
                    return this.any;
                }

                public java.util.Map<QName, String> getOtherAttributes() {
                    return otherAttributes;
                }
            }
        }
    }

    /**
     * Holds a "smart-slice" element. None of its children is typed, so all of them stay in the
     * catch-all fields.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SmartSlice {

        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<Object> getAny() {
            if (any == null) {
                any = new ArrayList<Object>();
            }
            return this.any;
        }

        public java.util.Map<QName, String> getOtherAttributes() {
            return otherAttributes;
        }
    }

    /**
     * Wrapper for repeated "variable" elements.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Variables {

        /**
         * One Variable per "variable" child, in document order.
         */
        @XmlElement(name = "variable")
        protected List<DataConnectionConnectionCT.Variables.Variable> variable;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        /**
         * Returns the live variable list. Each variable's children are reached through getContent.
         */
        public List<DataConnectionConnectionCT.Variables.Variable> getVariable() {
            if (variable == null) {
                variable = new ArrayList<DataConnectionConnectionCT.Variables.Variable>();
            }
            return this.variable;
        }

        public List<Object> getAny() {
            if (any == null) {
                any = new ArrayList<Object>();
            }
            return this.any;
        }

        public java.util.Map<QName, String> getOtherAttributes() {
            return otherAttributes;
        }

        /**
         * Maps a "variable" element. Its seven known child kinds share one ordered content list.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Variable {

            /**
             * Seven names share this list as JAXBElement entries. For example, a variable with
             * default-value then two value children gives three entries, with the two "value"
             * entries kept in their original order.
             */
            @XmlElementRefs({
                @XmlElementRef(name = "default-value", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "override-description", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "prompt-edit-options", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "default-high-value", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "attr", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "value", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "selection-items", type = JAXBElement.class, required = false)
            })
            protected List<JAXBElement<?>> content;
            /**
             * Children whose names are not among the seven above go here, apart from content.
             */
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            /**
             * Returns the live list. A new child must be a JAXBElement named as one of the seven
             * listed on the field.
             */
            public List<JAXBElement<?>> getContent() {
                if (content == null) {
                    content = new ArrayList<JAXBElement<?>>();
                }
                return this.content;
            }

            public List<Object> getAny() {
                if (any == null) {
                    any = new ArrayList<Object>();
                }
                return this.any;
            }

            public java.util.Map<QName, String> getOtherAttributes() {
                return otherAttributes;
            }

            /**
             * Shares its name with the "selection-items" entry of Variable's content list. It maps
             * nothing, keeping all children and attributes in the catch-all fields.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class SelectionItems {

                /**
                 * Every child of an element bound to this class lands here.
                 */
                @XmlAnyElement(lax = true)
                protected List<Object> any;
                @XmlAnyAttribute
                private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                public List<Object> getAny() {
                    if (any == null) {
                        any = new ArrayList<Object>();
                    }
                    return this.any;
                }

                public java.util.Map<QName, String> getOtherAttributes() {
                    return otherAttributes;
                }
            }
        }
    }
}
