/*
 * Builds the JAXB input-union document for a union load node. compile fills an InputUnionType with
 * the union id, the optional path, creation-time and table-name column names, one input entry per
 * materialized input and one column metadata record per output field. The public entry point then
 * wraps that tree as a JAXBElement. CSV and Excel inputs share compileColumns for their column
 * lists, and createMetadataRecord maps each logical field's datatype to remote and local types and
 * a default aggregation. The only shared state is the static ObjectFactory and a lazily created
 * JAXBContext for InputUnionType.
 */
package com.vallalor.loom.lang.operations;

import com.vallalor.loom.doc.exceptions.MaestroDocumentException;
import com.vallalor.loom.doc.fileformat.parameters.ParameterScope;
import com.vallalor.loom.doc.fileformat.v1.ExcelInputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.FieldParameter;
import com.vallalor.loom.doc.fileformat.v1.FileInputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.InputUnionInput;
import com.vallalor.loom.doc.fileformat.v1.LoadExcelInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadFileInputUnion;
import com.vallalor.loom.doc.fileformat.v1.LoadInputUnion;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadCsv;
import com.vallalor.loom.doc.fileformat.v2022_4_1.LoadExcel;
import com.vallalor.loom.lang.api.exceptions.LangUserException;
import com.vallalor.loom.lang.api.logicalmodel.CalculatedField;
import com.vallalor.loom.lang.api.logicalmodel.LogicalField;
import com.vallalor.loom.lang.api.logicalmodel.PhysicalField;
import com.vallalor.loom.lang.backend.DBTypes;
import com.vallalor.loom.nodeLoaders.DefaultLoaderUtils;
import com.vallalor.formats.tds.AggTypeST;
import com.vallalor.loom.unionFormat.ColumnType;
import com.vallalor.loom.unionFormat.ColumnsType;
import com.vallalor.formats.tds.DataTypeST;
import com.vallalor.loom.unionFormat.InputType;
import com.vallalor.loom.unionFormat.InputUnionType;
import com.vallalor.loom.unionFormat.InputUnionType.MetadataRecords;
import com.vallalor.loom.unionFormat.InputsType;
import com.vallalor.formats.tds.MetadataRecordClassST;
import com.vallalor.loom.unionFormat.ObjectFactory;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;

