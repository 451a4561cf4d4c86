/*
 * Keeps the lifecycle of report requests: create() records a REQUESTED row, dispatch() hands it to
 * a Lambda builder, and the builder's callbacks (markInProgress, completeFromCallback,
 * failFromCallback) move it to IN_PROGRESS, then COMPLETED or FAILED. list() and details() read
 * rows back. list() also runs reconcileIfStale, which closes a row the builder never reported back
 * on by checking S3 for the expected object key. download() signs a time-limited S3 GET only for a
 * COMPLETED, unexpired row, and only for the caller's own vendor unless the caller is root. Every
 * state change goes through complete() or fail(), each of which saves the row.
 */
package com.cyralor.onerx.service.component.report;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.cyralor.onerx.auth.util.DateTimeUtility;
import com.cyralor.onerx.common.exception.model.ForbiddenAccessException;
import com.cyralor.onerx.common.exception.model.ResourceNotFoundException;
import com.cyralor.onerx.common.exception.model.SystemException;
import com.cyralor.onerx.common.exception.model.UserInputException;
import com.cyralor.onerx.model.report.TranscriptionAuditReportRequest;
import com.cyralor.onerx.model.reporting.ReportBuildPayload;
import com.cyralor.onerx.model.reporting.ReportDownloadResponse;
import com.cyralor.onerx.model.reporting.ReportRequestDetails;
import com.cyralor.onerx.service.constant.ReportCode;
import com.cyralor.onerx.service.constant.ReportRequestStatus;
import com.cyralor.onerx.service.entity.ReportRequestEntity;
import com.cyralor.onerx.service.repository.ReportRequestRepository;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import lombok.extern.log4j.Log4j2;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Component;

import software.amazon.awssdk.core.SdkBytes;
import software.amazon.awssdk.services.lambda.LambdaClient;
import software.amazon.awssdk.services.lambda.model.InvocationType;
import software.amazon.awssdk.services.lambda.model.InvokeRequest;
import software.amazon.awssdk.services.lambda.model.InvokeResponse;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;
import software.amazon.awssdk.services.s3.model.HeadObjectRequest;
import software.amazon.awssdk.services.s3.model.HeadObjectResponse;
import software.amazon.awssdk.services.s3.model.NoSuchKeyException;
import software.amazon.awssdk.services.s3.presigner.S3Presigner;
import software.amazon.awssdk.services.s3.presigner.model.GetObjectPresignRequest;

@Log4j2
@Component(ReportRequestComponent.BEAN_NAME)
public class ReportRequestComponent {

    public static final String BEAN_NAME = "reportRequestComponent";

    /**
     * trigger_type value recorded for requests created by this component.
     */
    public static final String TRIGGER_REQUESTED = "REQUESTED";

    /**
     * list() returns only the newest LIST_LIMIT rows (the first page of 50), so older requests are
     * not reachable through it.
     */
    private static final int LIST_LIMIT = 50;

    /**
     * Injected by bean name rather than by type.
     */
    @Resource(name = "reportRequestRepository")
    private ReportRequestRepository repository;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Used only by download() to sign links.
     */
    @Autowired
    private S3Presigner s3Presigner;

    /**
     * Used only for the HEAD check in reconcileIfStale.
     */
    @Autowired
    private S3Client s3Client;

    /**
     * Used only by dispatch().
     */
    @Autowired
    private LambdaClient lambdaClient;

    /** minutes a download link is valid for once issued */
    @Value("${reporting.download.valid.minutes:30}")
    private int downloadValidMinutes;

    /** days after completion before a finished report expires */
    @Value("${reporting.retention.days:30}")
    private int retentionDays;

    /** Lambda function that builds the report; blank when the builder is not deployed */
    @Value("${reporting.lambda.function:}")
    private String lambdaFunction;

    /** bucket the finished reports are written to (they contain PII) */
    @Value("${reporting.bucket}")
    private String reportsBucket;

    /**
     * reportKey strips leading and trailing slashes, so "/reports/" and "reports" produce the same
     * key.
     */
    @Value("${reporting.prefix:reports}")
    private String reportsPrefix;

    /** transcriptions bucket passed on to the builder */
    @Value("${reporting.transcriptions.bucket}")
    private String transcriptionsBucket;

    /**
     * Passed to the builder unchanged, unlike reportsPrefix.
     */
    @Value("${reporting.transcriptions.prefix:transcriptions}")
    private String transcriptionsPrefix;

