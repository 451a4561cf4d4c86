/*
 * Builds an IConfig of path allow and deny lists from injected properties. create() parses each
 * list property once, at the time it is called. The returned anonymous IConfig then serves those
 * same list objects and the two local-path flags on every call. Only the temp-directory list is
 * rebuilt on each call.
 */
package com.vallalor.loom.rest.spring;

import com.google.common.collect.ImmutableList;
import com.vallalor.loom.common.ConfigUtils;
import com.vallalor.loom.common.IConfig;
import com.vallalor.loom.common.TempFileProvider;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DefaultAllowedPathsConfigFactory {

  @Value("${maestro.input.allowed_paths}")
  private String inputAllowedPaths;

  @Value("${maestro.output.allowed_paths}")
  private String outputAllowedPaths;

  @Value("${maestro.input.allow_local_path_win}")
  private boolean inputAllowLocalPathWin;

  @Value("${maestro.output.allow_local_path_win}")
  private boolean outputAllowLocalPathWin;

  /**
   * This and the next property default to empty when unset, so they are optional, while the
   * allowed-path properties above have no default and must be defined.
   */
  @Value("${native_api.unc_mountpoints:}")
  private String uncMountpoints;

  @Value("${native_api.internal_disallowed_paths:}")
  private String disallowedPath;

  /* The service's temp directory, taken from java.io.tmpdir. */
  @Value("${java.io.tmpdir:}")
  private String serviceTempDir;

  public IConfig create() {
    // The boolean argument is true for the two allowed-path lists and false for the deny list and
    // UNC mountpoints; its meaning is defined by ConfigUtils.
    final List<String> inputAllowedPathsList =
        ConfigUtils.parseConfigStringIntoUriList(inputAllowedPaths, true);
    final List<String> outputAllowedPathsList =
        ConfigUtils.parseConfigStringIntoUriList(outputAllowedPaths, true);
    final List<String> tableauServerDenyList =
        ConfigUtils.parseConfigStringIntoUriList(disallowedPath, false);
    final List<String> uncMountpointsList =
        ConfigUtils.parseConfigStringIntoUriList(uncMountpoints, false);

    return new IConfig() {
      @Override
      public List<String> getInputNodeAllowedPaths() {
        return inputAllowedPathsList;
      }

      @Override
      public List<String> getOutputNodeAllowedPaths() {
        return outputAllowedPathsList;
      }

      @Override
      public List<String> getTableauServerDenyList() {
        return tableauServerDenyList;
      }

      @Override
      public List<String> getUNCMountpointsList() {
        return uncMountpointsList;
      }

      @Override
      public boolean getOutputNodeAllowLocalPath() {
        return outputAllowLocalPathWin;
      }

      @Override
      public boolean getInputNodeAllowLocalPath() {
        return inputAllowLocalPathWin;
      }

      public List<String> getInputTempDirPaths() {
        // Lists the provider's current temp dir followed by java.io.tmpdir; if tmpdir is unset,
        // the second entry is an empty string.
        return ImmutableList.of(TempFileProvider.getInstance().getTempDir().toString(), serviceTempDir);
      }
    };
  }
}
