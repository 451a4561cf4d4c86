/*
 * Holds a list of table descriptions in a form Jackson reads from a "tableList" JSON field, and
 * converts it to and from the minerva Table type. Converting in turns the minerva icon into a
 * string with toString. Converting out hands that string back to the minerva constructor. Equality
 * and hash code delegate to the list.
 */
package com.vallalor.loom.nodeCache;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TableList {
    private List<Table> tableList;

    /**
     * Value holder: fields are set only by the constructor and exposed only through getters.
     */
    public static class Table {
        private String name;
        private String caption;
        private String tooltip;
        private String icon;
        /**
         * Boxed so that an absent JSON value can stay null.
         */
        private Boolean hasUserReference;

        /**
         * Jackson maps each JSON property to the parameter of the same name, and a property
         * missing from the input arrives as null.
         */
        @JsonCreator
        public Table(
                @JsonProperty("name") String name,
                @JsonProperty("caption") String caption,
                @JsonProperty("tooltip") String tooltip,
                @JsonProperty("icon") String icon,
                @JsonProperty("hasUserReference") Boolean hasUserReference) {
            this.name = name;
            this.caption = caption;
            this.tooltip = tooltip;
            this.icon = icon;
            this.hasUserReference = hasUserReference;
        }

        public String getName() {
            return this.name;
        }

        public String getCaption() {
            return this.caption;
        }

        public String getTooltip() {
            return this.tooltip;
        }

        public String getIcon() {
            return this.icon;
        }

        public Boolean getHasUserReference() {
            return this.hasUserReference;
        }
    }

    @JsonCreator
    public TableList(@JsonProperty("tableList") List<Table> tableList) {
        this.tableList = tableList;
    }

    public List<Table> getTableList() {
        return tableList;
    }

    // Static functions to convert to/from minerva TableList
    public static TableList fromMinervaTableList(List<com.vallalor.minerva.utils.Table> minervaTableList) {
        // A null input list, or a table whose icon is null, makes this throw a
        // NullPointerException.
        List<Table> convertedList = new ArrayList<>();
        for (com.vallalor.minerva.utils.Table minervaTable : minervaTableList) {
            convertedList.add(new Table (minervaTable.getName(),
                    minervaTable.getCaption(),
                    minervaTable.getTooltip(),
                    minervaTable.getIcon().toString(),
                    minervaTable.getHasUserReference()));
        }
        return new TableList(convertedList);
    }

    public List<com.vallalor.minerva.utils.Table> toMinervaTableList() {
        List<com.vallalor.minerva.utils.Table> convertedList = new ArrayList<>();
        // Builds a new minerva Table for each entry, in list order.
        for (Table table : tableList) {
            convertedList.add(new com.vallalor.minerva.utils.Table(table.getName(),
                    table.getCaption(),
                    table.getTooltip(),
                    table.getIcon(),
                    table.getHasUserReference()));
        }
        return convertedList;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TableList)) {
            return false;
        }

        // Table does not override equals, so two lists compare equal only when they hold the same
        // Table objects in the same order.
        return Objects.equals(tableList, ((TableList) obj).tableList);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableList);
    }
}
