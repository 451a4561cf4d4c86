package dalmelia.cexport.global.update;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.function.LongConsumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.support.StaticListableBeanFactory;
import org.springframework.boot.info.BuildProperties;

/**
 * Checks that UpdateService keeps a finished download READY when a later update check fails. The
 * manifest is a local file, and a stub downloader reports completion at once. The manifest is
 * deleted between two checks, so the second check cannot read it.
 */
class UpdateServiceTest {

    @Test
    void failedCheckKeepsAFinishedDownloadReady(@TempDir Path dir) throws Exception {
        // The manifest names version 9.9.9 as the latest and is served through a file URI.
        Path manifest = Files.writeString(dir.resolve("manifest.json"), "{\"latest\":\"9.9.9\"}");
        UpdateProperties props = new UpdateProperties();
        props.setManifestUrl(manifest.toUri().toString());
        // The stub downloader calls the completion callback at once with a path and never fetches
        // anything.
        UpdateDownloader downloader = new UpdateDownloader(props) {
            @Override
            public void downloadAsync(UpdateManifest m, LongConsumer onBytes, Consumer<Path> onComplete,
                                      Consumer<Throwable> onFailure) {
                onComplete.accept(dir.resolve("app.jar.new"));
            }
        };
        // The build-properties provider comes from an empty bean factory.
        UpdateService service = new UpdateService(props, new ObjectMapper(), downloader,
                new StaticListableBeanFactory().getBeanProvider(BuildProperties.class), null, 0);
        // The first check reads the manifest so that triggering a download has something to fetch.
        service.checkForUpdate();
        service.triggerDownload();
        // Deleting the manifest makes the next check fail to read it.
        Files.delete(manifest);
        service.checkForUpdate();
        // The failed check must not reset the download state that the completed download set.
        assertThat(service.getStatus().downloadState()).isEqualTo(UpdateStatus.DownloadState.READY);
    }
}
