package com.vallalor.loom.doc.versioning.migrator;

/**
 * Interface for objects that can upgrade or downgrade entire document content between document
 * formats.
 */
public interface IMigratorManager<T1 extends Content, T2 extends Version> {
  /**
   * Upgrade document content to the next file format version. This method should not modify the
   * input.
   *
   * @param content the document content which we want to upgrade
   * @param fromVersion the current version of doc we think we are upgrading
   * @param toVersion the version we intend to upgrade the document to
   * @return upgraded document content which may or may not contain actual change
   */
  T1 upgrade(T1 content, T2 fromVersion, T2 toVersion);

  /**
   * Downgrade document content to the previous file format version. This method should not modify
   * the input.
   *
   * @param content the document content which we want to downgrade
   * @param fromVersion the current version of we think we are downgrading
   * @param toVersion the version we intend to downgrade the document to
   * @return Downgraded document content
   */
  T1 downgrade(T1 content, T2 fromVersion, T2 toVersion);

  /**
   * Method to check if all document content can be downgraded successfully.
   *
   * @param content the content we can want to verify if we can downgrade
   * @param fromVersion the current version of we think we are downgrading
   * @param toVersion the version we intend to downgrade the document to
   * @return whether we can downgrade document content or not
   */
  boolean canDowngrade(T1 content, T2 fromVersion, T2 toVersion);

  /**
   * Method to find lowest version to which doc can be downgraded to
   *
   * @param content the content we can want to verify if we can downgrade
   * @param currentVersion the current version we think we are downgrading
   * @return lowest downgradable version
   */
  T2 getLowestDowngradeVersion(T1 content, T2 currentVersion);
}
