/*
 * Checks the prediction settings when built, then serves two phases. getOutputSchema reads the
 * remote definition's fields, checks that each mapped input column exists, is not boolean and
 * matches its remote field's type, and returns the input columns plus the generated prediction
 * columns. run fetches every input row, renames the mapped columns to their remote field names,
 * sends them to the batch runner and appends one result row per input row. Both phases build the
 * added columns with createSalesforcePredictionColumns from the input column names, so the schema
 * and the data agree on names and order.
 */
package com.vallalor.loom.salesforce.prediction;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.doc.fileformat.v2021_1_3.SalesforceField;
import com.vallalor.loom.doc.fileformat.v2021_1_3.SalesforcePredictionSettings;
import com.vallalor.loom.plugin.PluginExecutor;
import com.vallalor.loom.plugin.execution.DataExtractor;
import com.vallalor.loom.plugin.schema.Column;
import com.vallalor.loom.plugin.schema.ColumnType;
import com.vallalor.loom.plugin.schema.DataSet;
import com.vallalor.loom.plugin.schema.DataSets;
import com.vallalor.loom.plugin.schema.LoomDataSet;
import com.vallalor.loom.salesforce.prediction.exceptions.SalesforcePredictionException;
import com.vallalor.loom.salesforce.prediction.service.BatchPredictionRunner;
import com.vallalor.loom.salesforce.prediction.service.SalesforcePredictionService;
import com.vallalor.loom.salesforce.prediction.service.model.DefinitionField;
import com.vallalor.loom.salesforce.prediction.service.model.PredictionResult;
import com.vallalor.loom.salesforce.prediction.service.model.PredictionSettings;
import com.vallalor.loom.salesforce.security.model.SalesforceConnectionKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class SalesforcePredictionExecutor implements PluginExecutor {

  /**
   * Used as the outcome column name whenever the configured outcome name is blank.
   */
  public static final String DEFAULT_PREDICTION_COLUMN = "Prediction";

  /**
   * Formatted with a 1-based index, so the first predictor column is "Predictor 1"; its paired
   * impact column gets " Impact" appended.
   */
  public static final String PREDICTOR_COLUMN_FORMAT = "Predictor %d";
  public static final String IMPROVEMENT_COLUMN_FORMAT = "Improvement %d";

  /**
   * The status must match exactly; any other status gives a row with a null prediction and empty
   * impacts.
   */
  public static final String SUCCESS_RESULT = "Success";

  private final SalesforcePredictionSettings settings;
  private final BatchPredictionRunner predictionRunner;
  private final SalesforceConnectionKey connectionKey;
  private final SalesforcePredictionService predictionService;
  private final FlowEditSession flowEditSession;

  /**
   * Null settings are rejected before any other check. topImprovements and topPredictors may be
   * null (no columns) or from 0 to 3 inclusive, so 4 or -1 throws. The definition must not be
   * blank, and at least one field mapping is required.
   */
  public SalesforcePredictionExecutor(SalesforcePredictionSettings settings,
                                      SalesforceConnectionKey connectionKey,
                                      SalesforcePredictionService predictionService,
                                      BatchPredictionRunner predictionRunner,
                                      FlowEditSession flowEditSession) {

    this.connectionKey = connectionKey;
    this.predictionService = predictionService;

    if (settings == null) {
      throw new SalesforcePredictionException("", "UnsupportedConfiguration", new Object[0]);
    }

    if (settings.getTopImprovements() != null &&
        (settings.getTopImprovements() < 0 || settings.getTopImprovements() > 3)) {
      throw new SalesforcePredictionException("topImprovements", "UnsupportedConfiguration", new Object[0]);
    }

    if (settings.getTopPredictors() != null &&
        (settings.getTopPredictors() < 0 || settings.getTopPredictors() > 3)) {
      throw new SalesforcePredictionException("topPredictors", "UnsupportedConfiguration", new Object[0]);
    }

    if (StringUtils.isBlank(settings.getPredictionDefinition())) {
      throw new SalesforcePredictionException("predictionDefinition", "MissingDefinition", new Object[0]);
    }

    if (settings.getFieldMappings() == null || settings.getFieldMappings().isEmpty()) {
      throw new SalesforcePredictionException("fieldMappings", "MissingMappings", new Object[0]);
    }
    this.settings = settings;
    this.predictionRunner = predictionRunner;
    this.flowEditSession = flowEditSession;
  }

  private String getOutcomeName(SalesforcePredictionSettings settings) {
    if (StringUtils.isBlank(settings.getOutcomeName())) {
      return DEFAULT_PREDICTION_COLUMN;
    }

    return settings.getOutcomeName();
  }

  /**
   * Adds a STRING value column and a DECIMAL impact column for each i from 1 to quantity. For
   * example, quantity 2 gives "Predictor 1", "Predictor 1 Impact", "Predictor 2", "Predictor 2
   * Impact". A null or zero quantity gives no columns.
   */
  private static List<Column> createValueImpactColumns(
      Integer quantity,
      String baseFormat,
      Set<String> existingColumns) {

    List<Column> result = new ArrayList<>();
    if (quantity != null) {
      for (int i = 1; i <= quantity; i++) {
        SalesforcePredictionSchemaUtils.ValueImpact uniqueNames = SalesforcePredictionSchemaUtils
            .uniqueValueImpactNames(String.format(baseFormat, i), existingColumns);
        result.add(new Column(uniqueNames.value, ColumnType.STRING));
        result.add(new Column(uniqueNames.impact, ColumnType.DECIMAL));
      }
    }

    return result;
  }

  /**
   * The order is the outcome column, then the predictor pairs, then the improvement pairs, which
   * is the order createDataSetFromPredictions fills each row.
   */
  private List<Column> createSalesforcePredictionColumns(Collection<Column> inputSchema) {

    List<Column> additionalColumns = new ArrayList<>();
    Set<String> existingColumns = inputSchema.stream().map(Column::getName).collect(Collectors.toSet());
    String outputColumnName = SalesforcePredictionSchemaUtils.uniqueName(getOutcomeName(settings), existingColumns);
    // Recording the outcome name keeps the predictor and improvement names from reusing it. The
    // value and impact names made later are not added to this set.
    existingColumns.add(outputColumnName);
    additionalColumns.add(new Column(outputColumnName, ColumnType.DECIMAL));

    additionalColumns.addAll(createValueImpactColumns(settings.getTopPredictors(), PREDICTOR_COLUMN_FORMAT, existingColumns));
    additionalColumns.addAll(createValueImpactColumns(settings.getTopImprovements(), IMPROVEMENT_COLUMN_FORMAT, existingColumns));

    return additionalColumns;
  }

  /**
   * Only checks one way: every remote definition field must be the target of some mapping. A
   * mapping to a name the definition lacks passes here and is caught later, when its remote type
   * comes back null.
   */
  private void ensureAllFieldsAreMapped(Map<String, String> remoteFields) {
    Set<String> mappedFields = settings.getFieldMappings().values().stream().map(SalesforceField::getName).collect(Collectors.toSet());
    if (!Sets.difference(remoteFields.keySet(), mappedFields).isEmpty()) {
      throw new SalesforcePredictionException("MissingMappings");
    }
  }

  /**
   * Makes a remote call on every use, and getOutputSchema calls it each time. Collectors.toMap
   * throws IllegalStateException if two definition fields share a name.
   */
  private Map<String, String> fetchRemoteFields() {
    return predictionService.getDefinitionFields(settings.getPredictionDefinition(), connectionKey, flowEditSession)
        .stream()
        .collect(Collectors.toMap(DefinitionField::getName, DefinitionField::getType));
  }

  /**
   * Chooses the message by the remote type. Blank gives the generic message, "string" gives text,
   * "date" gives date, and anything else, such as "real", gives number.
   */
  private String getIncompatibleTypeErrorResource(String expectedType) {
    if (StringUtils.isBlank(expectedType)) {
      return "UnsupportedGenericTypeMapping";
    } else if ("string".equals(expectedType)) {
      return "UnsupportedTextTypeMapping";
    } else if ("date".equals(expectedType)) {
      return "UnsupportedDateTypeMapping";
    }
    return "UnsupportedNumberTypeMapping";
  }

  /**
   * Throws on the first problem found. The result is a HashSet, so it does not keep column order;
   * run receives the ordered schema separately.
   */
  @Override
  public Set<Column> getOutputSchema(Set<Column> inputSchema) {

    Map<String, String> remoteFields = fetchRemoteFields();
    ensureAllFieldsAreMapped(remoteFields);

    Map<String, ColumnType> typeMapping = inputSchema.stream().collect(
        Collectors.toMap(Column::getName, Column::getType));

    HashSet<Column> result = new HashSet<>(inputSchema);

    // For example, a DECIMAL column maps to "real"; if its remote field is "date", the error uses
    // the date message and the field's label.
    for (String original : settings.getFieldMappings().keySet()) {
      // Type check of the fields mapped to salesforce fields.
      ColumnType typeToUse = typeMapping.get(original);
      if (typeToUse == null) {
        throw new SalesforcePredictionException("MappingMismatch", new Object[]{original});
      }

      // Boolean columns are rejected.
      if (typeToUse == ColumnType.BOOL) {
        throw new SalesforcePredictionException("UnsupportedBoolType");
      }

      SalesforceField targetField = settings.getFieldMappings().get(original);
      String remoteFieldType = remoteFields.get(targetField.getName());
      // Types without a mapping return null, which never equals a non-blank remote type, so they
      // fail the check below.
      String compatibleType = TypeUtils.getCompatibleType(typeToUse);
      if (StringUtils.isBlank(remoteFieldType) ||
          !remoteFieldType.equals(compatibleType)) {
        throw new SalesforcePredictionException(
            getIncompatibleTypeErrorResource(remoteFieldType),
            new Object[]{targetField.getLabel()});
      }

    }

    List<Column> additionalColumns = createSalesforcePredictionColumns(inputSchema);
    result.addAll(additionalColumns);

    return result;
  }

  @Override
  public DataSet run(DataExtractor inputDataExtractor, List<Column> outputSchema)
      throws ExecutionException, InterruptedException {

    // An empty input returns an empty result with the given schema, and the prediction service is
    // never contacted.
    DataSet inputData = inputDataExtractor.fetchAll();
    if (inputData.rowCount() == 0) {
      return new LoomDataSet(Collections.emptyList(), outputSchema);
    }
    List<Column> inputSchema = inputData.getColumns();

    // Input columns without a mapping are left out of the data sent for prediction but stay in the
    // returned data.
    Map<Column, String> salesforceAliases = new HashMap<>();

    for (Column column : inputSchema) {
      if (settings.getFieldMappings().containsKey(column.getName())) {
        // Boolean columns are rejected.
        if (column.getType() == ColumnType.BOOL) {
          throw new SalesforcePredictionException("UnsupportedBoolType");
        }

        SalesforceField targetField = settings.getFieldMappings().get(column.getName());
        salesforceAliases.put(column, targetField.getName());
      }
    }

    DataSet dataForToPredictOn = DataSets.select(inputData, salesforceAliases);

    List<PredictionResult> predictions = predictionRunner
        .predict(
            settings.getPredictionDefinition(),
            dataForToPredictOn,
            new PredictionSettings(settings.getTopImprovements(), settings.getTopPredictors()),
            connectionKey,
            flowEditSession);
    // Throws IllegalArgumentException on a count mismatch. concatenateColumns pairs result rows
    // with input rows by position.
    Preconditions.checkArgument(predictions.size() == inputData.rowCount(),
        "Predictions and results must be of the same size");

    // Passes the input's own columns, so the generated names match those from getOutputSchema when
    // the input has the same column names.
    DataSet predictionResults = createDataSetFromPredictions(predictions, inputSchema);

    return DataSets.concatenateColumns(inputData, predictionResults);
  }

  /**
   * Each row holds the total, then a name and value pair for each predictor, then each
   * improvement. The loop counts come from the same settings as the columns, so the width always
   * matches.
   */
  private DataSet createDataSetFromPredictions(
      List<PredictionResult> predictions,
      Collection<Column> inputSchema) {

    List<Column> columns = createSalesforcePredictionColumns(inputSchema);

    List<List<Object>> data = new ArrayList<>(predictions.size());

    for (PredictionResult prediction : predictions) {

      boolean isSuccess = SUCCESS_RESULT.equals(prediction.getStatus());

      List<Object> row = new ArrayList<>(columns.size());
      // On a failed status the prediction is not read. Null and EMPTY values keep the row at full
      // width so the columns stay aligned.
      row.add(isSuccess ? prediction.getPrediction().getTotal() : null);
      SalesforcePredictionExecutionUtils.Impact impact;

      if (settings.getTopPredictors() != null) {
        for (int j = 0; j < settings.getTopPredictors(); j++) {
          impact = isSuccess ?
              SalesforcePredictionExecutionUtils.getImpactDetailsAt(prediction.getPrediction().getMiddleValues(), j) :
              SalesforcePredictionExecutionUtils.Impact.EMPTY;
          row.add(impact.name);
          row.add(impact.value);
        }
      }
      if (settings.getTopImprovements() != null) {
        for (int j = 0; j < settings.getTopImprovements(); j++) {
          impact = isSuccess ?
              SalesforcePredictionExecutionUtils.getImpactDetailsAt(prediction.getPrescriptions(), j) :
              SalesforcePredictionExecutionUtils.Impact.EMPTY;
          row.add(impact.name);
          row.add(impact.value);
        }
      }

      data.add(row);
    }

    return new LoomDataSet(data, columns);
  }
}
