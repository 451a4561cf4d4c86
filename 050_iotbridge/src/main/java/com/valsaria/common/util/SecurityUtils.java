/*
 * Key handling helpers.
 */
package com.valsaria.common.util;

import com.valsaria.common.util.exception.CirrusErrorCode;
import com.valsaria.common.util.exception.CirrusException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class SecurityUtils {

    private SecurityUtils() {
    }

    /**
     * Reads a PEM private key file (such as an unencrypted PKCS#8 .p8 file) and returns its base64
     * body on one line, without the BEGIN/END lines: the form the streaming client takes as
     * private_key.
     */
    public static String parsePrivateKey(String keyFilePath) throws CirrusException {
        try {
            StringBuilder key = new StringBuilder();
            for (String line : Files.readAllLines(Paths.get(keyFilePath), StandardCharsets.US_ASCII)) {
                if (!line.startsWith("-----")) {
                    key.append(line.trim());
                }
            }
            return key.toString();
        } catch (IOException e) {
            throw new CirrusException(CirrusErrorCode.INTERNAL_ERROR, "Unable to read the private key file " + keyFilePath, e);
        }
    }
}
