/*
 * Answers GET /check_status with a health report for the flow editor and one dependency, Minerva,
 * and re-runs a Minerva health check every ten seconds. The state lives in public static atomics.
 * CURRENT_RESPONSE decides whether the editor reports itself as pending shutdown, while
 * isMinervaReady and minervaCheckTime describe the Minerva state. checkStatus only reads these
 * values, builds the report from them, and maps the report's statuses to the HTTP status code.
 */
package com.vallalor.loom.floweditor.resources;

import com.vallalor.loom.common.helpers.MinervaHealthCheck;
import com.vallalor.loom.floweditor.config.FlowEditorMode;
import com.vallalor.loom.floweditor.resources.model.healthCheck.DependencyService;
import com.vallalor.loom.floweditor.resources.model.healthCheck.FlowEditorHealthCheckResponse;
import com.elverel.instrumentation.Instrumented;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.PostConstruct;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.springframework.context.annotation.Conditional;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Tag(name = "health", description = "Flow Editor Health Check API")
@Controller
@EnableScheduling
@RequestMapping(value="/")
@Conditional(FlowEditorMode.class)
public class HealthCheckResource {
    /**
     * Holds an HTTP status code. A value of 502 (BAD_GATEWAY) makes checkStatus report Pending
     * shutdown and respond with 502; any other value reports HEALTHY.
     */
    public static AtomicInteger CURRENT_RESPONSE = new AtomicInteger(HttpStatus.OK.value());
    public static AtomicBoolean isMinervaReady = new AtomicBoolean(false);
    /**
     * Holds null until a value is stored.
     */
    public static AtomicReference<String> minervaCheckTime = new AtomicReference<>();

    public static final String FLOW_EDITOR_SERVICE = "Flow Editor";
    public static final String MINERVA_SERVICE = "Minerva";

    @Operation(
        summary = "checkStatus",
        operationId = "checkStatus")
    @RequestMapping(
        value = "/check_status",
        method = RequestMethod.GET)
    @Instrumented("checkStatus.check_status")
    public ResponseEntity<FlowEditorHealthCheckResponse> checkStatus() {
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC);

        List<DependencyService> dependencyServiceList = new ArrayList<>();
        DependencyService minervaService;
        if (isMinervaReady.get()) {
            // toString on the AtomicReference renders the value it holds, which is the text null
            // before any time has been stored.
            minervaService = new DependencyService(MINERVA_SERVICE, "UP", minervaCheckTime.toString());
        } else {
            minervaService = new DependencyService(MINERVA_SERVICE, "DOWN", minervaCheckTime.toString());
        }
        dependencyServiceList.add(minervaService);

        String flowEditorStatus;
        // Only the exact value 502 counts as pending shutdown.
        if (CURRENT_RESPONSE.get() == HttpStatus.BAD_GATEWAY.value()) {
            flowEditorStatus = "Pending shutdown";
        } else {
            flowEditorStatus = "HEALTHY";
        }

        FlowEditorHealthCheckResponse flowEditorHealthCheckResponse = new FlowEditorHealthCheckResponse(
            FLOW_EDITOR_SERVICE,
            flowEditorStatus,
            DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(now),
            dependencyServiceList);

        // The body and the status code both come from the same response object, so the code always
        // matches the statuses in the body.
        return new ResponseEntity<>(
            flowEditorHealthCheckResponse,
            new HttpHeaders(), getHttpStatus(flowEditorHealthCheckResponse).value());
    }

    /**
     * The editor's status takes precedence. A status other than HEALTHY gives 502 even when
     * Minerva is DOWN; otherwise any DOWN dependency gives 503, and if none is DOWN the result is
     * 200.
     */
    public HttpStatus getHttpStatus(FlowEditorHealthCheckResponse healthCheckResponse) {
        if (!healthCheckResponse.getStatus().equals("HEALTHY")) {
            return HttpStatus.BAD_GATEWAY;
        }

        for (DependencyService dependencyService : healthCheckResponse.getDependencies()) {
            if (dependencyService.getStatus().equals( "DOWN") ) {
                return HttpStatus.SERVICE_UNAVAILABLE;
            }
        }

        return HttpStatus.OK;
    }

    @PostConstruct
    @Scheduled(fixedDelay = 10000)
    public void checkMinervaHealth() {
        MinervaHealthCheck.checkMinervaHealth();
    }
}
