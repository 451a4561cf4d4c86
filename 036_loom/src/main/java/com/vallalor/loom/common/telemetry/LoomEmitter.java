package com.vallalor.loom.common.telemetry;

import com.google.common.annotations.VisibleForTesting;
import com.vallalor.loom.common.FlowEditSession;
import com.vallalor.loom.common.MaestroRepository;
import com.elverel.endeavour.client.Endeavour;
import com.elverel.endeavour.client.HostResource;
import com.elverel.endeavour.client.OsResource;
import com.elverel.endeavour.client.ProcessResource;
import com.elverel.endeavour.client.Resource;
import com.elverel.endeavour.client.StandardSpans;
import com.elverel.telemetry.client.ComputedPropertiesSettings;
import com.elverel.telemetry.client.IEventReporter;
import com.elverel.telemetry.client.ProductUsageEvent;
import com.elverel.telemetry.client.StartupInfo;
import com.elverel.telemetry.client.TelemetryClient;
import com.elverel.telemetry.client.TelemetryEventCategory;

import io.opentelemetryendeavour.common.AttributeName;
import io.opentelemetryendeavour.common.Attributes;
import io.opentelemetryendeavour.trace.Span;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to send usage statistics.
 */
public class LoomEmitter {
  private static final Logger logger = LoggerFactory.getLogger(LoomEmitter.class);

  @VisibleForTesting static String endeavourEventNameFormat = "maestro_%s";

  @VisibleForTesting static LoomEmitter s_instance;

  /**
   * Set once through setTelemetryConfig and then kept; only resetInstanceForTests clears it, and
   * forceOptOut replaces it outright.
   */
  @VisibleForTesting static LoomTelemetryConfig config;

  @VisibleForTesting IEventReporter reporter;
  /**
   * Collects every redacted frontend column sent and is never cleared; created only in
   * initializeTelemetryClient.
   */
  @VisibleForTesting List<ColumnDetail> endeavourReporter;

  /**
   * Failures are logged, not thrown, so getInstance always gets an instance; a null reporter makes
   * getInstance try again on its next call.
   */
  private LoomEmitter() {
    if (config != null && config.isTelemetryEnabled) {
      try {
        initializeTelemetryClient();
      } catch (Exception ex) {
        logger.error("failed to initialize event reporter", ex);
      }

      if (config.isMirroringEventsToFile) {
        // Every construction truncates the mirror file, including the retries made by getInstance.
        File eventMirrorFile =
            new File(
                Paths.get(
                        MaestroRepository.getLogsLocation(), "TelemetryEvents.log")
                    .toString());
        // Overwrite old File on application start
        try (FileWriter eventMirrorFileWriter = new FileWriter(eventMirrorFile, false); ) {
          eventMirrorFileWriter.write("Logging started\n");
        } catch (Exception ex) {
          logger.error("Failed to create telemetry mirror file", ex);
        }
      }
    } else if (config == null) {
      logger.warn(
          "Loom telemetry configuration was null when attempting to get LoomEmitter instance.");
    }
  }

  private void initializeTelemetryClient() {
    if (config == null) {
      return;
    }

    endeavourReporter = new ArrayList<>();
    StartupInfo startupInfo = buildTelemetryClientStartupInfo();

    TelemetryClient.start(startupInfo);
    reporter = TelemetryClient.getReporter();
  }

  /**
   * Initializes the Endeavour reporting client (OpenTelemetry Client) and sends the initial
   * ApplicationStart span. This must be called before any code is executed that should
   * be reported to Endeavour.
   *
   * @param licenseResource Resource that holds the current License information
   */
  public synchronized void initializeEndeavourClient(Resource licenseResource){
    // Any exception is logged with its cause and not thrown to the caller.
    try{
      if (config == null) {
        return;
      }
      logger.info("Starting Endeavour telemetry with endpoint " + config.endeavourEndpoint);

      // Collect the list of resources, skipping any that are not set
      Resource combinedResources = new HostResource();
      // licenseResource and both config resources may be null; nulls are skipped and the rest are
      // merged in array order.
      Resource[] additionalResources = {licenseResource, config.productResource, config.deploymentResource,
              new ProcessResource(), new OsResource()};
      for (Resource additionalResource : additionalResources) {
        if (additionalResource != null) {
          combinedResources = combinedResources.merge(additionalResource);
        }
      }

      // Initialize the telemetry client.
      com.elverel.endeavour.client.StartupInfo endeavourStartup =
              new com.elverel.endeavour.client.StartupInfo(
              config.endeavourEndpoint.toString(),
              config.isTelemetryEnabled,
              combinedResources,
              config.invalidContextLogged);

      Endeavour.start(endeavourStartup);

      // Send the ApplicationStart span
      StandardSpans.StartAppStartupSpan().end();

    } catch (Exception e) {
      logger.error("Unable to start Endeavour telemetry.", e);
    }
  }

