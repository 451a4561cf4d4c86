/*
 * Serves the storm-risk endpoint. It resolves the reference time to query and takes the search
 * geometry from either the JWT's authorization claim or the bounding box. It then runs one of four
 * paged repository queries, chosen by horizon and by whether the time came from the latest table,
 * and returns the converted results with paging link headers. Once the query phase starts, an
 * accounting event with status, row count and duration is completed in the finally block on
 * success or failure and handed to the optional consumer. Requests without a principal are served
 * anonymously.
 */
package com.landetia.ds.ltg.rest;

import com.landetia.ds.ltg.auth.AuthUtils;
import com.landetia.ds.ltg.auth.AuthzInfo;
import com.landetia.ds.ltg.controller.AbstractRestController;
import com.landetia.ds.ltg.dto.AccountingEvent;
import com.landetia.ds.ltg.dto.Horizon;
import com.landetia.ds.ltg.dto.ImmutableAccountingEvent;
import com.landetia.ds.ltg.dto.LonLatBoundingBox;
import com.landetia.ds.ltg.dto.StormRisk;
import com.landetia.ds.ltg.dto.TimeWindow;
import com.landetia.ds.ltg.entity.StormRiskEntity;
import com.landetia.ds.ltg.entity.StormRiskLatestEntity;
import com.landetia.ds.ltg.repository.StormRiskLatestRepository;
import com.landetia.ds.ltg.repository.StormRiskRepository;
import com.landetia.ds.ltg.resource.ErrorMessage;
import com.landetia.ds.ltg.resource.VaiPage;
import com.landetia.ds.ltg.resource.VaiPageUtils;
import com.landetia.ds.ltg.util.GeometryInfoAdapter;
import com.landetia.ds.ltg.util.JsonUtils;
import com.landetia.ds.ltg.util.JtsGeometryInfoAdapter;
import com.landetia.ds.ltg.util.JwtPrincipalInfoAdapter;
import com.landetia.ds.ltg.util.NoAuthPrincipalInfoAdapter;
import com.landetia.ds.ltg.util.PrincipalInfoAdapter;
import com.landetia.ds.ltg.util.RequestInfoAdapter;
import com.landetia.ds.ltg.util.ServletRequestInfoAdapter;
import com.landetia.ds.ltg.util.Utils;
import com.landetia.platform.auth.resource.VaiUnauthorizedException;
import com.landetia.platform.logging.Logger;
import com.landetia.platform.logging.LoggerFactory;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.security.SecurityRequirement;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.locationtech.jts.geom.Geometry;
import org.springdoc.api.annotations.ParameterObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.lang.Nullable;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@SuppressWarnings("java:S3752") // Multiple HTTP Methods on Different Resources
@RestController
@RequestMapping(path = StormRiskController.PATH, produces = "application/json")
@Validated
public class StormRiskController extends AbstractRestController {
    /**
     * Base path of every mapping in this controller; public so other code can refer to it.
     */
    public static final String PATH = "/api/v1/ltz";

    private static final Logger LOG = LoggerFactory.getLogger(StormRiskController.class);

    private final StormRiskRepository stormRiskRepository;
    private final StormRiskLatestRepository stormRiskLatestRepository;
    /**
     * Empty when no consumer bean exists; events are then still built but not delivered.
     */
    private final Optional<Consumer<AccountingEvent>> accountingEventConsumer;
    private final String baseUri;
    private final String applicationName;

    /**
     * The base URI feeds the paging link headers. The application name is used both in the
     * authorization check and as the accounting event's application.
     */
    @Autowired
    public StormRiskController(StormRiskRepository stormRiskRepository, StormRiskLatestRepository stormRiskLatestRepository,
            Optional<Consumer<AccountingEvent>> accountingEventConsumer, @Value("${application.base-uri}") String baseUri,
            @Value("${application.name}") String applicationName) {
        this.stormRiskRepository = stormRiskRepository;
        this.stormRiskLatestRepository = stormRiskLatestRepository;
        this.accountingEventConsumer = accountingEventConsumer;
        this.baseUri = baseUri;
        this.applicationName = applicationName;
        LOG.info("Instantiate LtzController");
    }

