/*
 * Drives vehicles and parts through the export paperwork: deregistration (malso) printing and
 * completion, customs declaration (cert) application, resend, cancel and manual completion, plus
 * the paged list tabs for each step. The list methods follow one pattern. They turn a status
 * string into either a print flag or a set of VehicleStage values, parse the month filter into
 * period keys, cap the page size at 500 and map entities to DTOs. The write methods load rows
 * scoped to the company, check the item's stage, then mutate the loaded entities inside one
 * transaction; only the new CertApplication rows are saved explicitly. Applying, resending and
 * completing a deregistration publish events instead of contacting customs from here, and resend
 * and cancel work on the group of applications that CertBatch returns for a base application.
 */
package dalmelia.cexport.api.process;

import dalmelia.cexport.api.customs.CustomsCurrencies;
import dalmelia.cexport.api.customs.dto.response.CustomsBrokerOptionDto;
import dalmelia.cexport.api.process.dto.request.CertApplyRequest;
import dalmelia.cexport.api.process.dto.request.CertCompleteRequest;
import dalmelia.cexport.api.process.dto.response.CertApplyResult;
import dalmelia.cexport.api.process.dto.response.CertPartsDto;
import dalmelia.cexport.api.process.dto.response.CertVehicleDto;
import dalmelia.cexport.api.process.dto.response.MalsoVehicleDto;
import dalmelia.cexport.domain.partner.Buyer;
import dalmelia.cexport.domain.process.MalsoStatus;
import dalmelia.cexport.domain.process.ShipType;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.vehicle.Parts;
import dalmelia.cexport.domain.vehicle.Vehicle;
import dalmelia.cexport.domain.vehicle.VehicleStage;
import dalmelia.cexport.global.aws.S3Upload;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.repository.BuyerRepository;
import dalmelia.cexport.repository.CertApplicationAttachmentRepository;
import dalmelia.cexport.repository.CertApplicationRepository;
import dalmelia.cexport.repository.CompanyRepository;
import dalmelia.cexport.repository.PartsRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/** 말소신청·신고정보작성·진행내역 처리 서비스. */
@Slf4j
@Service
@RequiredArgsConstructor
public class ProcessService {

    /**
     * Vehicle, buyer and cert lookups here mostly take the company ID. Parts are loaded by ID
     * alone, so each parts method compares getCompanyId with the caller's company itself.
     */
    private final VehicleRepository vehicleRepository;
    private final PartsRepository partsRepository;
    private final CertApplicationRepository certApplicationRepository;
    private final CertApplicationAttachmentRepository certApplicationAttachmentRepository;
    private final BuyerRepository buyerRepository;
    /**
     * Reads and writes document bytes by key. The keys are kept on Vehicle for the deregistration
     * document and on Parts for the declaration document.
     */
    private final S3Upload s3Upload;
    /**
     * Carries CertAppliedEvent and CaseRepushEvent. These methods only publish them and send
     * nothing to a broker themselves.
     */
    private final ApplicationEventPublisher eventPublisher;
    /**
     * Read for the single-shipper guard in applyMalso and for the company default broker in
     * applyCert. A missing company becomes null there rather than an error.
     */
    private final CompanyRepository companyRepository;
    /** 신고 대상 업체별 처리 정책 (위탁 여부·관세사 지원 검증) */
    private final CustomsTargetResolver customsTargetResolver;

    // ═════════════════════════════════════════ 말소 접수 (차량 전용) ══

    /**
     * 말소신청에서 체크한 차량 ID 목록으로 차량 조회.
     * 선택 순서대로 MalsoVehicleDto를 돌려준다(인쇄 경로의 {@link #applyMalso}와 분리 — 여기선 상태 변경 없음).
     * 회사에 속하지 않거나 없는 ID는 건너뛴다.
     */
    @Transactional(readOnly = true)
    public List<MalsoVehicleDto> getMalsoSelected(Long companyId, List<Long> ids) {
        // A null or empty selection returns an empty list without querying.
        if (ids == null || ids.isEmpty()) return List.of();
        // Rows come back in repository order, keyed here by ID. The next line walks the caller's
        // list to restore its order. For example, ids [7, 3, 9] where 3 belongs to another company
        // yield DTOs for 7 then 9. A repeated input ID produces its DTO twice.
        var found = vehicleRepository.findByIdInAndCompanyIdWithShipper(ids, companyId).stream()
                .collect(java.util.stream.Collectors.toMap(Vehicle::getId, v -> v));
        return ids.stream().map(found::get).filter(Objects::nonNull).map(MalsoVehicleDto::from).toList();
    }