    /**
     * How long a report may stay unfinished without a callback before this service checks S3
     * directly.
     */
    @Value("${reporting.stale.minutes:60}")
    private long staleMinutes;

    /**
     * Records a report request in {@link ReportRequestStatus#REQUESTED} state. This does NOT build
     * the file.
     */
    public ReportRequestDetails create(final ReportCode code, final String vendorId, final String requestedBy,
            final Object filters, final String subDetails) throws SystemException {

        // Filters are stored as JSON text so filters() can read them back as any type. Jackson
        // writes a null filters object as the text "null".
        String json;
        try {
            json = objectMapper.writeValueAsString(filters);
        } catch (Exception e) {
            throw new SystemException("Could not serialise report filters", e);
        }

        // The id is a random UUID. subDetails is cut to 500 characters with an ellipsis, and a
        // null stays null. attemptCount starts at 0 and rises only in markInProgress.
        ReportRequestEntity entity = ReportRequestEntity.builder()
                .id(UUID.randomUUID().toString())
                .vendorId(vendorId)
                .triggerType(TRIGGER_REQUESTED)
                .reportCode(code.name())
                .subDetails(StringUtils.abbreviate(subDetails, 500))
                .request(json)
                .status(ReportRequestStatus.REQUESTED.name())
                .requestedBy(requestedBy)
                .requestedOn(System.currentTimeMillis())
                .attemptCount(0)
                .containsPii(Boolean.TRUE)
                .build();

        repository.save(entity);
        log.info("Report request {} ({}) created by {} for vendor {}", entity.getId(), code, requestedBy, vendorId);
        return toDetails(entity);
    }

    /**
     * The reports a user may see. ROOT sees every vendor's report, so the caller decides root-ness,
     * never a request parameter.
     */
    public List<ReportRequestDetails> list(final ReportCode code, final String vendorId, final boolean root) {
        // Root reads every vendor's rows for the code; everyone else reads only rows with their
        // own vendorId. Both queries are newest first, with a limit of 50.
        List<ReportRequestEntity> rows = root
                ? repository.findByReportCodeOrderByRequestedOnDesc(code.name(), PageRequest.of(0, LIST_LIMIT))
                : repository.findByVendorIdAndReportCodeOrderByRequestedOnDesc(vendorId, code.name(),
                        PageRequest.of(0, LIST_LIMIT));

        List<ReportRequestDetails> out = new ArrayList<>();
        // Each row may be closed or failed here before it is converted. Listing can therefore
        // write to the repository.
        for (ReportRequestEntity reportRequest : rows) {
            out.add(toDetails(reconcileIfStale(reportRequest)));
        }
        return out;
    }

    /**
     * Unlike list(), this does not reconcile stale rows and does no vendor check.
     */
    public ReportRequestDetails details(final String id) throws ResourceNotFoundException {
        return toDetails(load(id));
    }

    /**
     * Issues a short-lived presigned GET for a finished report. Only the bucket/key recorded on the
     * row are ever signed - the file location is never taken from the caller.
     */
    public ReportDownloadResponse download(final String id, final String vendorId, final boolean root)
            throws ResourceNotFoundException, ForbiddenAccessException, UserInputException {

        // This load is repeated inline with its own message, so a missing id reads "Report not
        // found" rather than naming the id.
        ReportRequestEntity reportRequest = repository.findById(id).orElseThrow(() -> new ResourceNotFoundException("Report not found"));

        // The ownership check comes before the readiness check, so another vendor's caller gets
        // Forbidden and never learns the report's status. Root skips it.
        if (!root && !StringUtils.equals(vendorId, reportRequest.getVendorId())) {
            throw new ForbiddenAccessException("Report belongs to another client");
        }

        // This refuses rows that are not COMPLETED, that have no file key, or whose expiresOn has
        // passed.
        if (!isDownloadable(reportRequest)) {
            throw new UserInputException("Report is not ready for download (status " + reportRequest.getStatus() + ")");
        }

        // Bucket, key and download filename all come from the stored row. The link lasts
        // downloadValidMinutes, so 30 by default.
        GetObjectPresignRequest presign = GetObjectPresignRequest.builder()
                .signatureDuration(Duration.ofMinutes(downloadValidMinutes))
                .getObjectRequest(GetObjectRequest.builder()
                        .bucket(reportRequest.getFileBucket())
                        .key(reportRequest.getFileKey())
                        .responseContentDisposition("attachment; filename=\"" + reportRequest.getFileName() + "\"")
                        .build())
                .build();

        String url = s3Presigner.presignGetObject(presign).url().toString();
        log.info("Report {} download link issued to vendor {} (valid {} min)", id, vendorId, downloadValidMinutes);
        return new ReportDownloadResponse(url, reportRequest.getFileName(), downloadValidMinutes);
    }

