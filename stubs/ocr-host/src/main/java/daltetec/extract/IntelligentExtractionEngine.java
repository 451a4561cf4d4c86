// Stand-in for the host's contract of an engine that extracts entities and OCR data from a
// document, with the base builder the host hands executors and limits through.
package daltetec.extract;

import com.google.gson.Gson;
import com.imagetrust.tc.model.object.RenditionInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ScheduledExecutorService;

import daltetec.util.resource.DirResource;
import daltetec.util.resource.Resource;
import scanclient.model.index.OCRProfile;
import scanclient.util.Pair;

public interface IntelligentExtractionEngine extends ExternalEngine
{
    CompletableFuture<IntelligentExtractionResults> extractEntitiesForDocument(String taskId, Resource documentRes,
            List<RenditionInfo> pageRendInfos, DirResource resultsDir);

    CompletableFuture<IntelligentExtractionResults> extractEntitiesForDocument(String taskId, Resource documentRes,
            List<RenditionInfo> pageRendInfos, DirResource resultsDir, CompletableFuture<String> jobIdsRef);

    <R> CompletableFuture<R> reattachToExistingRequest(String taskId, String jobIds, List<RenditionInfo> pageRendInfos,
            DirResource resultsDir);

    boolean supportsReattach();

    void cancelTask(String taskId);

    /**
     * Writes data into the results folder under a new uuid, a String as it is and anything else as
     * JSON, and returns the written resource with its uuid.
     */
    static Pair<Resource, String> saveDataAsResource(DirResource resultsDir, Object data) throws IOException
    {
        String uuid = UUID.randomUUID().toString();
        File file = new File(resultsDir.getAsFile(), uuid + ".json");
        String text = data instanceof String ? (String) data : new Gson().toJson(data);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return new Pair<>(new Resource(file), uuid);
    }

    abstract class Builder<T>
    {
        protected final OCRProfile profile;
        protected ScheduledExecutorService ioExecutor;
        protected ScheduledExecutorService cpuExecutor;
        protected int maxRetryCount = 10;
        protected long retryTimeWait = 10_000L;
        protected boolean onlySynchronousOCR;

        protected Builder(OCRProfile profile)
        {
            this.profile = profile;
        }

        public Builder<T> setIoExecutor(ScheduledExecutorService ioExecutor)
        {
            this.ioExecutor = ioExecutor;
            return this;
        }

        public Builder<T> setCpuExecutor(ScheduledExecutorService cpuExecutor)
        {
            this.cpuExecutor = cpuExecutor;
            return this;
        }

        public Builder<T> setMaxRetryCount(int maxRetryCount)
        {
            this.maxRetryCount = maxRetryCount;
            return this;
        }

        /** The engine will only do single-page OCR, so it needs no executors. */
        public Builder<T> onlySynchronousOCR()
        {
            this.onlySynchronousOCR = true;
            return this;
        }

        public abstract T build();
    }
}
