/*
 * Converts data types between the API enum and the gRPC enum by name. The API value string is
 * looked up among the proto enum's constant names, and the proto constant's name is passed back
 * through DataType.fromValue. The list methods apply these conversions element by element and keep
 * the order.
 */
package com.vallalor.semantics.service.local.models.types;

import static java.util.stream.Collectors.toList;

import com.vallalor.semantics.FieldConceptOuterClass;
import com.vallalor.semantics.api.contract.fieldConcept.DataType;

import java.util.List;

import javax.annotation.Nonnull;

public class DataTypeModel {
  public static FieldConceptOuterClass.DataType toGrpcDefinition(@Nonnull DataType apiDatatype) {
    // The API value must equal a proto constant's name exactly, case included.
    return FieldConceptOuterClass.DataType.valueOf(
        FieldConceptOuterClass.DataType.getDescriptor().findValueByName(apiDatatype.value()));
  }

  public static DataType toApiDefinition(FieldConceptOuterClass.DataType grpcDatatype) {
    return DataType.fromValue(grpcDatatype.getValueDescriptor().getName());
  }

  public static List<FieldConceptOuterClass.DataType> listToGrpcDefinition(
      @Nonnull List<DataType> apiDatatypes) {
    return apiDatatypes.stream().map(DataTypeModel::toGrpcDefinition).collect(toList());
  }

  public static List<DataType> listToApiDefinition(
      List<FieldConceptOuterClass.DataType> grpcDatatypes) {
    return grpcDatatypes.stream().map(DataTypeModel::toApiDefinition).collect(toList());
  }
}
