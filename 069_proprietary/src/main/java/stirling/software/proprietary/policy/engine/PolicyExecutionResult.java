package stirling.software.proprietary.policy.engine;

import java.util.List;

import org.springframework.core.io.Resource;

import stirling.software.common.util.TempFile;

import tools.jackson.databind.JsonNode;

/**
 * The files a run produced, their provenance and the aggregate report.
 *
 * <p>{@code origins} is index-aligned with {@code files}: for every resulting file it names the
 * input it came from.
 */
public record PolicyExecutionResult(
        List<Resource> files,
        List<Integer> origins,
        JsonNode report,
        String reportTool,
        List<TempFile> tempFiles)
        implements AutoCloseable {

    @Override
    public void close() {
        // Closes every temp file of the run. Call this once the caller is done with the result.
        // tempFiles must not be null.
        tempFiles.forEach(TempFile::close);
    }
}
