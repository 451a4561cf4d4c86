package com.vallalor.minerva.protobuf;

import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by the Actor message and its builder, one getter per proto field. Each
 * string field also has a Bytes getter for its UTF-8 encoding. The field numbers are wire tags, so
 * changing or reusing one breaks already-serialized data.
 */
public interface ActorOrBuilder extends
    // @@protoc_insertion_point(interface_extends:minerva.Actor)
    MessageOrBuilder {

  /**
   * <code>int32 user_id = 1;</code>
   * @return The userId.
   */
  int getUserId();

  /**
   * <code>int32 site_id = 2;</code>
   * @return The siteId.
   */
  int getSiteId();

  /**
   * <code>string session_id = 3;</code>
   * @return The sessionId.
   */
  String getSessionId();
  /**
   * <code>string session_id = 3;</code>
   * @return The bytes for sessionId.
   */
  com.google.protobuf.ByteString
      getSessionIdBytes();

  /**
   * <code>string username = 4;</code>
   * @return The username.
   */
  String getUsername();
  /**
   * <code>string username = 4;</code>
   * @return The bytes for username.
   */
  com.google.protobuf.ByteString
      getUsernameBytes();

  /**
   * <code>string site_luid = 5;</code>
   * @return The siteLuid.
   */
  String getSiteLuid();
  /**
   * <code>string site_luid = 5;</code>
   * @return The bytes for siteLuid.
   */
  com.google.protobuf.ByteString
      getSiteLuidBytes();

  /**
   * <code>string user_luid = 6;</code>
   * @return The userLuid.
   */
  String getUserLuid();
  /**
   * <code>string user_luid = 6;</code>
   * @return The bytes for userLuid.
   */
  com.google.protobuf.ByteString
      getUserLuidBytes();
}
