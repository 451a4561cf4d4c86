/*
 * Describes one function: name, return type, parameters as a single string, flags for aggregate,
 * table-calc and analytical kinds, a group number, and an optional group name and variadic flag.
 * Values are fixed at construction and read through getters. All of them are boxed or reference
 * types, so any may be null.
 */
package com.vallalor.minerva.utils;

public class Function {
    private String            name;
    private String            returnType;
    private String            parameters;
    private Boolean is_aggregate;
    private Boolean is_table_calc;
    private Boolean is_analytical;
    private Long              group;
    private String            groupName;
    private Boolean           is_var_args;

    /**
     * This shorter form leaves groupName and is_var_args null. As a result, isVarArgs() returns
     * null rather than false, and using it directly as a boolean throws NullPointerException.
     */
    public Function(String             name,
                    String             returnType,
                    String             parameters,
                    Boolean    is_aggregate,
                    Boolean    is_table_calc,
                    Boolean    is_analytical,
                    Long               group) {
        this.name          = name;
        this.returnType    = returnType;
        this.parameters    = parameters;
        this.is_aggregate  = is_aggregate;
        this.is_table_calc = is_table_calc;
        this.is_analytical = is_analytical;
        this.group         = group;
    }

    /**
     * The full form sets all nine fields, including the group name and variadic flag.
     */
    public Function(String             name,
                    String             returnType,
                    String             parameters,
                    Boolean    is_aggregate,
                    Boolean    is_table_calc,
                    Boolean    is_analytical,
                    Long               group,
                    String             groupName,
                    Boolean    is_var_args) {
        this.name          = name;
        this.returnType    = returnType;
        this.parameters    = parameters;
        this.is_aggregate  = is_aggregate;
        this.is_table_calc = is_table_calc;
        this.is_analytical = is_analytical;
        this.group         = group;
        this.groupName     = groupName;
        this.is_var_args   = is_var_args;
    }

    public String getName()     { return this.name; }
    public String getReturnType()  { return this.returnType; }
    public String getParameters()  { return this.parameters; }
    /**
     * This and the other is-getters return the boxed value; check for null before using them in a
     * condition.
     */
    public Boolean isAggregate()    { return this.is_aggregate; }
    public Boolean isTableCalc()    { return this.is_table_calc; }
    public Boolean isAnalytical()   { return this.is_analytical; }
    public Long   getGroup()        { return this.group; }
    public String getGroupName()    { return this.groupName; }
    public Boolean isVarArgs()      { return this.is_var_args; }
}
