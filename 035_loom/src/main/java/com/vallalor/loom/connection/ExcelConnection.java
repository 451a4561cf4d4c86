/*
 * Builds connection descriptions for Excel workbooks using the excel-reader-writer class. One is
 * an output connection that writes to a named sheet, wrapped with a matching table relation into a
 * physical model. The other is a metadata connection located by directory and file name. The
 * output operation type is recorded as the name of its enum constant.
 */
package com.vallalor.loom.connection;

import com.vallalor.loom.doc.fileformat.v2020_2_1.OutputOperationType;
import com.vallalor.loom.lang.api.physicalmodel.Connection;
import com.vallalor.loom.lang.api.physicalmodel.ConnectionBuilder;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModel;
import com.vallalor.loom.lang.api.physicalmodel.PhysicalModelBuilder;
import com.vallalor.loom.lang.api.physicalmodel.Relation;
import com.vallalor.loom.lang.api.physicalmodel.TableRelation;

import java.io.File;

public class ExcelConnection {

    public static final String EXCEL_WRITER_CONN_CLASS = "excel-reader-writer";
    public static final String EXCEL_CONN_CLASS = "excel-direct";

    private static final String EXCEL_OUTPUT_NAME_LITERAL = "excelOutput";
    private static final String EXCEL_NATIVE_API_NAME_LITERAL = "excelMetadata";

    /**
     * Unlike the CSV, JSON and extract builders, the relation's table is the sheet name itself
     * rather than a bracketed schema and table. It therefore lines up with the tablename attribute
     * that getOutputConnection sets from the same argument.
     */
    public static PhysicalModel getConnectionForExcelFileOutput(String excelFilePath, String excelOutputSheetName,
            OutputOperationType outputOperationType) {
        // Build the relation
        Relation relation =
                TableRelation.builder(EXCEL_OUTPUT_NAME_LITERAL).setTable(excelOutputSheetName).build();
        return new PhysicalModelBuilder()
                .setConnection(getOutputConnection(excelFilePath, excelOutputSheetName, outputOperationType))
                .setRelation(relation).build();
    }

    /**
     * The same workbook path fills both dbname and filename. outputOperationType must be non-null,
     * because its name() is read to set prep-output-type.
     */
    public static Connection getOutputConnection(String excelFilePath, String excelOutputSheetName,
            OutputOperationType outputOperationType) {
        ConnectionBuilder builder = Connection.builder()
                .setName(EXCEL_OUTPUT_NAME_LITERAL)
                .setCaption(EXCEL_OUTPUT_NAME_LITERAL)
                .setConnectionAttribute("class", EXCEL_WRITER_CONN_CLASS)
                .setConnectionAttribute("prep-output-type", outputOperationType.name())
                .setConnectionAttribute("dbname", excelFilePath)
                .setConnectionAttribute("filename", excelFilePath)
                .setConnectionAttribute("tablename", excelOutputSheetName);

        return builder.build();
    }

    /**
     * Also uses the writer class, and splits the file into parent directory and bare name just as
     * the CSV metadata connection does.
     */
    public static Connection getNativeApiConnection(File excelFilePath) {
        ConnectionBuilder builder = Connection.builder()
                .setName(EXCEL_NATIVE_API_NAME_LITERAL)
                .setCaption(EXCEL_NATIVE_API_NAME_LITERAL)
                .setConnectionAttribute("class", EXCEL_WRITER_CONN_CLASS)
                .setConnectionAttribute("directory", excelFilePath.getParent())
                .setConnectionAttribute("filename", excelFilePath.getName());
        return builder.build();
    }
}
