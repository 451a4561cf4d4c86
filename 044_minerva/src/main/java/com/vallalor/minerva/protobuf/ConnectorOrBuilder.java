package com.vallalor.minerva.protobuf;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read view of a Connector message and its builder. The category is exposed twice:
 * getCategoryValue keeps the raw wire number even when it has no matching constant, while
 * getCategory maps it to the enum. This ConnectorTypeCategory is the protobuf enum, not
 * ConnectorList.ConnectorTypeCategory. For the file_extensions index getters, the index must be in
 * the range 0 to getFileExtensionsCount() - 1.
 */
public interface ConnectorOrBuilder extends
    // @@protoc_insertion_point(interface_extends:minerva.Connector)
    MessageOrBuilder {

  /**
   * <code>string name = 1;</code>
   * @return The name.
   */
  String getName();

  /**
   * <code>string name = 1;</code>
   * @return The bytes for name.
   */
  com.google.protobuf.ByteString
      getNameBytes();

  /**
   * <code>string label = 2;</code>
   * @return The label.
   */
  String getLabel();

  /**
   * <code>string label = 2;</code>
   * @return The bytes for label.
   */
  com.google.protobuf.ByteString
      getLabelBytes();

  /**
   * <code>bool has_driver = 3;</code>
   * @return The hasDriver.
   */
  boolean getHasDriver();

  /**
   * <code>bool has_license = 4;</code>
   * @return The hasLicense.
   */
  boolean getHasLicense();

  /**
   * <code>bool is_enabled = 5;</code>
   * @return The isEnabled.
   */
  boolean getIsEnabled();

  /**
   * <code>.minerva.ConnectorTypeCategory category = 6;</code>
   * @return The enum numeric value on the wire for category.
   */
  int getCategoryValue();
  /**
   * <code>.minerva.ConnectorTypeCategory category = 6;</code>
   * @return The category.
   */
  ConnectorTypeCategory getCategory();

  /**
   * <code>repeated string file_extensions = 7;</code>
   * @return A list containing the fileExtensions.
   */
  java.util.List<String>
      getFileExtensionsList();
  /**
   * <code>repeated string file_extensions = 7;</code>
   * @return The count of fileExtensions.
   */
  int getFileExtensionsCount();
  /**
   * <code>repeated string file_extensions = 7;</code>
   * @param index The index of the element to return.
   * @return The fileExtensions at the given index.
   */
  String getFileExtensions(int index);
  /**
   * <code>repeated string file_extensions = 7;</code>
   * @param index The index of the value to return.
   * @return The bytes of the fileExtensions at the given index.
   */
  com.google.protobuf.ByteString
      getFileExtensionsBytes(int index);

  /**
   * <code>string cors_proxy_url_prefix = 8;</code>
   * @return The corsProxyUrlPrefix.
   */
  String getCorsProxyUrlPrefix();

  /**
   * <code>string cors_proxy_url_prefix = 8;</code>
   * @return The bytes for corsProxyUrlPrefix.
   */
  com.google.protobuf.ByteString
      getCorsProxyUrlPrefixBytes();
}
