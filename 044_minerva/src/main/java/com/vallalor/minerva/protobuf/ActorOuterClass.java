/*
 * Supplies the descriptor for a protobuf file with one six-field message, built once when the
 * class loads. The static block parses the embedded descriptor data, takes the first message type
 * from it, and pairs that type with the field names the generated message class uses for
 * reflective access. Everything is held in static fields that the generated code reads after
 * loading.
 */
package com.vallalor.minerva.protobuf;

public final class ActorOuterClass {
  private ActorOuterClass() {}
  public static void registerAllExtensions(
          com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Delegates to the lite overload, whose body is empty, so nothing is registered either way.
   */
  public static void registerAllExtensions(
          com.google.protobuf.ExtensionRegistry registry) {
    registerAllExtensions(
            (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  static final com.google.protobuf.Descriptors.Descriptor
          internal_static_minerva_Actor_descriptor;
  static final
  com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
          internal_static_minerva_Actor_fieldAccessorTable;

  public static com.google.protobuf.Descriptors.FileDescriptor
  getDescriptor() {
    return descriptor;
  }
  private static  com.google.protobuf.Descriptors.FileDescriptor
          descriptor;
  static {
    // The serialized descriptor is split across string literals only for line length;
    // concatenation gives back one byte sequence that is passed on unchanged.
    String[] descriptorData = {
            "\n\013Actor.proto\022\007minerva\"u\n\005Actor\022\017\n\007user_" +
                    "id\030\001 \001(\005\022\017\n\007site_id\030\002 \001(\005\022\022\n\nsession_id\030" +
                    "\003 \001(\t\022\020\n\010username\030\004 \001(\t\022\021\n\tsite_luid\030\005 \001(" +
                    "\t\022\021\n\tuser_luid\030\006 \001(\tB%\n\034com.tableau.mine" +
                    "rva.protobufH\003P\001\210\001\001b\006proto3"
    };
    // The dependency array is empty, so this descriptor is built without importing any other file
    // descriptor.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new com.google.protobuf.Descriptors.FileDescriptor[]{
            });
    // Index 0 is the only message type listed in the descriptor data, so this lookup depends on
    // that message staying first.
    internal_static_minerva_Actor_descriptor =
            getDescriptor().getMessageTypes().get(0);
    // These names must stay in field-number order and match the getter suffixes, because the
    // accessor table finds methods such as getUserId by prefixing them.
    internal_static_minerva_Actor_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
            internal_static_minerva_Actor_descriptor,
            new String[]{"UserId", "SiteId", "SessionId", "Username", "SiteLuid", "UserLuid",});
  }

}