  /**
   * Sends the Endeavour ApplicationShutdown telemetry.
   */
  public void sendEndeavourShutdownSpan() {
    logger.info("Sending shutdown span for Endeavour telemetry");
    StandardSpans.StartAppShutdownSpan().end();
  }

  protected StartupInfo buildTelemetryClientStartupInfo() {
    if (config == null) {
      return null;
    }

    // deprecatedEndpoint must be non-null here; its string form is the reporter endpoint.
    StartupInfo startupInfo = new StartupInfo(config.deprecatedEndpoint.toString());

    ComputedPropertiesSettings computedPropertiesSettings =
        startupInfo.getComputedPropertiesSettings();
    computedPropertiesSettings.setProductVersion(config.currentRelease);

    // The host name is attached only for online event sources.
    if (LtEventSource.isOnlineType(config.eventSource)) {
      computedPropertiesSettings.setHostName(getHostName());
    }

    return startupInfo;
  }

  public static void setTelemetryConfig(LoomTelemetryConfig telemetryConfig) {
    // First non-null config wins; later calls are ignored.
    if (config == null) {
      config = telemetryConfig;
    }
  }

  public static LoomEmitter getInstance() {
    // A null config or a failed reporter start builds a new instance on every call, so each call
    // retries initialisation.
    if (s_instance == null || config == null || (config.isTelemetryEnabled && s_instance.reporter == null)) {
      s_instance = new LoomEmitter();
    }

    return s_instance;
  }

  public static void forceOptOut() {
    // The instance is built under the old config first, and the new config skips the first-wins
    // rule in setTelemetryConfig.
    LoomEmitter.getInstance();
    config = new LoomTelemetryConfig.Builder().setOptOut(true).build();
  }

  @VisibleForTesting
  public static void setInstanceForTests(LoomEmitter loomEmitter) {
    s_instance = loomEmitter;
  }

  @VisibleForTesting
  public static void resetInstanceForTests() {
    s_instance = null;
    config = null;
  }

  public Boolean getEnabled() {
    return config != null ? config.isTelemetryEnabled : false;
  }

  public void emit(String tableName, List<ColumnDetail> payload){
    // Reads config without a null check, so setTelemetryConfig must have run; blank or
    // whitespace-only table names are dropped.
    if (config.isTelemetryEnabled && tableName != null && payload != null && !tableName.trim().isEmpty()){
      // Send the payload to the Endeavour client
      this.addFrontendPayloadToEndeavour(tableName, payload);
    }
  }

  /**
   * Sends an Endeavour and Tde telemetry event.
   * @param eventType Event that occurred
   * @param payload Event payload for Tde
   * @param flowEditSession Parent flow edit session. null indicates that an event occurred outside of any flow edit session.
   */
  public void emit(
      final LtEventType eventType,
      final List<LtEventPayloadEntry> payload,
      final FlowEditSession flowEditSession) {

    // Construct the payload to pass into the Tde emit call and Endeavour
    Map<String, String> newPayload = new HashMap<>();
    // Duplicate parameter names collapse here and the last value wins, but Endeavour later gets
    // the original list, duplicates included.
    if (payload != null) {
      for (final LtEventPayloadEntry entry : payload) {
        newPayload.put(entry.GetParameterName(), entry.GetParameterValue());
      }
    }

    if (eventType == null) {
      logger.warn("Attempting to emit with null eventType.  No telemetry sent.");
      return;
    }

    String tableName = eventType.getEventTypeCategory().toString();
    String eventName = eventType.toString();

    // Build the payload
    String payloadString = newPayload != null ? buildPayloadString(newPayload) : null;
    // Start and stop events go to Tde only; Endeavour gets them as StandardSpans startup and
    // shutdown spans instead.
    Boolean isStartOrStopEvent =
        eventType == LtEventType.ApplicationStart || eventType == LtEventType.ApplicationStop;

    // Send the event to Tde
    this.emit(eventName, payloadString, tableName, flowEditSession);
    if (!isStartOrStopEvent) {
      // Send the payload to the Endeavour client
      this.addPayloadToEndeavour(eventName, payload, tableName);
    }
  }

