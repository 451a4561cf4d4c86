package com.vallalor.loom.lang.operationHelpers;

import com.vallalor.loom.common.fileformat.OutputEndpoint;
import com.vallalor.loom.lang.api.types.FieldType;
import com.vallalor.loom.lang.api.types.TypeEnvironment;

import java.util.Map;

/**
 * The type provider of a join's right input. A right field whose name a left field already has leaves the join under
 * a new name; the rename map says which, and a field assumed or refined on the right is mirrored in the output under
 * its output name.
 */
public final class JoinOperationTypeProvider extends BaseOperationTypeProvider {
  private final TypeEnvironment outTypeEnv;
  private final Map<String, String> renameMap;

  public JoinOperationTypeProvider(OutputEndpoint outputEndpoint, TypeEnvironment inTypeEnv,
                                   TypeEnvironment outTypeEnv, Map<String, String> renameMap) {
    super(outputEndpoint, inTypeEnv);
    this.outTypeEnv = outTypeEnv;
    this.renameMap = renameMap;
  }

  /** Right input field name to its name in the join's output, for the renamed fields only. */
  public Map<String, String> getRenameMap() {
    return renameMap;
  }

  private String outputName(String name) {
    return renameMap.getOrDefault(name, name);
  }

  @Override
  protected void assumedTypeAdded(FieldType fieldType) {
    String name = outputName(fieldType.name);
    if (outTypeEnv.getType(name) == null) {
      outTypeEnv.addNewTypeAndMarkAssumed(fieldType.toBuilderWithLineage().setName(name).build());
    }
  }

  @Override
  protected void typeRefined(FieldType preRefinedField) {
    String name = outputName(preRefinedField.name);
    FieldType outType = outTypeEnv.getType(name);
    if (outType != null) {
      outTypeEnv.overrideType(inTypeEnv.getType(preRefinedField.name).toBuilderWithLineage()
          .setName(name).setEndpointIntroduced(outType.endpointIntroduced).build());
    }
  }
}
