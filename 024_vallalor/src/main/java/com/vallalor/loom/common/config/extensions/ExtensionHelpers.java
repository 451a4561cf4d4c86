/*
 * Maps a URL-encoded repository path to its Credentials subdirectory, for example /srv/my%20repo
 * becomes /srv/my repo/Credentials; a literal plus sign also decodes to a space.
 */
package com.vallalor.loom.common.config.extensions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;

final class ExtensionHelpers {
  private ExtensionHelpers() {}

  static Path getCredentialsPath(String repositoryPath) {
    try {
      Path base =
          Paths.get(URLDecoder.decode(repositoryPath, StandardCharsets.UTF_8.name()));
      return base.resolve("Credentials");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }
}
