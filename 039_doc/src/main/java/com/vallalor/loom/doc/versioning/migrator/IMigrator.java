package com.vallalor.loom.doc.versioning.migrator;

/**
 * Interface for objects that can upgrade or downgrade document content between document formats.
 */
public interface IMigrator<T extends Content> {
  /**
   * Upgrade node format to the next file format version. This method should not modify the input.
   */
  T upgrade(T content);

  /**
   * Downgrade node content to the previous file format version. This method should not modify the
   * input. If the document cannot be downgraded returns null.
   */
  T downgrade(T content);

  /**
   * Method to verify that all document content can be downgraded successfully.
   */
  boolean canDowngrade(T content);

  /**
   * Method to verify that this migrator can migrate the passed content without errors.
   *
   * @param content The content to migrate
   */
  void check(T content);
}
