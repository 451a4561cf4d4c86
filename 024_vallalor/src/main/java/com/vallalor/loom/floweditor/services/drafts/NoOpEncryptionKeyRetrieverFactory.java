/*
 * Ignores the draft LUID and returns a new retriever whose key is always null, one per call.
 */
package com.vallalor.loom.floweditor.services.drafts;

import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetriever;
import com.vallalor.loom.lang.api.drafts.EncryptionKeyRetrieverFactory;

public class NoOpEncryptionKeyRetrieverFactory extends EncryptionKeyRetrieverFactory {
  @Override
  public EncryptionKeyRetriever create(String draftLuid) {
    return new NoOpEncryptionKeyRetriever();
  }
}