import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TablesToInputUnionCompiler {
  private static final Logger m_logger = LoggerFactory.getLogger(TablesToInputUnionCompiler.class);
  
  private static final ObjectFactory OBJECT_FACTORY = new ObjectFactory();
  /**
   * Created on the first call to getJaxbContexts and reused after that. It stays null until then,
   * and it stays null after a failed creation, so the next call tries again.
   */
  private static JAXBContext JAXB_CONTEXT_TABLES_TO_INPUT_UNION;

  /**
   * Public entry point. It returns the compiled union wrapped as an element that can be marshalled
   * with the context from getJaxbContexts.
   */
  public static JAXBElement<InputUnionType> getTablesToInputUnionText(LoadInputUnion inputUnion,
      List<InputUnionInput> materializedInputs, Map<String, LogicalField> outputFields, ParameterScope parameterScope)
      throws LangUserException, MaestroDocumentException {
    return generateTablesToUnionXml(inputUnion, materializedInputs, outputFields, parameterScope);
  }

  /**
   * Creates the context only while the static field is still null. Any exception is logged and
   * swallowed, so callers receive null when creation fails.
   */
  public static JAXBContext getJaxbContexts() {
    try {
      if (JAXB_CONTEXT_TABLES_TO_INPUT_UNION==null) {
        JAXB_CONTEXT_TABLES_TO_INPUT_UNION = JAXBContext.newInstance(InputUnionType.class);
      }
    } catch (Exception e) {
      m_logger.error("TablesToInputUnionCompiler intialization failed.", e);
    }
    return JAXB_CONTEXT_TABLES_TO_INPUT_UNION;
  }

  private static JAXBElement<InputUnionType> generateTablesToUnionXml(LoadInputUnion unionNode,
      List<InputUnionInput> materializedInputs, Map<String, LogicalField> outputFields, ParameterScope parameterScope)
      throws LangUserException, MaestroDocumentException {
    return wrapTablesToInputUnion(compile(unionNode, materializedInputs, outputFields, parameterScope));
  }


  private static JAXBElement<InputUnionType> wrapTablesToInputUnion(InputUnionType inputUnionType) {
    return OBJECT_FACTORY.createInputUnion(inputUnionType);
  }


  private static InputUnionType compile(LoadInputUnion inputUnion,
      List<InputUnionInput> materializedInputs, Map<String, LogicalField> outputFields,
      ParameterScope parameterScope) throws LangUserException, MaestroDocumentException {

    InputUnionType inputUnionType = new InputUnionType();
    // A null node yields an empty InputUnionType with no id, inputs or metadata records, rather
    // than an exception.
    if (inputUnion == null || !(inputUnion instanceof LoadInputUnion)) {
      return inputUnionType;
    }
    inputUnionType.setUnionid(inputUnion.getId());
    // Only file unions carry a path-name column. The creation-time column is read only when the
    // node is the v2022_2_1 file-union subtype.
    if (inputUnion instanceof LoadFileInputUnion) {
      String filePathCol = ((LoadFileInputUnion) inputUnion).getPathNameField();
      inputUnionType.setFilepathcol(filePathCol);
      if (inputUnion instanceof com.vallalor.loom.doc.fileformat.v2022_2_1.LoadFileInputUnion) {
        String fileCreationTimeCol = ((com.vallalor.loom.doc.fileformat.v2022_2_1.LoadFileInputUnion) inputUnion).getFileCreationTimeField();
        inputUnionType.setFilecreationtimecol(fileCreationTimeCol);
      }
    }
    
    // Both Excel union classes expose a table-name field, but they are separate types here, so
    // each needs its own cast. The v1 class is checked first.
    if (inputUnion instanceof LoadExcelInputUnion) {
      String tableNameCol = ((LoadExcelInputUnion) inputUnion).getTableNameField();
      inputUnionType.setTablenamecol(tableNameCol);
    }
    else if (inputUnion instanceof com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion) {
      String tableNameCol = ((com.vallalor.loom.doc.fileformat.v2022_2_1.LoadExcelInputUnion) inputUnion).getTableNameField();
      inputUnionType.setTablenamecol(tableNameCol);
    }
    
    InputsType inputs = new InputsType();
    // Inputs are compiled in list order, and each input adds exactly one entry. The output
    // therefore has as many inputs as materializedInputs, including empty entries for unrecognised
    // input kinds.
    for (InputUnionInput input : materializedInputs) {
      InputType retVal = compileInputUnionInput(input, parameterScope);
      inputs.getInput().add(retVal);
    }
    inputUnionType.setInputs(inputs);
    
    MetadataRecords metadataRecords = new MetadataRecords();
    // One metadata record per output field of the union
    for (LogicalField field: outputFields.values()) {
      // outputFields is passed both as the source of the field and as the rename map that decides
      // the local name.
      MetadataRecords.MetadataRecord metadataRecord = createMetadataRecord(inputUnion.getId(), field, outputFields);
      metadataRecords.getMetadataRecordG().add(metadataRecord);
    }
    inputUnionType.setMetadataRecords(metadataRecords);
    
    return inputUnionType;
  }
  
  private static InputType compileInputUnionInput(InputUnionInput input, ParameterScope parameterScope) throws LangUserException, MaestroDocumentException {
    InputType retVal;
    // The wrapped input node is cast without a check. An Excel input must therefore hold a
    // LoadExcel and a file input must hold a LoadCsv, or a ClassCastException is thrown.
    if (input instanceof ExcelInputUnionInput) {
      ExcelInputUnionInput excelInput = (ExcelInputUnionInput) input;
      retVal = compileLoadExcel((LoadExcel)excelInput.inputNode, excelInput.tableName, excelInput.filePath, parameterScope);
    } else if (input instanceof FileInputUnionInput) {
      FileInputUnionInput fileInput = (FileInputUnionInput) input;
      retVal = compileLoadCsv((LoadCsv)fileInput.inputNode, fileInput.filePath, parameterScope);
    } else {
      retVal = new InputType();
    }
    return retVal;
  }
  
  private static InputType compileLoadCsv(LoadCsv csvNode, String filePath, ParameterScope parameterScope) throws LangUserException, MaestroDocumentException {
    InputType retVal = new InputType();
    Map<String, String> connectionAttrs = csvNode.getConnectionAttributes(parameterScope);
    // A missing filename attribute becomes the empty string, and the table name is then derived
    // from that path through DefaultLoaderUtils.
    String fileName = connectionAttrs.getOrDefault("filename", "");
    Path sourceFilePath = Paths.get(fileName);
    String table = DefaultLoaderUtils.findTableName(sourceFilePath.toFile());
    retVal.setFilename(fileName);
    retVal.setTable(table);
    retVal.setFilepath(filePath);
    
    ColumnsType columns = compileColumns(csvNode.getFields());
    // The separator is taken from the node only when it is set and its native parameter is
    // non-empty; it is resolved with an empty scope. Otherwise it defaults to a comma. A resolved
    // value of exactly "A" writes no separator attribute.
    String separator = (csvNode.getSeparator()  != null && !csvNode.getSeparator().getNativeParameter().isEmpty()) ? String.valueOf(csvNode.getSeparator().getValue(ParameterScope.EMPTY)): ",";
    if (!separator.equals("A")) {
      columns.getOtherAttributes().put(new QName("separator"), separator);
    }
   
    // The header attribute is written only when the node states it, as "yes" or "no". Without it
    // the columns carry no header attribute.
    if (csvNode.getContainsHeaders() != null) {
     boolean containsHeaders = csvNode.getContainsHeaders().getValue(ParameterScope.EMPTY);
     String headerStatus = containsHeaders ? "yes" : "no";
     columns.getOtherAttributes().put(new QName("header"), headerStatus);
    }

    // A qualifier of "A" is left out entirely, "N" is written as an empty text-qualifier
    // attribute, and any other value is written as it resolves.
    if (csvNode.getTextQualifier() != null && !csvNode.getTextQualifier().toString().isEmpty()) {
      String textQualifier = csvNode.getTextQualifier().getValue(ParameterScope.EMPTY);
     if (!textQualifier.equals("A")) {
        if (textQualifier.equals("N")){
          textQualifier = "";
        }
        columns.getOtherAttributes().put(new QName("text-qualifier"), textQualifier);
      }
    }
    
    // Character set and locale are copied only when present, each resolved with an empty scope.
    if (csvNode.getCharSet() != null) {
     columns.getOtherAttributes().put(new QName("character-set"), csvNode.getCharSet().getValue(ParameterScope.EMPTY));
    }
    
    if (csvNode.getLocale() != null) {
     columns.getOtherAttributes().put(new QName("locale"), csvNode.getLocale().getValue(ParameterScope.EMPTY));
    }

    retVal.setColumns(columns);
    
    return retVal;
  }
  
  private static InputType compileLoadExcel(LoadExcel excelNode, String tableName, String filePath, ParameterScope parameterScope) throws LangUserException, MaestroDocumentException {
    InputType retVal = new InputType();
    Map<String, String> connectionAttrs = excelNode.getConnectionAttributes(parameterScope);
    String fileName = connectionAttrs.getOrDefault("filename", "");
    retVal.setFilename(fileName);
    retVal.setTablename(tableName);
    retVal.setFilepath(filePath);
    // Unlike the CSV path, the table comes from the node's relation, resolved with the caller's
    // parameter scope. The tablename is the value the input carried.
    retVal.setTable(excelNode.getRelation().getTable().getValue(parameterScope));
    ColumnsType columns = compileColumns(excelNode.getFields());
    retVal.setColumns(columns);
    return retVal;
  }
  
  private static ColumnsType compileColumns(List<FieldParameter> fields) throws LangUserException, MaestroDocumentException {
    ColumnsType retVal = new ColumnsType();
    // Source ordinals are used only when every field has one; if even one is missing, every column
    // gets its 0-based position instead. For example, fields with ordinals 3, null and 7 get "0",
    // "1" and "2". An empty list passes allMatch and yields an empty ColumnsType.
    boolean hasSourceOrdinals = fields.stream().allMatch(f->f.getOrdinal()!=null);
    int ordinal = 0;
    for (FieldParameter fieldParam: fields) {
      ColumnType column = new ColumnType();
      // Name and type are resolved with an empty parameter scope, not the caller's scope.
      String fieldName = fieldParam.getName().getValue(ParameterScope.EMPTY);
      String fieldType = fieldParam.getType().getValue(ParameterScope.EMPTY);
      String fieldOrdinal = hasSourceOrdinals ? fieldParam.getOrdinal().getValue(ParameterScope.EMPTY).toString() : String.valueOf(ordinal);
      column.getOtherAttributes().put(new QName("name"), fieldName);
      column.getOtherAttributes().put(new QName("datatype"), fieldType);
      column.getOtherAttributes().put(new QName("ordinal"), fieldOrdinal);
      retVal.getColumn().add(column);
      ordinal++;
    }
    return retVal;
  }
  
  
  private static MetadataRecords.MetadataRecord createMetadataRecord(String unionNodeId,
      LogicalField logicalField, Map<String, LogicalField> fieldRenames) {
        
    MetadataRecords.MetadataRecord record = new MetadataRecords.MetadataRecord();
    // Each record is a column record whose content is an ordered list of JAXB elements, so the add
    // order below is the element order that gets written out.
    record.setClazz(MetadataRecordClassST.COLUMN);
    
    List<Serializable> content = record.getContent();
    // The remote type is the text form of the backend type for the datatype string, while the
    // local type is the schema enum for that same string.
    String dbType = String.valueOf(DBTypes.findDbType(logicalField.getDatatype()));
    DataTypeST localType = DataTypeST.fromValue(logicalField.getDatatype());
    MetadataRecords.MetadataRecord.Collation collation = new MetadataRecords.MetadataRecord.Collation();
    collation.setName(logicalField.getCollation());
    content.add(OBJECT_FACTORY.createInputUnionTypeMetadataRecordsMetadataRecordRemoteType(dbType));
    content.add(OBJECT_FACTORY.createInputUnionTypeMetadataRecordsMetadataRecordRemoteName(logicalField.getName()));
    // Local and parent names go through nameToExpression, while the remote name and alias use the
    // plain field name.
    String localName = getLocalNameForColumn(logicalField, fieldRenames);
    content.add(OBJECT_FACTORY.createInputUnionTypeMetadataRecordsMetadataRecordLocalName(LogicalField.nameToExpression(localName)));
    content.add(OBJECT_FACTORY.createInputUnionTypeMetadataRecordsMetadataRecordParentName(LogicalField.nameToExpression(unionNodeId)));
    content.add(OBJECT_FACTORY.createInputUnionTypeMetadataRecordsMetadataRecordRemoteAlias(logicalField.getName()));
    // Only calculated and physical fields carry an ordinal element; other field kinds get none.
    if (logicalField instanceof CalculatedField || logicalField instanceof PhysicalField) {
      content.add(OBJECT_FACTORY.createInputUnionTypeMetadataRecordsMetadataRecordOrdinal(logicalField.getOriginalOrdinal()));
    }
    content.add(OBJECT_FACTORY.createInputUnionTypeMetadataRecordsMetadataRecordLocalType(localType));
    content.add(OBJECT_FACTORY.createInputUnionTypeMetadataRecordsMetadataRecordContainsNull(logicalField.isContainsNulls()));
    
    // The datatype picks the default aggregation. Strings use COUNT and also get scale 1, a fixed
    // width of 1073741823 and, when known, a collation. Integer and real use SUM, and any other
    // type uses COUNT.
    if (logicalField.getDatatype().equals("string")) {
      // A null collation name or the name "UNKNOWN" leaves the collation element out.
      if (collation.getName()!=null && !collation.getName().equals("UNKNOWN")) {
        content.add(OBJECT_FACTORY.createInputUnionTypeMetadataRecordsMetadataRecordCollation(collation));        
      }
      content.add(OBJECT_FACTORY.createInputUnionTypeMetadataRecordsMetadataRecordAggregation(AggTypeST.COUNT));
      content.add(OBJECT_FACTORY.createInputUnionTypeMetadataRecordsMetadataRecordScale(1));
      content.add(OBJECT_FACTORY.createInputUnionTypeMetadataRecordsMetadataRecordWidth(1073741823));
    }
    else if (logicalField.getDatatype().equals("integer") || logicalField.getDatatype().equals("real")) {
      content.add(OBJECT_FACTORY.createInputUnionTypeMetadataRecordsMetadataRecordAggregation(AggTypeST.SUM));        
    } else {
      content.add(OBJECT_FACTORY.createInputUnionTypeMetadataRecordsMetadataRecordAggregation(AggTypeST.COUNT));
    }
    
    return record;
  }
  
  /**
   * Scans the rename map's values for one whose original field equals fld and returns that entry's
   * name. With several matches, the first one met in the map's iteration order wins; with none,
   * the field keeps its own name. The scan is linear in the map size for every field.
   */
  private static String getLocalNameForColumn(LogicalField fld, Map<String, LogicalField> fieldRenames) {
    for (Map.Entry<String, LogicalField> entry : fieldRenames.entrySet()) {
      if (entry.getValue().getOriginalField().equals(fld)) {
        // The field was renamed: use the new name as the local name.
        return entry.getValue().getName();
      }
    }
    return fld.getName();
  }
}
