/*
 * JSON update manifest. Snake_case keys map to these fields and unknown keys are ignored. A
 * missing mandatory flag reads as false, and a missing size_bytes leaves the boxed Long null.
 */
package dalmelia.cexport.global.update;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public record UpdateManifest(
        String latest,
        @JsonProperty("released_at") String releasedAt,
        @JsonProperty("minimum_required") String minimumRequired,
        boolean mandatory,
        @JsonProperty("download_url") String downloadUrl,
        String sha256,
        @JsonProperty("size_bytes") Long sizeBytes,
        @JsonProperty("release_notes") List<String> releaseNotes
) {}
