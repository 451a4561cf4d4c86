package com.vallalor.loom.gallery.service;

import com.vallalor.loom.common.exceptions.LoomException;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Path;

/**
 * GalleryConnectorService provides the interface to download taco files that contain datasource
 * connector via web service.
 */
public interface GalleryConnectorService {
  /**
   * Download a taco file into the connectors folder.
   *
   * @param tacoFileName   - the taco file name to be downloaded, required
   * @param galleryID      - the gallery ID that is used as a part of the URL to download the taco file
   * @throws LoomException if failed to download taco files
   */
  Path downloadTacoFileToConnectorsFolder(String tacoFileName, String galleryID)
      throws LoomException, IOException, URISyntaxException;
}