    @GetMapping
    @Operation(summary = "Get storm risk objects", responses = {
            @ApiResponse(description = "Successful Operation", responseCode = "200"),
            @ApiResponse(responseCode = "400", description = "Bad request", content = @Content(mediaType = "application/json", schema = @Schema(implementation = ErrorMessage.class))),
            @ApiResponse(responseCode = "401", description = "Authentication Failure", content = @Content(schema = @Schema(hidden = true))),
            @ApiResponse(responseCode = "404", description = "Not found", content = @Content) }, security = @SecurityRequirement(name = "bearer-key"))
    public VaiPage<StormRisk> findStormRisks(
            @Parameter(description = "Optional time at which the LTZ has been generated. If not provided the latest generated LTZ will be provided") @RequestParam(name = "time", required = false) @DateTimeFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss[.SSS][XXXXX][X]") ZonedDateTime timestamp,
            @ParameterObject @Valid LonLatBoundingBox bbox,
            @Parameter(description = "Forecast horizon to query") @RequestParam(name = "horizon", defaultValue = "all") Horizon horizon,
            @Nullable @Parameter(description = "Zero-based page index (0..N)", schema = @Schema(type = "integer", defaultValue = "0")) @RequestParam(value = "page") @Min(0) Integer pageIndex,
            @Nullable @Parameter(description = "Maximum number of storm objects per page", schema = @Schema(type = "integer", defaultValue = "20")) @RequestParam(value = "size") @Min(1) @Max(1000) Integer pageSize,
            @Nullable @Parameter(hidden = true) @AuthenticationPrincipal Jwt principal, HttpServletRequest request,
            HttpServletResponse response)
            throws VaiUnauthorizedException, MissingServletRequestParameterException {

        // Because page and size are @Nullable, an absent value arrives here as null and is
        // rejected as a missing parameter, so both must be sent explicitly.
        if (pageIndex == null) {
            throw new MissingServletRequestParameterException("page", "Integer");
        }
        if (pageSize == null) {
            throw new MissingServletRequestParameterException("size", "Integer");
        }

        // The same page request also shapes the returned page, so its index and size echo the
        // client's values.
        final Pageable pageRequest = PageRequest.of(pageIndex, pageSize);

        // Calculate requested DateTime (= reference time of this request)
        // Adjust reference time to latest available in case of a latest request
        final RequestedDateTime rdt = computeLocalDateTime(timestamp);

        final ServletRequestInfoAdapter adapter = ServletRequestInfoAdapter.of(request);
        // Start of the accounting duration. It is taken after the reference time lookup, so that
        // lookup is not timed.
        final LocalDateTime reqStart = LocalDateTime.now();
        final Geometry authGeom;
        final PrincipalInfoAdapter userId;
        final LonLatBoundingBox reqBbox;
        final String subject;
        final String username;
        // With a JWT, the bbox goes unchanged to the authorization check, and the geometry it
        // returns is what every query intersects against. Subject and username are used only for
        // logging.
        if (principal != null) {
            userId = JwtPrincipalInfoAdapter.of(principal);
            reqBbox = bbox;
            final List<AuthzInfo> authzInfoList = principal.getClaim("authz");
            subject = principal.getSubject();
            username = principal.getClaimAsString("preferred_username");
            authGeom = AuthUtils.checkAuthorizations(authzInfoList, reqBbox, applicationName);
        } else {
            userId = NoAuthPrincipalInfoAdapter.of();
            // Without a principal, a bbox that fails isValid is replaced by the whole globe,
            // -180..180 longitude and -90..90 latitude, and its geometry is searched directly.
            reqBbox = bbox.isValid() ? bbox
                    : LonLatBoundingBox.builder().left(-180d).bottom(-90d).right(180d).top(90d).build();
            authGeom = reqBbox.asGeometry();
            subject = "";
            username = "";
        }

        // Wraps the queried geometry, not the raw bbox, for the accounting event.
        final GeometryInfoAdapter geometryInfoAdapter = JtsGeometryInfoAdapter.of(authGeom);
        // Built before the try so that the catch and finally blocks can complete it. The time
        // window ends at the resolved reference time, read as UTC.
        final ImmutableAccountingEvent.Builder accountingEventBuilder = AccountingEvent.accountingEventBuilder(
                applicationName, userId,
                TimeWindow.builder().end(ZonedDateTime.of(rdt.getTime(), ZoneOffset.UTC)).build(),
                geometryInfoAdapter, (RequestInfoAdapter) adapter, reqStart);
        // Stays 0 unless a page is fetched, so a failed request is accounted with size 0.
        final AtomicLong rows = new AtomicLong(0L);

        try {
            Utils.conditional(LOG.isInfoEnabled(), () -> {
                // Logs the timestamp as received, which is null when omitted, rather than the
                // resolved reference time.
                LOG.info(
                        "{\"req\":\"findStormRisks\",\"subject\":\"{}\",\"username\":\"{}\",\"timestamp\":\"{}\",\"bbox\":{},\"horizon\":\"{}\",\"page\":{},\"size\":{}}",
                        subject, username, timestamp, JsonUtils.toJson(reqBbox), horizon, pageIndex, pageSize);
            });

            Page<StormRiskEntity> srePage;

            // A time taken from the latest table is matched exactly; any other time uses the
            // closest queries, which look for the newest stored time at or before it. Example:
            // with latest 10:00, a request for 10:05 runs the exact query at 10:00, while a
            // request for 09:45 with stored 09:30 runs the closest query and returns the 09:30
            // rows. H_ALL skips the horizon filter.
            if (horizon == Horizon.H_ALL) {
                if (rdt.isLatest()) {
                    srePage = stormRiskRepository.findByReferenceTimeAndIntersectGeom(rdt.getTime(), authGeom,
                            pageRequest);
                } else {
                    srePage = stormRiskRepository.findClosestByReferenceTimeAndIntersectGeom(rdt.getTime(), authGeom,
                            pageRequest);
                }
            } else {
                if (rdt.isLatest()) {
                    srePage = stormRiskRepository.findByReferenceTimeAndIntersectGeomAndHorizon(rdt.getTime(), authGeom,
                            horizon.getValue(),
                            pageRequest);
                } else {
                    srePage = stormRiskRepository.findClosestByReferenceTimeAndIntersectGeomAndHorizon(rdt.getTime(),
                            authGeom,
                            horizon.getValue(), pageRequest);
                }
            }

            // The total counts all matches, while rows counts only this page: 45 matches with size
            // 20 on page 2 give 45 and 5.
            final long maxElements = srePage.getTotalElements();
            rows.set(srePage.getNumberOfElements());

            // Entities are mapped to the response type before the page is rebuilt.
            final List<StormRisk> srList = StormRiskEntity.to(srePage);

            // Links are built from the resolved reference time and the entity page.
            VaiPageUtils.addHeaderLinks(baseUri, request, response, rdt.getTime(), srePage);

            accountingEventBuilder.resStatus("OK");

            // The converted list is rewrapped with the original page request and total, so the
            // paging metadata matches the query.
            return VaiPage.from(new PageImpl<>(srList, pageRequest, maxElements), rdt.getTime());
        } catch (final Exception e) {
            // The exception message becomes the accounting status, and the exception is rethrown
            // unchanged so that error handling still sees it.
            accountingEventBuilder.resStatus(e.getMessage());
            throw e;
        } finally {
            // Runs on success and failure alike. The duration spans from reqStart to now, with
            // both read in the default zone.
            final AccountingEvent event = accountingEventBuilder.resSize(rows.get())
                    .resDuration(Duration.between(reqStart, LocalDateTime.now()))
                    .build();
            accountingEventConsumer.ifPresent(c -> c.accept(event));
            Utils.conditional(LOG.isDebugEnabled(), () -> LOG.debug("after terminate accountingEvent={}",
                    JsonUtils.toJson(event)));
        }
    }

