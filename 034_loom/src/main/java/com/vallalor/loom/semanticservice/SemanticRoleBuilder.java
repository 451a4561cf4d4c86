package com.vallalor.loom.semanticservice;

import com.vallalor.loom.doc.fileformat.v2019_3_1.SemanticRole;

import java.lang.reflect.Method;

/**
 * This class allows for the editing of SemanticRole.
 */
public class SemanticRoleBuilder {

    private String id;

    private String name;

    private SemanticRole originalRole;

    /**
     * Creates a new role with no affiliation to pre-existing roles
     */
    public SemanticRoleBuilder(String id, String name){
        this.name = name;
        this.id = id;
    }

    /**
     * This takes a SemanticRole, and stores it to return it from the build method.
     */
    public SemanticRoleBuilder(SemanticRole originalRole){
        // originalRole must be non-null.
        this.name = originalRole.getName();
        this.id = originalRole.getId();
        this.originalRole = originalRole;
    }

    public String getId(){
        return this.id;
    }
    public SemanticRoleBuilder setId(String id){
        this.id = id;
        return this;
    }

    public String getName(){
        return this.name;
    }
    public SemanticRoleBuilder setName(String name){
        this.name = name;
        return this;
    }

    /**
     * If the original role has a public no-argument toBuilder returning a SemanticRoleBuilder, its
     * result wins and any setId or setName on this builder is ignored.
     */
    public SemanticRole build(){
        Method toBuilderMethod = null;
        //check the original role for a toBuilder method
        try {
            if (originalRole != null) {
                toBuilderMethod = originalRole.getClass().getMethod("toBuilder", (Class[]) null);
            }
        }catch (NoSuchMethodException | SecurityException e){ }

        if(toBuilderMethod != null){
            try {
                SemanticRoleBuilder builder = (SemanticRoleBuilder)toBuilderMethod.invoke(originalRole, (Object[]) null);
                return builder.build();
            }catch (Exception e){ }
        }
        return new SemanticRole(id, name);
    }
}
