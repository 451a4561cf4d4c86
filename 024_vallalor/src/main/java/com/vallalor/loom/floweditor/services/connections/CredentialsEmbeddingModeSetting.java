/*
 * The local form of the credential embedding choice for a flow's connections, with static
 * converters to and from the protobuf EmbedModeSelection. Each converter maps the three same-named
 * values one to one. It throws IllegalArgumentException for anything else, including null, because
 * calling equals on a constant never matches null.
 */
package com.vallalor.loom.floweditor.services.connections;

import com.elverel.domain.content.protobuf.EmbedModeSelection;

public enum CredentialsEmbeddingModeSetting {
  Embedded,
  NotEmbedded,
  Unspecified;

  public static CredentialsEmbeddingModeSetting getCredsEmbedModeSettingFromProto(EmbedModeSelection protoSelection) {
    if(EmbedModeSelection.Embedded.equals(protoSelection)) {
      return Embedded;
    } else if(EmbedModeSelection.NotEmbedded.equals(protoSelection)) {
      return NotEmbedded;
    } else if(EmbedModeSelection.Unspecified.equals(protoSelection)) {
      return Unspecified;
    } else {throw new IllegalArgumentException("Embedding mode selection not supported: " + protoSelection);}
  }

  public static EmbedModeSelection getProtoCredsEmbedModeSetting(CredentialsEmbeddingModeSetting credentialsEmbeddingModeSetting) {
    if(Embedded.equals(credentialsEmbeddingModeSetting)) {
      return EmbedModeSelection.Embedded;
    } else if(NotEmbedded.equals(credentialsEmbeddingModeSetting)) {
      return EmbedModeSelection.NotEmbedded;
    } else if(Unspecified.equals(credentialsEmbeddingModeSetting)) {
      return EmbedModeSelection.Unspecified;
    } else {throw new IllegalArgumentException("Embedding mode selection not supported: " + credentialsEmbeddingModeSetting);}
  }
}