    /**
     * Resolves the reference time to query. The zoned input is converted to UTC: 12:00+02:00
     * becomes 10:00. No input means now in UTC. If the stored latest
     * reference time is earlier, it replaces the requested time and latest becomes true. Example:
     * latest stored 10:00, request 10:05 gives 10:00 with latest true; request 09:50 stays 09:50
     * with latest false. Equal times or an empty table keep the requested time.
     */
    RequestedDateTime computeLocalDateTime(ZonedDateTime timestamp) {
        LocalDateTime res = (timestamp != null ? timestamp.withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime()
                : LocalDateTime.now(ZoneOffset.UTC));

        // Fetches a single row; only its reference time is compared with res.
        final List<StormRiskLatestEntity> latestEntities = stormRiskLatestRepository.findAny(PageRequest.of(0, 1));
        if (!latestEntities.isEmpty()) {
            final StormRiskLatestEntity e = latestEntities.get(0);
            if (e.getReferenceTime().isBefore(res)) {
                LOG.info("{\"requestedTimestamp\": \"{}\",\"adjustedTimestamp\": \"{}\"}", res,
                        e.getReferenceTime());

                return new RequestedDateTime(e.getReferenceTime(), true);
            } else {
                LOG.info("{\"requestedTimestamp\": \"{}\"}", res);
            }
        }

        return new RequestedDateTime(res, false);
    }

    /**
     * Pairs the time to query with whether it came from the latest table. Lombok supplies getTime,
     * isLatest and the two-argument constructor.
     */
    @Data
    @AllArgsConstructor
    private static class RequestedDateTime {
        LocalDateTime time;
        boolean latest;
    }
}
