/*
 * Contract for turning document bytes into parse-result text, plus a readiness check.
 */
package dalmelia.cexport.global.upstage;

import java.io.IOException;

public interface UpstageClient {
    String parseDocument(byte[] bytes, String filename) throws IOException;

    boolean isConfigured();
}