    /**
     * Hands a report off to the {@code reporting} Lambda and returns immediately. Progress comes
     * back through the callbacks; this method only records the hand-off, or the failure to make it.
     */
    public ReportRequestDetails dispatch(final String id, final TranscriptionAuditReportRequest request) throws ResourceNotFoundException {

        // Dispatch does not move the row to IN_PROGRESS. It stays REQUESTED until the builder
        // calls markInProgress.
        ReportRequestEntity reportRequest = load(id);

        // Without a configured function the row is failed at once rather than left REQUESTED for
        // the stale check to find later.
        if (StringUtils.isBlank(lambdaFunction)) {
            return fail(reportRequest, "Report builder is not configured here (reporting.lambda.function)");
        }

        try {
            // Serialisation errors fall into the same catch, so the method records the problem on
            // the row and returns the FAILED details instead of throwing.
            String json = objectMapper.writeValueAsString(payload(reportRequest, request));
            InvokeResponse response = lambdaClient.invoke(InvokeRequest.builder()
                    .functionName(lambdaFunction)
                    .invocationType(InvocationType.EVENT) // asynchronous: the caller hangs up
                    .payload(SdkBytes.fromUtf8String(json))
                    .build());

            // An EVENT invocation that Lambda accepts returns 202, which is inside this 200-299
            // range. Any other code marks the row FAILED.
            if (response.statusCode() < 200 || response.statusCode() >= 300) {
                return fail(reportRequest, "Report builder refused the request (HTTP " + response.statusCode() + ")");
            }

            log.info("Report {} handed to Lambda {}", id, lambdaFunction);
            return toDetails(reportRequest);
        } catch (Exception e) {
            log.error("Report {} could not be handed to Lambda {}: {}", id, lambdaFunction, e.getMessage());
            return fail(reportRequest, "Could not start the report builder: " + e.getMessage());
        }
    }

    /**
     * Identity, report code, key and file name come from the stored row, while the vendor, doctor,
     * status and date filters come from the request argument.
     */
    ReportBuildPayload payload(final ReportRequestEntity reportRequest, final TranscriptionAuditReportRequest request) {
        String format = "dd-MMM-yyyy, HH:mm";
        // Both audit dates are parsed with the format "dd-MMM-yyyy, HH:mm" into epoch millis, and
        // the raw strings are also sent as labels. A blank status becomes null.
        return ReportBuildPayload.builder()
                .requestId(reportRequest.getId())
                .reportCode(reportRequest.getReportCode())
                .vendorId(request.getVendorId())
                .doctorId(request.getDoctorId())
                .status(StringUtils.trimToNull(request.getStatus()))
                .fromMillis(DateTimeUtility.milliSecsFromDateString(request.getAuditDateAfter(), format))
                .toMillis(DateTimeUtility.milliSecsFromDateString(request.getAuditDateBefore(), format))
                .fromLabel(request.getAuditDateAfter())
                .toLabel(request.getAuditDateBefore())
                .transcriptionsBucket(transcriptionsBucket)
                .transcriptionsPrefix(transcriptionsPrefix)
                .reportsBucket(reportsBucket)
                .reportKey(reportKey(reportRequest))
                .fileName(fileName(reportRequest))
                .build();
    }

    /**
     * Object key of the finished report: prefix / vendor (ROOT when there is none) / report code /
     * request id.
     */
    String reportKey(final ReportRequestEntity reportRequest) {
        // For example, prefix "/reports/", a blank vendor, code CODE and id abc give
        // "reports/ROOT/CODE/abc.xlsx". reconcileIfStale recomputes this key to find what the
        // builder wrote.
        return StringUtils.strip(reportsPrefix, "/") + "/"
                + StringUtils.defaultIfBlank(reportRequest.getVendorId(), "ROOT") + "/"
                + reportRequest.getReportCode() + "/" + reportRequest.getId() + ".xlsx";
    }

    /** No vendor in the stem - the key already encodes it, and a ROOT report spans vendors */
    String fileName(final ReportRequestEntity reportRequest) {
        // The report code is lower-cased, then followed by requestedOn formatted as yyyyMMdd_HHmm
        // and the extension ".xlsx".
        return reportRequest.getReportCode().toLowerCase() + "_"
                + DateTimeUtility.milliSecsToDateStringFormat(reportRequest.getRequestedOn(), "yyyyMMdd_HHmm")
                + ".xlsx";
    }