  /**
   * Sends a Tde telemetry event in the General category.
   * @param eventType Event that occurred
   * @param payload Event payload for Tde
   * @param flowEditSession Parent flow edit session. null indicates that an event occurred
   *     outside of any flow edit session.
   */
  public void emit(
          final String eventType,
          final String payload,
          final FlowEditSession flowEditSession) {
    // The literal string "null" is dropped the same way as a null type.
    if (eventType == null || "null".equals(eventType)) {
      // Unable to emit event with a null eventType
      return;
    }

    this.emit(eventType, payload, LtEventTypeCategory.General.toString(), flowEditSession);
  }

  private void emit(
          final String eventName,
          final String payload,
          final String tableName,
          final FlowEditSession flowEditSession) {
    // Events are dropped silently when telemetry is disabled; the warnings below cover only a
    // missing reporter or config.
    if(reporter != null && config != null && config.isTelemetryEnabled){
      try {
        String localPayload = payload;
        if (payload == null) {
          localPayload = "";
        } else {
          // Only the payload is redacted; event name, table name and the session properties are
          // sent as they are.
          localPayload = LtPiiRedactor.redact(payload);
        }
        ProductUsageEvent event = new ProductUsageEvent(new TelemetryEventCategory(tableName));

        event.setProperty("payload", localPayload);
        // sessionId, eventSource and pod must be non-null; a NullPointerException is caught below
        // and the event is lost.
        event.setProperty("sessionId", config.sessionId.toString());
        event.setProperty("machineId", config.machineId);
        event.setProperty("releaseName", config.currentRelease);
        event.setProperty("eventName", eventName);
        event.setProperty("type", tableName);
        event.setProperty("tableauPodName", config.tableauPodName);
        event.setProperty(
                "service", config.eventSource.toString());
        event.setProperty("pod", config.pod.toString());
        if (flowEditSession != null) {
          event.setProperty(
                  "flowEditSessionIdentifier",
                  flowEditSession.getSessionId());
        }

        // Send the event to Tde
        reporter.report(event);

        if (config.isMirroringEventsToFile) {
          File eventMirrorFile =
              new File(
                  Paths.get(
                          MaestroRepository.getLogsLocation(),
                          "TelemetryEvents.log")
                      .toString());
          // Appends, so the file grows until the next LoomEmitter construction truncates it.
          try (FileWriter eventMirrorFileWriter = new FileWriter(eventMirrorFile, true); ) {
            eventMirrorFileWriter.append(
                String.format("eventName=%s, payload=%s\n", eventName, localPayload));
          } catch (Exception ex) {
            logger.error("Failed to write to telemetry log file", ex);
          }
        }
      } catch (Exception ex){
        logger.error("failed to emit event", ex);
      }
    } else {
      if (reporter == null){
        logger.warn("Event dropped due to uninitialized event reporter.");
      } else if (config == null){
        logger.warn("Event dropped due to invalid instance: config was not set.");
      }
    }
  }

  private void addFrontendPayloadToEndeavour(String tableName, List<ColumnDetail> payload){
      // Log to Endeavour as a custom span event
      Span span = Endeavour.getTracer().getCurrentSpan();
      Attributes.Builder attributeBuilder = Attributes.newBuilder();
      List<ColumnDetail> redactedPayload = new ArrayList<>();
      // Entries with any null field are neither sent nor recorded.
      for(ColumnDetail curr: payload){
          // Do not add null values
          if(curr.columnName != null &&
                  curr.value != null &&
                  curr.datatype != null) {
              // Always redact the value.
              String valueWithRedaction = LtPiiRedactor.redact(curr.value);

              switch(curr.datatype){
                  case STRING:
                      attributeBuilder.setAttribute(AttributeName.create(curr.columnName), valueWithRedaction);
                      break;
                  case BOOLEAN:
                      // Any text other than "true", ignoring case, becomes false, including a
                      // value changed by redaction.
                      attributeBuilder.setAttribute(AttributeName.create(curr.columnName), Boolean.valueOf(valueWithRedaction));
                      break;
                  case DOUBLE:
                      // Text that does not parse throws NumberFormatException out of emit, and no
                      // span event is added.
                      attributeBuilder.setAttribute(AttributeName.create(curr.columnName), Double.valueOf(valueWithRedaction));
                      break;
                  case LONG:
                      attributeBuilder.setAttribute(AttributeName.create(curr.columnName), Long.valueOf(valueWithRedaction));
                      break;
                  default:
                      // An unhandled datatype is not sent, but the entry is still recorded below.
                      logger.warn("Unknown datatype in addFrontendPayloadToEndeavour: {}", curr.datatype);
                      break;
              }
              // Record the redacted ColumnDetail in the endeavourReporter
              ColumnDetail redactedDetail = new ColumnDetail(curr.columnName, valueWithRedaction, curr.datatype);
              endeavourReporter.add(redactedDetail);
              redactedPayload.add(redactedDetail);
          }
      }

      // Build and send the telemetry
      Attributes attributes = attributeBuilder.build();
      // Attaches to the current span as an event rather than starting a new span.
      span.addEvent(tableName, attributes);

      // Mirrors the redacted entries recorded above; skipped entries are not written.
      this.logTelemetryInfo(tableName, redactedPayload);
  }

