/*
 * Binds one XML element and its whole subtree to nested Java objects through JAXB, with one static
 * nested class per element kind, so a caller walks the document through getters instead of DOM
 * nodes. Every class uses field access, so reading fills the fields directly and writing reads the
 * same fields back. The getters serve callers, who build or edit a tree by fetching a list or map
 * and changing it in place. No class declares a bound attribute, a setter or a text value, so each
 * attribute of each bound element is kept as a QName-to-String entry in that object's
 * otherAttributes map. Three classes gather some children as JAXBElement entries in a single
 * content list that keeps their reading order.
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
 * <p>Java class for DataSource-CT complex type.
 *
 * <p>Each nested class stands for the element named after it ("column-instance" for
 * ColumnInstance) and holds its child elements of those kinds; the elements that the
 * ObjectFactory declares in its scope are kept in order in "content", and any other element or
 * attribute is kept in "any" and "otherAttributes", so a document reads and writes back whole.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataSource-CT")
public class DataSourceCT {

    /**
     * Every typed child list in this file starts null. JAXB creates it when a matching child is
     * read, or its getter creates it on first call. A null list and an empty list both write no
     * child elements. Reading two actions children under this element leaves two Actions objects
     * here, in document order.
     */
    @XmlElement(name = "actions")
    protected List<DataSourceCT.Actions> actions;
    /**
     * Top-level aliases children bind to DataSourceCT.Aliases. An aliases element inside a column
     * is bound separately, to Column.Aliases, and is kept on the Column object rather than here.
     */
    @XmlElement(name = "aliases")
    protected List<DataSourceCT.Aliases> aliases;
    /**
     * Each calculated-members child becomes one CalculatedMembers object, which in turn keeps its
     * calculated-member children in a typed list of its own.
     */
    @XmlElement(name = "calculated-members")
    protected List<DataSourceCT.CalculatedMembers> calculatedMembers;
    /**
     * Each column child becomes one Column object. Everything nested under it, from calculation
     * bins down to statistical-model clusters, hangs off that object and never appears in this
     * class's lists.
     */
    @XmlElement(name = "column")
    protected List<DataSourceCT.Column> column;
    /**
     * Unlike Column, each ColumnInstance keeps its typed children in one ordered content list of
     * JAXBElement values rather than in separate typed lists.
     */
    @XmlElement(name = "column-instance")
    protected List<DataSourceCT.ColumnInstance> columnInstance;
    @XmlElement(name = "datasource-dependencies")
    protected List<DataSourceCT.DatasourceDependencies> datasourceDependencies;
    @XmlElement(name = "date-options")
    protected List<DataSourceCT.DateOptions> dateOptions;
    /**
     * The Sort type one level under default-sorts is DefaultSorts.Sort, which is a different class
     * from the Sort kept by a table calculation under column-instance.
     */
    @XmlElement(name = "default-sorts")
    protected List<DataSourceCT.DefaultSorts> defaultSorts;
    @XmlElement(name = "dimension")
    protected List<DataSourceCT.Dimension> dimension;
    @XmlElement(name = "drill-paths")
    protected List<DataSourceCT.DrillPaths> drillPaths;
    @XmlElement(name = "extract")
    protected List<DataSourceCT.Extract> extract;
    @XmlElement(name = "field-sort-info")
    protected List<DataSourceCT.FieldSortInfo> fieldSortInfo;
    /**
     * Each Filter splits its content into a groupfilter list and a target list, and sends any
     * other child to its own any list.
     */
    @XmlElement(name = "filter")
    protected List<DataSourceCT.Filter> filter;
    @XmlElement(name = "folder")
    protected List<DataSourceCT.Folder> folder;
    @XmlElement(name = "group")
    protected List<DataSourceCT.Group> group;
    @XmlElement(name = "layout")
    protected List<DataSourceCT.Layout> layout;
    @XmlElement(name = "mapped-images")
    protected List<DataSourceCT.MappedImages> mappedImages;
    @XmlElement(name = "overridable-settings")
    protected List<DataSourceCT.OverridableSettings> overridableSettings;
    @XmlElement(name = "repository-location")
    protected List<DataSourceCT.RepositoryLocation> repositoryLocation;
    /**
     * Top-level semantic-values children bind to SemanticValues, which has a typed semantic-value
     * list. The same element name inside a column binds to Column.SemanticValues, which has no
     * typed list.
     */
    @XmlElement(name = "semantic-values")
    protected List<DataSourceCT.SemanticValues> semanticValues;
    /**
     * Under each Style, the style-rule, format, formatted-text and run layers nest the deepest of
     * this branch: Run sits five class levels below Style counting Style itself.
     */
    @XmlElement(name = "style")
    protected List<DataSourceCT.Style> style;
    @XmlElement(name = "utility-dimensions")
    protected List<DataSourceCT.UtilityDimensions> utilityDimensions;
    /**
     * Catch-all for child elements that match none of the typed fields above. Because lax is set,
     * a child whose name JAXB knows as a root element comes back as its bound object or as a
     * JAXBElement, and anything else comes back as a DOM Element. Callers must check each entry's
     * type before casting it. A child named column never lands here, because the typed list takes
     * it first.
     */
    @XmlAnyElement(lax = true)
    protected List<Object> any;
    /**
     * Holds every attribute of this element, because no field in the class binds an attribute. The
     * map is made together with the object, so its getter has no lazy step. An attribute written
     * a="x" with no prefix is stored under new QName("a") with the value "x", so a lookup must use
     * a QName with an empty namespace, not a prefixed string.
     */
    @XmlAnyAttribute
    private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

    /**
     * Returns the live backing list and creates it on the first call. There is no setter, so
     * adding an Actions object to this list is how a caller gets one written out, and a reference
     * kept from an earlier call sees every later change.
     */
    public List<DataSourceCT.Actions> getActions() {
        if (actions == null) {
            actions = new ArrayList<DataSourceCT.Actions>();
        }
        return this.actions;
    }

    public List<DataSourceCT.Aliases> getAliases() {
        if (aliases == null) {
            aliases = new ArrayList<DataSourceCT.Aliases>();
        }
        return this.aliases;
    }

    public List<DataSourceCT.CalculatedMembers> getCalculatedMembers() {
        if (calculatedMembers == null) {
            calculatedMembers = new ArrayList<DataSourceCT.CalculatedMembers>();
        }
        return this.calculatedMembers;
    }

    /**
     * Follows the same lazy pattern as getActions. Nothing checks what is added, so a partly built
     * Column is written as it stands, and the order of this list is the order in which the column
     * elements are written.
     */
    public List<DataSourceCT.Column> getColumn() {
        if (column == null) {
            column = new ArrayList<DataSourceCT.Column>();
        }
        return this.column;
    }

    public List<DataSourceCT.ColumnInstance> getColumnInstance() {
        if (columnInstance == null) {
            columnInstance = new ArrayList<DataSourceCT.ColumnInstance>();
        }
        return this.columnInstance;
    }

    public List<DataSourceCT.DatasourceDependencies> getDatasourceDependencies() {
        if (datasourceDependencies == null) {
            datasourceDependencies = new ArrayList<DataSourceCT.DatasourceDependencies>();
        }
        return this.datasourceDependencies;
    }

    public List<DataSourceCT.DateOptions> getDateOptions() {
        if (dateOptions == null) {
            dateOptions = new ArrayList<DataSourceCT.DateOptions>();
        }
        return this.dateOptions;
    }

    public List<DataSourceCT.DefaultSorts> getDefaultSorts() {
        if (defaultSorts == null) {
            defaultSorts = new ArrayList<DataSourceCT.DefaultSorts>();
        }
        return this.defaultSorts;
    }

    public List<DataSourceCT.Dimension> getDimension() {
        if (dimension == null) {
            dimension = new ArrayList<DataSourceCT.Dimension>();
        }
        return this.dimension;
    }

    public List<DataSourceCT.DrillPaths> getDrillPaths() {
        if (drillPaths == null) {
            drillPaths = new ArrayList<DataSourceCT.DrillPaths>();
        }
        return this.drillPaths;
    }

    public List<DataSourceCT.Extract> getExtract() {
        if (extract == null) {
            extract = new ArrayList<DataSourceCT.Extract>();
        }
        return this.extract;
    }

    public List<DataSourceCT.FieldSortInfo> getFieldSortInfo() {
        if (fieldSortInfo == null) {
            fieldSortInfo = new ArrayList<DataSourceCT.FieldSortInfo>();
        }
        return this.fieldSortInfo;
    }

    public List<DataSourceCT.Filter> getFilter() {
        if (filter == null) {
            filter = new ArrayList<DataSourceCT.Filter>();
        }
        return this.filter;
    }

    public List<DataSourceCT.Folder> getFolder() {
        if (folder == null) {
            folder = new ArrayList<DataSourceCT.Folder>();
        }
        return this.folder;
    }

    public List<DataSourceCT.Group> getGroup() {
        if (group == null) {
            group = new ArrayList<DataSourceCT.Group>();
        }
        return this.group;
    }

    public List<DataSourceCT.Layout> getLayout() {
        if (layout == null) {
            layout = new ArrayList<DataSourceCT.Layout>();
        }
        return this.layout;
    }

    public List<DataSourceCT.MappedImages> getMappedImages() {
        if (mappedImages == null) {
            mappedImages = new ArrayList<DataSourceCT.MappedImages>();
        }
        return this.mappedImages;
    }

    public List<DataSourceCT.OverridableSettings> getOverridableSettings() {
        if (overridableSettings == null) {
            overridableSettings = new ArrayList<DataSourceCT.OverridableSettings>();
        }
        return this.overridableSettings;
    }

    public List<DataSourceCT.RepositoryLocation> getRepositoryLocation() {
        if (repositoryLocation == null) {
            repositoryLocation = new ArrayList<DataSourceCT.RepositoryLocation>();
        }
        return this.repositoryLocation;
    }

    public List<DataSourceCT.SemanticValues> getSemanticValues() {
        if (semanticValues == null) {
            semanticValues = new ArrayList<DataSourceCT.SemanticValues>();
        }
        return this.semanticValues;
    }

    public List<DataSourceCT.Style> getStyle() {
        if (style == null) {
            style = new ArrayList<DataSourceCT.Style>();
        }
        return this.style;
    }

    public List<DataSourceCT.UtilityDimensions> getUtilityDimensions() {
        if (utilityDimensions == null) {
            utilityDimensions = new ArrayList<DataSourceCT.UtilityDimensions>();
        }
        return this.utilityDimensions;
    }

    /**
     * On an object read from a document that had no unmatched children, this creates and returns
     * an empty list rather than null, so a loop over it needs no null guard.
     */
    public List<Object> getAny() {
        if (any == null) {
            any = new ArrayList<Object>();
        }
        return this.any;
    }

    /**
     * Returns the map itself, not a copy, so removing an entry drops that attribute from the next
     * marshal, and putting an entry adds it.
     */
    public java.util.Map<QName, String> getOtherAttributes() {
        return otherAttributes;
    }

    /**
     * Binds an actions element of anonymous type. Each action child becomes an Action in the typed
     * list, and any other child or attribute falls to any or otherAttributes. Children are written
     * back grouped by property, so unmatched children end up apart from the action elements rather
     * than between them.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Actions {

        /**
         * Typed as Actions.Action. A child of actions with any other name goes to the any list
         * below instead.
         */
        @XmlElement(name = "action")
        protected List<DataSourceCT.Actions.Action> action;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<DataSourceCT.Actions.Action> getAction() {
            if (action == null) {
                action = new ArrayList<DataSourceCT.Actions.Action>();
            }
            return this.action;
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
         * Leaf of the actions branch. It has no typed children, so its whole content is whatever
         * any and otherAttributes capture. Reading an action with two child elements and one
         * attribute gives an any list of size 2 and a map of size 1.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Action {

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
     * Binds a top-level aliases element and has no typed children. It is a separate type from
     * Column.Aliases even though both have the same shape, so an object of one kind cannot be put
     * into the other kind's list.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Aliases {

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
     * Binds calculated-members. Only its calculated-member children are typed; every other child
     * of this element is routed to the any list.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class CalculatedMembers {

        @XmlElement(name = "calculated-member")
        protected List<DataSourceCT.CalculatedMembers.CalculatedMember> calculatedMember;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<DataSourceCT.CalculatedMembers.CalculatedMember> getCalculatedMember() {
            if (calculatedMember == null) {
                calculatedMember = new ArrayList<DataSourceCT.CalculatedMembers.CalculatedMember>();
            }
            return this.calculatedMember;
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
         * Leaf under calculated-members. All child elements go to any and all attributes go to
         * otherAttributes, so reading back a value means looking it up by QName or walking the DOM
         * or bound objects in any.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class CalculatedMember {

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
     * Binds a column element with nine typed child kinds, the widest class in this file. Its
     * statistical-model branch nests four levels further down to derivedcolumn leaves. Reading a
     * column with children desc, range, desc gives getDesc().size() == 2 and getRange().size() ==
     * 1. Writing it back emits each property's elements together, so the range no longer sits
     * between the two desc elements.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Column {

        /**
         * Typed as Column.Aliases, not the top-level DataSourceCT.Aliases. Inside Column the
         * simple name Aliases resolves to the nested class, so code outside Column must spell the
         * full name to pick one.
         */
        @XmlElement(name = "aliases")
        protected List<DataSourceCT.Column.Aliases> aliases;
        @XmlElement(name = "calculation")
        protected List<DataSourceCT.Column.Calculation> calculation;
        @XmlElement(name = "desc")
        protected List<DataSourceCT.Column.Desc> desc;
        @XmlElement(name = "members")
        protected List<DataSourceCT.Column.Members> members;
        @XmlElement(name = "range")
        protected List<DataSourceCT.Column.Range> range;
        @XmlElement(name = "semantic-values")
        protected List<DataSourceCT.Column.SemanticValues> semanticValues;
        @XmlElement(name = "server-captions")
        protected List<DataSourceCT.Column.ServerCaptions> serverCaptions;
        @XmlElement(name = "statistical-model")
        protected List<DataSourceCT.Column.StatisticalModel> statisticalModel;
        @XmlElement(name = "utility-members")
        protected List<DataSourceCT.Column.UtilityMembers> utilityMembers;
        /**
         * With nine typed kinds above, only children with other names reach this list. For
         * example, an unlisted child of column lands here as a DOM Element unless JAXB knows its
         * name as a root element.
         */
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<DataSourceCT.Column.Aliases> getAliases() {
            if (aliases == null) {
                aliases = new ArrayList<DataSourceCT.Column.Aliases>();
            }
            return this.aliases;
        }

        public List<DataSourceCT.Column.Calculation> getCalculation() {
            if (calculation == null) {
                calculation = new ArrayList<DataSourceCT.Column.Calculation>();
            }
            return this.calculation;
        }

        public List<DataSourceCT.Column.Desc> getDesc() {
            if (desc == null) {
                desc = new ArrayList<DataSourceCT.Column.Desc>();
            }
            return this.desc;
        }

        public List<DataSourceCT.Column.Members> getMembers() {
            if (members == null) {
                members = new ArrayList<DataSourceCT.Column.Members>();
            }
            return this.members;
        }

        public List<DataSourceCT.Column.Range> getRange() {
            if (range == null) {
                range = new ArrayList<DataSourceCT.Column.Range>();
            }
            return this.range;
        }

        public List<DataSourceCT.Column.SemanticValues> getSemanticValues() {
            if (semanticValues == null) {
                semanticValues = new ArrayList<DataSourceCT.Column.SemanticValues>();
            }
            return this.semanticValues;
        }

        public List<DataSourceCT.Column.ServerCaptions> getServerCaptions() {
            if (serverCaptions == null) {
                serverCaptions = new ArrayList<DataSourceCT.Column.ServerCaptions>();
            }
            return this.serverCaptions;
        }

        public List<DataSourceCT.Column.StatisticalModel> getStatisticalModel() {
            if (statisticalModel == null) {
                statisticalModel = new ArrayList<DataSourceCT.Column.StatisticalModel>();
            }
            return this.statisticalModel;
        }

        public List<DataSourceCT.Column.UtilityMembers> getUtilityMembers() {
            if (utilityMembers == null) {
                utilityMembers = new ArrayList<DataSourceCT.Column.UtilityMembers>();
            }
            return this.utilityMembers;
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
         * Aliases as it appears inside a column. It has no typed children, so every child element,
         * whatever its name, is kept in any.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Aliases {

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
         * Binds a calculation inside a column. Its bin children are typed and everything else goes
         * to any. Each Bin in turn gathers its value children into a JAXBElement content list.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Calculation {

            @XmlElement(name = "bin")
            protected List<DataSourceCT.Column.Calculation.Bin> bin;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            public List<DataSourceCT.Column.Calculation.Bin> getBin() {
                if (bin == null) {
                    bin = new ArrayList<DataSourceCT.Column.Calculation.Bin>();
                }
                return this.bin;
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
             * Binds one bin under a calculation. Its value children are kept as JAXBElement
             * entries in content, other children in any, and all attributes in otherAttributes.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Bin {

                /**
                 * Each value child arrives here wrapped as a JAXBElement, so a caller reads the
                 * element name from getName() and the payload from getValue(). JAXB matches
                 * entries by element declaration, not by Java class. The list keeps reading order:
                 * one Bin with three value children gives a content list of size 3. Because
                 * required is false, the list may be empty.
                 */
                @XmlElementRefs({
                    @XmlElementRef(name = "value", type = JAXBElement.class, required = false)
                })
                protected List<JAXBElement<?>> content;
                @XmlAnyElement(lax = true)
                protected List<Object> any;
                @XmlAnyAttribute
                private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                /**
                 * Returns the live content list, creating it if needed. To add a value child, wrap
                 * it in a JAXBElement that carries the value element's QName. A bare payload
                 * object does not fit the List<JAXBElement<?>> type.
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
            }
        }

        /**
         * Column.Desc is a leaf. It is a different class from DrillPaths.DrillPath.Desc, although
         * both keep all their content in any and otherAttributes only.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Desc {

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
         * Binds members inside a column. Its member children become Member objects in document
         * order, and other children go to any.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Members {

            @XmlElement(name = "member")
            protected List<DataSourceCT.Column.Members.Member> member;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            public List<DataSourceCT.Column.Members.Member> getMember() {
                if (member == null) {
                    member = new ArrayList<DataSourceCT.Column.Members.Member>();
                }
                return this.member;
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
             * Leaf under members. Reading a member element with the attribute a="1" gives a Member
             * whose getOtherAttributes() has one entry, QName a mapped to "1", and whose getAny()
             * is empty.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Member {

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
         * Leaf for range inside a column. It declares no typed children, so everything it contains
         * is held in any and otherAttributes.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Range {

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
         * Column.SemanticValues has no typed list. A semantic-value child inside a column's
         * semantic-values therefore lands in getAny(), while the same child under the top-level
         * semantic-values lands in SemanticValues.getSemanticValue().
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class SemanticValues {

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
         * Binds server-captions inside a column. Its caption children become Caption objects in
         * the typed list, and any other child goes to any.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class ServerCaptions {

            @XmlElement(name = "caption")
            protected List<DataSourceCT.Column.ServerCaptions.Caption> caption;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            public List<DataSourceCT.Column.ServerCaptions.Caption> getCaption() {
                if (caption == null) {
                    caption = new ArrayList<DataSourceCT.Column.ServerCaptions.Caption>();
                }
                return this.caption;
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
             * Leaf under server-captions. It carries its children and attributes only through any
             * and otherAttributes.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Caption {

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
         * Binds statistical-model inside a column and keeps two typed kinds, model-specification
         * and model-summary, each in its own list. Any other child goes to any. Each list keeps
         * its own document order, but on writing, the two kinds are emitted as separate groups.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class StatisticalModel {

            @XmlElement(name = "model-specification")
            protected List<DataSourceCT.Column.StatisticalModel.ModelSpecification> modelSpecification;
            @XmlElement(name = "model-summary")
            protected List<DataSourceCT.Column.StatisticalModel.ModelSummary> modelSummary;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            public List<DataSourceCT.Column.StatisticalModel.ModelSpecification> getModelSpecification() {
                if (modelSpecification == null) {
                    modelSpecification = new ArrayList<DataSourceCT.Column.StatisticalModel.ModelSpecification>();
                }
                return this.modelSpecification;
            }

            public List<DataSourceCT.Column.StatisticalModel.ModelSummary> getModelSummary() {
                if (modelSummary == null) {
                    modelSummary = new ArrayList<DataSourceCT.Column.StatisticalModel.ModelSummary>();
                }
                return this.modelSummary;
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
             * Leaf under statistical-model. All of its content goes to any and otherAttributes.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class ModelSpecification {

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
             * Binds model-summary and splits its children between an anova list and a clusters
             * list. Reading a summary with one anova and two clusters children gives list sizes 1
             * and 2.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class ModelSummary {

                @XmlElement(name = "anova")
                protected List<DataSourceCT.Column.StatisticalModel.ModelSummary.Anova> anova;
                @XmlElement(name = "clusters")
                protected List<DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters> clusters;
                @XmlAnyElement(lax = true)
                protected List<Object> any;
                @XmlAnyAttribute
                private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                public List<DataSourceCT.Column.StatisticalModel.ModelSummary.Anova> getAnova() {
                    if (anova == null) {
                        anova = new ArrayList<DataSourceCT.Column.StatisticalModel.ModelSummary.Anova>();
                    }
                    return this.anova;
                }

                public List<DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters> getClusters() {
                    if (clusters == null) {
                        clusters = new ArrayList<DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters>();
                    }
                    return this.clusters;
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
                 * Binds anova under model-summary. Its derivedcolumn children are typed as
                 * Anova.Derivedcolumn, which is distinct from the Derivedcolumn nested under
                 * Cluster.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "")
                public static class Anova {

                    @XmlElement(name = "derivedcolumn")
                    protected List<DataSourceCT.Column.StatisticalModel.ModelSummary.Anova.Derivedcolumn> derivedcolumn;
                    @XmlAnyElement(lax = true)
                    protected List<Object> any;
                    @XmlAnyAttribute
                    private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                    public List<DataSourceCT.Column.StatisticalModel.ModelSummary.Anova.Derivedcolumn> getDerivedcolumn() {
                        if (derivedcolumn == null) {
                            derivedcolumn = new ArrayList<DataSourceCT.Column.StatisticalModel.ModelSummary.Anova.Derivedcolumn>();
                        }
                        return this.derivedcolumn;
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
                     * Leaf derivedcolumn under anova. Code that handles both derivedcolumn kinds
                     * must deal with two unrelated classes of the same simple name.
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "")
                    public static class Derivedcolumn {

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
                 * Binds clusters under model-summary. Each cluster child becomes a Cluster that
                 * holds its own derivedcolumn list.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "")
                public static class Clusters {

                    @XmlElement(name = "cluster")
                    protected List<DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters.Cluster> cluster;
                    @XmlAnyElement(lax = true)
                    protected List<Object> any;
                    @XmlAnyAttribute
                    private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                    public List<DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters.Cluster> getCluster() {
                        if (cluster == null) {
                            cluster = new ArrayList<DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters.Cluster>();
                        }
                        return this.cluster;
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
                     * Binds one cluster. Its derivedcolumn children are typed as
                     * Cluster.Derivedcolumn; a child with any other name goes to any.
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "")
                    public static class Cluster {

                        @XmlElement(name = "derivedcolumn")
                        protected List<DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters.Cluster.Derivedcolumn> derivedcolumn;
                        @XmlAnyElement(lax = true)
                        protected List<Object> any;
                        @XmlAnyAttribute
                        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                        public List<DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters.Cluster.Derivedcolumn> getDerivedcolumn() {
                            if (derivedcolumn == null) {
                                derivedcolumn = new ArrayList<DataSourceCT.Column.StatisticalModel.ModelSummary.Clusters.Cluster.Derivedcolumn>();
                            }
                            return this.derivedcolumn;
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
                         * Leaf derivedcolumn under a cluster. It is the deepest class in the
                         * column branch, sitting six class levels below Column, and all of its
                         * content goes to any and otherAttributes.
                         */
                        @XmlAccessorType(XmlAccessType.FIELD)
                        @XmlType(name = "")
                        public static class Derivedcolumn {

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
        }

        /**
         * Binds utility-members inside a column. Its utility-member children become UtilityMember
         * objects, and other children go to any.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class UtilityMembers {

            @XmlElement(name = "utility-member")
            protected List<DataSourceCT.Column.UtilityMembers.UtilityMember> utilityMember;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            public List<DataSourceCT.Column.UtilityMembers.UtilityMember> getUtilityMember() {
                if (utilityMember == null) {
                    utilityMember = new ArrayList<DataSourceCT.Column.UtilityMembers.UtilityMember>();
                }
                return this.utilityMember;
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
             * Leaf under utility-members. All child elements and attributes are kept generically
             * in any and otherAttributes.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class UtilityMember {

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
     * Unlike most classes here, ColumnInstance keeps its aliases, table-calc and utility-members
     * children in one content list of JAXBElement values, so their order relative to each other is
     * kept. For a column-instance whose children are table-calc then aliases, getContent() holds
     * two entries, named table-calc first and aliases second.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ColumnInstance {

        /**
         * An entry's getName().getLocalPart() tells which of the three kinds it is. The payload
         * type inside is set by the matching element declaration, so test it with instanceof
         * before casting. Because required is false, each kind may be missing.
         */
        @XmlElementRefs({
            @XmlElementRef(name = "aliases", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "table-calc", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "utility-members", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<?>> content;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        /**
         * Returns the live content list, creating it if needed. Inserting at an index controls
         * where that child is written relative to the others, which the separate typed lists of
         * other classes cannot do.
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
         * No field in this file has the type TableCalc. ColumnInstance keeps table-calc children
         * as JAXBElement entries in its content list instead. TableCalc itself splits its children
         * into address, order and sort lists.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class TableCalc {

            @XmlElement(name = "address")
            protected List<DataSourceCT.ColumnInstance.TableCalc.Address> address;
            @XmlElement(name = "order")
            protected List<DataSourceCT.ColumnInstance.TableCalc.Order> order;
            @XmlElement(name = "sort")
            protected List<DataSourceCT.ColumnInstance.TableCalc.Sort> sort;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            public List<DataSourceCT.ColumnInstance.TableCalc.Address> getAddress() {
                if (address == null) {
                    address = new ArrayList<DataSourceCT.ColumnInstance.TableCalc.Address>();
                }
                return this.address;
            }

            public List<DataSourceCT.ColumnInstance.TableCalc.Order> getOrder() {
                if (order == null) {
                    order = new ArrayList<DataSourceCT.ColumnInstance.TableCalc.Order>();
                }
                return this.order;
            }

            public List<DataSourceCT.ColumnInstance.TableCalc.Sort> getSort() {
                if (sort == null) {
                    sort = new ArrayList<DataSourceCT.ColumnInstance.TableCalc.Sort>();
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
             * Binds address under a table calculation. Like Bin, it collects value children as
             * JAXBElement entries in an ordered content list.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Address {

                /**
                 * Each value child is wrapped in a JAXBElement, and reading order is kept. An
                 * address with two value children gives a content list of size 2, with the name of
                 * each entry read through getName().
                 */
                @XmlElementRefs({
                    @XmlElementRef(name = "value", type = JAXBElement.class, required = false)
                })
                protected List<JAXBElement<?>> content;
                @XmlAnyElement(lax = true)
                protected List<Object> any;
                @XmlAnyAttribute
                private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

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
            }

            /**
             * Leaf order under a table calculation. Its content is held only in any and
             * otherAttributes.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Order {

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
             * TableCalc.Sort is unrelated to DefaultSorts.Sort. An object of one kind cannot be
             * added to the other kind's list, even though both have the same shape.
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
     * Leaf for datasource-dependencies. It has no typed children, so every nested element is kept
     * in any, as a DOM Element or a bound object according to the lax rule.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class DatasourceDependencies {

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
     * Leaf for date-options. Reading a date-options element with the attribute a="1" gives one
     * otherAttributes entry and an empty any list.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class DateOptions {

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
     * Binds default-sorts. Its sort children become DefaultSorts.Sort objects in document order,
     * and any other child goes to any.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class DefaultSorts {

        @XmlElement(name = "sort")
        protected List<DataSourceCT.DefaultSorts.Sort> sort;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<DataSourceCT.DefaultSorts.Sort> getSort() {
            if (sort == null) {
                sort = new ArrayList<DataSourceCT.DefaultSorts.Sort>();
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
         * Leaf sort under default-sorts. All of its content goes through any and otherAttributes.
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

    /**
     * Binds a dimension. Its hierarchy children are typed, and each Hierarchy holds its
     * default-member children in turn.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Dimension {

        @XmlElement(name = "hierarchy")
        protected List<DataSourceCT.Dimension.Hierarchy> hierarchy;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<DataSourceCT.Dimension.Hierarchy> getHierarchy() {
            if (hierarchy == null) {
                hierarchy = new ArrayList<DataSourceCT.Dimension.Hierarchy>();
            }
            return this.hierarchy;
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
         * Binds hierarchy under a dimension. Its default-member children become DefaultMember
         * objects in document order.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Hierarchy {

            @XmlElement(name = "default-member")
            protected List<DataSourceCT.Dimension.Hierarchy.DefaultMember> defaultMember;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            public List<DataSourceCT.Dimension.Hierarchy.DefaultMember> getDefaultMember() {
                if (defaultMember == null) {
                    defaultMember = new ArrayList<DataSourceCT.Dimension.Hierarchy.DefaultMember>();
                }
                return this.defaultMember;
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
             * Leaf under hierarchy. Its children and attributes are kept only in the generic any
             * and otherAttributes stores.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class DefaultMember {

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
     * Binds drill-paths. Each drill-path child becomes a DrillPath that keeps its own list of desc
     * children.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class DrillPaths {

        @XmlElement(name = "drill-path")
        protected List<DataSourceCT.DrillPaths.DrillPath> drillPath;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<DataSourceCT.DrillPaths.DrillPath> getDrillPath() {
            if (drillPath == null) {
                drillPath = new ArrayList<DataSourceCT.DrillPaths.DrillPath>();
            }
            return this.drillPath;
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
         * Binds one drill-path. Its desc children are typed as DrillPath.Desc; a child with any
         * other name goes to any.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class DrillPath {

            @XmlElement(name = "desc")
            protected List<DataSourceCT.DrillPaths.DrillPath.Desc> desc;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            public List<DataSourceCT.DrillPaths.DrillPath.Desc> getDesc() {
                if (desc == null) {
                    desc = new ArrayList<DataSourceCT.DrillPaths.DrillPath.Desc>();
                }
                return this.desc;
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
             * Leaf desc under a drill path. It is distinct from Column.Desc, so the two cannot
             * share a list even though both store content the same way.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Desc {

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
     * Binds an extract. Its aggregation children are typed, and anything else nested in the
     * extract goes to any.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Extract {

        @XmlElement(name = "aggregation")
        protected List<DataSourceCT.Extract.Aggregation> aggregation;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<DataSourceCT.Extract.Aggregation> getAggregation() {
            if (aggregation == null) {
                aggregation = new ArrayList<DataSourceCT.Extract.Aggregation>();
            }
            return this.aggregation;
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
         * Leaf aggregation under an extract. All of its content goes to any and otherAttributes.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Aggregation {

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
     * Binds field-sort-info. Its field-sort-custom-order children become FieldSortCustomOrder
     * objects in document order.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class FieldSortInfo {

        @XmlElement(name = "field-sort-custom-order")
        protected List<DataSourceCT.FieldSortInfo.FieldSortCustomOrder> fieldSortCustomOrder;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<DataSourceCT.FieldSortInfo.FieldSortCustomOrder> getFieldSortCustomOrder() {
            if (fieldSortCustomOrder == null) {
                fieldSortCustomOrder = new ArrayList<DataSourceCT.FieldSortInfo.FieldSortCustomOrder>();
            }
            return this.fieldSortCustomOrder;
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
         * Leaf under field-sort-info. Its content is kept only in the generic stores.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class FieldSortCustomOrder {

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
     * Binds a filter with two typed kinds, groupfilter and target. A filter whose children are
     * groupfilter, target, groupfilter gives list sizes 2 and 1, and on writing, the two
     * groupfilter elements come out together.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Filter {

        @XmlElement(name = "groupfilter")
        protected List<DataSourceCT.Filter.Groupfilter> groupfilter;
        @XmlElement(name = "target")
        protected List<DataSourceCT.Filter.Target> target;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<DataSourceCT.Filter.Groupfilter> getGroupfilter() {
            if (groupfilter == null) {
                groupfilter = new ArrayList<DataSourceCT.Filter.Groupfilter>();
            }
            return this.groupfilter;
        }

        public List<DataSourceCT.Filter.Target> getTarget() {
            if (target == null) {
                target = new ArrayList<DataSourceCT.Filter.Target>();
            }
            return this.target;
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
         * Groupfilter declares no typed children, so a groupfilter nested inside another
         * groupfilter lands in the outer one's any list, not in a typed list.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Groupfilter {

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
         * Leaf target under a filter. It holds its content in any and otherAttributes only.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Target {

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
     * Binds a folder. Its folder-item children are typed; other children go to any.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Folder {

        @XmlElement(name = "folder-item")
        protected List<DataSourceCT.Folder.FolderItem> folderItem;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<DataSourceCT.Folder.FolderItem> getFolderItem() {
            if (folderItem == null) {
                folderItem = new ArrayList<DataSourceCT.Folder.FolderItem>();
            }
            return this.folderItem;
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
         * Leaf folder-item. All of its child elements and attributes are kept generically.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class FolderItem {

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
     * Binds a group. Its description children are typed as Group.Description, and other children
     * go to any.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Group {

        @XmlElement(name = "description")
        protected List<DataSourceCT.Group.Description> description;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<DataSourceCT.Group.Description> getDescription() {
            if (description == null) {
                description = new ArrayList<DataSourceCT.Group.Description>();
            }
            return this.description;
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
         * Leaf description under a group. Its content is held in any and otherAttributes.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Description {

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
     * Leaf for layout. It declares no typed children, so every child element is held in any and
     * every attribute in otherAttributes.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Layout {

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
     * Binds mapped-images. Each mapped-image child becomes a MappedImage that splits its own
     * children between image-options and mapping.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class MappedImages {

        @XmlElement(name = "mapped-image")
        protected List<DataSourceCT.MappedImages.MappedImage> mappedImage;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<DataSourceCT.MappedImages.MappedImage> getMappedImage() {
            if (mappedImage == null) {
                mappedImage = new ArrayList<DataSourceCT.MappedImages.MappedImage>();
            }
            return this.mappedImage;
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
         * Binds one mapped-image. Its image-options and mapping children go to separate typed
         * lists. A mapped-image with three mapping children and one image-options child gives
         * sizes 3 and 1.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class MappedImage {

            @XmlElement(name = "image-options")
            protected List<DataSourceCT.MappedImages.MappedImage.ImageOptions> imageOptions;
            @XmlElement(name = "mapping")
            protected List<DataSourceCT.MappedImages.MappedImage.Mapping> mapping;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            public List<DataSourceCT.MappedImages.MappedImage.ImageOptions> getImageOptions() {
                if (imageOptions == null) {
                    imageOptions = new ArrayList<DataSourceCT.MappedImages.MappedImage.ImageOptions>();
                }
                return this.imageOptions;
            }

            public List<DataSourceCT.MappedImages.MappedImage.Mapping> getMapping() {
                if (mapping == null) {
                    mapping = new ArrayList<DataSourceCT.MappedImages.MappedImage.Mapping>();
                }
                return this.mapping;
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
             * Leaf image-options under a mapped image. Its content is kept in the generic stores.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class ImageOptions {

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
             * Leaf mapping under a mapped image. All of its content goes to any and
             * otherAttributes.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Mapping {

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
     * Leaf for overridable-settings. It has no typed children, so nested elements are kept in any
     * according to the lax rule.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class OverridableSettings {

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
     * Leaf for repository-location. Its attributes land in otherAttributes, keyed by QName, and
     * its child elements land in any.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class RepositoryLocation {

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
     * Binds the top-level semantic-values. Its semantic-value children are typed here, unlike
     * those under Column.SemanticValues, which fall to any.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SemanticValues {

        @XmlElement(name = "semantic-value")
        protected List<DataSourceCT.SemanticValues.SemanticValue> semanticValue;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<DataSourceCT.SemanticValues.SemanticValue> getSemanticValue() {
            if (semanticValue == null) {
                semanticValue = new ArrayList<DataSourceCT.SemanticValues.SemanticValue>();
            }
            return this.semanticValue;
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
         * Leaf semantic-value. Its content is held only in any and otherAttributes.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class SemanticValue {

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
     * Binds a style. Its style-rule children are typed, and each StyleRule splits its content
     * between encoding and format.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Style {

        @XmlElement(name = "style-rule")
        protected List<DataSourceCT.Style.StyleRule> styleRule;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<DataSourceCT.Style.StyleRule> getStyleRule() {
            if (styleRule == null) {
                styleRule = new ArrayList<DataSourceCT.Style.StyleRule>();
            }
            return this.styleRule;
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
         * Binds one style-rule with two typed kinds, encoding and format. Each list keeps its own
         * document order, and on writing, the kinds are emitted as separate groups.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class StyleRule {

            @XmlElement(name = "encoding")
            protected List<DataSourceCT.Style.StyleRule.Encoding> encoding;
            @XmlElement(name = "format")
            protected List<DataSourceCT.Style.StyleRule.Format> format;
            @XmlAnyElement(lax = true)
            protected List<Object> any;
            @XmlAnyAttribute
            private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

            public List<DataSourceCT.Style.StyleRule.Encoding> getEncoding() {
                if (encoding == null) {
                    encoding = new ArrayList<DataSourceCT.Style.StyleRule.Encoding>();
                }
                return this.encoding;
            }

            public List<DataSourceCT.Style.StyleRule.Format> getFormat() {
                if (format == null) {
                    format = new ArrayList<DataSourceCT.Style.StyleRule.Format>();
                }
                return this.format;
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
             * Binds an encoding with three typed kinds: color-palette, map and map-pri. Inside
             * this class the simple name Map means the nested class Encoding.Map, not
             * java.util.Map.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Encoding {

                @XmlElement(name = "color-palette")
                protected List<DataSourceCT.Style.StyleRule.Encoding.ColorPalette> colorPalette;
                @XmlElement(name = "map")
                protected List<DataSourceCT.Style.StyleRule.Encoding.Map> map;
                @XmlElement(name = "map-pri")
                protected List<DataSourceCT.Style.StyleRule.Encoding.MapPri> mapPri;
                @XmlAnyElement(lax = true)
                protected List<Object> any;
                /**
                 * The attribute store must be written as java.util.Map here, because the simple
                 * name Map inside Encoding resolves to the nested class. The whole file spells
                 * java.util.Map in full the same way.
                 */
                @XmlAnyAttribute
                private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                public List<DataSourceCT.Style.StyleRule.Encoding.ColorPalette> getColorPalette() {
                    if (colorPalette == null) {
                        colorPalette = new ArrayList<DataSourceCT.Style.StyleRule.Encoding.ColorPalette>();
                    }
                    return this.colorPalette;
                }

                /**
                 * Returns a list of Encoding.Map objects, one for each map child element, not a
                 * key-value table. This encoding element's attributes are reached through
                 * getOtherAttributes().
                 */
                public List<DataSourceCT.Style.StyleRule.Encoding.Map> getMap() {
                    if (map == null) {
                        map = new ArrayList<DataSourceCT.Style.StyleRule.Encoding.Map>();
                    }
                    return this.map;
                }

                public List<DataSourceCT.Style.StyleRule.Encoding.MapPri> getMapPri() {
                    if (mapPri == null) {
                        mapPri = new ArrayList<DataSourceCT.Style.StyleRule.Encoding.MapPri>();
                    }
                    return this.mapPri;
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
                 * Leaf color-palette under an encoding. Its content goes to any and
                 * otherAttributes.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "")
                public static class ColorPalette {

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
                 * Encoding.Map is a bound leaf class for map elements, not a collection. Its own
                 * attribute field still has to name java.util.Map in full, because inside this
                 * class Map refers to the class itself.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "")
                public static class Map {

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
                 * Leaf map-pri under an encoding. It holds its content in the generic stores only.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "")
                public static class MapPri {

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
             * Binds a format under a style rule. Its formatted-text children are typed, and each
             * FormattedText holds its run children.
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Format {

                @XmlElement(name = "formatted-text")
                protected List<DataSourceCT.Style.StyleRule.Format.FormattedText> formattedText;
                @XmlAnyElement(lax = true)
                protected List<Object> any;
                @XmlAnyAttribute
                private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                public List<DataSourceCT.Style.StyleRule.Format.FormattedText> getFormattedText() {
                    if (formattedText == null) {
                        formattedText = new ArrayList<DataSourceCT.Style.StyleRule.Format.FormattedText>();
                    }
                    return this.formattedText;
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
                 * Binds formatted-text. Its run children become Run objects in document order;
                 * other children go to any.
                 */
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "")
                public static class FormattedText {

                    @XmlElement(name = "run")
                    protected List<DataSourceCT.Style.StyleRule.Format.FormattedText.Run> run;
                    @XmlAnyElement(lax = true)
                    protected List<Object> any;
                    @XmlAnyAttribute
                    private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

                    public List<DataSourceCT.Style.StyleRule.Format.FormattedText.Run> getRun() {
                        if (run == null) {
                            run = new ArrayList<DataSourceCT.Style.StyleRule.Format.FormattedText.Run>();
                        }
                        return this.run;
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
                     * Leaf run, the deepest class under Style. All of its child elements and
                     * attributes are kept in any and otherAttributes.
                     */
                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "")
                    public static class Run {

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
    }

    /**
     * Binds utility-dimensions. Its utility-dimension children are typed; any other child goes to
     * any.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class UtilityDimensions {

        @XmlElement(name = "utility-dimension")
        protected List<DataSourceCT.UtilityDimensions.UtilityDimension> utilityDimension;
        @XmlAnyElement(lax = true)
        protected List<Object> any;
        @XmlAnyAttribute
        private java.util.Map<QName, String> otherAttributes = new HashMap<QName, String>();

        public List<DataSourceCT.UtilityDimensions.UtilityDimension> getUtilityDimension() {
            if (utilityDimension == null) {
                utilityDimension = new ArrayList<DataSourceCT.UtilityDimensions.UtilityDimension>();
            }
            return this.utilityDimension;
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
         * Leaf utility-dimension. Its content is kept only in any and otherAttributes, so reading
         * a value means looking up an attribute by QName or inspecting the entries in any.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class UtilityDimension {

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