    public void markInProgress(final String id) throws ResourceNotFoundException {
        ReportRequestEntity reportRequest = load(id);
        // Only a REQUESTED row moves on, so a repeated start callback is a no-op and does not
        // raise attemptCount a second time.
        if (!ReportRequestStatus.REQUESTED.name().equals(reportRequest.getStatus())) {
            return; // already moving or finished - must not be demoted
        }
        reportRequest.setStatus(ReportRequestStatus.IN_PROGRESS.name());
        reportRequest.setStartedOn(System.currentTimeMillis());
        // A null attemptCount counts as 0, so the first start records 1.
        reportRequest.setAttemptCount((reportRequest.getAttemptCount() == null ? 0 : reportRequest.getAttemptCount()) + 1);
        repository.save(reportRequest);
    }

    public void completeFromCallback(final String id, final String bucket, final String key, final String fileName,
            final Long rowCount, final Long sizeBytes) throws ResourceNotFoundException {

        ReportRequestEntity reportRequest = load(id);
        // FAILED and EXPIRED rows are protected as well as COMPLETED ones, so a late COMPLETED
        // cannot revive a failed request.
        if (isFinal(reportRequest)) {
            // a repeated COMPLETED must not rewrite a report that is already finished
            log.info("Report {} already {}; COMPLETED callback ignored", id, reportRequest.getStatus());
            return;
        }
        // A blank bucket falls back to the configured reports bucket, and a blank name falls back
        // to the generated fileName. Null counts are stored as 0. The key is used as given.
        complete(reportRequest, StringUtils.defaultIfBlank(bucket, reportsBucket), key,
                StringUtils.defaultIfBlank(fileName, fileName(reportRequest)),
                rowCount == null ? 0L : rowCount, sizeBytes == null ? 0L : sizeBytes);
    }

    public void failFromCallback(final String id, final String error) throws ResourceNotFoundException {
        ReportRequestEntity reportRequest = load(id);
        // Only COMPLETED blocks a failure. An IN_PROGRESS, REQUESTED or already FAILED row is
        // failed again, with a new processedOn and message.
        if (ReportRequestStatus.COMPLETED.name().equals(reportRequest.getStatus())) {
            log.info("Report {} already COMPLETED; FAILED callback ignored", id);
            return;
        }
        // A blank error is replaced with a generic message so the row always carries a reason.
        fail(reportRequest, StringUtils.defaultIfBlank(error, "Report builder failed"));
    }

    /**
     * If the builder has been quiet for longer than {@link #staleMinutes}, look at S3: a report it
     * wrote but never reported back is closed from the object itself; a missing object fails the
     * row, so it cannot spin forever. Only consulted while the user is already looking at the list.
     */
    ReportRequestEntity reconcileIfStale(final ReportRequestEntity reportRequest) {
        // Rows in a final state are returned untouched, so finished reports never trigger an S3
        // call.
        if (isFinal(reportRequest)) {
            return reportRequest;
        }
        // Staleness is measured from startedOn when the builder has started, otherwise from
        // requestedOn. With staleMinutes 60 the threshold is 3,600,000 ms, so a row started 45
        // minutes ago is returned as is.
        Long since = reportRequest.getStartedOn() != null ? reportRequest.getStartedOn() : reportRequest.getRequestedOn();
        if (since == null || System.currentTimeMillis() - since < TimeUnit.MINUTES.toMillis(staleMinutes)) {
            return reportRequest;
        }

        String key = reportKey(reportRequest);
        try {
            // A successful HEAD means the object exists. The row is closed with the size S3
            // reports and any row count already stored, which is 0 when none was stored.
            HeadObjectResponse head = s3Client.headObject(HeadObjectRequest.builder().bucket(reportsBucket).key(key).build());
            log.warn("Report {} was built but never reported back; closing it from S3", reportRequest.getId());
            complete(reportRequest, reportsBucket, key, fileName(reportRequest),
                    reportRequest.getRowCount() == null ? 0L : reportRequest.getRowCount(),
                    head.contentLength() == null ? 0L : head.contentLength());
        } catch (NoSuchKeyException e) {
            fail(reportRequest, "The report builder did not report back within " + staleMinutes + " minutes");
        } catch (Exception e) {
            log.warn("Could not check S3 for stale report {}: {}", reportRequest.getId(), e.getMessage());
        }
        // The same instance is returned, changed in place when it was closed or failed.
        return reportRequest;
    }

