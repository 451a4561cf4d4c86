/*
 * Converts images in a document to line art by handing the whole job to the LineArt library, then
 * logs the per-run counts, the byte sizes and each warning.
 */
package stirling.software.proprietary.service;

import java.io.IOException;
import java.nio.file.Path;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

import stirling.software.common.service.LineArtConversionService;
import stirling.software.officeconvert.lineart.LineArt;

@Service
@Slf4j
public class OfficeConvertLineArtConversionService implements LineArtConversionService {

    @Override
    public void convertToLineArt(
            Path input, Path output, double threshold, int edgeLevel) throws IOException {
        // Starts from the imageMagickEdges preset for edgeLevel, then applies threshold on top of
        // it. Neither value is range-checked here.
        LineArt.Options options =
                LineArt.Options.imageMagickEdges(edgeLevel).threshold(threshold);
        // An IOException from convert goes straight to the caller, so the logging below runs only
        // after a successful conversion.
        LineArt.Result result = LineArt.convert(input, output, options);
        log.info(
                "Line art converted {} of {} images ({} -> {} bytes)",
                result.converted(),
                result.images(),
                result.bytesBefore(),
                result.bytesAfter());
        // Each warning is logged on its own at warn level and does not fail the call.
        result.warnings().forEach(w -> log.warn("Line art: {}", w));
    }
}
