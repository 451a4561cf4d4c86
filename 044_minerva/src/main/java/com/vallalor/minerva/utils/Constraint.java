/*
 * Collects key constraints by field name: a set of primary-key fields, a map from each field to
 * its unique-constraint names, and a map from each field to the foreign keys it holds. Both add
 * methods append to a per-field list and create that list on first use, so one field can carry
 * several constraints.
 */
package com.vallalor.minerva.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class Constraint {
    /**
     * Non-static inner class, so each ForeignKey needs an enclosing Constraint; addForeignKey
     * supplies this instance implicitly.
     */
    public class ForeignKey {
        public String constraintName;
        public String primaryFieldName;
        public String primaryTableName;

        ForeignKey (String _constraintName, String _primaryFieldName, String _primaryTableName) {
            constraintName = _constraintName;
            primaryFieldName = _primaryFieldName;
            primaryTableName = _primaryTableName;
        }
    };

    /**
     * Public and mutable, and no method here adds to it, so callers fill it directly.
     */
    public HashSet<String> primaryKeys = new HashSet<String>();
    public Map<String, List<String> > uniqueConstraints = new HashMap<String, List<String> >();
    public Map<String, List<ForeignKey> > foreignKeys = new HashMap<String, List<ForeignKey>>();

    public Constraint() {}

    /**
     * Duplicates are kept and order is preserved. For example, addConstraint("id","u1") then
     * addConstraint("id","u2") leaves "id" mapped to ["u1","u2"], and repeating "u1" would add a
     * third entry.
     */
    public void addConstraint(String fieldName, String constraintName) {
        if(uniqueConstraints.containsKey(fieldName)) {
            List<String> constraintNames = uniqueConstraints.get(fieldName);
            constraintNames.add(constraintName);
            uniqueConstraints.put(fieldName, constraintNames);
        } else {
            List<String> constraintNames = new ArrayList<String>();
            constraintNames.add(constraintName);
            uniqueConstraints.put(fieldName, constraintNames);
        }
    }

    /**
     * Keyed by the local field; each call appends a new ForeignKey holding the constraint name and
     * the referenced field and table, even if an identical one exists.
     */
    public void addForeignKey(String localFieldName,
                              String constraintName,
                              String primaryFieldName,
                              String primaryTableName) {
        if(foreignKeys.containsKey(localFieldName)) {
            List<ForeignKey> foreignKeyNames = foreignKeys.get(localFieldName);
            foreignKeyNames.add(new ForeignKey(constraintName, primaryFieldName, primaryTableName));
            foreignKeys.put(localFieldName, foreignKeyNames);
        } else {
            List<ForeignKey> foreignKeyNames = new ArrayList<ForeignKey>();
            foreignKeyNames.add(new ForeignKey(constraintName, primaryFieldName, primaryTableName));
            foreignKeys.put(localFieldName, foreignKeyNames);
        }
    }
}
