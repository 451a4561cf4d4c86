/*
 * Serves pre-built call-audit dashboard JSON files from an S3 bucket and supports conditional
 * requests through ETags. Each public method first checks its input, either against a fixed set of
 * dataset names or against a doctor-id pattern, before any key is built. Both then share read,
 * which fetches the object and turns an S3 304 into a DashboardFile with no content.
 */
package com.cyralor.onerx.service.component.report;

import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import software.amazon.awssdk.core.ResponseBytes;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;
import software.amazon.awssdk.services.s3.model.GetObjectResponse;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;
import software.amazon.awssdk.services.s3.model.S3Exception;

@Component("callAuditDashboardComponent")
public class CallAuditDashboardComponent {

    private static final Logger log = LogManager.getLogger(CallAuditDashboardComponent.class);

    public static final String BEAN_NAME = "callAuditDashboardComponent";

    /**
     * Only these dataset names map to top-level files; any other name is reported as not found
     * instead of being looked up.
     */
    static final Set<String> DATASETS = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("manifest", "doctor-days", "parameter-days", "outcome-days", "talk-days", "hold-days")));
    /**
     * Restricts doctor ids to 1 to 64 letters, digits, underscores or hyphens, so an id cannot add
     * path segments to the key.
     */
    private static final Pattern DOCTOR_ID = Pattern.compile("^[A-Za-z0-9_-]{1,64}$");
    private static final Pattern ETAG = Pattern.compile("^\"[A-Za-z0-9-]{1,80}\"$");
    private static final int NOT_MODIFIED = 304;
    public static final String GZIP = "gzip";

    @Autowired
    private S3Client s3Client;

    @Value("${reporting.dashboard.bucket}")
    private String bucket;

    @Value("${reporting.dashboard.prefix:dashboards/call-audit}")
    private String prefix;

    public DashboardFile dataset(final String name, final String ifNoneMatch) throws ResourceNotFoundException {
        if (name == null || !DATASETS.contains(name))
            throw new ResourceNotFoundException("Unknown dashboard data " + name);
        return read(name + ".json", ifNoneMatch);
    }

    public DashboardFile doctor(final String doctorId, final String ifNoneMatch) throws ResourceNotFoundException {
        if (doctorId == null || !DOCTOR_ID.matcher(doctorId).matches())
            throw new ResourceNotFoundException("Unknown doctor");
        return read("doctors/" + doctorId + ".json", ifNoneMatch);
    }

    private DashboardFile read(final String file, final String ifNoneMatch) throws ResourceNotFoundException {
        // Slashes are stripped from both ends of the prefix so exactly one separates it from the
        // file; with the default prefix and dataset manifest the key is
        // dashboards/call-audit/manifest.json.
        String key = StringUtils.strip(prefix, "/") + "/" + file;
        GetObjectRequest.Builder request = GetObjectRequest.builder().bucket(bucket).key(key);
        String etag = StringUtils.trimToNull(ifNoneMatch);
        // The caller's ETag is forwarded only when it is a quoted value of up to 80 letters,
        // digits or hyphens; otherwise it is dropped and the full object is returned.
        if (etag != null && ETAG.matcher(etag).matches())
            request.ifNoneMatch(etag);
        try {
            ResponseBytes<GetObjectResponse> object = s3Client.getObjectAsBytes(request.build());
            return new DashboardFile(object.asByteArray(), unquote(object.response().eTag()),
                    GZIP.equalsIgnoreCase(StringUtils.trimToEmpty(object.response().contentEncoding())));
        } catch (NoSuchKeyException e) {
            throw new ResourceNotFoundException("Dashboard data has not been generated yet");
        } catch (S3Exception e) {
            // The S3 SDK reports a satisfied If-None-Match as an S3Exception with status 304,
            // which becomes a not-modified result carrying the caller's ETag; any other S3 error
            // propagates.
            if (e.statusCode() == NOT_MODIFIED)
                return new DashboardFile(null, unquote(etag), false);
            throw e;
        }
    }

    /**
     * Removes surrounding double quotes and maps null to an empty string, so a quoted ETag becomes
     * its bare value.
     */
    private static String unquote(final String etag) {
        return StringUtils.strip(StringUtils.defaultString(etag), "\"");
    }

    @Getter
    @RequiredArgsConstructor
    public static class DashboardFile {
        /** Null when the caller's cached ETag is still current (HTTP 304). */
        private final byte[] content;
        private final String etag;
        private final boolean gzipped;

        public boolean isNotModified() {
            return content == null;
        }
    }

}
