/*
 * Manages company-scoped shipper records: creation with optional signature, stamp and proof
 * uploads, a paged list with vehicle and parts counts, detail and update, customs broker
 * assignment, per-type file upload, streaming, rotation and removal, soft deletion, and syncing an
 * exporter's own shipper with its company record. Each method that reads one existing shipper uses
 * findByIdAndCompanyIdAndActiveTrue, so only active shippers of the given company are reachable.
 * Files live in object storage through S3Upload and the entity keeps only their keys. Proof
 * documents are kept either as separate ID card and registration files or as one combined file,
 * and uploading one mode clears the other.
 */
package dalmelia.cexport.api.shipper;

import dalmelia.cexport.api.customs.BrokerKeyRef;
import dalmelia.cexport.api.customs.CustomsConnectionService;
import dalmelia.cexport.api.customs.dto.response.CustomsBrokerOptionDto;
import dalmelia.cexport.api.shipper.dto.request.ShipperCreateRequest;
import dalmelia.cexport.api.shipper.dto.request.ShipperUpdateRequest;
import dalmelia.cexport.api.shipper.dto.response.BizRegOcrResponse;
import dalmelia.cexport.api.shipper.dto.response.ShipperDetailDto;
import dalmelia.cexport.api.shipper.dto.response.ShipperDto;
import dalmelia.cexport.domain.company.Company;
import dalmelia.cexport.domain.company.CompanyEntityType;
import dalmelia.cexport.domain.company.CompanyType;
import dalmelia.cexport.domain.shipper.Shipper;
import dalmelia.cexport.domain.shipper.ShipperType;
import dalmelia.cexport.global.aws.ImageRotator;
import dalmelia.cexport.global.aws.S3Upload;
import dalmelia.cexport.global.error.BusinessException;
import dalmelia.cexport.global.error.ErrorCode;
import dalmelia.cexport.global.pdf.PdfMergeUtil;
import dalmelia.cexport.repository.CompanyRepository;
import dalmelia.cexport.repository.PartsRepository;
import dalmelia.cexport.repository.ShipperRepository;
import dalmelia.cexport.repository.VehicleRepository;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring service whose final fields are injected through the Lombok-generated constructor; every
 * repository call is scoped by companyId.
 */
@RequiredArgsConstructor
@Slf4j
@Service
public class ShipperService {

    private final ShipperRepository shipperRepository;
    private final VehicleRepository vehicleRepository;
    private final PartsRepository partsRepository;
    /**
     * Used only by parseBizReg, which hands the file straight to it.
     */
    private final BizRegOcrService bizRegOcrService;
    /**
     * Storage gateway for every file key held on a shipper: uploads return the new key, and
     * download, delete and putBytes take that key back.
     */
    private final S3Upload s3Upload;
    private final CompanyRepository companyRepository;
    /**
     * Supplies the broker options that assignCustomsBroker filters by key and connection status.
     */
    private final CustomsConnectionService customsConnectionService;
    // 화주 변경 이벤트 발행
    private final ApplicationEventPublisher eventPublisher;

    /**
     * Convenience overload with no attachments; all of them delegate down to the seven-argument
     * version, passing null for each file not given.
     */
    @Transactional
    public Long createShipper(Long companyId, ShipperCreateRequest request) {
        return createShipper(companyId, request, null, null, null, null);
    }

    @Transactional
    public Long createShipper(Long companyId,
                              ShipperCreateRequest request,
                              MultipartFile signatureFile,
                              MultipartFile stampFile,
                              MultipartFile representativeIdFile) {
        return createShipper(companyId, request, signatureFile, stampFile, representativeIdFile, null);
    }

    @Transactional
    public Long createShipper(Long companyId,
                              ShipperCreateRequest request,
                              MultipartFile signatureFile,
                              MultipartFile stampFile,
                              MultipartFile representativeIdFile,
                              MultipartFile bizRegFile) {
        return createShipper(companyId, request, signatureFile, stampFile, representativeIdFile, bizRegFile, null);
    }

