/*
 * Read-only configuration contract for allowed input and output paths, a deny list, UNC mount
 * points and local-path switches. Every getter has a default of an empty list or false, so an
 * implementation overrides only what it sets. toStr writes out the four main lists.
 */
package com.vallalor.loom.common;

import com.google.common.base.Function;

import java.util.Collections;
import java.util.List;

public interface IConfig
{
    default List<String> getInputNodeAllowedPaths(){ return Collections.emptyList(); }
    default List<String> getOutputNodeAllowedPaths(){ return Collections.emptyList(); }
    default List<String> getTableauServerDenyList(){ return Collections.emptyList();}
    default List<String> getUNCMountpointsList(){ return Collections.emptyList();}

    default boolean getOutputNodeAllowLocalPath(){ return false; };
    default boolean getInputNodeAllowLocalPath(){ return false; };

    default List<String> getInputTempDirPaths(){ return Collections.emptyList(); };

    /**
     * Only the first four list getters appear in the output; the boolean getters and
     * getInputTempDirPaths are not included. A list such as ["a","b"] prints as "a;b", an empty
     * list as "empty" and null as "null".
     */
    default String toStr() {
        Function<List<String>, String> listSerializer = (list) -> {
            if(list == null ) return "null";
            if(list.isEmpty()) return "empty";
            return String.join(";", list);
        };

        return String.format("{ InputNodeAllowedPaths: [%s] OutputNodeAllowedPaths: [%s] TableauServerDenyList: [%s] UNCMountpointsList: [%s]}",
                listSerializer.apply(getInputNodeAllowedPaths()),
                listSerializer.apply(getOutputNodeAllowedPaths()),
                listSerializer.apply(getTableauServerDenyList()),
                listSerializer.apply(getUNCMountpointsList())
        );
    }

}
