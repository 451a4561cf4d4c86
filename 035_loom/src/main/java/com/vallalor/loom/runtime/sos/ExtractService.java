package com.vallalor.loom.runtime.sos;

import com.vallalor.loom.common.exceptions.LoomException;

import java.util.Map;

/**
 * Interface to handle extract file.
 */
public interface ExtractService {

    /**
     * Creates the extract file for the given site and returns the location and the id of the file.
     *
     * @param siteLuid site LUID
     *
     * @return Map: sosExtractItemId : id of the extract, attrExportDbTarget: location of the extract;
     * empty when the site LUID is blank
     * @throws LoomException
     */
    Map<String, String> getExtractFileLocation(String siteLuid) throws LoomException;

    /**
     * Returns the extract size from Storage object service (SOS)
     * @param sosExtractItemId Extract SOS ID
     * @param siteLuid site LUID
     * @return extract size, or 0 if it could not be read
     */
    long getExtractSize(String sosExtractItemId, String siteLuid);
}