    void complete(final ReportRequestEntity reportRequest, final String bucket, final String key, final String fileName,
                  final long rowCount, final long sizeBytes) {
        // All file fields, counts and the expiry are set together before the single save, so
        // isDownloadable never sees a COMPLETED row without its file data. The error message is
        // cleared on completion.
        long now = System.currentTimeMillis();
        reportRequest.setStatus(ReportRequestStatus.COMPLETED.name());
        reportRequest.setProcessedOn(now);
        reportRequest.setFileBucket(bucket);
        reportRequest.setFileKey(key);
        reportRequest.setFileName(fileName);
        reportRequest.setRowCount(rowCount);
        reportRequest.setFileSizeBytes(sizeBytes);
        reportRequest.setErrorMessage(null);
        // download() refuses once this has passed
        reportRequest.setExpiresOn(now + TimeUnit.DAYS.toMillis(retentionDays));
        repository.save(reportRequest);
    }

    /**
     * The message is cut to 2000 characters. The details are returned so dispatch() can hand them
     * straight back to its caller.
     */
    ReportRequestDetails fail(final ReportRequestEntity reportRequest, final String message) {
        reportRequest.setStatus(ReportRequestStatus.FAILED.name());
        reportRequest.setProcessedOn(System.currentTimeMillis());
        reportRequest.setErrorMessage(StringUtils.abbreviate(message, 2000));
        repository.save(reportRequest);
        return toDetails(reportRequest);
    }

    /**
     * REQUESTED and IN_PROGRESS are the only non-final states among those checked. Any other or
     * null status also counts as non-final.
     */
    private static boolean isFinal(final ReportRequestEntity reportRequest) {
        String status = reportRequest.getStatus();
        return ReportRequestStatus.COMPLETED.name().equals(status) || ReportRequestStatus.FAILED.name().equals(status)
                || ReportRequestStatus.EXPIRED.name().equals(status);
    }

    /**
     * Missing ids become ResourceNotFoundException with the id in the message. Every method that
     * takes an id uses this except download().
     */
    private ReportRequestEntity load(final String id) throws ResourceNotFoundException {
        return repository.findById(id).orElseThrow(() -> new ResourceNotFoundException("Report request " + id + " not found"));
    }

    /** Reads the stored filters back as the given type */
    public <T> T filters(final ReportRequestEntity reportRequest, final Class<T> type) throws SystemException {
        // This is the inverse of the serialisation in create(). A row whose JSON does not fit the
        // requested type raises SystemException.
        try {
            return objectMapper.readValue(reportRequest.getRequest(), type);
        } catch (Exception ex) {
            throw new SystemException("Stored report filters are unreadable", ex);
        }
    }

    private boolean isDownloadable(final ReportRequestEntity reportRequest) {
        // A null expiresOn is treated as never expiring.
        return ReportRequestStatus.COMPLETED.name().equals(reportRequest.getStatus())
                && reportRequest.getFileKey() != null
                && (reportRequest.getExpiresOn() == null || reportRequest.getExpiresOn() > System.currentTimeMillis());
    }

    /**
     * downloadable is computed when the details are built, so a row that has passed expiresOn
     * shows false without being rewritten.
     */
    private ReportRequestDetails toDetails(final ReportRequestEntity reportRequest) {
        return ReportRequestDetails.builder()
                .id(reportRequest.getId())
                .reportCode(reportRequest.getReportCode())
                .vendorId(reportRequest.getVendorId())
                .subDetails(reportRequest.getSubDetails())
                .status(reportRequest.getStatus())
                .requestedBy(reportRequest.getRequestedBy())
                .requestedOn(reportRequest.getRequestedOn())
                .processedOn(reportRequest.getProcessedOn())
                .rowCount(reportRequest.getRowCount())
                .fileSizeBytes(reportRequest.getFileSizeBytes())
                .fileName(reportRequest.getFileName())
                .errorMessage(reportRequest.getErrorMessage())
                .expiresOn(reportRequest.getExpiresOn())
                .downloadable(isDownloadable(reportRequest))
                .build();
    }

    /**
     * The match is exact and case-sensitive, and a null vendorId is not root. The same literal
     * names the key folder for vendorless reports in reportKey.
     */
    public boolean isRoot(final String vendorId) {
        return "ROOT".equals(vendorId);
    }
}
