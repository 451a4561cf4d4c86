/*
 * Encryption key retriever that supplies no key, returning null on every call.
 */
package com.vallalor.loom.floweditor.services.drafts;

import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetriever;

public class NoOpEncryptionKeyRetriever implements EncryptionKeyRetriever {
  @Override
  public String getEncryptionKey() {
    return null;
  }
}
