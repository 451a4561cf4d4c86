/*
 * Converts distinct values, each a value paired with its frequency, between API and gRPC forms,
 * singly or as lists in element order. ValueModel converts the value itself.
 */
package com.vallalor.semantics.service.local.models.types;

import static com.vallalor.semantics.service.local.LocalSemanticServiceGrpcUtils.addToBuilderIfNotNull;
import static java.util.stream.Collectors.toList;

import com.vallalor.semantics.ValueOuterClass;
import com.vallalor.semantics.api.contract.value.DistinctValue;

import java.util.List;

import javax.annotation.Nonnull;

public class DistinctValueModel {
  public static ValueOuterClass.DistinctValue toGrpcDefinition(
      @Nonnull DistinctValue apiDistinctValue) {
    ValueOuterClass.DistinctValue.Builder builder = ValueOuterClass.DistinctValue.newBuilder();

    // The frequency is always written, while the value is passed to addToBuilderIfNotNull with
    // ValueModel's converter.
    builder.setFrequency(apiDistinctValue.getFrequency());

    addToBuilderIfNotNull(apiDistinctValue.getValue(), builder::setValue, ValueModel::toGrpcDefinition);

    return builder.build();
  }

  public static DistinctValue toApiDefinition(ValueOuterClass.DistinctValue grpcDistinctValue) {
    // Protobuf returns a default Value message when the field is unset, so ValueModel always
    // receives a message, never null.
    return new DistinctValue(
        ValueModel.toApiDefinition(grpcDistinctValue.getValue()), grpcDistinctValue.getFrequency());
  }

  public static List<ValueOuterClass.DistinctValue> listToGrpcDefinition(
      @Nonnull List<DistinctValue> apiDistinctValues) {
    return apiDistinctValues.stream().map(DistinctValueModel::toGrpcDefinition).collect(toList());
  }

  public static List<DistinctValue> listToApiDefinition(
      List<ValueOuterClass.DistinctValue> grpcDistinctValues) {
    return grpcDistinctValues.stream().map(DistinctValueModel::toApiDefinition).collect(toList());
  }
}
