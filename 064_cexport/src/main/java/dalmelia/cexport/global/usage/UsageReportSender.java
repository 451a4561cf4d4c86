/*
 * Periodically posts a usage report for this installation to the license server set in
 * RelayProperties. Each run checks the server URL and license key, picks one company, and gathers
 * counts from four repositories plus optional statistics from VehicleStatsService. It then sends
 * them as JSON with the license key header. The bean exists only when app.usage-report.enabled is
 * "true". Every failure is logged and swallowed, so later scheduled runs still happen.
 */
package dalmelia.cexport.global.usage;

import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.vehicle.VehicleStage;
import dalmelia.cexport.global.relay.RelayProperties;
import dalmelia.cexport.repository.CompanyRepository;
import dalmelia.cexport.repository.ShipperRepository;
import dalmelia.cexport.repository.UserRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.info.BuildProperties;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClient;

/**
 * 사용량 리포트 전송 — 라이선스 서버 POST /api/usage/report. 페이로드: app/role/회사정보/metrics(차량/케이스/담당자/화주) +
 * stats.
 */
@Slf4j
@Component
@RequiredArgsConstructor
@ConditionalOnProperty(prefix = "app.usage-report", name = "enabled", havingValue = "true")
public class UsageReportSender {

  private static final String REPORT_PATH = "/api/usage/report";
  private static final String APP_NAME = "cexport";
  private static final String ROLE = "EXPORTER";

  private final RelayProperties relayProperties;
  private final CompanyRepository companyRepository;
  private final VehicleRepository vehicleRepository;
  private final UserRepository userRepository;
  private final ShipperRepository shipperRepository;
  private final VehicleStatsService vehicleStatsService;
  private final ObjectProvider<BuildProperties> buildPropertiesProvider;

  /**
   * The first run comes one minute after startup. Each later run starts interval-hours after the
   * previous one ends; the default is 24 × 3,600,000 = 86,400,000 ms.
   */
  @Scheduled(
      initialDelay = 60_000L,
      fixedDelayString = "#{${app.usage-report.interval-hours:24} * 3600000L}")
  public void send() {
    String serverUrl = relayProperties.getLicenseServerUrl();
    String licenseKey = relayProperties.getLicenseKey();
    // A null or blank URL or key skips the run with only a debug log.
    if (serverUrl == null || serverUrl.isBlank() || licenseKey == null || licenseKey.isBlank()) {
      log.debug("[UsageReport] license-server-url 또는 license-key 미설정 — 리포트 skip");
      return;
    }

    try {
      // No ordering is requested, so with several companies the report uses whichever row findAll
      // happens to return first.
      Optional<Company> companyOpt = companyRepository.findAll().stream().findFirst();
      if (companyOpt.isEmpty()) {
        log.debug("[UsageReport] 등록된 회사 없음 — 리포트 skip");
        return;
      }
      Company company = companyOpt.get();

      long vehicleCount = vehicleRepository.countByCompanyId(company.getId());
      // Only vehicles in the COMPLETED stage count as cases.
      long caseCount = vehicleRepository.countByCompanyIdAndStageIn(
          company.getId(), List.of(VehicleStage.COMPLETED));
      // Counts every user row, not only users of the chosen company.
      long staffCount = userRepository.count();
      // Only active shippers of this company are counted.
      long shipperCount = shipperRepository.countByCompanyIdAndActiveTrue(company.getId());

      // Falls back to "unknown" when no BuildProperties bean is available.
      String appVersion = Optional.ofNullable(buildPropertiesProvider.getIfAvailable())
          .map(BuildProperties::getVersion)
          .orElse("unknown");

      // LinkedHashMap keeps the keys in insertion order when the body is serialized.
      Map<String, Object> body = new LinkedHashMap<>();
      body.put("appName", APP_NAME);
      body.put("appVersion", appVersion);
      body.put("role", ROLE);
      body.put("companyName", company.getName());
      body.put("businessNo", company.getBusinessNo());
      body.put("ceoName", company.getCeoName());
      body.put("metrics", Map.of(
          "vehicleCount", vehicleCount,
          "caseCount", caseCount,
          "staffCount", staffCount,
          "shipperCount", shipperCount));
      // stats — 실패해도 전송은 계속.
      try {
        // Any exception here only drops the stats key, and the report is sent without it.
        body.put("stats", vehicleStatsService.buildStats(company.getId()));
      } catch (Exception statsEx) {
        log.warn("[UsageReport] 통계 계산 실패 — stats 없이 전송: {}", statsEx.getMessage());
      }

      // A fresh client is built on every run, with the license key sent as a default header.
      RestClient restClient = RestClient.builder()
          .baseUrl(serverUrl)
          .defaultHeader("X-License-Key", licenseKey)
          .build();

      restClient.post()
          .uri(REPORT_PATH)
          .body(body)
          .retrieve()
          .toBodilessEntity();

      log.info("[UsageReport] 전송 완료 — company={}, vehicleCount={}, caseCount={}, staffCount={}, shipperCount={}",
          company.getName(), vehicleCount, caseCount, staffCount, shipperCount);

    } catch (Exception e) {
      log.warn("[UsageReport] 전송 실패 (무시): {}", e.getMessage());
    }
  }
}
