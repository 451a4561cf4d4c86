package com.vallalor.loom.doc.versioning.migrator;

import com.vallalor.loom.doc.versioning.DocumentFeatureGroup;
import com.vallalor.loom.doc.versioning.MaestroSoftwareVersion;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Versions are kept oldest first. The migrator stored under a version upgrades content from it to
 * the next version and downgrades content from it to the previous one.
 */
public abstract class MigratorManager<T1 extends Content, T2 extends Version, T3 extends Migrator>
    implements IMigratorManager<T1, T2> {
  protected final LinkedList<T2> versions;
  protected final Map<T2, T3> migrators;

  public MigratorManager() {
    LinkedList<T2> versions = new LinkedList<T2>();
    Map<T2, T3> migrators = new HashMap<T2, T3>();
    // Subclasses fill both collections here, before the final fields are assigned, so init must
    // not read this.versions or this.migrators.
    init(versions, migrators);

    // versions can't be empty
    assert (!versions.isEmpty());

    // map versions with migrators
    assert (versions.size() == migrators.size());

    this.versions = versions;
    this.migrators = migrators;
  }

  /**
   * The copy shares the same list and map objects with other, so changes made through getVersions
   * or getMigrators show in both.
   */
  public MigratorManager(MigratorManager other) {
    // add assertions if deep copy is implemented so that both this.versions and
    // other.versions are deep copies
    // of each other
    this.versions = other.versions;
    this.migrators = other.migrators;
  }

  protected abstract void init(LinkedList<T2> versions, Map<T2, T3> migrators);

  public abstract DocumentFeatureGroup getDocumentFeatureGroup();

  public abstract List<DocumentFeatureEntity> getDocumentFeatureEntities();

  public abstract MaestroSoftwareVersion getLowestDowngradeSoftwareVersion(
      T1 content, T2 currentVersion);

  /**
   * Returns the live list, not a copy.
   */
  public LinkedList<T2> getVersions() {
    return versions;
  }

  public Map<T2, T3> getMigrators() {
    return migrators;
  }

  /**
   * Upgrade previousContent from lowVersion to targetVersion
   *
   * @param previousContent
   * @param lowVersion
   * @param targetVersion
   * @return upgraded content of targetVersion
   */
  @Override
  public T1 upgrade(T1 previousContent, T2 lowVersion, T2 targetVersion) {
    if (lowVersion.equals(targetVersion)) {
      return previousContent;
    }

    // version upgrade is from low to high
    T1 tmpContent = previousContent;

    // The search below reuses this iterator, so afterwards it sits just past lowVersion and next()
    // yields the following version.
    ListIterator<T2> it = versions.listIterator();
    T2 loopVersion = null;
    while (it.hasNext()) {
      T2 tmpVersion = it.next();
      if (tmpVersion.equals(lowVersion)) {
        loopVersion = tmpVersion;
        break;
      }
    }

    assert (loopVersion.equals(lowVersion));

    // Applies each version's upgrade from lowVersion up to, but not including, targetVersion. With
    // versions [A, B, C], going from A to C runs A's upgrade, then B's, and stops on reaching C.
    do {
      assert (migrators.containsKey(loopVersion));
      T3 migrator = migrators.get(loopVersion);
      tmpContent = (T1) migrator.upgrade(tmpContent);

      if (!it.hasNext()) {
        // lowVersion is beyond the versions supported by this MigratorManager
        break;
      }
      loopVersion = it.next();
    } while (!loopVersion.equals(targetVersion));

    assert (loopVersion.equals(targetVersion));

    return tmpContent;
  }

  /**
   * Downgrade previousContent from highVersion to lowVersion
   *
   * @param previousContent
   * @param lowVersion
   * @param highVersion
   * @return downgraded content of lowVersion
   */
  @Override
  public T1 downgrade(T1 previousContent, T2 lowVersion, T2 highVersion) {
    if (lowVersion.equals(highVersion)) {
      return previousContent;
    }

    // version downgrade is from high to low
    T1 tmpContent = previousContent;

    // The iterator starts past the end and walks back, so after the search previous() yields the
    // version just below highVersion.
    ListIterator<T2> it = versions.listIterator(versions.size());
    T2 loopVersion = null;
    while (it.hasPrevious()) {
      T2 tmpVersion = it.previous();
      if (tmpVersion.equals(highVersion)) {
        loopVersion = tmpVersion;
        break;
      }
    }

    assert (loopVersion.equals(highVersion));

    // Applies each version's downgrade from highVersion down to, but not including, lowVersion.
    // Going from C to A runs C's downgrade, then B's.
    do {
      assert (migrators.containsKey(loopVersion));
      T3 migrator = migrators.get(loopVersion);
      tmpContent = (T1) migrator.downgrade(tmpContent);

      if (!it.hasPrevious()) {
        // LowVersion is beyond the versions supported by this MigratorManager.
        // This should not happen for downgrading since we should always downgrade
        // until the lowVersion.
        break;
      }
      loopVersion = it.previous();
    } while (!loopVersion.equals(lowVersion));

    assert (loopVersion.equals(lowVersion));

    return tmpContent;
  }

  /**
   * A helper function to check if the content is able to downgrade from highVersion to lowVersion
   *
   * @param previousContent
   * @param lowVersion
   * @param highVersion
   * @return whether content in highVersion can downgrade to lowVersion
   */
  @Override
  public boolean canDowngrade(T1 previousContent, T2 lowVersion, T2 highVersion) {
    if (lowVersion.equals(highVersion)) {
      return true;
    }

    // version downgrade is from high to low
    T1 tmpContent = previousContent;

    ListIterator<T2> it = versions.listIterator(versions.size());

    T2 loopVersion = null;
    while (it.hasPrevious()) {
      T2 tmpVersion = it.previous();
      if (tmpVersion.equals(highVersion)) {
        loopVersion = tmpVersion;
        break;
      }
    }

    if (loopVersion == null || !loopVersion.equals(highVersion)) {
      return false;
    }

    do {
      assert (migrators.containsKey(loopVersion));
      T3 migrator = migrators.get(loopVersion);
      // Each step is checked on content already downgraded by the steps above it, so the check
      // sees that step's own format. This means the real downgrades are performed along the way.
      if (!migrator.canDowngrade(tmpContent)) {
        return false;
      }
      // move to previous version
      tmpContent = (T1) migrator.downgrade(tmpContent);

      if (!it.hasPrevious()) {
        // LowVersion is beyond the versions supported by this MigratorManager, this should
        // not happen because eventually we should be able to downgrade to the lowest version
        // which is the initial version.
        return false;
      }
      loopVersion = it.previous();
    } while (!loopVersion.equals(lowVersion));

    return loopVersion.equals(lowVersion);
  }

  /**
   * Gets the lowest version which all versions higher than it can be downgraded to.
   *
   * @param previousContent
   * @param currentVersion
   * @return the lowest document feature version to downgrade from the currentVersion
   */
  @Override
  public T2 getLowestDowngradeVersion(T1 previousContent, T2 currentVersion) {
    // only initial version supported
    if (versions.size() == 1) {
      assert versions.get(0).equals(currentVersion);
      return currentVersion;
    }

    T1 tmpContent = previousContent;
    ListIterator<T2> it = versions.listIterator(versions.size());

    T2 loopVersion = null;
    while (it.hasPrevious()) {
      T2 tmpVersion = it.previous();
      if (tmpVersion.equals(currentVersion)) {
        loopVersion = tmpVersion;
        break;
      }
    }
    assert loopVersion != null;

    // Walks down from currentVersion while each migrator allows it and returns the first version
    // that refuses. With [A, B, C], current C and B refusing, it returns B. If none refuse, it
    // returns the first version.
    do {
      assert (migrators.containsKey(loopVersion));
      T3 migrator = migrators.get(loopVersion);
      if (!migrator.canDowngrade(tmpContent)) {
        return loopVersion;
      } else {
        tmpContent = (T1) migrator.downgrade(tmpContent);
      }

      if (!it.hasPrevious()) {
        // reached the first supported version
        break;
      }
      loopVersion = it.previous();
    } while (true);

    return loopVersion;
  }
}
