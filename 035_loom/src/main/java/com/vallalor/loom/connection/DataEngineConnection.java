/*
 * Describes a dataengine connection to a TDE file as a physical model whose relation reads the
 * [Extract].[Extract] table. The file path goes in dbname, and an optional TDS output path is
 * added only when one is given.
 */
package com.vallalor.loom.connection;

import com.google.common.base.Strings;
import com.vallalor.loom.lang.api.physicalmodel.Connection;
import com.vallalor.loom.lang.api.physicalmodel.ConnectionBuilder;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModelBuilder;
import com.vallalor.loom.lang.api.physicalmodel.Relation;
import com.vallalor.loom.lang.api.physicalmodel.TableRelation;

public class DataEngineConnection {

    public static final String DATA_ENGINE_CONN_CLASS = "dataengine";

    /**
     * Convenience overload that delegates to the three-argument form with a null database name.
     */
    public static PhysicalModel getConnectionForTdeFile(String tdeFilePath, String tdsFilePath) {
        return getConnectionForTdeFile(tdeFilePath, tdsFilePath, null);
    }

    public static PhysicalModel getConnectionForTdeFile(String tdeFilePath, String tdsFilePath, String dbName) {
        ConnectionBuilder builder = Connection.builder()
                .setName(DATA_ENGINE_CONN_CLASS)
                .setCaption(DATA_ENGINE_CONN_CLASS)
                .setConnectionAttribute("class", DATA_ENGINE_CONN_CLASS)
                .setConnectionAttribute("dbname", tdeFilePath)
                .setConnectionAttribute("schema", "Extract")
                .setConnectionAttribute("tablename", "Extract");

        // Guava's isNullOrEmpty skips both a null path and a zero-length path, so the
        // :loom-output-tds-file attribute appears only when a real path was passed.
        if (!Strings.isNullOrEmpty(tdsFilePath)) {
            builder.setConnectionAttribute(":loom-output-tds-file", tdsFilePath);
        }

        // Build the relation
        Relation relation =
                TableRelation.builder(DATA_ENGINE_CONN_CLASS).setTable("[Extract].[Extract]").build();

        // The relation is named after the connection class and points at the same Extract schema
        // and table declared in the attributes above.
        return new PhysicalModelBuilder().setConnection(builder.build()).setRelation(relation).build();
    }
}
