package stirling.software.common.service;

import java.io.IOException;
import java.nio.file.Path;

/** Stand-in for the host's line-art conversion hook, which a plug-in implements. */
public interface LineArtConversionService {

    void convertToLineArt(Path input, Path output, double threshold, int edgeLevel)
            throws IOException;
}
