/*
 * Builds physical models for Hyper connections that read or write one table in the Extract schema
 * of a given database. A static flag set by useTransient supplies the persistence mode for the
 * four-argument overload, while the five-argument form takes it explicitly. Optional attributes
 * follow the arguments: transient persistence, a TDS output path when one is given, and either
 * file output or disabled bulk insert.
 */
package com.vallalor.loom.connection;

import com.google.common.base.Strings;
import com.vallalor.loom.lang.api.physicalmodel.Connection;
import com.vallalor.loom.lang.api.physicalmodel.ConnectionBuilder;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModelBuilder;
import com.vallalor.loom.lang.api.physicalmodel.Relation;
import com.vallalor.loom.lang.api.physicalmodel.TableRelation;

public class HyperConnection {

    public static final String HYPER_CONN_CLASS = "hyper";

    private static final String DEFAULT_SETTINGS = "default-settings";
    /**
     * Starts false, so four-argument calls build non-transient models until useTransient(true) is
     * called. The value is shared across every later call in the process.
     */
    private static boolean IS_TRANSIENT = false;

    public static PhysicalModel getConnectionForHyper(String tableName, String tdsFilePath, String dbName,
            boolean isOutputToFile) {
        return getConnectionForHyper(tableName, tdsFilePath, dbName, isOutputToFile,
                IS_TRANSIENT);
    }

    public static PhysicalModel getConnectionForHyper(String tableName,
            String tdsFilePath,
            String dbName,
            boolean isOutputToFile,
            boolean isTransient) {
        ConnectionBuilder builder = Connection.builder()
                .setName(HYPER_CONN_CLASS)
                .setCaption(HYPER_CONN_CLASS)
                .setConnectionAttribute("class", HYPER_CONN_CLASS)
                .setConnectionAttribute("dbname", dbName)
                .setConnectionAttribute("schema", "Extract")
                .setConnectionAttribute("tablename", tableName)
                .setConnectionAttribute("username", "tableau_internal_user")
                .setConnectionAttribute("password", "")
                .setConnectionAttribute("access_mode", "readwrite")
                .setConnectionAttribute("prep-protocol-role", ":prep-protocol-reader")
                .setConnectionAttribute(DEFAULT_SETTINGS, "yes");

        if (isTransient) {
            builder.setConnectionAttribute("database-persistence",
                    "transient");
        }

        if (!Strings.isNullOrEmpty(tdsFilePath)) {
            builder.setConnectionAttribute(":loom-output-tds-file", tdsFilePath);
        }

        // Exactly one of these two attributes is set: output-to-hyper-file when writing to a file,
        // otherwise bulk-insert is turned off.
        if (isOutputToFile) {
            builder.setConnectionAttribute("output-to-hyper-file", "yes");
        } else {
            builder.setConnectionAttribute("bulk-insert", "no");
        }

        // Build the relation
        Relation relation =
                TableRelation.builder(tableName).setTable("[Extract]." + "[" + tableName + "]").build();

        // The relation is named after the table and targets [Extract].[tableName]. For example,
        // tableName Orders gives [Extract].[Orders], matching the schema and tablename attributes.
        return new PhysicalModelBuilder().setConnection(builder.build()).setRelation(relation).build();
    }

    public static void useTransient(boolean value){
        IS_TRANSIENT = value;
    }
}