    // 화주 신규 등록 — 첨부 파일은 모두 선택.
    // bizIdCombinedFile 이 들어오면 결합증빙 모드(주민등록증·사업자등록증은 업로드하지 않음).
    @Transactional
    public Long createShipper(Long companyId,
                              ShipperCreateRequest request,
                              MultipartFile signatureFile,
                              MultipartFile stampFile,
                              MultipartFile representativeIdFile,
                              MultipartFile bizRegFile,
                              MultipartFile bizIdCombinedFile) {
        // A null body is rejected before any parsing so the getters below never run on null.
        if (request == null) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "요청 본문이 비어 있습니다.");
        }
        // parseType throws on a blank or unknown type, so the type is settled before any other
        // field is checked.
        ShipperType type = parseType(request.getType());
        String name = required(request.getName(), "화주명은 필수입니다.");
        // 대표자 — 비어 있으면 "" 로 저장.
        String ceoName = ceoNameOrEmpty(request.getCeoName());
        // 사업장 주소 — 필수.
        String address = required(request.getAddress(), "사업장 주소는 필수입니다.");
        // 전화번호 — 선택 입력.
        String phone = optional(request.getPhone());
        // A blank business number becomes null; for PERSONAL shippers that is allowed and also
        // skips the duplicate check below.
        String businessNo = optional(request.getBusinessNo());
        // 법인·개인사업자 — 사업자번호 필수
        if ((type == ShipperType.CORP || type == ShipperType.SOLE) && !StringUtils.hasText(businessNo)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "사업자번호는 필수입니다.");
        }
        // 위탁료 단가·은행 정규화
        BigDecimal consignmentFee = Shipper.normalizeConsignmentFee(request.getConsignmentFee());
        Shipper.normalizeBank(request.getConsignmentBank());

        // 결합증빙 파일이 들어오면 결합증빙 모드
        boolean bizIdCombinedProvided = bizIdCombinedFile != null && !bizIdCombinedFile.isEmpty();
        // 같은 회사 안에 동일 사업자번호의 활성 화주가 이미 있으면 업로드 전에 거절
        if (StringUtils.hasText(businessNo)
                && shipperRepository.existsByCompanyIdAndBusinessNoAndActiveTrue(companyId, businessNo)) {
            throw new BusinessException(ErrorCode.SHIPPER_ALREADY_EXISTS,
                    "이미 등록된 사업자번호입니다: " + businessNo
                            + " (같은 사업자번호의 화주가 이미 있습니다)");
        }

        // 서명·도장은 모드와 무관하게 업로드
        String signatureImageKey = s3Upload.uploadShipperImage(companyId, "signature", signatureFile);
        String stampImageKey = s3Upload.uploadShipperImage(companyId, "stamp", stampFile);

        // 개별 증빙(주민등록증·사업자등록증)과 결합증빙은 동시에 두지 않음 — 한쪽만 업로드하고 나머지 키는 null.
        String representativeIdFileKey = bizIdCombinedProvided ? null
                : s3Upload.uploadShipperDocument(companyId, "representative-id", representativeIdFile);
        String bizRegFileKey = bizIdCombinedProvided ? null
                : s3Upload.uploadShipperDocument(companyId, "biz-reg", bizRegFile);
        // In combined mode the two separate-proof keys stay null and only this key is set, which
        // keeps the two modes exclusive from creation on.
        String bizIdCombinedFileKey = bizIdCombinedProvided
                ? s3Upload.uploadShipperDocument(companyId, "biz-id-combined", bizIdCombinedFile) : null;

        Shipper shipper = Shipper.builder()
                .companyId(companyId)
                .type(type)
                .name(name)
                .nameEn(optional(request.getNameEn()))
                .businessNo(businessNo)
                .ceoName(ceoName)
                .address(address)
                .addressEn(optional(request.getAddressEn()))
                .phone(phone)
                .email(optional(request.getEmail()))
                .fax(optional(request.getFax()))
                .build();

        shipper.updateImages(signatureImageKey, stampImageKey, representativeIdFileKey, bizRegFileKey);
        if (bizIdCombinedFileKey != null) {
            // updateImages has no combined-proof slot, so the combined key goes through the same
            // single-file setter used by uploadShipperFile.
            shipper.updateSingleFile("bizIdCombined", bizIdCombinedFileKey);
        }
        shipper.updateConsignment(consignmentFee, request.getConsignmentBank());

        // The generated id is read from the saved entity returned by save.
        return shipperRepository.save(shipper).getId();
    }

    // includeMoney — 금액 정보 포함 여부
    @Transactional
    public Page<ShipperDto> getShippers(Long companyId, int page, int size, String search, String type,
                                        boolean includeMoney) {
        ensureSelfShipperIfExporter(companyId);
        // Size is capped at 500, so a request for 1000 gets 500 rows; Spring's PageRequest.of
        // rejects a negative page or a size below 1. Newest shippers come first.
        PageRequest pageable = PageRequest.of(page, Math.min(size, 500), Sort.by("createdAt").descending());
        // A blank type means no filter (null); a non-blank unknown type throws rather than being
        // ignored.
        ShipperType typeFilter = parseTypeFilter(type);

        Page<Shipper> shippers;
        // Picks one of four repository queries by whether a name search and a type filter are
        // present; every branch keeps the company and active conditions.
        if (StringUtils.hasText(search) && typeFilter != null) {
            shippers = shipperRepository.findByCompanyIdAndActiveTrueAndTypeAndNameContainingIgnoreCase(
                    companyId, typeFilter, search, pageable);
        } else if (StringUtils.hasText(search)) {
            shippers = shipperRepository.findByCompanyIdAndActiveTrueAndNameContainingIgnoreCase(
                    companyId, search, pageable);
        } else if (typeFilter != null) {
            shippers = shipperRepository.findByCompanyIdAndActiveTrueAndType(companyId, typeFilter, pageable);
        } else {
            shippers = shipperRepository.findByCompanyIdAndActiveTrue(companyId, pageable);
        }

        // 한 번의 쿼리로 전체 차량 건수 + 활성 건수를 함께 조회
        List<Long> shipperIds = shippers.getContent().stream().map(Shipper::getId).toList();
        Map<Long, long[]> vehicleCounts = new HashMap<>();
        // Skipped for an empty page so no query runs with an empty id list.
        if (!shipperIds.isEmpty()) {
            for (Object[] row : vehicleRepository.findVehicleCountsByShipperIds(companyId, shipperIds)) {
                // Each row is read as shipper id, total vehicle count, active vehicle count;
                // counts arrive as Number and are widened to long.
                vehicleCounts.put((Long) row[0], new long[]{((Number) row[1]).longValue(), ((Number) row[2]).longValue()});
            }
        }
        // 파츠 활성 건수 — 한 번의 쿼리로 일괄 조회
        Map<Long, Long> partsActiveCounts = new HashMap<>();
        if (!shipperIds.isEmpty()) {
            for (Object[] row : partsRepository.findActivePartsCountsByShipperIds(companyId, shipperIds)) {
                partsActiveCounts.put((Long) row[0], ((Number) row[1]).longValue());
            }
        }

        return shippers.map(s -> {
            // A shipper with no vehicles has no row, so it defaults to zero total and zero active;
            // parts likewise default to 0.
            long[] vc = vehicleCounts.getOrDefault(s.getId(), new long[]{0, 0});
            long total = vc[0];
            long vehicleActive = vc[1];
            long partsActive = partsActiveCounts.getOrDefault(s.getId(), 0L);
            // includeMoney is passed through so the DTO decides whether fee fields are exposed.
            return ShipperDto.of(s, vehicleActive, partsActive, total, includeMoney);
        });
    }

    // 화주명 목록 — 금액 정보 없음
    @Transactional(readOnly = true)
    public List<String> getShipperNames(Long companyId) {
        return shipperRepository.findNamesByCompanyId(companyId);
    }

    // 화주 상세 — 차량·파츠 카운트를 한 번에 묶어서 응답.
    @Transactional(readOnly = true)
    public ShipperDetailDto getShipperDetail(Long companyId, Long shipperId, boolean includeMoney) {
        // Throws SHIPPER_NOT_FOUND when the id is unknown, belongs to another company, or is
        // soft-deleted.
        Shipper shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(shipperId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND));
        long vehicleTotal = vehicleRepository.countByCompanyIdAndShipperId(companyId, shipperId);
        long vehicleActive = vehicleRepository.countActiveByCompanyIdAndShipperId(companyId, shipperId);
        long partsTotal = partsRepository.countByCompanyIdAndShipperId(companyId, shipperId);
        // 이번 달 완료 차량 건수
        LocalDate firstOfMonth = LocalDate.now().withDayOfMonth(1);
        LocalDate firstOfNext = firstOfMonth.plusMonths(1);
        long vehicleCompletedThisMonth = vehicleRepository.countCompletedThisMonthByShipperId(
                companyId, shipperId, firstOfMonth.atStartOfDay(), firstOfNext.atStartOfDay());
        return ShipperDetailDto.of(shipper, vehicleActive, vehicleTotal, partsTotal, vehicleCompletedThisMonth, includeMoney);
    }

    @Transactional
    public ShipperDetailDto updateShipper(Long companyId, Long shipperId, ShipperUpdateRequest request, boolean includeMoney) {
        // Same company and active scoping as the detail lookup; changes to the managed entity are
        // flushed when the transaction commits.
        Shipper shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(shipperId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND));

        // Every field is overwritten: blank optional fields become null, so omitting one in the
        // request clears it, and a blank name or address throws.
        shipper.updateInfo(
                required(request.getName(), "화주명은 필수입니다."),
                optional(request.getNameEn()),
                // 대표자 빈칸 허용 — null 이면 "" 로 보정.
                ceoNameOrEmpty(request.getCeoName()),
                required(request.getAddress(), "사업장 주소는 필수입니다."),
                optional(request.getAddressEn()),
                optional(request.getPhone()),
                optional(request.getEmail()),
                optional(request.getFax())
        );

        // 금액 권한이 없거나 consignmentIncluded=false 면 위탁료를 변경하지 않음
        boolean applyConsignment = includeMoney && !Boolean.FALSE.equals(request.getConsignmentIncluded());
        if (applyConsignment) {
            shipper.updateConsignment(request.getConsignmentFee(), request.getConsignmentBank());
        }
        // 관세사가 배정된 화주만 변경 이벤트 발행
        if (StringUtils.hasText(shipper.getCustomsBrokerKey())) {
            eventPublisher.publishEvent(new ShipperDirectoryChangedEvent(companyId, shipperId));
        }
        // 위탁료 일괄적용: 적용 플래그가 켜져 있고 위탁료가 설정돼 있으면,
        //   이 화주의 위탁료가 비어있는 차량들에 한해 채워준다.
        Integer appliedCount = null;
        // Uses the fee on the entity after updateConsignment, so the vehicles receive the newly
        // saved fee and bank.
        if (applyConsignment && Boolean.TRUE.equals(request.getApplyConsignmentFeeToBlankVehicles())
                && shipper.getConsignmentFee() != null) {
            appliedCount = vehicleRepository.fillBlankConsignmentFee(
                    companyId, shipperId, shipper.getConsignmentFee(), shipper.getConsignmentBank());
            log.info("[Shipper] 위탁료 빈칸 차량 일괄 적용 companyId={}, shipperId={}, fee={}, 반영 {}대",
                    companyId, shipperId, shipper.getConsignmentFee(), appliedCount);
        }

        // Counts are read after the bulk fill so the returned detail reflects it.
        long vehicleTotal = vehicleRepository.countByCompanyIdAndShipperId(companyId, shipperId);
        long vehicleActive = vehicleRepository.countActiveByCompanyIdAndShipperId(companyId, shipperId);
        long partsTotal = partsRepository.countByCompanyIdAndShipperId(companyId, shipperId);
        LocalDate firstOfMonth = LocalDate.now().withDayOfMonth(1);
        LocalDate firstOfNext = firstOfMonth.plusMonths(1);
        long vehicleCompletedThisMonth = vehicleRepository.countCompletedThisMonthByShipperId(
                companyId, shipperId, firstOfMonth.atStartOfDay(), firstOfNext.atStartOfDay());
        return ShipperDetailDto.of(shipper, vehicleActive, vehicleTotal, partsTotal, vehicleCompletedThisMonth, appliedCount, includeMoney);
    }

    // 연동 관세사 배정. brokerKeyValue 가 null/빈값이면 배정 해제.
    //   - 배정되는 관세사는 반드시 연동 ACTIVE 상태여야 한다.
    @Transactional
    public ShipperDetailDto assignCustomsBroker(Long companyId, Long shipperId, String brokerKeyValue,
                                                boolean includeMoney) {
        // Looks up the shipper first so an unknown shipper fails before the broker list is
        // fetched.
        Shipper shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(shipperId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND));

        if (!StringUtils.hasText(brokerKeyValue)) {
            // Unassigning clears both key and name and publishes no change event, unlike a new
            // assignment.
            shipper.assignCustomsBroker(null, null);
        } else {
            // ACTIVE 관세사만 배정 허용
            CustomsBrokerOptionDto broker =
                    customsConnectionService.getBrokerOptions(companyId).stream()
                            .filter(b -> BrokerKeyRef.matches(brokerKeyValue, b.getBrokerKeyValue()))
                            .filter(b -> "ACTIVE".equalsIgnoreCase(b.getConnectionStatus()))
                            .findFirst()
                            .orElseThrow(() -> new BusinessException(
                                    ErrorCode.INVALID_INPUT,
                                    "연동(ACTIVE)된 관세사만 화주에 배정할 수 있습니다."));
            shipper.assignCustomsBroker(broker.getBrokerKeyValue(), broker.getBrokerCompanyName());
            eventPublisher.publishEvent(new ShipperDirectoryChangedEvent(companyId, shipperId));
        }

        // 상세(카운트 포함)를 동일 트랜잭션 안에서 다시 조립
        return getShipperDetail(companyId, shipperId, includeMoney);
    }

    // 화주 업로드 파일 스트리밍
    // type별로 화주 엔티티의 어떤 키를 읽을지 분기.
    //   - signature / stamp / malsoStamp : 이미지
    //   - idCard : 대표자 주민등록증
    //   - bizReg : 사업자등록증
    @Transactional(readOnly = true)
    public ResponseEntity<byte[]> streamShipperFile(Long companyId, Long shipperId, String fileType) {
        Shipper shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(shipperId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND));

        String key;
        // An unknown type throws INVALID_INPUT before any storage access; a known type with no
        // file yields ENTITY_NOT_FOUND below.
        switch (fileType) {
            case "signature" -> key = shipper.getSignatureImageKey();
            case "stamp" -> key = shipper.getStampImageKey();
            case "malsoStamp" -> key = shipper.getMalsoStampImageKey();
            case "idCard" -> key = shipper.getRepresentativeIdFileKey();
            case "bizReg" -> key = shipper.getBizRegFileKey();
            case "bizIdCombined" -> key = shipper.getBizIdCombinedFileKey();
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT, "지원하지 않는 파일 유형: " + fileType);
        }

        if (!StringUtils.hasText(key)) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "업로드된 파일이 없습니다.");
        }

        byte[] bytes = s3Upload.download(key);
        // A missing or zero-length object is reported as not found rather than returned as an
        // empty body.
        if (bytes == null || bytes.length == 0) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "파일을 불러올 수 없습니다.");
        }

        // 매직 바이트를 우선하고, 판별되지 않으면 확장자로 Content-Type 추정.
        MediaType mediaType = detectMediaType(key, bytes);
        // Takes the part after the last slash: a key ending in "/x/doc.pdf" gives "doc.pdf", and a
        // key with no slash is used whole.
        String filename = key.substring(key.lastIndexOf('/') + 1);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(mediaType);
        // Inline disposition lets a browser display the file; the filename is encoded as UTF-8 so
        // non-ASCII names survive.
        headers.setContentDisposition(
                ContentDisposition.inline().filename(filename, StandardCharsets.UTF_8).build());

        return ResponseEntity.ok().headers(headers).body(bytes);
    }

    /**
     * Checks content first, in the order PDF, JPEG, PNG, each only if enough bytes exist; a 3-byte
     * file can match only JPEG.
     */
    private MediaType detectMediaType(String key, byte[] bytes) {
        // PDF: %PDF (0x25 0x50 0x44 0x46)
        if (bytes.length >= 4
                && bytes[0] == 0x25 && bytes[1] == 0x50 && bytes[2] == 0x44 && bytes[3] == 0x46) {
            return MediaType.APPLICATION_PDF;
        }
        // JPEG: 0xFF 0xD8
        if (bytes.length >= 2
                && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8) {
            return MediaType.IMAGE_JPEG;
        }
        // PNG: 89 50 4E 47
        if (bytes.length >= 4
                && (bytes[0] & 0xFF) == 0x89 && bytes[1] == 0x50 && bytes[2] == 0x4E && bytes[3] == 0x47) {
            return MediaType.IMAGE_PNG;
        }
        // 매직 판별 실패 — 확장자 폴백. PDF/JPG 외에는 IMAGE_PNG.
        String lower = key.toLowerCase();
        if (lower.endsWith(".pdf")) return MediaType.APPLICATION_PDF;
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return MediaType.IMAGE_JPEG;
        return MediaType.IMAGE_PNG;
    }

    // 단일 파일 업로드 — 기존 파일은 교체 후 삭제
    @Transactional
    public ShipperDetailDto uploadShipperFile(Long companyId, Long shipperId, String fileType,
                                              MultipartFile file, LocalDate issuedAt,
                                              boolean includeMoney) {
        // The shipper lookup comes before the empty-file check, so an unknown shipper reports
        // SHIPPER_NOT_FOUND even with an empty file.
        Shipper shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(shipperId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND));
        if (file == null || file.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "파일이 비어 있습니다.");
        }

        // The old key is captured before the entity is changed; unknown types give null here and
        // then throw in the next switch, before any upload.
        String oldKey = switch (fileType) {
            case "signature" -> shipper.getSignatureImageKey();
            case "stamp" -> shipper.getStampImageKey();
            case "malsoStamp" -> shipper.getMalsoStampImageKey();
            case "idCard" -> shipper.getRepresentativeIdFileKey();
            case "bizReg" -> shipper.getBizRegFileKey();
            case "bizIdCombined" -> shipper.getBizIdCombinedFileKey();
            default -> null;
        };

        // Signature, stamp and malsoStamp are stored as images and the three proof types as
        // documents, each under its own storage category.
        String key = switch (fileType) {
            case "signature" -> s3Upload.uploadShipperImage(companyId, "signature", file);
            case "stamp" -> s3Upload.uploadShipperImage(companyId, "stamp", file);
            case "malsoStamp" -> s3Upload.uploadShipperImage(companyId, "malso-stamp", file);
            case "idCard" -> s3Upload.uploadShipperDocument(companyId, "representative-id", file);
            case "bizReg" -> s3Upload.uploadShipperDocument(companyId, "biz-reg", file);
            case "bizIdCombined" -> s3Upload.uploadShipperDocument(companyId, "biz-id-combined", file);
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT, "지원하지 않는 파일 유형: " + fileType);
        };

        // The fileType string is passed as is, so the entity setter must accept the same six type
        // names used in these switches.
        shipper.updateSingleFile(fileType, key);
        // issuedAt 은 bizReg/idCard/bizIdCombined 타입에만 저장.
        if ("bizReg".equals(fileType)) {
            shipper.updateBizRegIssuedAt(issuedAt);
        }
        if ("idCard".equals(fileType)) {
            shipper.updateRepresentativeIdIssuedAt(issuedAt);
        }
        if ("bizIdCombined".equals(fileType)) {
            shipper.updateBizIdCombinedIssuedAt(issuedAt);
        }

        // 모드 일관성 — 결합증빙과 개별 증빙은 동시 보유 불가. 업로드한 쪽만 남기고 반대 모드 정리.
        if ("bizIdCombined".equals(fileType)) {
            // 결합증빙 업로드 → 개별 증빙(bizReg/idCard) 정리
            shipper.clearOppositeMode(false, true);
        } else if ("bizReg".equals(fileType) || "idCard".equals(fileType)) {
            // 개별 증빙 업로드 → 결합증빙 정리
            shipper.clearOppositeMode(true, false);
        }

        // The old object is deleted only after the new key is set, and not when storage returned
        // the same key, so the entity is never left pointing at a removed object.
        if (StringUtils.hasText(oldKey) && !oldKey.equals(key)) {
            s3Upload.delete(oldKey);
        }

        long vehicleTotal = vehicleRepository.countByCompanyIdAndShipperId(companyId, shipperId);
        long vehicleActive = vehicleRepository.countActiveByCompanyIdAndShipperId(companyId, shipperId);
        long partsTotal = partsRepository.countByCompanyIdAndShipperId(companyId, shipperId);
        LocalDate firstOfMonth = LocalDate.now().withDayOfMonth(1);
        LocalDate firstOfNext = firstOfMonth.plusMonths(1);
        long vehicleCompletedThisMonth = vehicleRepository.countCompletedThisMonthByShipperId(
                companyId, shipperId, firstOfMonth.atStartOfDay(), firstOfNext.atStartOfDay());
        return ShipperDetailDto.of(shipper, vehicleActive, vehicleTotal, partsTotal, vehicleCompletedThisMonth, includeMoney);
    }

    // 화주 파일 삭제
    @Transactional
    public ShipperDetailDto deleteShipperFile(Long companyId, Long shipperId, String fileType, boolean includeMoney) {
        Shipper shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(shipperId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND));
        // Unknown types throw before the entity or storage is touched.
        String oldKey = switch (fileType) {
            case "signature" -> shipper.getSignatureImageKey();
            case "stamp" -> shipper.getStampImageKey();
            case "malsoStamp" -> shipper.getMalsoStampImageKey();
            case "idCard" -> shipper.getRepresentativeIdFileKey();
            case "bizReg" -> shipper.getBizRegFileKey();
            case "bizIdCombined" -> shipper.getBizIdCombinedFileKey();
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT, "지원하지 않는 파일 유형: " + fileType);
        };

        // The key is cleared first and the stored object removed afterwards; issuedAt values are
        // left as they are.
        shipper.updateSingleFile(fileType, null);

        // 기존 S3 객체 삭제
        if (StringUtils.hasText(oldKey)) {
            s3Upload.delete(oldKey);
        }

        long vehicleTotal = vehicleRepository.countByCompanyIdAndShipperId(companyId, shipperId);
        long vehicleActive = vehicleRepository.countActiveByCompanyIdAndShipperId(companyId, shipperId);
        long partsTotal = partsRepository.countByCompanyIdAndShipperId(companyId, shipperId);
        LocalDate firstOfMonth = LocalDate.now().withDayOfMonth(1);
        LocalDate firstOfNext = firstOfMonth.plusMonths(1);
        long vehicleCompletedThisMonth = vehicleRepository.countCompletedThisMonthByShipperId(
                companyId, shipperId, firstOfMonth.atStartOfDay(), firstOfNext.atStartOfDay());
        return ShipperDetailDto.of(shipper, vehicleActive, vehicleTotal, partsTotal, vehicleCompletedThisMonth, includeMoney);
    }

    // 발급일 단독 갱신 — bizReg / idCard / bizIdCombined 만 지원
    @Transactional
    public void updateShipperFileIssuedAt(Long companyId, Long shipperId, String fileType,
                                          LocalDate issuedAt) {
        // Changes only the date; there is no check that a file of that type exists.
        Shipper shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(shipperId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND));
        // Only the three proof types carry an issue date; image types are rejected with
        // INVALID_INPUT.
        switch (fileType) {
            case "bizReg" -> shipper.updateBizRegIssuedAt(issuedAt);
            case "idCard" -> shipper.updateRepresentativeIdIssuedAt(issuedAt);
            case "bizIdCombined" -> shipper.updateBizIdCombinedIssuedAt(issuedAt);
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "발급일 단독 갱신 지원 fileType: bizReg | idCard | bizIdCombined");
        }
    }

    // 멀티 파일 업로드 — idCard/bizReg/bizIdCombined 파일 묶음을 단일 PDF 로 병합
    @Transactional
    public ShipperDetailDto uploadShipperFilesMulti(Long companyId, Long shipperId, String fileType,
                                                    List<MultipartFile> files, LocalDate issuedAt,
                                                    boolean includeMoney) {
        Shipper shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(shipperId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND));
        // A null or empty list is rejected before the type is checked.
        if (files == null || files.isEmpty()) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "업로드 파일이 비어있습니다.");
        }

        // Only proof documents can be merged; this switch rejects the image types, so the oldKey
        // switch below never reaches its default.
        String documentType = switch (fileType) {
            case "bizReg" -> "biz-reg";
            case "idCard" -> "representative-id";
            case "bizIdCombined" -> "biz-id-combined";
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "멀티 업로드 지원하지 않는 파일 유형: " + fileType);
        };

        String oldKey = switch (fileType) {
            case "bizReg" -> shipper.getBizRegFileKey();
            case "idCard" -> shipper.getRepresentativeIdFileKey();
            case "bizIdCombined" -> shipper.getBizIdCombinedFileKey();
            default -> null;
        };

        // All parts are combined into one PDF and uploaded as a single object, so one key replaces
        // whatever file was there before.
        byte[] mergedPdf = PdfMergeUtil.mergeMultipart(files);
        String key = s3Upload.uploadShipperMergedPdf(companyId, documentType, mergedPdf);

        // The same single-file setter as the one-file upload, so both paths store the key
        // identically.
        shipper.updateSingleFile(fileType, key);
        if ("bizReg".equals(fileType)) {
            shipper.updateBizRegIssuedAt(issuedAt);
        }
        if ("idCard".equals(fileType)) {
            shipper.updateRepresentativeIdIssuedAt(issuedAt);
        }
        if ("bizIdCombined".equals(fileType)) {
            shipper.updateBizIdCombinedIssuedAt(issuedAt);
        }

        // 모드 일관성 — 단일 업로드 메서드와 동일 규칙 적용
        if ("bizIdCombined".equals(fileType)) {
            shipper.clearOppositeMode(false, true);
        } else {
            // bizReg / idCard — 개별 증빙 모드. 결합증빙 정리
            shipper.clearOppositeMode(true, false);
        }

        // Same rule as the one-file upload: remove the previous object only when a different key
        // was stored.
        if (StringUtils.hasText(oldKey) && !oldKey.equals(key)) {
            s3Upload.delete(oldKey);
        }

        long vehicleTotal = vehicleRepository.countByCompanyIdAndShipperId(companyId, shipperId);
        long vehicleActive = vehicleRepository.countActiveByCompanyIdAndShipperId(companyId, shipperId);
        long partsTotal = partsRepository.countByCompanyIdAndShipperId(companyId, shipperId);
        LocalDate firstOfMonth = LocalDate.now().withDayOfMonth(1);
        LocalDate firstOfNext = firstOfMonth.plusMonths(1);
        long vehicleCompletedThisMonth = vehicleRepository.countCompletedThisMonthByShipperId(
                companyId, shipperId, firstOfMonth.atStartOfDay(), firstOfNext.atStartOfDay());
        return ShipperDetailDto.of(shipper, vehicleActive, vehicleTotal, partsTotal, vehicleCompletedThisMonth, includeMoney);
    }

    @Transactional
    public void deleteShipper(Long companyId, Long shipperId) {
        // soft delete — 목록 쿼리는 active=true 만 조회
        int affected = shipperRepository.softDelete(shipperId, companyId);
        if (affected == 0) {
            // 이미 삭제됐거나 다른 회사 화주
            throw new BusinessException(ErrorCode.SHIPPER_NOT_FOUND);
        }
    }

    // 사업자등록증 OCR 파싱 — companyId 는 현재 사용하지 않음
    public BizRegOcrResponse parseBizReg(Long companyId, MultipartFile file) {
        // Not transactional; parsing goes straight to the OCR service.
        return bizRegOcrService.parseBusinessRegistration(file);
    }

    /**
     * Returns the trimmed value; blank or whitespace-only input throws INVALID_INPUT with the
     * given message, so "  " fails and " A " becomes "A".
     */
    private String required(String value, String message) {
        if (!StringUtils.hasText(value)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, message);
        }
        return value.trim();
    }

    /**
     * Blank input becomes null and anything else is trimmed, so stored optional fields never hold
     * whitespace-only text.
     */
    private String optional(String value) {
        if (!StringUtils.hasText(value)) return null;
        return value.trim();
    }

    // 대표자명 보정 — 비어 있으면 "" 로 저장
    private String ceoNameOrEmpty(String value) {
        // Same trimming as optional, but blank maps to an empty string instead of null.
        String v = optional(value);
        return v == null ? "" : v;
    }

    private ShipperType parseType(String rawType) {
        if (!StringUtils.hasText(rawType)) {
            throw new BusinessException(ErrorCode.INVALID_INPUT, "화주 유형은 필수입니다.");
        }
        // Trimmed and lowercased before matching, so " Corp " resolves to CORP; lowercasing leaves
        // the Korean aliases unchanged.
        String normalized = rawType.trim().toLowerCase();
        return switch (normalized) {
            case "corp", "corporate", "법인", "법인사업자" -> ShipperType.CORP;
            case "sole", "개인사업자" -> ShipperType.SOLE;
            case "personal", "개인" -> ShipperType.PERSONAL;
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT, "지원하지 않는 화주 유형입니다: " + rawType);
        };
    }

    /**
     * Blank means no filter; anything else must be a valid type, so a bad filter value fails the
     * list request.
     */
    private ShipperType parseTypeFilter(String rawType) {
        if (!StringUtils.hasText(rawType)) return null;
        return parseType(rawType);
    }

    // 증빙 이미지 회전 — 회전한 이미지로 같은 key 를 덮어쓴다.
    @Transactional
    public void rotateShipperFile(Long companyId, Long shipperId, String fileType, int degrees) {
        // Only the three proof document types can be rotated; image types such as signature are
        // rejected.
        Shipper shipper = shipperRepository.findByIdAndCompanyIdAndActiveTrue(shipperId, companyId)
                .orElseThrow(() -> new BusinessException(ErrorCode.SHIPPER_NOT_FOUND));
        String key = switch (fileType) {
            case "idCard" -> shipper.getRepresentativeIdFileKey();
            case "bizReg" -> shipper.getBizRegFileKey();
            case "bizIdCombined" -> shipper.getBizIdCombinedFileKey();
            default -> throw new BusinessException(ErrorCode.INVALID_INPUT, "회전 미지원 파일 유형: " + fileType);
        };
        if (!StringUtils.hasText(key)) {
            throw new BusinessException(ErrorCode.ENTITY_NOT_FOUND, "회전할 파일이 없습니다.");
        }
        // The decision uses the key alone, so a file whose name looks like an image is treated as
        // one.
        if (!ImageRotator.isImage(key)) {
            // 이미지가 아닌 파일(PDF 등)은 회전 불가
            throw new BusinessException(ErrorCode.INVALID_INPUT,
                    "PDF 파일은 회전을 지원하지 않습니다. JPG/PNG만 가능합니다.");
        }
        byte[] data = s3Upload.download(key);
        if (data == null || data.length == 0) {
            // An empty download here is reported as an external API error, whereas
            // streamShipperFile reports the same case as not found.
            throw new BusinessException(ErrorCode.EXTERNAL_API_ERROR, "S3 파일 다운로드 실패");
        }
        // degrees is handed to ImageRotator unchanged, and the key is passed so it can choose the
        // image format.
        byte[] rotated = ImageRotator.rotate(data, degrees, key);
        // The rotated bytes overwrite the same key, so the entity needs no update and nothing is
        // deleted.
        s3Upload.putBytes(key, rotated, ImageRotator.contentTypeFor(key));
    }

    // 수출자 회사에 활성 화주가 하나도 없으면 회사 정보로 본인 화주를 생성.
    private void ensureSelfShipperIfExporter(Long companyId) {
        // A missing company or a non-exporter returns silently, so listing never fails on this
        // step.
        Company company = companyRepository.findById(companyId).orElse(null);
        if (company == null) return;
        if (company.getType() != CompanyType.EXPORTER) return;
        // Loads the full active list just to test whether it is empty; any active shipper stops
        // creation, so this runs at most once per exporter until all shippers are deleted.
        long existing = shipperRepository.findByCompanyIdAndActiveTrue(companyId).size();
        if (existing > 0) return;

        // Any company entity type other than CORP, including null, maps to a SOLE shipper.
        ShipperType shipperType = company.getEntityType() == CompanyEntityType.CORP
                ? ShipperType.CORP : ShipperType.SOLE;
        // Placeholders fill required fields when the company lacks them: the name falls back to
        // the literal default, the address and phone to "-", and the CEO name to "".
        Shipper self = Shipper.builder()
                .companyId(companyId)
                .type(shipperType)
                .name(StringUtils.hasText(company.getName()) ? company.getName().trim() : "본인")
                .nameEn(company.getNameEn())
                .businessNo(company.getBusinessNo())
                .ceoName(StringUtils.hasText(company.getCeoName()) ? company.getCeoName() : "")
                .address(StringUtils.hasText(company.getAddress()) ? company.getAddress() : "-")
                .addressEn(company.getAddressEn())
                .phone(StringUtils.hasText(company.getPhone()) ? company.getPhone() : "-")
                .email(company.getEmail())
                .fax(company.getFax())
                .build();
        shipperRepository.save(self);
    }

    // 본인(수출자) 화주를 Company 정보에 동기화.
    //   - 사업자번호(숫자만)가 selfBusinessNo 와 일치하는 활성 화주가 대상. 번호가 비어 있으면 0.
    //   - keepUserEnglish=true 면, 영문이 회사 설정값과 다른 본인 화주는 동기화 대상에서 제외.
    //   - 반환값은 실제로 변경된 화주 수.
    @Transactional
    public int syncSelfShipper(Long companyId, String selfBusinessNo, boolean keepUserEnglish) {
        Company company = companyRepository.findById(companyId).orElse(null);
        if (company != null && company.getType() == CompanyType.EXPORTER) {
            // Matching uses digits only, so "12-3" on either side equals "123"; a null or
            // digit-free input gives "" and returns 0.
            String selfDigits = digitsOnly(selfBusinessNo);
            if (selfDigits.isEmpty()) return 0;
            int changed = 0;
            for (Shipper s : shipperRepository.findByCompanyIdAndActiveTrue(companyId)) {
                if (!selfDigits.equals(digitsOnly(s.getBusinessNo()))) continue;
                // With keepUserEnglish, a shipper whose English values differ from the company's
                // is skipped and logged, not overwritten.
                if (keepUserEnglish && !s.hasSameEnglishAs(company)) {
                    log.info("[SelfShipperSync] 영문 값이 설정과 다른 본인 화주는 부팅 보정 제외(설정 저장 때 맞춤) companyId={} shipperId={}", companyId, s.getId());
                    continue;
                }
                // Counts only shippers that syncFromCompany reports as changed, so an
                // already-aligned shipper adds nothing.
                if (s.syncFromCompany(company)) changed++;
            }
            if (changed > 0) {
                log.info("[SelfShipperSync] 본인 화주를 회사 정보에 맞춤 companyId={} 화주 {}건", companyId, changed);
            }
            return changed;
        }
        return 0;
    }

    // 수출자 회사의 빈 영문 상호·주소를 본인 화주(사업자번호 일치)의 영문으로 채움.
    //   - 상호는 국문 상호가 같은 화주, 주소는 회사 주소가 비었거나 국문 주소가 같은 화주에서 모음.
    //   - 후보가 정확히 하나인 칸만 채우고, 여러 개면 그 칸은 옮기지 않음.
    @Transactional
    public boolean adoptSelfShipperEnglish(Long companyId) {
        Company company = companyRepository.findById(companyId).orElse(null);
        // Non-exporters and missing companies return false without touching any shipper.
        if (company == null || company.getType() != CompanyType.EXPORTER) return false;
        boolean needName = !StringUtils.hasText(company.getNameEn());
        boolean needAddress = !StringUtils.hasText(company.getAddressEn());
        // Returns early when both English fields are already set, since fillBlankEnglish would
        // have nothing to fill.
        if (!needName && !needAddress) return false;
        String selfDigits = digitsOnly(company.getBusinessNo());
        if (selfDigits.isEmpty()) return false;

        // Insertion-ordered sets drop duplicates after trimming, so two shippers with "ABC" and "
        // ABC " give one candidate, not a conflict.
        Set<String> names = new LinkedHashSet<>();
        Set<String> addresses = new LinkedHashSet<>();
        for (Shipper s : shipperRepository.findByCompanyIdAndActiveTrue(companyId)) {
            if (!selfDigits.equals(digitsOnly(s.getBusinessNo()))) continue;
            if (needName && StringUtils.hasText(s.getNameEn()) && sameText(s.getName(), company.getName())) {
                names.add(s.getNameEn().trim());
            }
            // When the company has no Korean address, every matching shipper's English address is
            // a candidate.
            if (needAddress && StringUtils.hasText(s.getAddressEn())
                    && (!StringUtils.hasText(company.getAddress()) || sameText(s.getAddress(), company.getAddress()))) {
                addresses.add(s.getAddressEn().trim());
            }
        }
        // Only logs; each field is judged separately below, so with two names and one address the
        // address is still filled.
        if (names.size() > 1 || addresses.size() > 1) {
            log.info("[SelfShipperSync] 영문이 서로 다른 본인 화주가 여럿 — 그 칸은 옮기지 않음 companyId={} 상호 {}종 주소 {}종",
                    companyId, names.size(), addresses.size());
        }
        // A field is offered only with exactly one candidate; zero or several pass null, which
        // leaves that field blank.
        boolean filled = company.fillBlankEnglish(
                names.size() == 1 ? names.iterator().next() : null,
                addresses.size() == 1 ? addresses.iterator().next() : null);
        if (filled) {
            log.info("[SelfShipperSync] 본인 화주 영문을 설정 칸으로 옮김 companyId={}", companyId);
        }
        return filled;
    }

    // 앞뒤 공백만 무시하고 비교 — 이름/주소 일치 판정
    private static boolean sameText(String a, String b) {
        // Null on either side never matches; only leading and trailing whitespace is ignored, so
        // inner spacing and case must be equal.
        return a != null && b != null && a.trim().equals(b.trim());
    }

    // 사업자번호 숫자만 추출 (하이픈 유무 정규화)
    private static String digitsOnly(String s) {
        // Null becomes "" so callers can test isEmpty instead of null; every non-digit character,
        // hyphens and spaces included, is removed.
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }
}