  /**
   * Writes telemetry dispatched by a frontend source to the locally mirrored text file.
   * @param tableName Table to insert telemetry payload into.
   * @param payload ColumnDetail list that has frontend telemetry payload.
   */
  private void logTelemetryInfo(String tableName, List<ColumnDetail> payload) {
      if (config.isMirroringEventsToFile) {
          File eventMirrorFile =
                  new File(Paths.get(
                      MaestroRepository.getLogsLocation(),
                      "TelemetryEvents.log").toString()
              );
          try (FileWriter eventMirrorFileWriter = new FileWriter(eventMirrorFile, true)) {
              String readablePayload = prettyPrintPayload(payload);
              eventMirrorFileWriter.append(
                      String.format("tableName=%s, payload=%s\n", tableName, readablePayload));
          } catch (Exception ex) {
              logger.error("Failed to write to telemetry log file", ex);
          }
      }
  }

  /**
   * Converts a payload to a readable string for a human to interpret.
   * The output string is in the format (columnName: value;)*.
   * @param payload ColumnDetail list containing the frontend's telemetry payload.
   * @return Readable String
   */
  private String prettyPrintPayload(List<ColumnDetail> payload){
      StringBuilder result = new StringBuilder();
      // Example: columns rows=12 and kind=csv give "rows: 12;kind: csv;"; a null value prints as
      // "null".
      for(ColumnDetail columnDetail : payload){
          result.append(columnDetail.columnName);
          result.append(": ");
          result.append(columnDetail.value);
          result.append(";");
      }
      return result.toString();
  }

  private void addPayloadToEndeavour(String eventName, List<LtEventPayloadEntry> payload, String tableName) {
    // Log to Endeavour as a custom span event
    Span span = Endeavour.getTracer().getCurrentSpan();
    Attributes.Builder attributeBuilder = Attributes.newBuilder();
    if (payload != null) {
      payload.forEach(
          value ->
              {
                // Null entries are skipped; parameter names pass through CamelCaseToSnakeCase
                // before becoming attribute names.
                if (value != null) {
                  attributeBuilder.setAttribute(AttributeName.create(
                          LtStringConverter.CamelCaseToSnakeCase(value.GetParameterName())), value.GetParameterAttributeValue()
                  );
                }
              });
    }

    // Send the telemetry
    Attributes attributes = attributeBuilder.build();
    // With the default format, an event name converted to "x_y" is sent as "maestro_x_y".
    span.addEvent(String.format(endeavourEventNameFormat, LtStringConverter.CamelCaseToSnakeCase(eventName)), attributes);
  }

  private String buildPayloadString(Map<String, String> payload) {
    StringBuilder builder = new StringBuilder();
    // HashMap order, so key order is not stable; {a=1, b=2} gives "a=1;b=2;" or "b=2;a=1;".
    for (String key : payload.keySet()) {
      builder.append(key).append("=").append(payload.get(key)).append(';');
    }
    return builder.toString();
  }

  private static String getHostName() {
    // The HOSTNAME variable wins, then the resolved host name, then the local address, then
    // "Unknown".
    String hostname = System.getenv("HOSTNAME");
    if (null != hostname) {
      return hostname;
    }

    try {
      return InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException unknownHost) {
      try {
        return InetAddress.getLocalHost().getHostAddress();
      } catch (UnknownHostException unknownHost2) {
        logger.warn("Failed to get hostname", unknownHost2);
        return "Unknown";
      }
    }
  }
}
