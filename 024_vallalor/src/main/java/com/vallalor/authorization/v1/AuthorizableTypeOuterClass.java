/*
 * Builds and holds the file descriptor that AuthorizableType reads its enum descriptor from. The
 * static initializer parses the serialized descriptor once, when the class loads, with no
 * dependency files, and getDescriptor returns that single instance afterwards. Both
 * registerAllExtensions overloads register nothing; the full-registry overload only forwards to
 * the lite one.
 */
package com.vallalor.authorization.v1;

public final class AuthorizableTypeOuterClass {
  /**
   * The class holds only static members, so the private constructor prevents instances.
   */
  private AuthorizableTypeOuterClass() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    // The cast selects the lite overload rather than recursing into this method.
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }

  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned only by the static initializer below, so getDescriptor returns the same instance for
   * the life of the class.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized descriptor is split into string pieces joined by concatenation, and the whole
    // block is passed as a single array element.
    java.lang.String[] descriptorData = {
      "\n/tableau/authorization/v1/AuthorizableT" +
      "ype.proto\022\030tableau.authorization.v1*\246\003\n\020" +
      "AuthorizableType\022\014\n\010WORKBOOK\020\000\022\010\n\004VIEW\020" +
      "\001\022\016\n\nDATASOURCE\020\002\022\013\n\007PROJECT\020\003\022\n\n\006METRI" +
      "C\020\004\022\010\n\004FLOW\020\005\022\014\n\010DATABASE\020\006\022\t\n\005TABLE\020\007" +
      "\022\014\n\010DATAROLE\020\b\022\034\n\024PUBLISHED_CONNECTION\020" +
      "\t\032\002\010\001\022\n\n\006COLUMN\020\n\022\016\n\nCOLLECTION\020\013\022\"\n\032P" +
      "UBLISHED_CONNECTION_TABLE\020\f\032\002\010\001\022\033\n\023PUBL" +
      "ISHEDCONNECTION\020\r\032\002\010\001\022 \n\030PUBLISHEDCONNE" +
      "CTIONTABLE\020\016\032\002\010\001\022\021\n\rPERSONALSPACE\020\017\022\010\n\004" +
      "LENS\020\020\022\016\n\nFLOW_DRAFT\020\021\022\023\n\017PREDICTIVEMOD" +
      "EL\020\022\022\025\n\021VIRTUALCONNECTION\020\023\022\032\n\026VIRTUALC" +
      "ONNECTIONTABLE\020\024\022\016\n\nSIMULATION\020\025B{\n\034com" +
      ".tableau.authorization.v1P\001ZYrepo.widge" +
      "t-vendor.example/authorization/authorizat" +
      "ion-service-go-interface/authorizationb\006" +
      "proto3"
    };
    // The empty array means this descriptor is built without importing any other file descriptor.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        });
  }

  // @@protoc_insertion_point(outer_class_scope)
}
