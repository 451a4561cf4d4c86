package com.vallalor.loom.common.connections;

import java.util.HashMap;

/**
 * Groups implementations supporting key pair auth.
 */
public interface KeyPairAuthResolver {

  /** Update the connectionAttributes with keyPairAuth related properties */
  void updateConnectionAttrsForKeyPairAuth(HashMap<String, String> existingAttributes);
}