    /** "2026-02"·"2026-2" 형식의 값을 해당 월 1일로 변환한다. 형식이 맞지 않으면 null. */
    private static java.time.LocalDate monthStart(String month) {
        // Blank input gives null. The value is trimmed before splitting, so surrounding spaces are
        // accepted.
        if (!StringUtils.hasText(month)) return null;
        String[] p = month.trim().split("-");
        // Exactly two dash-separated parts are required; a bare year or a full day-level value
        // gives null.
        if (p.length != 2) return null;
        // A non-numeric part makes parseInt throw, and a month part of 13 makes LocalDate.of
        // throw. Both are caught and become null. A single-digit month such as "2" parses the same
        // as "02".
        try { return java.time.LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), 1); }
        catch (Exception e) { return null; }
    }

    /**
     * 말소 접수 탭 — 상태별/화주사별 차량 목록 (페이지네이션).
     *
     * <p>탭 분리:
     * <ul>
     *   <li>{@code waiting}      : stage=BEFORE_DEREGISTRATION, 출력 미완료</li>
     *   <li>{@code in_progress}  : stage=BEFORE_DEREGISTRATION, 출력 완료</li>
     *   <li>{@code done}         : stage∈{BEFORE_REPORT, BEFORE_CERTIFICATE, COMPLETED}</li>
     *   <li>그 외/미지정          : 위 모든 단계</li>
     * </ul>
     *
     * <p>기간 필터: {@code month} 파라미터 ("" 이면 전 기간).
     *
     * <p>검색 모드(search 파라미터 있음): 상태/화주사 탭과 무관하게 전 단계 차량을 검색.
     */
    @Transactional(readOnly = true)
    public Page<MalsoVehicleDto> getMalsoList(Long companyId, int page, int size,
                                               String status, Long shipperId, String search,
                                               String month, boolean byPurchase, boolean byMalso,
                                               boolean sortAsc, String managerName, String ownerType) {
        // byMalso=true면 말소일 기준 정렬, 아니면 byPurchase에 따른 날짜 기준 정렬
        PageRequest pageable = PageRequest.of(page, Math.min(size, 500),
                byMalso ? dalmelia.cexport.repository.ItemDateSort.ofMalso(sortAsc)
                        : dalmelia.cexport.repository.ItemDateSort.of(byPurchase, "v", sortAsc));
        // 기간 미지정이면 noPeriod=true, 빈 키 목록 대신 더미 키 전달
        java.util.List<Integer> months = dalmelia.cexport.repository.PeriodKeys.parse(month);
        // noPeriod must be taken from the parsed list before orDummy replaces it, because the
        // replacement list is no longer empty.
        boolean noPeriod = months.isEmpty();
        List<Integer> monthKeys = dalmelia.cexport.repository.PeriodKeys.orDummy(months);
        // A blank manager name or owner type is normalised to null rather than passed on as an
        // empty string.
        String managerFilter = StringUtils.hasText(managerName) ? managerName : null;
        dalmelia.cexport.domain.vehicle.VehicleOwnerType ownerTypeFilter =
                StringUtils.hasText(ownerType) ? dalmelia.cexport.api.vehicle.VehicleService.mapFrontendOwnerType(ownerType) : null;

        if (StringUtils.hasText(search)) {
            // 검색 모드 — 전 단계 차량 통합 검색(status/shipperId 무시)
            return vehicleRepository.searchForProcess(companyId, search, byPurchase, byMalso,
                                                       noPeriod, monthKeys, managerFilter,
                                                       ownerTypeFilter, pageable)
                    .map(MalsoVehicleDto::from);
        }

        // A blank or unrecognised status parses to null. It then falls through to the final else
        // branch, which lists every stage from BEFORE_DEREGISTRATION to COMPLETED.
        MalsoStatus filterStatus = parseMalsoStatus(status);

        // WAITING and IN_PROGRESS both stay at BEFORE_DEREGISTRATION and differ only in the
        // malsoPrinted flag, passed as false or true. applyMalso is what moves a vehicle from the
        // first tab to the second.
        if (filterStatus == MalsoStatus.WAITING) {
            // 대기(말소출력 전)
            if (shipperId != null) {
                // With a shipper ID the query is also limited to that shipper; otherwise every
                // shipper of the company is included. The same split repeats in each branch below.
                return vehicleRepository.findByCompanyIdAndStageAndMalsoPrintedAndShipperIdWithShipper(
                                companyId, VehicleStage.BEFORE_DEREGISTRATION, false, shipperId,
                                byPurchase, byMalso, noPeriod, monthKeys, managerFilter,
                                ownerTypeFilter, pageable)
                        .map(MalsoVehicleDto::from);
            }
            return vehicleRepository.findByCompanyIdAndStageAndMalsoPrinted(
                            companyId, VehicleStage.BEFORE_DEREGISTRATION, false, byPurchase, byMalso,
                            noPeriod, monthKeys, managerFilter, ownerTypeFilter, pageable)
                    .map(MalsoVehicleDto::from);

        } else if (filterStatus == MalsoStatus.IN_PROGRESS) {
            // 진행 중(말소출력 완료)
            if (shipperId != null) {
                return vehicleRepository.findByCompanyIdAndStageAndMalsoPrintedAndShipperIdWithShipper(
                                companyId, VehicleStage.BEFORE_DEREGISTRATION, true, shipperId,
                                byPurchase, byMalso, noPeriod, monthKeys, managerFilter,
                                ownerTypeFilter, pageable)
                        .map(MalsoVehicleDto::from);
            }
            return vehicleRepository.findByCompanyIdAndStageAndMalsoPrinted(
                            companyId, VehicleStage.BEFORE_DEREGISTRATION, true, byPurchase, byMalso,
                            noPeriod, monthKeys, managerFilter, ownerTypeFilter, pageable)
                    .map(MalsoVehicleDto::from);

        } else if (filterStatus == MalsoStatus.DONE) {
            // Done means the vehicle has moved past deregistration into any later stage, so the
            // print flag is not consulted in this branch.
            List<VehicleStage> doneStages = List.of(
                    VehicleStage.BEFORE_REPORT, VehicleStage.BEFORE_CERTIFICATE, VehicleStage.COMPLETED);
            if (shipperId != null) {
                return vehicleRepository.findByCompanyIdAndStageInAndShipperIdWithShipper(
                                companyId, doneStages, shipperId, byPurchase, byMalso, noPeriod,
                                monthKeys, managerFilter, ownerTypeFilter, pageable)
                        .map(MalsoVehicleDto::from);
            }
            return vehicleRepository.findByCompanyIdAndStageInWithShipper(
                            companyId, doneStages, byPurchase, byMalso, noPeriod, monthKeys,
                            managerFilter, ownerTypeFilter, pageable)
                    .map(MalsoVehicleDto::from);
        } else {
            // 전체(status 미지정 또는 잘못된 값) — 말소 전·후 모든 단계
            List<VehicleStage> allStages = List.of(
                    VehicleStage.BEFORE_DEREGISTRATION,
                    VehicleStage.BEFORE_REPORT, VehicleStage.BEFORE_CERTIFICATE, VehicleStage.COMPLETED);
            if (shipperId != null) {
                return vehicleRepository.findByCompanyIdAndStageInAndShipperIdWithShipper(
                                companyId, allStages, shipperId, byPurchase, byMalso, noPeriod, monthKeys,
                                managerFilter, ownerTypeFilter, pageable)
                        .map(MalsoVehicleDto::from);
            }
            return vehicleRepository.findByCompanyIdAndStageInWithShipper(
                            companyId, allStages, byPurchase, byMalso, noPeriod, monthKeys, managerFilter,
                            ownerTypeFilter, pageable)
                    .map(MalsoVehicleDto::from);
        }
    }

    /** 말소 인쇄 체크 → malsoPrinted 플래그 설정
     *
     * <p>화주 단일 검증: 출력 대상 차량이 2개 이상의 화주로 섞이면 안 된다.
     * 한 번에 한 화주만 처리하도록 막는다.
     */
    @Transactional
    public List<MalsoVehicleDto> applyMalso(Long companyId, List<Long> vehicleIds) {
        // IDs outside the company are dropped by the query, so the shipper guard and the stage
        // filter only see the company's own vehicles.
        List<Vehicle> vehicles = vehicleRepository.findByIdInAndCompanyId(vehicleIds, companyId);
        // 한 번에 한 화주만 처리 (검증 로직 공용)
        dalmelia.cexport.api.process.print.MalsoShipperGuard.requireSingleShipper(
                vehicles, companyRepository.findById(companyId).orElse(null));

        // 이미 출력된 차량은 중복 출력 방지
        var targets = vehicles.stream()
                .filter(v -> v.getStage() == VehicleStage.BEFORE_DEREGISTRATION && !v.isMalsoPrinted())
                .toList();

        // markMalsoPrinted changes the loaded entities, and the change is written at commit
        // without an explicit save. Vehicles already printed or past BEFORE_DEREGISTRATION are
        // left out of the returned list without an error. For example, selecting three vehicles of
        // which one was already printed returns two DTOs.
        targets.forEach(Vehicle::markMalsoPrinted);
        return targets.stream().map(MalsoVehicleDto::from).toList();
    }

    /**
     * 말소서류 접수 완료.
     * 말소일 기록 + 말소서류 키 저장 + 말소서류 raw 필드로 비어있는 차량 필드만 채우기.
     */
    @Transactional
    public MalsoVehicleDto completeMalso(Long companyId, Long vehicleId, java.time.LocalDate malsoDate, String ocrVin, String malsoDocKey,
                                          dalmelia.cexport.api.process.dto.response.MalsoVehicleInfo vehicleInfo) {
        // An ID from another company fails the same way as an unknown ID.
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));

        // 말소 차대번호 vs 현재 vehicle.vin 검증 (OCR로 추출한 경우에만)
        if (StringUtils.hasText(ocrVin) && StringUtils.hasText(vehicle.getVin())) {
            // The comparison ignores case and surrounding spaces. It runs only when both the OCR
            // value and the stored VIN are non-blank, so a vehicle with no stored VIN accepts any
            // OCR value.
            String normalizedOcr = ocrVin.trim().toUpperCase();
            String normalizedVin = vehicle.getVin().trim().toUpperCase();
            if (!normalizedOcr.equals(normalizedVin)) {
                // Nothing on the vehicle has been changed yet when this throws. A mismatch
                // therefore leaves no date, key or filled fields behind.
                throw new BusinessException(ErrorCode.INVALID_INPUT,
                        "말소증의 차대번호(" + normalizedOcr + ")가 차량 등록 차대번호(" + normalizedVin + ")와 일치하지 않습니다.");
            }
        }

        // The deregistration date is recorded even when no document key is given; storing the key
        // and filling fields below are both optional.
        vehicle.completeMalso(malsoDate);

        // 말소서류 doc key를 vehicle에 저장
        if (StringUtils.hasText(malsoDocKey)) {
            vehicle.updateMalsoDocKey(malsoDocKey);
        }

        // 말소서류 raw 필드로 비어있는 차량 필드만 채움
        if (vehicleInfo != null) {
            // Both date strings go through parseDateOrNull, so an unparseable value is passed as
            // null instead of failing the completion.
            vehicle.fillMissingFromMalsoDoc(
                    vehicleInfo.getCarType(), vehicleInfo.getVehicleUse(), vehicleInfo.getEngineType(),
                    vehicleInfo.getSpecManagementNo(), parseDateOrNull(vehicleInfo.getFirstRegistratedAt()),
                    vehicleInfo.getMileage(), vehicleInfo.getBusinessUsePeriod(),
                    parseDateOrNull(vehicleInfo.getOwnerBirthDate()),
                    vehicleInfo.getSeizureCount(), vehicleInfo.getMortgageCount());
        }

        // 말소서류가 추가됨 → 이미 신고한 케이스면 재발송 이벤트 발행
        if (StringUtils.hasText(malsoDocKey)) {
            // An event is raised only when a CertApplication already exists for this vehicle, that
            // is, when the vehicle was declared before the document arrived.
            try {
                certApplicationRepository.findByVehicleId(vehicleId)
                        .ifPresent(app -> eventPublisher.publishEvent(
                                CaseRepushEvent.of(companyId, app)));
            } catch (Exception e) {
                // 재발송 실패가 말소 완료 처리를 깨지 않도록 publishEvent 단계 예외만 격리
                log.warn("[ProcessService] 말소증 customs repush 이벤트 발행 실패 — vehicleId={}, cause={}",
                        vehicleId, e.getMessage());
            }
        }

        return MalsoVehicleDto.from(vehicle);
    }

    /** yyyy-MM-dd 문자열을 LocalDate로 파싱 (실패 시 null). */
    private static java.time.LocalDate parseDateOrNull(String value) {
        // Expects ISO yyyy-MM-dd after trimming. Any other shape is logged as a warning and
        // returns null.
        if (!StringUtils.hasText(value)) return null;
        try { return java.time.LocalDate.parse(value.trim()); }
        catch (Exception e) { log.warn("[ProcessService] 말소증 최초등록일 파싱 실패 — 무시 value={}", value); return null; }
    }

    // ═════════════════════════════════════════════════ 말소서류 ══

    /**
     * 말소서류 S3 원본 바이트 조회 (보기 API)
     */
    @Transactional(readOnly = true)
    public byte[] getMalsoDoc(Long companyId, Long vehicleId) {
        // A vehicle ID outside the company raises VEHICLE_NOT_FOUND before any download is
        // attempted.
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // The stored key is passed to download as is, whether or not one was ever saved;
        // getMalsoDocWithKey checks for null first.
        return s3Upload.download(vehicle.getMalsoDocKey());
    }

    /** getMalsoDoc와 동일하되 S3 doc key도 함께 반환 (키가 없으면 null) */
    @Transactional(readOnly = true)
    public MalsoDocResult getMalsoDocWithKey(Long companyId, Long vehicleId) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        String key = vehicle.getMalsoDocKey();
        // A vehicle without a stored key returns null rather than throwing, so callers must handle
        // a null result.
        if (key == null) return null;
        byte[] bytes = s3Upload.download(key);
        return new MalsoDocResult(bytes, key);
    }

    // ═════════════════════════════════════════════════ 인증 신청 ══

    @Transactional
    public CertApplyResult applyCert(Long companyId, CertApplyRequest request, java.util.List<CustomsBrokerOptionDto> brokers) {
        // The buyer is checked first, so an unknown or foreign buyer fails before any vehicle or
        // part is touched.
        Buyer buyer = buyerRepository.findByIdAndCompanyId(request.getBuyerId(), companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.BUYER_NOT_FOUND));

        // 부분 선택: 체크된 차량 ID + 체크된 파츠 ID
        var vehicleIds = request.getVehicleIds() != null ? request.getVehicleIds() : List.<Long>of();
        var partsIds = request.getPartsIds() != null ? request.getPartsIds() : List.<Long>of();
        if (vehicleIds.isEmpty() && partsIds.isEmpty())
            throw new BusinessException(ErrorCode.INVALID_INPUT, "선택된 아이템이 없습니다.");

        var vehicles = vehicleIds.isEmpty() ? java.util.List.<Vehicle>of()
                : vehicleRepository.findByIdInAndCompanyId(vehicleIds, companyId);

        // Only vehicles at BEFORE_REPORT qualify; other selected vehicles are ignored rather than
        // rejected. Parts qualify when they belong to the company and have no cert date yet.
        var targets = vehicles.stream()
                .filter(v -> v.getStage() == VehicleStage.BEFORE_REPORT)
                .toList();

        // 파츠 대상 — 본인 회사 파츠 중 아직 신고일(certDate)이 없는 건만
        var targetParts = partsIds.isEmpty() ? java.util.List.<Parts>of()
                : partsRepository.findAllById(partsIds).stream()
                .filter(p -> p.getCompanyId() != null && p.getCompanyId().equals(companyId))
                .filter(p -> p.getCertDate() == null)
                .toList();

        // 한 번에 한 화주만 신청 가능 — 선택한 아이템(차량+파츠)이 2개 이상의 화주로 섞이면 막는다.
        java.util.HashSet<Long> applyShipperIds = new java.util.HashSet<>();
        // Items without a shipper add nothing to the set, so one shipper mixed with shipperless
        // items passes. Only two distinct shipper IDs fail. For example, vehicles of shipper 4
        // plus a part of shipper 6 are rejected.
        targets.forEach(v -> {
            var s = v.getShipper();
            if (s != null) applyShipperIds.add(s.getId());
        });
        targetParts.forEach(p -> {
            var s = p.getShipper();
            if (s != null) applyShipperIds.add(s.getId());
        });
        if (applyShipperIds.size() > 1) {
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "한 번에 한 화주의 아이템만 신청할 수 있습니다. 화주별로 나눠서 신청해 주세요.");
        }

        // 파츠별 금액·수량 오버라이드 맵
        java.util.Map<Long, CertApplyRequest.PartsAmount> partsAmountMap =
                (request.getPartsAmounts() == null ? java.util.List.<CertApplyRequest.PartsAmount>of()
                        : request.getPartsAmounts()).stream()
                        .filter(pa -> pa != null && pa.partsId() != null)
                        .collect(java.util.stream.Collectors.toMap(
                                CertApplyRequest.PartsAmount::partsId,
                                pa -> pa,
                                (a, b) -> a));
        // Each target part gets today as its cert date, which also keeps it out of later applyCert
        // calls through the filter above. An override amount applies only when above zero, and a
        // quantity only when above zero, so 0 or a negative value keeps the stored value. Of
        // duplicate partsAmounts entries for one part, the first wins.
        for (Parts p : targetParts) {
            p.updateCertDate(java.time.LocalDate.now());
            var override = partsAmountMap.get(p.getId());
            if (override != null) {
                if (override.amount() != null && override.amount().compareTo(java.math.BigDecimal.ZERO) > 0) {
                    p.updateSaleAmountUsd(override.amount());
                }
                if (override.qty() != null && override.qty() > 0) {
                    p.updateQty(override.qty());
                }
            }
        }

        // Reached when every selected vehicle is outside BEFORE_REPORT and every selected part is
        // foreign or already dated.
        if (targets.isEmpty() && targetParts.isEmpty())
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "신청 가능한 아이템이 없습니다. 차량은 말소 완료, 파츠는 미신청 상태여야 합니다.");

        // Matching ignores case; any value other than RORO or CONTAINER fails.
        ShipType shipType = parseShipType(request.getShipType());
        // 관세사: 요청값, 없으면 "-"
        String requestedAgent = StringUtils.hasText(request.getCustomsAgent()) ? request.getCustomsAgent() : "-";
        // 회사별 다음 인보이스 순번 (기존 순번이 없으면 1) — 배치 내 모든 신청이 같은 순번을 쓴다
        int invoiceSeq = (certApplicationRepository.findMaxInvoiceSeqByCompanyId(companyId) == null
                ? 0 : certApplicationRepository.findMaxInvoiceSeqByCompanyId(companyId)) + 1;
        // 한 배치 = 한 화주 = 한 invoiceNo.
        // 위 applyShipperIds 검증으로 한 배치 내 화주 동일이 보장되므로 첫 대표 화주로 invoiceNo 계산.
        Shipper batchShipper = java.util.stream.Stream.concat(
                        targets.stream().map(Vehicle::getShipper),
                        targetParts.stream().map(Parts::getShipper))
                .filter(Objects::nonNull).findFirst().orElse(null);
        // batchShipper is the first non-null shipper among vehicles, then parts. It is null when
        // no item has a shipper, and InvoiceNo.confirmed receives that null.
        String invoiceNo = dalmelia.cexport.domain.process.InvoiceNo.confirmed(
                batchShipper, java.time.LocalDate.now(), invoiceSeq);

        // 임시바이어를 배치 화주로 재연결
        buyer.reattachTemporaryTo(batchShipper);
        // 관세사 확정:
        //  - 요청값이 없으면("-") 회사 기본 관세사.
        //  - 위탁업체이면 화주 관세사(없으면 "-").
        //  - 단일업체도 화주가 관세사를 지정해 두었으면 그 이름이 우선한다.
        String resolvedAgent = requestedAgent;
        // Worked cases for the rules above. Request "-", company default A, non-agency company,
        // shipper without a broker gives A. The same with a shipper broker B gives B. An agency
        // company whose shipper has no broker gives "-", even though A was picked first.
        var applyCompany = companyRepository.findById(companyId).orElse(null);
        if ((!StringUtils.hasText(resolvedAgent) || "-".equals(resolvedAgent))
                && applyCompany != null && StringUtils.hasText(applyCompany.getDefaultCustomsBrokerName())) {
            resolvedAgent = applyCompany.getDefaultCustomsBrokerName();
        }
        // For an agency company this branch discards both the requested value and the company
        // default.
        if (customsTargetResolver.isAgency(companyId)) {
            resolvedAgent = batchShipper != null && StringUtils.hasText(batchShipper.getCustomsBrokerName())
                    ? batchShipper.getCustomsBrokerName() : "-";
        } else if (batchShipper != null && StringUtils.hasText(batchShipper.getCustomsBrokerName())) {
            // 단일업체: 화주 지정 관세사가 요청값보다 우선한다.
            resolvedAgent = batchShipper.getCustomsBrokerName();
        }
        // Copied into a final local so the lambda that builds the applications below can capture
        // it.
        final String customsAgent = resolvedAgent;

        // 통화 규칙: 아이템(판매가/운임/보험비/부대비용) 통화 검증
        CustomsCurrencies.requireItemCurrencies(request.getCurrency(), request.getFreightCurrency(),
                request.getInsuranceCurrency(), request.getOtherCostCurrency());
        // 확정된 관세사·화주·통화가 업체 설정으로 지원되는지 검증
        customsTargetResolver.requireSupported(companyId, customsAgent, batchShipper, request.getCurrency(), brokers);

        // Sale amounts are written to vehicles only when the declared currency is USD. The
        // declared amount is still stored on each application in whatever currency was chosen.
        boolean usdDeclared = CustomsCurrencies.isUsd(request.getCurrency());
        // 차량별 금액·중량·운임 오버라이드 맵
        Map<Long, CertApplyRequest.VehicleAmount> vehicleAmountMap =
                (request.getVehicleAmounts() == null ? java.util.List.<CertApplyRequest.VehicleAmount>of()
                        : request.getVehicleAmounts()).stream()
                        .filter(va -> va != null && va.vehicleId() != null)
                        .collect(Collectors.toMap(CertApplyRequest.VehicleAmount::vehicleId, va -> va, (a, b) -> a));

        // Each vehicle is moved into the declaration flow by applyCert(buyer) while its
        // application is built. A weight override is cut to whole kilograms by intValue, so 1520.8
        // becomes 1520. Blank freight, insurance and other-cost currencies fall back to the main
        // currency. Parts get no CertApplication here and are handed on only through the event
        // below.
        java.util.List<dalmelia.cexport.domain.process.CertApplication> applications = targets.stream()
                .map(v -> {
                    v.applyCert(buyer);
                    // 차량별 사용자 재입력 가능 필드 반영 (총중량·차가) — 주어지지 않으면 저장된 vehicle 값이 그대로 유지된다
                    var va = vehicleAmountMap.get(v.getId());
                    if (va != null && va.weight() != null) v.updateWeightKg(va.weight().intValue());
                    // 차가: 차량별 편집값 우선, 없으면 공통 금액. 통화가 USD일 때만 판매가(saleAmountUsd)에 기록한다.
                    java.math.BigDecimal declared = va != null && va.amount() != null ? va.amount() : request.getAmount();
                    if (declared != null && usdDeclared) v.updateSaleAmountUsd(declared);
                    return dalmelia.cexport.domain.process.CertApplication.builder()
                            .companyId(companyId)
                            .vehicle(v)
                            .buyer(buyer)
                            .customsAgent(customsAgent)
                            .shipType(shipType)
                            .exportPort(request.getExportPort())
                            .exportDate(java.time.LocalDate.now())
                            .containerNo(request.getContainerNo())
                            .sealNo(request.getSealNo())
                            .terms(request.getTerms())
                            .currency(request.getCurrency())
                            .declaredAmount(declared)
                            .freight(request.getFreight())
                            .insurance(request.getInsurance())
                            .otherCost(request.getOtherCost())
                            .vehicleFreight(va != null ? va.freight() : null)
                            .freightCurrency(org.springframework.util.StringUtils.hasText(request.getFreightCurrency()) ? request.getFreightCurrency() : request.getCurrency())
                            .insuranceCurrency(org.springframework.util.StringUtils.hasText(request.getInsuranceCurrency()) ? request.getInsuranceCurrency() : request.getCurrency())
                            .otherCostCurrency(org.springframework.util.StringUtils.hasText(request.getOtherCostCurrency()) ? request.getOtherCostCurrency() : request.getCurrency())
                            .remark(request.getRemark())
                            .includeEnglishReg(request.isIncludeEnglishReg())
                            .destination(request.getDestination())
                            .vehicleLocation(request.getVehicleLocation())
                            .yardIn(request.getYardIn())
                            .lashing(request.getLashing())
                            .cyGateIn(request.getCyGateIn())
                            .paymentMethod(request.getPaymentMethod())
                            .paymentTerms(request.getPaymentTerms())
                            .lcNumberDate(request.getLcNumberDate())
                            .deliveryTerms(request.getDeliveryTerms())
                            .build();
                })
                .toList();

        // Invoice number and sequence are set on the new entities before they are saved, so every
        // application in this call carries the same pair.
        applications.forEach(a -> a.assignInvoiceNo(invoiceNo, invoiceSeq));
        certApplicationRepository.saveAll(applications);

        // 차량 배치 공통 외부 케이스 ID를 1회 생성해 모든 CertApplication에 부여.
        // 차량이 없는(파츠만) 신청이면 부여하지 않는다.
        if (!applications.isEmpty()) {
            // The case ID is built from the generated application IDs, so it can only be computed
            // after saveAll. A parts-only request has no applications and gets none.
            String externalCaseId = dalmelia.cexport.domain.process.CustomsCaseId.newTagged(
                    applications.stream().map(dalmelia.cexport.domain.process.CertApplication::getId).toList());
            applications.forEach(a -> a.assignExternalCaseId(externalCaseId));
        }

        // Published after the IDs, invoice data and case ID are set. The event carries the broker
        // name resolved above, not the raw request value.
        eventPublisher.publishEvent(new CertAppliedEvent(
                companyId, request, targets, targetParts, applications,
                customsAgent));

        // Keyed by vehicle ID. Each target vehicle has exactly one application built in this call,
        // because the vehicle query returns each ID once.
        java.util.Map<Long, dalmelia.cexport.domain.process.CertApplication> certAppMap =
                applications.stream()
                        .collect(Collectors.toMap(c -> c.getVehicle().getId(), c -> c));
        List<CertVehicleDto> items = targets.stream()
                .map(v -> CertVehicleDto.from(v, certAppMap.get(v.getId())))
                .toList();
        // 관세사 미지정("-")이면 null 반환
        String resolvedBrokerName = "-".equals(customsAgent) ? null : customsAgent;
        // The item list covers vehicles only; applied parts are not part of the result.
        return new CertApplyResult(items, resolvedBrokerName);
    }

    // ═════════════════════════════════════════════════ 인증 접수 ══

    /**
     * 신고접수 탭 — 상태별/화주사별 차량 목록 (페이지네이션).
     *
     * <p>status 탭:
     * <ul>
     *   <li>{@code waiting}    : stage=BEFORE_REPORT (말소 완료, 신고 전)</li>
     *   <li>{@code processing}/{@code in_progress} : 신고 진행 중</li>
     *   <li>{@code done}       : 신고 완료</li>
     * </ul>
     *
     * <p>기간 필터·{@code month}·{@code byPurchase}는 {@link #getMalsoList}와 동일 계약 —
     * byCert=true면 신고일 기준으로 정렬한다.
     */
    @Transactional(readOnly = true)
    public Page<CertVehicleDto> getCertList(Long companyId, int page, int size,
                                              String status, Long shipperId,
                                              String shipTypeStr, String search,
                                              String month, boolean byPurchase, boolean byCert, boolean sortAsc,
                                              String managerName, String ownerType) {
        // Period handling, the manager and owner filters and the 500-row cap follow the same steps
        // as getMalsoList.
        java.util.List<Integer> months = dalmelia.cexport.repository.PeriodKeys.parse(month);
        boolean noPeriod = months.isEmpty();
        List<Integer> monthKeys = dalmelia.cexport.repository.PeriodKeys.orDummy(months);
        String managerFilter = StringUtils.hasText(managerName) ? managerName : null;
        dalmelia.cexport.domain.vehicle.VehicleOwnerType ownerTypeFilter =
                StringUtils.hasText(ownerType) ? dalmelia.cexport.api.vehicle.VehicleService.mapFrontendOwnerType(ownerType) : null;
        // byCert=true면 신고일 기준 정렬, 아니면 byPurchase에 따른 날짜 기준 정렬
        PageRequest pageable = PageRequest.of(page, Math.min(size, 500),
                byCert ? dalmelia.cexport.repository.ItemDateSort.ofCert(sortAsc)
                        : dalmelia.cexport.repository.ItemDateSort.of(byPurchase, "v", sortAsc));

        Page<Vehicle> vehicles;
        // 검색 모드 — 상태/화주 무관, 선택 월만 적용
        if (StringUtils.hasText(search)) {
            // Search ignores status and shipper but keeps the period, manager and owner filters.
            // byCert affects only the sort built above.
            vehicles = vehicleRepository.searchCert(companyId, search, byPurchase, noPeriod, monthKeys,
                                                     managerFilter, ownerTypeFilter, pageable);
        } else {
            // Status is lower-cased, so "DONE" matches. Processing and done use dedicated queries,
            // while waiting, blank and unknown values go through resolveCertStages.
            String st = status == null ? "" : status.toLowerCase();
            boolean isProcessing = st.equals("processing") || st.equals("in_progress");
            boolean isDone = st.equals("done");
            if (isProcessing) {
                vehicles = shipperId != null
                        ? vehicleRepository.findCertInProgressByShipper(companyId, shipperId, byPurchase, noPeriod, monthKeys, managerFilter, ownerTypeFilter, pageable)
                        : vehicleRepository.findCertInProgress(companyId, byPurchase, noPeriod, monthKeys, managerFilter, ownerTypeFilter, pageable);
            } else if (isDone) {
                vehicles = shipperId != null
                        ? vehicleRepository.findCertDocumentedByShipper(companyId, shipperId, byPurchase, noPeriod, monthKeys, managerFilter, ownerTypeFilter, pageable)
                        : vehicleRepository.findCertDocumented(companyId, byPurchase, noPeriod, monthKeys, managerFilter, ownerTypeFilter, pageable);
            } else {
                List<VehicleStage> targetStages = resolveCertStages(status);
                // The false argument takes the position of byMalso in getMalsoList, so these stage
                // queries never ask for deregistration-date handling.
                vehicles = shipperId != null
                        ? vehicleRepository.findByCompanyIdAndStageInAndShipperIdWithShipper(companyId, targetStages, shipperId, byPurchase, false, noPeriod, monthKeys, managerFilter, ownerTypeFilter, pageable)
                        : vehicleRepository.findByCompanyIdAndStageInWithShipper(companyId, targetStages, byPurchase, false, noPeriod, monthKeys, managerFilter, ownerTypeFilter, pageable);
            }
        }

        // 페이지 차량들의 CertApplication을 한 번에 조회해 매핑 (vehicleId당 1건)
        List<Long> vehicleIds = vehicles.getContent().stream()
                .map(Vehicle::getId)
                .collect(Collectors.toList());
        // One query covers the whole page. If a vehicle has more than one application, the first
        // returned wins. A vehicle with none maps to a DTO with a null application.
        java.util.Map<Long, dalmelia.cexport.domain.process.CertApplication> certAppMap =
                certApplicationRepository.findByVehicleIdIn(vehicleIds).stream()
                        .collect(Collectors.toMap(c -> c.getVehicle().getId(), c -> c, (a, b) -> a));

        return vehicles.map(v -> CertVehicleDto.from(v, certAppMap.get(v.getId())));
    }

    /**
     * 재신고 신청서 열기용 — 기준 접수와 같은 묶음의 접수 정보를 조회한다.
     */
    @Transactional(readOnly = true)
    public dalmelia.cexport.api.process.dto.response.CertResendDataDto getCertResendData(Long companyId, Long certApplicationId) {
        // An ID outside the company raises CERT_NOT_FOUND. The DTO is built from the base
        // application together with its whole batch.
        var base = certApplicationRepository.findByIdAndCompanyId(certApplicationId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.CERT_NOT_FOUND));
        return dalmelia.cexport.api.process.dto.response.CertResendDataDto.from(base, resolveCertBatch(companyId, base));
    }

    /**
     * 재신고 — 기존 접수 묶음의 차량과 관세사는 유지하고, 요청에 넘어온 접수 필드(바이어 포함)로
     * 묶음 전체를 갱신한 뒤 재발송 이벤트를 발행한다.
     */
    @Transactional
    public List<CertVehicleDto> resendCert(Long companyId, Long certApplicationId,
                                            CertApplyRequest request, java.util.List<CustomsBrokerOptionDto> brokers) {
        // The base is scoped by company; the batch is then resolved from it.
        var base = certApplicationRepository.findByIdAndCompanyId(certApplicationId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.CERT_NOT_FOUND));
        var batch = resolveCertBatch(companyId, base);

        // Unlike applyCert, an unknown buyer here raises ENTITY_NOT_FOUND with its own message.
        var buyer = buyerRepository.findByIdAndCompanyId(request.getBuyerId(), companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "바이어를 찾을 수 없습니다."));
        // 임시바이어 재연결: 묶음의 화주가 정확히 1명일 때만
        var batchShippers = batch.stream().map(a -> a.getVehicle().getShipper())
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(dalmelia.cexport.domain.shipper.Shipper::getId, x -> x, (a, b) -> a));
        // Shippers are de-duplicated by ID. With zero or several distinct shippers the buyer is
        // left attached where it was.
        if (batchShippers.size() == 1) {
            buyer.reattachTemporaryTo(batchShippers.values().iterator().next());
        }
        var shipType = parseShipType(request.getShipType());
        // 관세사는 기존 접수에서 확정된 값 유지
        String customsAgent = base.getCustomsAgent();
        // 통화 규칙 — 접수 신청과 동일
        dalmelia.cexport.api.customs.CustomsCurrencies.requireItemCurrencies(request.getCurrency(),
                request.getFreightCurrency(), request.getInsuranceCurrency(), request.getOtherCostCurrency());
        // 접수 신청(applyCert)과 동일한 관세사 지원 검증
        customsTargetResolver.requireSupported(companyId, customsAgent, base.getVehicle().getShipper(),
                request.getCurrency(), brokers);
        // As in applyCert, the vehicle sale amount is written only for USD declarations.
        boolean usdDeclared = CustomsCurrencies.isUsd(request.getCurrency());

        // 차량별 사용자 재입력 가능 필드(총중량·차가) — 접수 신청(applyCert)과 동일 경로로 반영
        java.util.Map<Long, CertApplyRequest.VehicleAmount> vaMap =
                (request.getVehicleAmounts() == null ? java.util.List.<CertApplyRequest.VehicleAmount>of()
                        : request.getVehicleAmounts()).stream()
                        .filter(va -> va != null && va.vehicleId() != null)
                        .collect(Collectors.toMap(CertApplyRequest.VehicleAmount::vehicleId, va -> va, (a, b) -> a));

        // Every application in the batch receives the same form fields, with blank side currencies
        // falling back to the main currency as in applyCert.
        for (var app : batch) {
            app.updateForResend(buyer, customsAgent, shipType,
                    request.getExportPort(), request.getContainerNo(), request.getSealNo(),
                    request.getTerms(), request.getCurrency(),
                    request.getFreight(), request.getInsurance(), request.getOtherCost(),
                    org.springframework.util.StringUtils.hasText(request.getFreightCurrency()) ? request.getFreightCurrency() : request.getCurrency(),
                    org.springframework.util.StringUtils.hasText(request.getInsuranceCurrency()) ? request.getInsuranceCurrency() : request.getCurrency(),
                    org.springframework.util.StringUtils.hasText(request.getOtherCostCurrency()) ? request.getOtherCostCurrency() : request.getCurrency(),
                    request.getRemark(), request.isIncludeEnglishReg(),
                    request.getDestination(), request.getVehicleLocation(),
                    request.getYardIn(), request.getLashing(), request.getCyGateIn(),
                    request.getPaymentMethod(), request.getPaymentTerms(),
                    request.getLcNumberDate(), request.getDeliveryTerms());
            var v = app.getVehicle();
            var va = vaMap.get(v.getId());
            // Only vehicles with an entry in vehicleAmounts get new weight and vehicle freight.
            // Vehicles without an entry take the common amount when one is given. A present
            // entry with a null freight passes null through.
            // 차가: 차량별 편집값 우선, 없으면 공통 금액. 통화가 USD일 때만 판매가(saleAmountUsd)에 기록한다.
            java.math.BigDecimal declared = va != null && va.amount() != null ? va.amount() : request.getAmount();
            // The declared amount is overwritten when the vehicle has an entry or a common amount
            // exists. So an entry without an amount, with no common amount, sets it to null, while
            // no entry and no common amount keep the stored value. Example: common 5000 with entry
            // amount 4200 gives 4200; no entry gives 5000.
            if (va != null || declared != null) app.updateDeclaredAmount(declared);
            if (declared != null && usdDeclared) v.updateSaleAmountUsd(declared);
            if (va != null) {
                if (va.weight() != null) v.updateWeightKg(va.weight().intValue());
                app.updateVehicleFreight(va.freight());
            }
        }
        // A single user-resend event for the base application is published after every update, not
        // one per application.
        eventPublisher.publishEvent(CaseRepushEvent.userResend(companyId, base));
        return batch.stream().map(a -> CertVehicleDto.from(a.getVehicle(), a)).collect(Collectors.toList());
    }

    /**
     * 기준 접수와 같은 묶음의 CertApplication 목록.
     */
    private java.util.List<dalmelia.cexport.domain.process.CertApplication> resolveCertBatch(Long companyId,
                                                                                            dalmelia.cexport.domain.process.CertApplication base) {
        // Which applications count as one batch is decided inside CertBatch, using this
        // repository.
        return CertBatch.of(certApplicationRepository, companyId, base);
    }

    /** 신고 대기 파츠 목록 */
    @Transactional(readOnly = true)
    public Page<CertPartsDto> getCertWaitingParts(Long companyId, int page, int size) {
        // 정렬/월/화주 파라미터 없이 기본값으로 위임한다.
        return getCertParts(companyId, "waiting", page, size, null, false, false, null);
    }

    // ── 파츠 신고필증 업로드 ──────────────

    /** 파츠 신고필증을 S3에 업로드하고 키를 저장한다. */
    @Transactional
    public void uploadPartsCertDoc(Long companyId, Long partsId,
                                    org.springframework.web.multipart.MultipartFile file) {
        // Parts of another company are filtered to empty, so they report not found rather than a
        // permission error.
        Parts parts = partsRepository.findById(partsId)
                .filter(p -> companyId.equals(p.getCompanyId()))
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "파츠를 찾을 수 없습니다."));
        // The file is checked only after the ownership lookup succeeds.
        if (file == null || file.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드할 파일이 없습니다.");
        }
        // The object is uploaded before the entity changes; attachCertDoc then records the key
        // together with today's date.
        String key = s3Upload.uploadCertDoc(companyId, file);
        parts.attachCertDoc(key, java.time.LocalDate.now());
    }

    /** 파츠 신고필증 원본 바이트 조회 (보기 API) */
    @Transactional(readOnly = true)
    public PartsCertDocResult downloadPartsCertDoc(Long companyId, Long partsId) {
        Parts parts = partsRepository.findById(partsId)
                .filter(p -> companyId.equals(p.getCompanyId()))
                .orElseThrow(() -> new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "파츠를 찾을 수 없습니다."));
        // A null key and a blank key both count as no document.
        if (parts.getCertDocKey() == null || parts.getCertDocKey().isBlank()) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "업로드된 신고필증이 없습니다.");
        }
        return new PartsCertDocResult(s3Upload.download(parts.getCertDocKey()), parts.getCertDocKey());
    }

    /**
     * Pairs the downloaded bytes with the key they were read from.
     */
    public record PartsCertDocResult(byte[] bytes, String key) {}

    /** 파츠 신고 대상 탭 (대기/완료) — 페이지네이션, 기간/화주 필터 적용. 파츠는 진행 중 미사용. */
    @Transactional(readOnly = true)
    public Page<CertPartsDto> getCertParts(Long companyId, String status, int page, int size,
                                           String month, boolean byPurchase, boolean sortAsc, Long shipperId) {
        // The sort uses alias "p" for parts, where the vehicle lists pass "v".
        PageRequest pageable = PageRequest.of(page, Math.min(size, 500),
                dalmelia.cexport.repository.ItemDateSort.of(byPurchase, "p", sortAsc));
        java.util.List<Integer> months = dalmelia.cexport.repository.PeriodKeys.parse(month);
        boolean noPeriod = months.isEmpty();
        List<Integer> monthKeys = dalmelia.cexport.repository.PeriodKeys.orDummy(months);
        // Null status means waiting, and any unrecognised value also lands in the default waiting
        // branch.
        String s = status == null ? "waiting" : status.toLowerCase();
        return switch (s) {
            case "done" -> partsRepository.findCertDocumentedByCompanyId(companyId, shipperId, byPurchase, noPeriod, monthKeys, pageable)
                    .map(CertPartsDto::from);
            // 파츠는 진행 중 상태가 없어 빈 페이지
            case "processing", "in_progress" -> Page.empty(pageable);
            // shipperId may be null and is passed on unchanged.
            default -> partsRepository.findCertWaitingByCompanyId(companyId, shipperId, byPurchase, noPeriod, monthKeys, pageable)
                    .map(CertPartsDto::from);
        };
    }

    // ─── 공통 매핑 헬퍼 ─────────────────────────────────────────────────

    /**
     * stage 기반 인증 탭 필터.
     *
     * <ul>
     *   <li>"waiting" → BEFORE_REPORT</li>
     *   <li>"processing"/"in_progress" → BEFORE_CERTIFICATE</li>
     *   <li>"done" → COMPLETED</li>
     *   <li>미지정/그 외 → 위 세 단계 전체</li>
     * </ul>
     */
    private List<VehicleStage> resolveCertStages(String status) {
        // Blank status selects all three post-deregistration stages, the same as the default case
        // below.
        if (!StringUtils.hasText(status)) {
            return List.of(VehicleStage.BEFORE_REPORT, VehicleStage.BEFORE_CERTIFICATE, VehicleStage.COMPLETED);
        }
        return switch (status.toLowerCase()) {
            case "waiting"      -> List.of(VehicleStage.BEFORE_REPORT);
            case "processing", "in_progress" -> List.of(VehicleStage.BEFORE_CERTIFICATE);
            case "done"         -> List.of(VehicleStage.COMPLETED);
            default             -> List.of(VehicleStage.BEFORE_REPORT, VehicleStage.BEFORE_CERTIFICATE, VehicleStage.COMPLETED);
        };
    }

    private ShipType parseShipType(String shipType) {
        // Matching ignores case, so "roro" maps to RORO. Any other value fails with
        // ENTITY_NOT_FOUND and the raw input in the message.
        return switch (shipType.toUpperCase()) {
            case "RORO"      -> ShipType.RORO;
            case "CONTAINER" -> ShipType.CONTAINER;
            default -> throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "유효하지 않은 수출 방식입니다: " + shipType);
        };
    }

    private MalsoStatus parseMalsoStatus(String status) {
        // Blank and unknown values both return null, and getMalsoList treats null as the
        // all-stages tab.
        if (!StringUtils.hasText(status)) return null;
        return switch (status.toLowerCase()) {
            case "waiting"                   -> MalsoStatus.WAITING;
            case "in_progress", "processing" -> MalsoStatus.IN_PROGRESS;
            case "done"                      -> MalsoStatus.DONE;
            default                          -> null;
        };
    }

    /**
     * 신고 취하 → 차량 신고 상태 되돌림 + 해당 차량의 CertApplication 삭제.
     *
     * <p>삭제 전에 첨부 등 부가 정보는 같은 묶음의 다른 신청으로 넘긴다.
     *
     * @param vehicleId 접수를 되돌릴 차량 ID (회사 격리 검증)
     * @return 관세사가 지정된 신청이 있었으면 true
     */
    @Transactional
    public boolean cancelCert(Long companyId, Long vehicleId) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // Applications are fetched by vehicle ID alone; the vehicle lookup above already limits
        // this call to the company.
        var apps = certApplicationRepository.findByVehicleIdIn(List.of(vehicleId));
        // Computed before deletion, since the rows are gone afterwards. Any non-blank agent
        // counts, except the "-" placeholder that applyCert stores.
        boolean sentToBroker = apps.stream().anyMatch(a -> StringUtils.hasText(a.getCustomsAgent())
                && !"-".equals(a.getCustomsAgent()));
        // The vehicle's declaration state is reset whether or not any application rows exist.
        vehicle.cancelCert();
        if (!apps.isEmpty()) {
            var appIds = apps.stream().map(dalmelia.cexport.domain.process.CertApplication::getId).toList();
            // The attachments of the applications about to be removed are loaded in upload order
            // and handed over before deleteAll, while those rows still exist.
            CertBatch.handOverExtras(
                    certApplicationRepository, companyId, apps,
                    certApplicationAttachmentRepository
                            .findByCompanyIdAndCertApplicationIdInOrderByUploadedAtAsc(companyId, appIds));
            certApplicationRepository.deleteAll(apps);
        }
        log.info("[CertCancel] 신고 취하 companyId={}, vehicleId={}, plateNo={}, 신청삭제={}건, 관세사전송이력={}",
                companyId, vehicleId, vehicle.getPlateNo(), apps.size(), sentToBroker);
        // True only when some deleted application named a real broker. A cancel with no
        // applications returns false.
        return sentToBroker;
    }

    /**
     * 수기 신고완료 처리.
     *
     * <p>이미 완료된 차량은 그대로 반환한다. CertApplication이 없는 차량은
     * {@link Vehicle#completeCertManually}로 완료 처리하고, 있으면 신고번호와 금액(없으면 0)으로
     * {@code CertApplication.complete()}를 호출한다.
     */
    @Transactional
    public CertVehicleDto completeCert(Long companyId, Long vehicleId, CertCompleteRequest request) {
        // An ID outside the company raises VEHICLE_NOT_FOUND.
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyIdWithShipper(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        var certApp = certApplicationRepository.findByVehicleId(vehicleId).orElse(null);
        // An already completed vehicle is returned unchanged and the request is ignored, so repeat
        // calls change nothing.
        if (vehicle.getStage() == VehicleStage.COMPLETED) {
            return CertVehicleDto.from(vehicle, certApp);
        }
        // A blank cert number becomes null; any other value is trimmed.
        String certNo = StringUtils.hasText(request.getCertNo()) ? request.getCertNo().trim() : null;
        // Without an application, the amounts in the request are not used at all.
        if (certApp == null) {
            // 신청 없는 차량 — 신고일=오늘로 수기 완료
            vehicle.completeCertManually(certNo, java.time.LocalDate.now());
            return CertVehicleDto.from(vehicle, null);
        }
        // Missing amounts become zero. For example, a request with only saleAmountUsd 3000
        // completes with 3000, 0, 0 and 0.
        java.math.BigDecimal zero = java.math.BigDecimal.ZERO;
        certApp.complete(
                certNo,
                request.getSaleAmountUsd() != null ? request.getSaleAmountUsd() : zero,
                request.getSaleAmountKrw() != null ? request.getSaleAmountKrw() : zero,
                request.getShippingCost() != null ? request.getShippingCost() : zero,
                request.getOtherCost() != null ? request.getOtherCost() : zero
        );
        return CertVehicleDto.from(vehicle, certApp);
    }

    // ── 신고 접수 모달 ───────────────────────
    /** 신고 접수 모달에서 입력한 B/L 번호를 차량에 저장한다. */
    @Transactional
    public void updateCertBlNo(Long companyId, Long vehicleId, String blNo) {
        Vehicle vehicle = vehicleRepository.findByIdAndCompanyId(vehicleId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.VEHICLE_NOT_FOUND));
        // The value is stored as given, with no trimming or blank check here.
        vehicle.updateBlNo(blNo);
    }

    /**
     * S3 원본 바이트 + 저장 키 반환값.
     */
    public record MalsoDocResult(byte[] bytes, String key) {}
}
